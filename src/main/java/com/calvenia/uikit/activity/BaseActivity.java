package com.calvenia.uikit.activity;

/**
 * Base of the app's screens. The hooks are UIPreferenceActivity's: getLayoutId,
 * getTopInsetViewId (status-bar spacer) and getBottomInsetViewId (navigation-bar spacer),
 * shouldContinueCreate (read arguments; false stops creation), initViews (find and set up views)
 * and onDestroyView (unregister listeners). The activity itself is the lifecycle owner
 * (getLifecycle()).
 */
public abstract class BaseActivity extends UIPreferenceActivity {
}
