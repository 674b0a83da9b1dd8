/*
 * Serves a message from MessageStore either through query, as a one-column cursor, or through
 * openFile, as a pipe that writeDataToPipe fills with the UTF-8 text. Both paths go through
 * takeMessage, which checks the calling package and its signature against the stored recipient and
 * removes the message on success, so a second read of the same key gets null. The last URI segment
 * must parse as a UUID.
 */
package com.torvodor.librect.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import app.branorex.Loader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kotlin.Pair;
import messaging.MessageStore;
import messaging.MessagingClient;
import messaging.RecipientRecord;

/**
 * Hands a stored message to the partner app it was sent to: the URI's last segment is the
 * message key, and only that recipient, with its recorded signature, may read it, once.
 */
public final class MessagingContentProvider extends ContentProvider implements ContentProvider.PipeDataWriter<String> {
    static {
        Loader.l(690427696);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts, String args) {
        // Closing the stream through try-with-resources ends the pipe, so the reader sees end of
        // data after the message.
        try (FileOutputStream out = new FileOutputStream(output.getFileDescriptor())) {
            out.write(args.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The reader sees a short message.
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String message = takeMessage(uri);
        if (message == null) {
            return null;
        }
        // One column named message, holding one row.
        MatrixCursor cursor = new MatrixCursor(new String[]{"message"});
        cursor.addRow(new Object[]{message});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A last segment that is not a UUID throws IllegalArgumentException; otherwise 1 is
        // returned whether or not a message was stored.
        MessageStore.INSTANCE.removeMessage(UUID.fromString(uri.getLastPathSegment()));
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        String message = takeMessage(uri);
        if (message == null) {
            return null;
        }
        // openPipeHelper calls back into writeDataToPipe with the message as its args.
        return openPipeHelper(uri, getType(uri), null, message, this);
    }

    /** The message for the calling recipient, removed from the store; null for anyone else. */
    private String takeMessage(Uri uri) {
        UUID key = UUID.fromString(uri.getLastPathSegment());
        Pair<String, RecipientRecord> entry = MessageStore.INSTANCE.getMessage(key);
        // The stored recipient's package must equal the caller and its signature must match the
        // record; if either check fails, the message stays in the store.
        if (entry == null || !entry.getSecond().getPackageName().equals(getCallingPackage())
                || !MessagingClient.Companion.hasMatchingSignature(getContext(), entry.getSecond())) {
            return null;
        }
        // The message is removed before it is returned, so each one is delivered at most once.
        MessageStore.INSTANCE.removeMessage(key);
        return entry.getFirst();
    }
}
