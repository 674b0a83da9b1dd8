/*
 * An InputStream whose every operation, including mark, reset, skip and both reads, is native; the
 * constructor only stores the handle in s, which no Java code here reads.
 */
package app.branorex;

import java.io.InputStream;

public final class AIS extends InputStream {
    private final long s;

    public AIS(long handle) {
        this.s = handle;
    }

    @Override
    public native int available();

    @Override
    public native void close();

    @Override
    public native void mark(int readLimit);

    @Override
    public native boolean markSupported();

    @Override
    public native int read();

    @Override
    public native int read(byte[] buffer, int offset, int length);

    @Override
    public native void reset();

    @Override
    public native long skip(long count);
}
