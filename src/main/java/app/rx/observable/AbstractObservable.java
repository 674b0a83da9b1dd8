package app.rx.observable;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.x_2;
import io.reactivex.plugins.RxJavaPlugins;

import v6.g_2;

public abstract class AbstractObservable<T> extends Observable<T> {
    public abstract void connect(g_2<? super Disposable> connection);

    /**
     * Wraps this source in a new x_2 and passes it through RxJavaPlugins.onAssembly, so any
     * registered assembly hook sees it.
     */
    public Observable<T> toObservable() {
        return RxJavaPlugins.onAssembly(new x_2<>(this));
    }
}
