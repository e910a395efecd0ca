package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Shows app-wide dialogs (promotions, notices, "did you pay?") one after another on the activity
 * in front, so they never stack. A task whose activity goes away before its dialog was closed is
 * shown again on the next activity that resumes.
 */
public final class DialogManager extends AppUtils.LifecycleCallbacks {

    public interface DialogBuilder {
        Dialog build(Activity activity);
    }

    /** A queued dialog. cancel drops it, or closes it if it is showing. */
    public interface DialogTask {
        void cancel();
    }

    /** Told once when a task ends: its dialog was closed, or the task was cancelled. */
    public interface TaskListener {
        void onTaskFinished(DialogTask task);
    }

    public static DialogManager instance;

    public final LinkedList<DialogTaskImpl> queue = new LinkedList<>();
    public DialogTaskImpl current;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public DialogManager() {
        Utils.getApp().registerActivityLifecycleCallbacks(this);
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Queues the dialog. Showing is posted, so a caller can still adjust the task (hold it, add
     * listeners) in the same step.
     */
    public DialogTask enqueue(DialogBuilder builder) {
        DialogTaskImpl task = new DialogTaskImpl(this, builder);
        queue.add(task);
        handler.post(this::tryShow);
        return task;
    }

    /** Shows the first task that is not held, if nothing is showing and an activity is in front. */
    public void tryShow() {
        if (current != null) {
            return;
        }
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        for (DialogTaskImpl task : queue) {
            if (!task.held) {
                queue.remove(task);
                current = task;
                task.show(activity);
                return;
            }
        }
    }

    void onTaskEnded(DialogTaskImpl task) {
        queue.remove(task);
        if (current == task) {
            current = null;
        }
        for (TaskListener listener : new ArrayList<>(task.listeners)) {
            listener.onTaskFinished(task);
        }
        handler.post(this::tryShow);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tryShow();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The dialog went with its window; the task goes back to the front of the queue.
        DialogTaskImpl task = current;
        if (task != null && task.activity == activity && !task.ended) {
            task.dialog = null;
            task.activity = null;
            current = null;
            queue.addFirst(task);
        }
    }

    public static final class DialogTaskImpl implements DialogTask {
        public final DialogManager manager;
        public final DialogBuilder builder;
        public final LinkedList<TaskListener> listeners = new LinkedList<>();
        /** A held task waits in the queue until released (see PayManager.ReturnCallbacks). */
        public boolean held;
        public boolean ended;
        public Dialog dialog;
        public Activity activity;

        DialogTaskImpl(DialogManager manager, DialogBuilder builder) {
            this.manager = manager;
            this.builder = builder;
        }

        void show(Activity activity) {
            this.activity = activity;
            Dialog built = builder.build(activity);
            dialog = built;
            built.setOnDismissListener(d -> {
                // A dismissal caused by the activity going away keeps the task (see
                // onActivityDestroyed); only a real close ends it.
                if (dialog == built && !activity.isFinishing()) {
                    end();
                }
            });
            built.show();
        }

        public void release() {
            held = false;
            manager.tryShow();
        }

        @Override
        public void cancel() {
            if (dialog != null) {
                Dialog showing = dialog;
                dialog = null;
                showing.dismiss();
            }
            end();
        }

        void end() {
            if (ended) {
                return;
            }
            ended = true;
            dialog = null;
            activity = null;
            manager.onTaskEnded(this);
        }
    }
}
