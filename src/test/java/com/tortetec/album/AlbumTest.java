/*
 * Checks the album's thumbnail download and the rows of AlbumListAdapter, using the camera
 * supplied by CameraRule. The first test has the camera take a photo. It then runs
 * ImageDownloaderTask on that file's thumbnail url and polls until a file named after the photo
 * appears in the local thumbnail folder. The second test builds an adapter over two camera urls
 * and writes an empty cached thumbnail for one of them. It then checks each row's name, check mark
 * and the uri the image loader is loading, followed by selection and removal.
 */
package com.tortetec.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortetec.example.R;
import com.tortetec.util.ThumbUtil;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraRule;

/**
 * Thumbnails saved from the camera, and the album list's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Rule
    public CameraRule cam = new CameraRule();

    @Test
    public void thumbnail_isSavedUnderTheFilesName() throws Exception {
        // Makes the camera create a photo, so files() has an entry to build the url from.
        com.tortetec.nvtkit.NVTKitModel.takePhoto();
        File photo = cam.camera.files().get(0);
        String url = "http://" + Util.getDeciceIP() + "/CARDV/PHOTO/" + photo.getName();
        File thumb = new File(Util.local_thumbnail_path, photo.getName());
        thumb.delete();
        new ImageDownloaderTask(RuntimeEnvironment.getApplication()).execute(ThumbUtil.getThumb(url), photo.getName());
        // Polls for up to five seconds (100 × 50 ms), because the task downloads off the test
        // thread.
        for (int i = 0; i < 100 && thumb.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(thumb.length() > 0);
        thumb.delete();
    }

    @Test
    public void listAdapter_showsNameThumbnailAndSelection() throws Exception {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        items.add(new ListItem("http://" + Util.getDeciceIP() + "/CARDV/PHOTO/A.JPG"));
        items.add(new ListItem("http://" + Util.getDeciceIP() + "/CARDV/PHOTO/B.JPG"));
        AlbumListAdapter adapter = new AlbumListAdapter(RuntimeEnvironment.getApplication(), items, true);
        File cached = new File(Util.local_thumbnail_path, "B.JPG");
        new FileOutputStream(cached).close();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        assertEquals("A.JPG", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.check).getVisibility());
        // The loader's key for a view is the uri followed by "_" and more, so startsWith checks
        // only the uri part; for A this is the camera's cmd 4001 thumbnail url.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.thumbImage))
                .startsWith(ThumbUtil.getThumb(items.get(0).getUrl()) + "_"));

        adapter.select(1);
        // Passing the old row back exercises view reuse: the same row must now show B's check mark
        // and its cached file.
        row = adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.check).getVisibility());
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.thumbImage))
                .startsWith("file://" + cached.getAbsolutePath() + "_"));
        assertEquals(1, adapter.getSelection().size());
        adapter.cancel();
        assertEquals(0, adapter.getSelection().size());
        // Position 5 is past both items; the count below shows that this call removes nothing.
        adapter.removeItem(5);
        adapter.removeItem(items.get(0));
        assertEquals(1, adapter.getCount());
        assertEquals("B.JPG", adapter.getItem(0).getName());
        cached.delete();

        // With the last flag false the adapter builds a different row; the test only requires that
        // it still contains a thumbImage ImageView.
        View cell = new AlbumListAdapter(RuntimeEnvironment.getApplication(), items, false).getView(0, null, parent);
        assertTrue(cell.findViewById(R.id.thumbImage) instanceof ImageView);
    }
}
