/*
 * Shows camera photos and videos in two CamGallery lists. initAllList creates both galleries, then
 * a worker thread switches the camera mode, fetches the file list, converts it to ListItems and
 * hands it to the UI thread, where it is split by JPG name. Buttons and the edit menu act on the
 * gallery chosen by mSelection, which onPageChanged updates. Download progress arrives through an
 * EventBus subscriber, which throttles redraws.
 */
package com.tortetec.example;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortetec.album.ListItem;
import com.tortetec.function.CamImageLoader;
import com.tortetec.function.NVTKitModel;
import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RemoteCamActivity extends BaseMediasActivity {

    /**
     * Prevents a second load from starting while one runs. It is cleared on the worker thread.
     */
    private boolean isLoading = false;
    private static final String TAG = "RemoteCamActivity";
    private CamGallery mPhotoGallery;
    private CamGallery mVideoGallery;
    /**
     * 0 selects the photo gallery; any other value selects the video gallery.
     */
    private int mSelection = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Camera Media");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending image loads once the screen is gone.
        ImageLoader.getInstance().stop();
    }

    /**
     * Click handler; the View is never read, so onBackPressed passes null.
     */
    public void close(View view) {
        if (mSelection == 0) {
            mPhotoGallery.close();
        } else {
            mVideoGallery.close();
        }
    }

    public void download(View view) {
        if (mSelection == 0) {
            mPhotoGallery.download();
        } else {
            mVideoGallery.download();
        }
    }

    public void delete(View view) {
        if (mSelection == 0) {
            mPhotoGallery.delete();
        } else {
            mVideoGallery.delete();
        }
    }

    private long lastUpdateTime = 0;

    @Subscribe
    public void onDownloadProgress(DownloadProgressEvent event) {
        // Forwards an event only if more than 500 ms have passed since the last one forwarded, or
        // progress is 0 or 100. For example, with progress 10, 20, 30 at 0, 200 and 600 ms after a
        // forward, 20 is dropped and 30 passes.
        if (System.currentTimeMillis() - lastUpdateTime > 500 || event.item.progress == 0 || event.item.progress == 100) {
            lastUpdateTime = System.currentTimeMillis();
            if (event.isPhoto) {
                if (mPhotoGallery != null) {
                    mPhotoGallery.notifyItemChanged(event.item);
                }
            } else {
                if (mVideoGallery != null) {
                    mVideoGallery.notifyItemChanged(event.item);
                }
            }

        }
    }

    @Override
    protected void initAllList(RecyclerView photos, RecyclerView videos) {

        mPhotoGallery = new CamGallery(this, photos, true);
        mVideoGallery = new CamGallery(this, videos, false);

        // The loading indicator is turned off on the UI thread once the worker's list arrives.
        setLoading(true);
        loadFromCam(photos, videos, true);

    }

    private void loadFromCam(final RecyclerView photos, final RecyclerView videos, final boolean needDisplay) {

        if (!isLoading) {

            isLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // change mode
                    Log.d(TAG, "changing mode: ");
                    try {
                        // If the mode change fails, it is logged and the file list is still
                        // fetched.
                        NVTKitModel.changeMode(NVTKitModel.MODE_PLAYBACK);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "mode changed: ");

                    Log.d(TAG, "start loading files: ");
                    final ParseResult result = CamImageLoader.loadFileList();
                    Log.d(TAG, "end loading files: ");

                    List<FileItem> items = result.getFileItemList();
                    final ArrayList<ListItem> fromCam = new ArrayList<>();

                    for (FileItem item : items) {
                        ListItem listItem = item.toListItem();
                        Log.d(TAG, "image: " + listItem.getUrl());
                        fromCam.add(listItem);
                    }

                    // Cleared before the UI post so a later load is not blocked while the lists
                    // fill.
                    isLoading = false;

                    Log.d(TAG, "end saving files: ");

                    // initAllList passes true, so its result is always shown.
                    if (needDisplay) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoading(false);

                                onDataLoaded(fromCam);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Walks the list from the end, so both galleries show items in reverse camera order; [a, b, c]
     * becomes c, b, a. A null list leaves both galleries empty.
     */
    private void onDataLoaded(List<ListItem> list) {

        ArrayList<ListItem> photos = new ArrayList<>();
        ArrayList<ListItem> videos = new ArrayList<>();
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                ListItem item = list.get(i);
                if (Util.isContainExactWord(item.getName(), "JPG")) {
                    photos.add(item);
                } else {
                    videos.add(item);
                }
            }
        }
        mPhotoGallery.setData(photos);
        mVideoGallery.setData(videos);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating because this runs each time the menu is shown, and
        // items would otherwise repeat.
        menu.clear();
        getMenuInflater().inflate(R.menu.camera_media, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.edit) {
            Toast.makeText(this, "Please select files. ", Toast.LENGTH_SHORT).show();
            if (mSelection == 0) {
                mPhotoGallery.edit();
            } else {
                mVideoGallery.edit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPageChanged(int position) {
        // Switching tabs closes selection mode in both galleries so no hidden selection stays
        // active.
        mSelection = position;
        mPhotoGallery.close();
        mVideoGallery.close();

    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a second press closes the screen.
        if (mPhotoGallery.isInSelection() || mVideoGallery.isInSelection()) {
            close(null);
        } else {
            super.onBackPressed();
        }
    }
}
