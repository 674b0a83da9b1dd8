/*
 * Abstract image-load target with a size fixed at construction, which it hands synchronously to
 * any size callback. It only stores the Request it is given and leaves the lifecycle and
 * load-start or load-failure hooks as no-ops for subclasses to override; onResourceReady and
 * onLoadCleared remain for subclasses.
 */
package app.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

import com.bumptech.glide.util.Util;

public abstract class SizedTarget<T> implements Target<T> {
    private Request request;
    private final int width;
    private final int height;

    public SizedTarget() {
        // Both dimensions default to Integer.MIN_VALUE, the same value as Target.SIZE_ORIGINAL.
        this(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public final void getSize(SizeReadyCallback cb) {
        // The size is reported at once on the caller's thread, so no callback is ever kept.
        cb.onSizeReady(this.width, this.height);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Nothing to remove, since getSize keeps no reference to the callback.
     */
    @Override
    public final void removeSizeCallback(SizeReadyCallback cb) {
    }

    @Override
    public final void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public final Request getRequest() {
        return this.request;
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
    }

    public SizedTarget(int width, int height) {
        // Dimensions not accepted by Util.isValidDimensions make construction fail with
        // IllegalArgumentException, so no instance exists with such a size.
        if (Util.isValidDimensions(width, height)) {
            this.width = width;
            this.height = height;
            return;
        }
        throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: " + width + " and height: " + height);
    }
}
