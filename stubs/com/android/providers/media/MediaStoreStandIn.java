/*
 * Stand-in for the device's media store, written for this project (not the system's code): a
 * ContentProvider for MediaStore's authority "media" that serves the picture and video files
 * found below external storage, as the system's media provider does on a device. The start
 * example and the tests register it with Robolectric.setupContentProvider.
 */
package com.android.providers.media;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {
    private static final Set<String> PICTURES = Set.of("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final Set<String> VIDEOS = Set.of("mp4", "3gp", "webm", "mkv");
    /** The action of the confirmation that the system shows for a delete request. */
    public static final String ACTION_CONFIRM_DELETE = "android.provider.action.CONFIRM_DELETE";

    /** Row ids by file path, handed out once and never reused. */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static boolean isVideo(Uri uri) {
        return uri.getPathSegments().contains("video");
    }

    private synchronized long idOf(File file) {
        return ids.computeIfAbsent(file.getAbsolutePath(), path -> (long) ids.size() + 1);
    }

    private List<File> files(boolean videos) {
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), videos ? VIDEOS : PICTURES, found);
        found.sort(null);
        return found;
    }

    private static void collect(File dir, Set<String> extensions, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (child.isDirectory()) {
                collect(child, extensions, found);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1))) {
                found.add(child);
            }
        }
    }

    /** The files of the uri's table, or the one file that its id names; none for other tables. */
    private List<File> filesOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !path.get(2).equals("media")) return new ArrayList<>();
        List<File> all = files(isVideo(uri));
        if (!uri.getLastPathSegment().matches("\\d+")) return all;
        long id = ContentUris.parseId(uri);
        all.removeIf(file -> idOf(file) != id);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : filesOf(uri)) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = idOf(file); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = file.length(); break;
                    case MediaStore.MediaColumns.DATA: row[i] = file.getAbsolutePath(); break;
                    case MediaStore.MediaColumns.DATE_ADDED: row[i] = file.lastModified() / 1000; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> file = filesOf(uri);
        if (file.size() != 1) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file.get(0), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (File file : filesOf(uri)) {
            if (file.delete()) deleted++;
        }
        if (deleted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    /**
     * Answers MediaStore.createDeleteRequest with the PendingIntent of the confirmation, which
     * carries the uris to delete as its clip data.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) return super.call(method, arg, extras);
        Intent confirm = new Intent(ACTION_CONFIRM_DELETE);
        confirm.setClipData(extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result",
                PendingIntent.getActivity(getContext(), 0, confirm, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
