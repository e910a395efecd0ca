package com.calvenia.centralhub.services;

/** Plays short sounds; registered under this key at start-up. */
public interface IAudioPlayer {
}
