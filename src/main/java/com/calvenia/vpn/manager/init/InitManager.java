package com.calvenia.vpn.manager.init;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.uikit.util.TaskScheduler;
import com.calvenia.vpn.manager.init.tasks.CheckConfigTask;
import com.calvenia.vpn.manager.init.tasks.CheckVersionTask;
import com.calvenia.vpn.manager.init.tasks.InstallTask;
import com.calvenia.vpn.manager.init.tasks.PrivacyTask;
import com.calvenia.vpn.manager.init.tasks.StatementTask;
import com.calvenia.vpn.manager.init.tasks.Task;
import com.calvenia.vpn.ui.SplashActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs the splash steps once per process, one after another: install, privacy consent,
 * statement, config, version check (nothing reaches the server before consent). The chain
 * outlives the splash screen: a new SplashActivity attaches to the step in progress, and when
 * the last step passes the listener goes to the home screen.
 * A failed step waits for its retry dialog (TaskController.retry).
 */
public final class InitManager implements TaskController {

    /** The splash screen that waits for the chain. */
    public interface Listener {
        void navigateToMain();
    }

    public static InitManager instance;

    public boolean finished;
    public Listener listener;
    /** -1 until the first step starts. */
    public int currentIndex = -1;
    public List<Task> tasks;
    public int completedCount;
    /** Shared by the steps; a step may leave values for a later one. */
    public final HashMap<String, Object> data = new HashMap<>();
    public final TaskScheduler scheduler = new TaskScheduler();
    public Disposable running;

    /** Detaches the step from a splash screen that is going away. */
    public final LifecycleObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event != Lifecycle.Event.ON_DESTROY) {
                return;
            }
            source.getLifecycle().removeObserver(this);
            if (tasks != null && currentIndex >= 0 && currentIndex < tasks.size()) {
                Task task = tasks.get(currentIndex);
                if (task.activity == source) {
                    task.detach((ComponentActivity) source);
                }
            }
            if (listener == source) {
                listener = null;
            }
        }
    };

    public static InitManager getInstance() {
        if (instance == null) {
            instance = new InitManager();
        }
        return instance;
    }

    /** Builds the steps the first time. */
    public void prepare() {
        if (tasks != null) {
            return;
        }
        tasks = new ArrayList<>();
        tasks.add(new InstallTask(this));
        tasks.add(new PrivacyTask());
        tasks.add(new StatementTask());
        tasks.add(new CheckConfigTask(this, scheduler));
        tasks.add(new CheckVersionTask(this));
    }

    public void setCompletedCount(int count) {
        completedCount = count;
    }

    /** Starts step index, attached to the waiting splash screen if there is one. */
    public void runTask(int index) {
        prepare();
        if (index >= tasks.size()) {
            finish();
            return;
        }
        currentIndex = index;
        Task task = tasks.get(index);
        if (listener instanceof SplashActivity && task.activity == null) {
            task.attach((SplashActivity) listener);
        }
        if (running != null) {
            running.dispose();
        }
        running = task.execute(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onTaskPassed(task), error -> {
                    // The step shows its own retry dialog; the chain waits for retry().
                });
    }

    private void onTaskPassed(Task task) {
        running = null;
        setCompletedCount(completedCount + 1);
        if (task.activity != null) {
            task.detach(task.activity);
        }
        runTask(tasks.indexOf(task) + 1);
    }

    private void finish() {
        finished = true;
        running = null;
        Listener waiting = listener;
        if (waiting != null) {
            waiting.navigateToMain();
        }
    }

    @Override
    public void retry(Task task) {
        int index = tasks.indexOf(task);
        if (index >= 0) {
            runTask(index);
        }
    }
}
