// Stand-in for the device's media store under Robolectric, which has no "media" provider: lists the images and videos
// found in a folder (the primary external volume) with the MediaStore columns the photo backup reads, opens their
// files, and deletes them as documents of the external storage provider.
package com.zalvono.stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {
    static final String DOCUMENTS = "com.android.externalstorage.documents";
    private static final String VOLUME = "external_primary";
    private static final int IMAGE = 1, VIDEO = 3;

    private static Path root;
    private SQLiteDatabase db;

    /** Serves the images and videos under {@code folder} as the device's media store. */
    public static MediaStoreStandIn install(Path folder) {
        root = folder;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, DOCUMENTS);
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT UNIQUE,"
                + " relative_path TEXT, _display_name TEXT, volume_name TEXT, mime_type TEXT, date_added INTEGER,"
                + " datetaken INTEGER, date_modified INTEGER, is_trashed INTEGER DEFAULT 0)");
        return true;
    }

    /** The media scanner's part: files that appeared in the folder become rows. */
    private synchronized void scan() {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path f : files) {
            String name = f.getFileName().toString();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            int type = List.of("jpg", "jpeg", "png", "gif", "heic").contains(ext) ? IMAGE
                    : List.of("mp4", "mov", "3gp").contains(ext) ? VIDEO : 0;
            if (type == 0) {
                continue;
            }
            long modified = f.toFile().lastModified();
            ContentValues v = new ContentValues();
            v.put("media_type", type);
            v.put("_data", f.toAbsolutePath().toString());
            v.put("relative_path", root.relativize(f.getParent()) + "/");
            v.put("_display_name", name);
            v.put("volume_name", VOLUME);
            v.put("mime_type", (type == IMAGE ? "image/" : "video/") + (ext.equals("jpg") ? "jpeg" : ext));
            v.put("date_added", modified / 1000);
            v.put("datetaken", modified);
            v.put("date_modified", modified / 1000);
            db.insertWithOnConflict("files", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** content://media/{volume}/images|video/media[/id]: the selection that the uri itself makes. */
    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        StringBuilder where = new StringBuilder("media_type = " + (seg.get(1).equals("video") ? VIDEO : IMAGE));
        if (seg.size() > 3) {
            where.append(" AND _id = ").append(Long.parseLong(seg.get(3)));
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(")");
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        scan();
        return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
    }

    private File file(Uri uri) throws FileNotFoundException {
        try (Cursor c = db.query("files", new String[]{"_data"}, where(uri, null), null, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return new File(c.getString(0));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = db.query("files", new String[]{"mime_type"}, where(uri, null), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) { // not while a scan re-adds the row
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        try {
            if (method.equals("get_document_uri")) {
                File f = file(extras.getParcelable("uri"));
                String docId = "primary:" + root.relativize(f.toPath().toAbsolutePath());
                out.putParcelable("uri", DocumentsContract.buildDocumentUri(DOCUMENTS, docId));
            } else if (method.equals("android:deleteDocument")) {
                String docId = DocumentsContract.getDocumentId(extras.getParcelable("uri"));
                Files.delete(root.resolve(docId.substring(docId.indexOf(':') + 1)));
            } else {
                throw new UnsupportedOperationException(method);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
