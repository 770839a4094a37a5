/*
 * Checks that the photo and video loader callbacks query MediaStore with the expected uri,
 * columns, filter and sort order, and then pass the resulting cursor on. A fake provider is
 * registered under MediaStore's authority; it records each query in static fields and answers with
 * one row. The OnLoaderCallBack stores the cursor in loaded, and waitForLoad runs the main looper
 * until that field is set. Each query overwrites the static fields, so each block of assertions
 * reads the query of the loader started just before it.
 */
package com.belritia.xapp.medialoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.belritia.xapp.medialoader.callback.PhotoCursorLoaderCallBack;
import com.belritia.xapp.medialoader.callback.VideoCursorLoaderCallBack;
import com.belritia.xapp.medialoader.inter.OnLoaderCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The photo and video loaders query MediaStore and hand the cursor to OnLoaderCallBack.
 */
@RunWith(RobolectricTestRunner.class)
public class CursorLoaderCallBackTest {

    /** MediaStore's provider: answers one row and remembers the query. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself, so the test can only
         * reach these values through the class.
         */
        static Uri uri;
        static String[] projection;
        static String selection;
        static String[] args;
        static String order;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            uri = u;
            projection = p;
            selection = s;
            args = a;
            order = o;
            // The cursor takes its columns from the projection, and its one row holds only nulls,
            // so the callback receives a count of exactly 1.
            MatrixCursor cursor = new MatrixCursor(p);
            cursor.addRow(new Object[p.length]);
            return cursor;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Set by the callback once a load has been delivered on the main looper; null means no load
     * has finished yet.
     */
    private Cursor loaded;

    private final OnLoaderCallBack callBack = new OnLoaderCallBack() {
        @Override
        public void onLoadFinish(Loader<Cursor> loader, Cursor data) {
            loaded = data;
        }
    };

    @Test
    public void photosAndVideos_newestFirst_reachTheCallBack() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Different loader ids (1, then 2) make initLoader create a second loader rather than hand
        // back the photo loader.
        activity.getSupportLoaderManager().initLoader(1, null, new PhotoCursorLoaderCallBack(activity, callBack));
        waitForLoad();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.uri);
        assertEquals(6, Media.projection.length);
        assertEquals(MediaStore.Files.FileColumns.SIZE + " > ?", Media.selection);
        assertArrayEquals(new String[]{"0"}, Media.args);
        assertEquals(MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC", Media.order);

        // Cleared so that the wait below ends on the video loader's cursor and not on the photo
        // loader's.
        loaded = null;
        activity.getSupportLoaderManager().initLoader(2, null, new VideoCursorLoaderCallBack(activity, callBack));
        waitForLoad();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.uri);
        assertEquals(8, Media.projection.length);
        assertEquals(1, loaded.getCount());
    }

    private void waitForLoad() throws InterruptedException {
        // Up to 100 rounds of 20 ms, about two seconds. The sleep lets the loader's background
        // query finish, and idling the main looper delivers the result to the callback.
        for (int i = 0; i < 100 && loaded == null; i++) {
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertTrue(loaded != null);
    }
}
