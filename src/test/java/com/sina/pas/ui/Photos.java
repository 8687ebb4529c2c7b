/*
 * Plays the device's gallery and the user for picker tests. A ContentProvider registered under
 * MediaStore.AUTHORITY answers every query with one row that points at a PNG in the app's files
 * directory. pick then drives ImagePickerActivity through album list, photo grid and the complete
 * button, and acts as the crop screen by writing a second PNG to the crop intent's output path and
 * returning RESULT_OK. install must run before pick, because query reads sPhoto and the picker's
 * queries only reach this class once it is registered.
 */
package com.sina.pas.ui;

import static com.sina.pas.AppTest.await;
import static com.sina.pas.AppTest.idle;
import static com.sina.pas.AppTest.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.sina.z.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's gallery for tests: one photo in one album, served as the MediaStore serves it;
 * and a user who picks it in ImagePickerActivity and crops it.
 */
public class Photos extends ContentProvider {
    /**
     * Set by install and read by query. It is null before install, so a query then would throw
     * NullPointerException.
     */
    private static File sPhoto;

    public static void install() throws Exception {
        sPhoto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        write(sPhoto, 0xff43a047);
        // Registering under the MediaStore authority routes the picker's MediaStore queries to
        // this class instead of the platform's.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    private static void write(File file, int color) throws Exception {
        // Makes a 40×40 image in one solid colour and writes it as PNG, overwriting any file
        // there. PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Picks the photo in the picker the activity started, crops it, and waits for the upload. */
    public static ImagePickerActivity pick(Activity from) throws Exception {
        final ImagePickerActivity picker = next(from, ImagePickerActivity.class);
        // The album list fills after the picker starts, and clicking before it has a row would
        // find no child to click.
        await(() -> ((AdapterView<?>) picker.findViewById(R.id.list)).getCount() > 0);
        AdapterView<?> albums = (AdapterView<?>) picker.findViewById(R.id.list);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        // Lets the album click's work run so the photo grid is filled before its first cell is
        // clicked.
        idle();
        AdapterView<?> photos = (AdapterView<?>) picker.findViewById(R.id.grid);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        picker.findViewById(R.id.image_picker_complete).performClick();
        Intent crop = shadowOf(picker).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes an image in a different colour from the original, standing in for the cropped
        // result the picker then reads.
        write(new File(output.getPath()), 0xff1e88e5);
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, null);
        // Returns only once the picker is finishing, so the caller can read its result code and
        // intent.
        await(() -> picker.isFinishing());
        return picker;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // The same single row is returned whatever the URI, selection or sort order. The row must
        // have exactly as many values as the projection has columns, or MatrixCursor.addRow throws
        // IllegalArgumentException.
        cursor.addRow(new Object[] {1, 7, "Camera", sPhoto.getPath(), 0, 0});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert answers null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
