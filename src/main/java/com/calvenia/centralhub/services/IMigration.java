package com.calvenia.centralhub.services;

/** Moves data left by an older app version; navigation waits until it has run. */
public interface IMigration {
}
