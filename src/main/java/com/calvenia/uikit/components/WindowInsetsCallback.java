package com.calvenia.uikit.components;

import androidx.core.view.WindowInsetsCompat;

/**
 * Receives the full window insets whenever they change (see UIPreferenceActivity / BaseDialog
 * insetsCallbacks).
 */
public interface WindowInsetsCallback {
    void onInsetsChanged(WindowInsetsCompat insets);
}
