/*
 * Presents a ParcelFileDescriptor as an AssetFileDescriptor whose accessors, stream factories,
 * parceling and close are all native methods rather than the platform implementation. The
 * constructor fixes the superclass start offset at 0 with the given length and stores the caller's
 * handle in s, which no Java code in the class reads.
 */
package app.branorex;

import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class AFD extends AssetFileDescriptor {
    private final long s;

    public AFD(ParcelFileDescriptor parcelFileDescriptor, long handle, long length) {
        super(parcelFileDescriptor, 0L, length);
        this.s = handle;
    }

    /**
     * Every override below is native, so each signature must stay matched by the native library,
     * or calls fail at run time with an UnsatisfiedLinkError.
     */
    @Override
    public native void close();

    @Override
    public native FileInputStream createInputStream();

    @Override
    public native FileOutputStream createOutputStream();

    @Override
    public native int describeContents();

    @Override
    public native long getDeclaredLength();

    @Override
    public native Bundle getExtras();

    @Override
    public native FileDescriptor getFileDescriptor();

    @Override
    public native long getLength();

    @Override
    public native ParcelFileDescriptor getParcelFileDescriptor();

    @Override
    public native long getStartOffset();

    @Override
    public native String toString();

    @Override
    public native void writeToParcel(Parcel parcel, int flags);
}
