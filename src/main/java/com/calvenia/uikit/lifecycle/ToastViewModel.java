package com.calvenia.uikit.lifecycle;

import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModel;

import com.uber.autodispose.ScopeProvider;

import io.reactivex.CompletableSource;
import io.reactivex.subjects.CompletableSubject;

/**
 * Base ViewModel of the screens. It is an AutoDispose scope: subscriptions made with
 * {@code AutoDispose.autoDisposable(viewModel)} end when the ViewModel is cleared.
 */
public abstract class ToastViewModel extends ViewModel implements ScopeProvider {
    public final CompletableSubject clearedScope = CompletableSubject.create();

    @Override
    public CompletableSource requestScope() {
        return clearedScope;
    }

    @CallSuper
    @Override
    protected void onCleared() {
        super.onCleared();
        clearedScope.onComplete();
    }
}
