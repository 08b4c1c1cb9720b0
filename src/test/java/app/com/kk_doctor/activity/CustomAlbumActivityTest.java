/*
 * Robolectric tests of the album picker. Photos are added to the test gallery, the activity is
 * built with or without a "maxSize" extra, grid cells are clicked through the adapter, and the
 * submit menu item's result is read from the activity's shadow. A content provider registered
 * under the media store authority records each cursor it hands out, so the last test can check
 * that every one was closed after the photos were read.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import app.com.kk_doctor.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import testsupport.BackendTest;
import testsupport.Gallery;

public class CustomAlbumActivityTest extends BackendTest {

    /**
     * A fresh cell view is built from the adapter and clicked, so click handling on the cell runs
     * without a laid-out grid.
     */
    static void tap(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /** The gallery's photos, newest first; up to maxSize are picked and submitted in tap order. */
    @Test
    public void picksUpToMaxSizeAndSubmits() throws Exception {
        String oldest = Gallery.path(Gallery.addPhoto("a.png"));
        String middle = Gallery.path(Gallery.addPhoto("b.png"));
        String newest = Gallery.path(Gallery.addPhoto("c.png"));
        CustomAlbumActivity a = Robolectric.buildActivity(CustomAlbumActivity.class, new Intent().putExtra("maxSize", 2)).setup().get();
        GridView grid = a.findViewById(R.id.custom_album_grid);
        assertEquals(3, grid.getAdapter().getCount());

        // Newest first means position 2 is the oldest photo and 0 the newest; the third tap would
        // exceed maxSize 2 and must show the limit toast instead.
        tap(grid, 2);
        tap(grid, 0);
        tap(grid, 1);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.album_max_select, 2)));
        shadowOf(a).clickMenuItem(R.id.custom_album_submit);

        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        // The expected order, oldest then newest, follows the tap order rather than the grid
        // order.
        assertEquals(Arrays.asList(oldest, newest), shadowOf(a).getResultIntent().getStringArrayListExtra("imageUrls"));
    }

    /** With nothing picked submit stays; a second tap unpicks; the default limit is 9. */
    @Test
    public void emptySubmitUnpickAndDefaultLimit() throws Exception {
        // Ten photos are one more than the default limit of 9.
        for (int i = 0; i < 10; i++) Gallery.addPhoto("p" + i + ".png");
        CustomAlbumActivity a = Robolectric.buildActivity(CustomAlbumActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.custom_album_grid);
        // With nothing picked, submit must leave the activity open.
        shadowOf(a).clickMenuItem(R.id.custom_album_submit);
        assertTrue(!a.isFinishing());
        // Tapping the same cell twice picks and then unpicks it, so the loop below starts from an
        // empty pick; its tenth tap hits the limit.
        tap(grid, 0);
        tap(grid, 0);
        for (int i = 0; i < 10; i++) tap(grid, i);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.album_max_select, 9)));
        shadowOf(a).clickMenuItem(R.id.custom_album_submit);
        assertEquals(9, shadowOf(a).getResultIntent().getStringArrayListExtra("imageUrls").size());
    }

    /**
     * Filled by the provider below and cleared at the start of the test that reads it, so it holds
     * only that run's cursors.
     */
    static final List<Cursor> served = new ArrayList<>();

    /** A gallery that keeps every cursor it hands out. */
    public static class KeepingGallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Each query answers with one row in the _data, date_added and date_modified columns, and
         * stores the cursor before returning it.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_added", "date_modified"});
            cursor.addRow(new Object[]{"/sdcard/a.png", 1, 1});
            served.add(cursor);
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The gallery's cursors are closed once its photos are read. */
    @Test
    public void galleryCursorsAreClosed() {
        served.clear();
        // Registering under MediaStore.AUTHORITY sends the activity's media queries to this
        // provider.
        Robolectric.setupContentProvider(KeepingGallery.class, MediaStore.AUTHORITY);
        CustomAlbumActivity a = Robolectric.buildActivity(CustomAlbumActivity.class).setup().get();
        assertEquals(1, ((GridView) a.findViewById(R.id.custom_album_grid)).getAdapter().getCount());
        // Without this check the loop below would pass with no cursors at all.
        assertFalse(served.isEmpty());
        for (Cursor cursor : served) assertTrue(cursor.isClosed());
    }
}
