/*
 * Drives the camera media screen, the gallery and the local media screen through Robolectric as a
 * user would, with camera files supplied by the CameraRule field. Most tests build the camera
 * screen with two photos and one video through cameraMedia, then tap rows, menu items and buttons,
 * and use waitUntil to wait for background downloads, deletes and thumbnails. Row state is read
 * from the adapter's data list through items, so selection and progress checks don't depend on
 * redrawn views. Two tests change the camera's reply delay to exercise late answers.
 */
package com.tortetec.example;

import static com.tortetec.example.Screens.list;
import static com.tortetec.example.Screens.tap;
import static com.tortetec.example.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.tortetec.album.AlbumRecyclerViewAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.function.DownloadFileFromURL;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.CameraRule;

/**
 * Camera media, the gallery and local media, used as a user would, against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class MediaScreensTest {

    /**
     * Gives the tests the camera whose files() list they index and whose reply delay they change.
     */
    @Rule
    public CameraRule cam = new CameraRule();

    @Before
    public void setUp() {
        // Emptied before each test so that local files, downloads and thumbnails counted later
        // belong to that test alone.
        Screens.clearLocalFolders();
    }

    /** The camera screen with two photos and a video, loaded. */
    private RemoteCamActivity cameraMedia() throws Exception {
        // Two photos and then a recording, so cam.camera.files() holds photo, photo and video at
        // indices 0, 1 and 2, which the tests below index directly.
        NVTKitModel.takePhoto();
        NVTKitModel.takePhoto();
        NVTKitModel.recordStart();
        NVTKitModel.recordStop();
        // setup() creates, starts and resumes the screen, so its list loads right away but
        // finishes in the background, hence the wait.
        final RemoteCamActivity screen = Robolectric.buildActivity(RemoteCamActivity.class).setup().get();
        waitUntil("the camera's files", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView photos = list(screen, true);
                // Waits for both the adapter count and the laid-out child count, so that taps by
                // position find real row views.
                return photos.getAdapter().getItemCount() == 2 && photos.getChildCount() == 2;
            }
        });
        return screen;
    }

    private static List<ListItem> items(RecyclerView list) {
        // Reads the adapter's backing list, so selection and progress show without rebinding any
        // view.
        return ((AlbumRecyclerViewAdapter) list.getAdapter()).getData();
    }

    private static void edit(RemoteCamActivity screen) {
        // Picks the edit item directly without opening the menu; this enters selection mode, which
        // shows multi_selection_lyt.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
    }

    @Test
    public void cameraMedia_listsSelectsDownloadsAndDeletes() throws Exception {
        final RemoteCamActivity screen = cameraMedia();
        final RecyclerView photos = list(screen, true);
        List<File> files = cam.camera.files();
        // Worked order: with files photo0, photo1 and video2, the newer photo (index 1) should be
        // photo row 0, and the video (index 2) should be video row 0.
        assertEquals("newest first", files.get(1).getName(), items(photos).get(0).getName());
        assertEquals(files.get(2).getName(), items(list(screen, false)).get(0).getName());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());

        edit(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.multi_selection_lyt).getVisibility());
        tap(photos, 0);
        tap(photos, 1);
        // The selection bar is expected to close at once, before either transfer finishes.
        screen.findViewById(R.id.download).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.multi_selection_lyt).getVisibility());
        waitUntil("both downloads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(photos).get(0).progress == 100 && items(photos).get(1).progress == 100;
            }
        });
        // Indices 0 and 1 are the two photos, and each local copy must match its camera file in
        // size.
        for (int i = 0; i < 2; i++) {
            assertEquals(files.get(i).length(), new File(Util.local_photo_path, files.get(i).getName()).length());
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File saved in path: " + Util.local_photo_path));
        waitUntil("thumbnails", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Thumbnails are polled separately because the downloads finishing does not mean
                // they exist yet; two saved photos give two files.
                return new File(Util.local_thumbnail_path).list().length == 2;
            }
        });

        edit(screen);
        tap(photos, 0);
        // Row 0 is files.get(1), so that file must be gone from the camera afterwards, leaving two
        // files.
        screen.findViewById(R.id.delete).performClick();
        waitUntil("the deleted photo gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(photos).size() == 1 && screen.findViewById(R.id.multi_selection_lyt).getVisibility() == View.GONE;
            }
        });
        assertEquals(2, cam.camera.files().size());
        assertFalse(files.get(1).exists());

        edit(screen);
        // The first back press only leaves selection mode, and the second finishes the screen.
        screen.onBackPressed();
        assertFalse("Back leaves the selection first", screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selection_togglesAndClosesWithTheTab() throws Exception {
        RemoteCamActivity screen = cameraMedia();
        RecyclerView photos = list(screen, true);
        edit(screen);
        tap(photos, 0);
        tap(photos, 1);
        // A second tap on row 1 toggles it off, so only row 0 stays selected.
        tap(photos, 1);
        assertTrue(items(photos).get(0).isSelected());
        assertFalse(items(photos).get(1).isSelected());
        // Switching to the video tab should clear the photo selection and close the bar.
        screen.onPageChanged(1);
        assertFalse(items(photos).get(0).isSelected());
        assertEquals(View.GONE, screen.findViewById(R.id.multi_selection_lyt).getVisibility());

        screen.onPageChanged(0);
        // Removes files.get(0), the older photo, which is row 1 in the newest-first list, so
        // downloading row 1 has nothing to fetch.
        cam.camera.files().get(0).delete();
        edit(screen);
        tap(photos, 1);
        screen.findViewById(R.id.download).performClick();
        // String.valueOf turns a missing toast into "null", so the poll never throws before a
        // toast exists.
        Screens.settle();
        waitUntil("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download failed");
            }
        });
    }

    @Test
    public void delete_retriesWhileTheCameraIsLate() throws Exception {
        final RemoteCamActivity screen = cameraMedia();
        final RecyclerView photos = list(screen, true);
        // With 700 ms replies and a 1000 ms sleep, both rows still show, so the row must not be
        // removed before the camera answers.
        cam.camera.setReplyDelay(700);
        edit(screen);
        tap(photos, 0);
        screen.findViewById(R.id.delete).performClick();
        Thread.sleep(1000);
        assertEquals("no answer in time, no row removed", 2, items(photos).size());
        // With replies now prompt, a later retry of the same delete is expected to remove the row.
        cam.camera.setReplyDelay(0);
        waitUntil("the row removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(photos).size() == 1;
            }
        });

        // a camera that is never in time: the tries end, the row stays and the selection closes
        cam.camera.setReplyDelay(700);
        // Row 0 is now the only photo, and the 700 ms delay is kept so that every try is late.
        edit(screen);
        tap(photos, 0);
        screen.findViewById(R.id.delete).performClick();
        waitUntil("the selection closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.multi_selection_lyt).getVisibility() == View.GONE;
            }
        });
        assertEquals(1, items(photos).size());
    }

    @Test
    public void progress_redrawsAtMostTwiceASecondButAlwaysAtStartAndEnd() throws Exception {
        RemoteCamActivity screen = cameraMedia();
        ListItem row = items(list(screen, true)).get(0);
        // A separate item with the row's URL carries the event, so the screen must find the row by
        // URL and copy its progress.
        ListItem event = new ListItem(row.getUrl());
        // Each pair is the progress sent and the progress the row should then hold: 0 at the start
        // is shown, 20 right after it is held back, and 100 at the end is shown.
        int[][] steps = {{0, 0}, {20, 0}, {100, 100}};
        for (int[] step : steps) {
            event.progress = step[0];
            screen.onDownloadProgress(new DownloadProgressEvent(true, event));
            assertEquals(step[1], row.progress);
        }
        // More than half a second after the last redraw, a middle value such as 50 is no longer
        // held back.
        Thread.sleep(510);
        event.progress = 50;
        screen.onDownloadProgress(new DownloadProgressEvent(true, event));
        assertEquals(50, row.progress);
    }

    @Test
    public void cameraPhoto_opensTheGallery_whichSavesAndDeletes() throws Exception {
        RemoteCamActivity screen = cameraMedia();
        // Row 1 is files.get(0), the older photo, and row 0 is the photo that should remain after
        // the delete.
        final String name = items(list(screen, true)).get(1).getName();
        String other = items(list(screen, true)).get(0).getName();
        tap(list(screen, true), 1);
        // Robolectric only records started activities, so the recorded intent is used to build the
        // gallery by hand.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // For camera media the function button shows btn_share, and pressing it saves the photo
        // locally.
        assertEquals(R.drawable.btn_share, shadowOf(((ImageView) gallery.findViewById(R.id.function_btn)).getDrawable()).getCreatedFromResId());

        gallery.findViewById(R.id.function_btn).performClick();
        waitUntil("the photo saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(Util.local_photo_path, name).length() == cam.camera.files().get(0).length();
            }
        });
        // A one-element array lets the anonymous listener count completions, and the wait expects
        // exactly one.
        final int[] completions = {0};
        // Downloads the same URL again after it has been saved, and the completion listener must
        // still be called.
        new DownloadFileFromURL(gallery).setOnCompleteListener(new DownloadFileFromURL.OnCompleteListener() {
            @Override
            public void onComplete() {
                completions[0]++;
            }
        }).execute(items(list(screen, true)).get(1).getUrl());
        waitUntil("the second download, of a saved file, complete", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return completions[0] == 1;
            }
        });

        // the user pages on before the camera has deleted the file
        cam.camera.setReplyDelay(500);
        // With 500 ms replies the camera delete is still pending when the pager moves to page 0.
        gallery.findViewById(R.id.delete_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click work posted to the main looper before the page changes.
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0);
        waitUntil("the page dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 1;
            }
        });
        // The camera keeps the other photo and the video, and the only page left is the other
        // photo.
        assertEquals(2, cam.camera.files().size());
        assertEquals(other, ((GalleryActivity.GalleryAdapter) pager.getAdapter()).get(0).getName());
    }

    @Test
    public void cameraVideo_opensThePlayer_orTheInstallPrompt() throws Exception {
        RemoteCamActivity screen = cameraMedia();
        RecyclerView videos = list(screen, false);
        Screens.settle();
        // With checkActivities(true), starting an intent that no activity resolves throws, so with
        // no player the screen should show the install prompt.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(videos, 0);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no player installed", prompt.isShowing());
        // Turned off so that the store link from the prompt can start even though no activity
        // resolves it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));

        // Registers a player that handles ACTION_VIEW for http video/mov in the default category,
        // which the video row's intent must match.
        ComponentName player = new ComponentName("com.mxtech.videoplayer.ad", "Player");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("video/mov");
        filter.addDataScheme("http");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(videos, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(items(videos).get(0).getUrl(), play.getDataString());
    }

    @Test
    public void localMedia_listsDownloads_andTheGallerySharesAndDeletes() throws Exception {
        for (String name : new String[]{"A.JPG", "B.JPG"}) {
            FileOutputStream out = new FileOutputStream(new File(Util.local_photo_path, name));
            // Real 8x8 JPEGs give the screen something to decode into thumbnails, while the video
            // is an empty file because only its listing and intent are checked.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        new FileOutputStream(new File(Util.local_movie_path, "C.MOV")).close();
        LocalFilesActivity screen = Robolectric.buildActivity(LocalFilesActivity.class).setup().get();
        Screens.settle();
        final RecyclerView photos = list(screen, true);
        assertEquals(2, photos.getAdapter().getItemCount());
        // The folder's listing order is used as the expected row order.
        String[] order = new File(Util.local_photo_path).list();
        assertEquals(order[1], items(photos).get(1).getName());
        waitUntil("a thumbnail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable shown = ((ImageView) photos.getLayoutManager().findViewByPosition(0).findViewById(R.id.thumbImage)).getDrawable();
                // Done once row 0 shows a drawable not created from the placeholder resource.
                return shown != null && shadowOf(shown).getCreatedFromResId() != R.drawable.placeholder;
            }
        });

        tap(list(screen, false), 0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // A local video opens through a chooser, and the wrapped intent carries the file URI.
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + Util.local_movie_path + "/C.MOV", play.getDataString());

        tap(photos, 1);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertEquals(R.drawable.btn_fujitsu_share, shadowOf(((ImageView) gallery.findViewById(R.id.function_btn)).getDrawable()).getCreatedFromResId());
        gallery.findViewById(R.id.function_btn).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        gallery.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the page for row 1 removes order[1] from disk and from the list, leaving
        // order[0] as row 0.
        assertFalse(new File(Util.local_photo_path, order[1]).exists());
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals(order[0], items(photos).get(0).getName());

        // with the photo folder gone the gallery opens with no pages
        new File(Util.local_photo_path, order[0]).delete();
        // The folder must be empty before delete can remove it, so the last photo is deleted
        // first.
        new File(Util.local_photo_path).delete();
        // The earlier intent is reused, and with the folder gone the gallery gets zero pages.
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertEquals(0, ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewPager)).getAdapter().getCount());
        Util.checkLocalFolder();
    }
}
