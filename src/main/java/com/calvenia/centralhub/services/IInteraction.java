package com.calvenia.centralhub.services;

/** Told about every user interaction (touch, key) in any activity. */
public interface IInteraction {
    void onInteraction();
}
