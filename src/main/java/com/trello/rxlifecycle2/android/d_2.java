/*
 * Emits the shared SIGNAL object each time the given view detaches from its window. subscribe must
 * run on the main thread. It registers a listener that is also the subscription's disposable, so
 * disposing removes the listener from the view. The stream never completes and ignores attach
 * events.
 */
package com.trello.rxlifecycle2.android;

import android.view.View;

import io.reactivex.android.MainThreadDisposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class d_2 implements ObservableOnSubscribe<Object> {
    static final Object SIGNAL = new Object();
    final View view;

    /**
     * Acts as listener and disposable in one object, so its registration lasts exactly as long as
     * the subscription.
     */
    class a_2 extends MainThreadDisposable implements View.OnAttachStateChangeListener {
        final ObservableEmitter<Object> emitter;

        public a_2(ObservableEmitter<Object> emitter) {
            this.emitter = emitter;
        }

        @Override
        protected void onDispose() {
            d_2.this.view.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            this.emitter.onNext(d_2.SIGNAL);
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }
    }

    public d_2(View view) {
        this.view = view;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        MainThreadDisposable.verifyMainThread();
        a_2 listener = new a_2(emitter);
        // Disposing the subscription runs onDispose, which unregisters the listener added below.
        emitter.setDisposable(listener);
        this.view.addOnAttachStateChangeListener(listener);
    }
}
