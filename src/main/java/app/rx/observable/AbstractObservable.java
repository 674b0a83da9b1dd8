package app.rx.observable;

import io.reactivex.Observable;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.functions.Consumer;

public abstract class AbstractObservable<T> extends ConnectableObservable<T> {
    public abstract void connect(Consumer<? super Disposable> connection);

    /**
     * Wraps this source in a new ObservableRefCount and passes it through RxJavaPlugins.onAssembly, so any
     * registered assembly hook sees it.
     */
    public Observable<T> toObservable() {
        return RxJavaPlugins.onAssembly(new ObservableRefCount<>(this));
    }
}
