package com.torvodor.librect.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import app.branorex.Loader;

/**
 * Every provider and pipe-writer entry point is native, so the static block must load the library
 * before any of them can be called.
 */
public final class MessagingContentProvider extends ContentProvider implements ContentProvider.PipeDataWriter<String> {
    static {
        // Runs once, when the class is initialised, so it precedes onCreate and every other native
        // method here.
        System.loadLibrary("xuywzfrcxt");
        Loader.l(690427696);
    }

    @Override
    public native boolean onCreate();

    @Override
    public native void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts, String args);

    @Override
    public native Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    @Override
    public native String getType(Uri uri);

    @Override
    public native Uri insert(Uri uri, ContentValues contentValues);

    @Override
    public native int delete(Uri uri, String selection, String[] selectionArgs);

    @Override
    public native int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs);

    @Override
    public native ParcelFileDescriptor openFile(Uri uri, String mode);
}
