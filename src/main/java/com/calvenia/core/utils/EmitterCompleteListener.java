package com.calvenia.core.utils;

import com.calvenia.core.Optional;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.SingleEmitter;

/**
 * Finishes a Single from a Play services Task, so Task-based APIs can be used in Rx chains. Kind
 * 2 emits the Task's result (Optional.EMPTY for a null result, which Rx cannot carry) or its
 * failure.
 */
public class EmitterCompleteListener implements OnCompleteListener {
    public final SingleEmitter emitter;
    public final int kind;

    public EmitterCompleteListener(SingleEmitter emitter, int kind) {
        this.emitter = emitter;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            Object result = task.getResult();
            emitter.onSuccess(result == null ? Optional.EMPTY : result);
        } else if (task.isCanceled()) {
            emitter.tryOnError(new java.util.concurrent.CancellationException("Task canceled"));
        } else {
            Exception e = task.getException();
            emitter.tryOnError(e == null ? new IllegalStateException("Task failed") : e);
        }
    }
}
