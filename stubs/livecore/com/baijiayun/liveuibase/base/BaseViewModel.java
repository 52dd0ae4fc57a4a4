// Stand-in for the live UI's view-model base (com.baijiayun.liveuibase.base), not served: a ViewModel
// that is also an AutoDispose scope, ending when the view model is cleared.
package com.baijiayun.liveuibase.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.uber.autodispose.ScopeProvider;

import io.reactivex.CompletableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.CompletableSubject;

public abstract class BaseViewModel extends ViewModel implements ScopeProvider {
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /** A string resource to show as a toast. */
    public final MutableLiveData<Integer> showToastMessage = new MutableLiveData<>();
    private final CompletableSubject scope = CompletableSubject.create();

    /** Starts listening to the room. */
    public abstract void subscribe();

    @Override
    public CompletableSource requestScope() {
        return scope;
    }

    @Override
    protected void onCleared() {
        compositeDisposable.dispose();
        scope.onComplete();
    }
}
