package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;

import com.calvenia.vpn.ui.SplashActivity;

import io.reactivex.Single;

import java.util.HashMap;

/**
 * One splash step. execute starts its work once; the splash screen on show is attached and
 * detached as it comes and goes, so the step can show (and re-show) its dialogs there.
 */
public abstract class Task {
    /** The splash screen the step's dialogs go on, null while none is attached. */
    public ComponentActivity activity;

    public abstract void attach(SplashActivity activity);

    public abstract void detach(ComponentActivity activity);

    /** Succeeds when the step has passed; data is shared by the steps of the chain. */
    public abstract Single execute(HashMap data);
}
