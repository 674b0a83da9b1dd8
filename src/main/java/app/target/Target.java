/*
 * Contract for a receiver of a loaded resource of type R: it reports its size through a callback,
 * receives load start, failure, success and clear events, holds its Request, and gets start, stop
 * and destroy events as a LifecycleListener.
 */
package app.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.transition.Transition;

public interface Target<R> extends LifecycleListener {
    /**
     * Sentinel size meaning the resource's own dimensions; SizedTarget's default constructor uses
     * it.
     */
    public static final int SIZE_ORIGINAL = Integer.MIN_VALUE;

    void getSize(SizeReadyCallback cb);

    void onLoadCleared(Drawable drawable);

    void onLoadFailed(Drawable drawable);

    void onLoadStarted(Drawable drawable);

    void onResourceReady(R resource, Transition<? super R> transition);

    void removeSizeCallback(SizeReadyCallback cb);

    void setRequest(Request request);

    Request getRequest();
}
