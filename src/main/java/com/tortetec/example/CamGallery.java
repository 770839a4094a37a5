/*
 * Binds a RecyclerView of camera media to an AlbumRecyclerViewAdapter and handles taps,
 * multi-selection, download and delete for it. Photos use a three-column grid and videos use a
 * vertical list. edit() turns on selection mode and shows the selection bar; download() and
 * delete() act on the adapter's current selection and end in close(), which clears it. Downloads
 * go through FileDownloader, whose listener writes progress into the ListItem and posts a
 * DownloadProgressEvent; the subscriber then calls notifyItemChanged to redraw that row. Deletion
 * runs on a worker thread and hands each adapter change back to the UI thread.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.divider.HorizontalDividerItemDecoration;
import com.chad.library.adapter.base.divider.VerticalDividerItemDecoration;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.tortetec.album.AlbumRecyclerViewAdapter;
import com.tortetec.album.ImageDownloaderTask;
import com.tortetec.album.ListItem;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ThumbUtil;
import com.tortetec.util.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

public class CamGallery {
    /**
     * The activity is used for view lookups, toasts, starting intents and runOnUiThread.
     */
    private Activity context;

    /**
     * isPhoto is copied into each DownloadProgressEvent so the subscriber can route it to the right
     * gallery.
     */
    public CamGallery(Activity context, RecyclerView listView, boolean isPhoto) {
        this.context = context;
        this.isPhoto = isPhoto;
        init(listView, isPhoto);
    }

    /**
     * Leaves selection mode. mAdapter.cancel drops the selection and the selection bar is hidden,
     * so the next tap opens an item again.
     */
    public void close() {
        multipleSelection = false;
        mAdapter.cancel();
        context.findViewById(R.id.multi_selection_lyt).setVisibility(View.GONE);
    }

    /**
     * Starts one download per selected item. A null or empty selection goes straight to close().
     */
    public void download() {
        List<ListItem> selections = mAdapter.getSelection();
        if (selections != null && selections.size() > 0) {
            for (ListItem item : selections) {
                startDownload(item);
            }
        }
        close();
    }

    /**
     * Restarts a download only when the helper reports partial progress strictly between 0 and
     * 100. A value of 0 or 100 is skipped.
     */
    private void checkDownload(ListItem item) {
        int progress = FileDownloadHelper.getProgress(item.getUrl());
        Log.d("cam", item.position + ", progress: " + progress);
        if (progress > 0 && progress < 100) {
            startDownload(item);
        }
    }

    /**
     * The thumbnail is fetched first through ImageDownloaderTask using the item's name. The full
     * file then goes through FileDownloader.
     */
    private void startDownload(final ListItem item) {
        String url = item.getUrl();

        new ImageDownloaderTask(context).execute(ThumbUtil.getThumb(url), item.getName());
        Log.d("cam", "checkDownload: " + url);
        // A URL without a slash gets no full-file download, but by this point its thumbnail task
        // has already started.
        int index = url.lastIndexOf("/");
        if (index >= 0) {
            // substring keeps the leading slash, so for ".../A.JPG" fileName is "/A.JPG" and is
            // appended directly to the local folder path.
            String fileName = url.substring(index);
            // Names that Util.isContainExactWord matches with "JPG" are saved to the photo path;
            // everything else is saved to the movie path.
            String localFile = Util.isContainExactWord(fileName, "JPG") ? Util.local_photo_path + fileName : Util.local_movie_path + fileName;
            Log.d("cam", "startDownload: " + url);
            FileDownloader.getImpl().create(url).setPath(localFile).setListener(new FileDownloadListener() {

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // Progress is reset to 0 here. The subscriber always forwards 0 and 100, even
                    // inside its throttle window.
                    item.progress = 0;
                    EventBus.getDefault().post(new DownloadProgressEvent(isPhoto,item));
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // The division is done in float before the int cast, so 512 of 2048 bytes
                    // gives 0.25 * 100 = 25 instead of 0 from integer division.
                    int progress = (int) ((float) soFarBytes / totalBytes * 100);
                    Log.d("cam", "progress: " + progress);
                    item.progress = progress;
                    EventBus.getDefault().post(new DownloadProgressEvent(isPhoto, item));
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    // Forcing 100 on completion makes sure the final state reaches the UI, since
                    // 100 also bypasses the subscriber's throttle.
                    item.progress = 100;
                    EventBus.getDefault().post(new DownloadProgressEvent(isPhoto,item));
                    Toast.makeText(context, "File saved in path: " + localFile, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Log.d("cam", "paused: ");
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    // On error only a toast is shown; item.progress keeps its last value.
                    Toast.makeText(context, "Download failed: " + task.getFilename(), Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    Log.d("cam", "wran: ");
                }
            }).start();
        }

    }

    /**
     * Each DownloadProgressEvent carries this flag so the subscriber can route it to the photo or
     * the video gallery.
     */
    private boolean isPhoto;

    /**
     * Enters selection mode, so taps toggle selection instead of opening the item.
     */
    void edit() {
        multipleSelection = true;
        context.findViewById(R.id.multi_selection_lyt).setVisibility(View.VISIBLE);
    }

    /** How many times one item's delete is tried when the camera does not answer in time. */
    private static final int MAX_DELETE_TRIES = 10;

    /**
     * Runs on a worker thread because each deletion waits on a camera call.
     */
    public void delete() {
        // delete
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ListItem> list = mAdapter.getSelection();
                int i = 0;
                int tries = 0;
                while (i < list.size()) {
                    final ListItem item = list.get(i);
                    Log.d("CamGallery", "select: " + i);

                    final String encodedurl;
                    try {
                        // The camera path is URL-encoded as ISO-8859-1. If encoding fails, the
                        // item is skipped by advancing i.
                        encodedurl = URLEncoder.encode(item.getFpath(), "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        i++;
                        continue;
                    }
                    Log.d("CamGallery", "deleting: " + encodedurl);
                    // A fresh single-thread executor per attempt lets the call be bounded by the
                    // 300 ms wait below; it ends its thread once the call is done.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Future<String> future = executor.submit(new Callable<String>() {
                        public String call() throws Exception {
                            return NVTKitModel.delFileFromUrl(encodedurl);
                        }
                    });
                    executor.shutdown();
                    try {
                        // Waits at most 300 ms. On timeout, interruption or failure, the loop
                        // retries the same item, MAX_DELETE_TRIES times in all; then the item is
                        // left on the list and the next one is tried.
                        future.get(300, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException | InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        if (++tries >= MAX_DELETE_TRIES) {
                            tries = 0;
                            i++;
                        }
                        continue;
                    }
                    // Adapter changes are posted to the UI thread because RecyclerView data must
                    // not change from a worker.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.removeItem(item);
                        }
                    });
                    // i advances after a delete call returned within the time limit, or after the
                    // last try.
                    tries = 0;
                    i++;
                }
                Log.d("CamGallery", "close: ");

                // Selection mode is closed on the UI thread only after every selected item has
                // been processed.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            }
        }).start();
    }

    /**
     * When true, item taps are routed to mAdapter.select instead of opening media.
     */
    private boolean multipleSelection = false;
    private AlbumRecyclerViewAdapter mAdapter;

    /**
     * Photos get a 3-column grid with transparent 1-pixel dividers in both directions. Videos get
     * a linear list with only a vertical divider. The adapter and the click handling are the same
     * for both.
     */
    public void init(RecyclerView listView, boolean isPhoto) {

        mAdapter = new AlbumRecyclerViewAdapter(isPhoto ? R.layout.list_row_layout : R.layout.list_row_detail);

        /*You can add the decoration which provided by the library or custom*/
        if (isPhoto) {

            listView.setLayoutManager(new GridLayoutManager(context, 3));
            HorizontalDividerItemDecoration horItemDecoration = new HorizontalDividerItemDecoration.Builder(context)
                    .colorResId(android.R.color.transparent)
                    .size(1)
                    .build();
            listView.addItemDecoration(horItemDecoration);

            VerticalDividerItemDecoration vecticalItemDecoration = new VerticalDividerItemDecoration.Builder(context)
                    .colorResId(android.R.color.transparent)
                    .size(1)
                    .build();
            listView.addItemDecoration(vecticalItemDecoration);
        } else {

            listView.setLayoutManager(new LinearLayoutManager(context));
            VerticalDividerItemDecoration vecticalItemDecoration = new VerticalDividerItemDecoration.Builder(context)
                    .colorResId(android.R.color.transparent)
                    .size(1)
                    .build();
            listView.addItemDecoration(vecticalItemDecoration);

        }
        // The adapter is attached after the layout manager and decorations are set.
        listView.setAdapter(mAdapter);

        listView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick: " + position);

                // In selection mode a tap only toggles selection and never opens the item.
                if (multipleSelection) {
                    mAdapter.select(position);
                    return;
                }

                ListItem item = mAdapter.getItem(position);

                Log.d(TAG, "onItemClick: " + item.getUrl());
                // JPG items open GalleryActivity; any other item is handed to an external video
                // player.
                if (Util.isContainExactWord(item.getName(), "JPG")) {
                    Intent intent = new Intent(context, GalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", item.getName());
                    // The whole data list is passed. GalleryActivity treats a non-null "list" as
                    // remote mode.
                    bundle.putSerializable("list", (Serializable) adapter.getData());
                    bundle.putString("url", item.getUrl());
                    // The pager opens on the tapped item.
                    bundle.putInt(GalleryActivity.EXTRA_POSITION, position);
                    intent.putExtras(bundle);
                    context.startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Pinning the intent to one package makes startActivity throw when that player
                    // is absent, which leads to the install prompt in the catch.
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    intent.setDataAndType(Uri.parse(item.getUrl()), "video/mov");
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Install apps tip.
                        new android.support.v7.app.AlertDialog.Builder(context)
                                .setTitle("Install Player")
                                .setMessage("You do not have apps that support video play. Would you like to install now?")
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Opens the store page for the same package that the play
                                        // intent targets.
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad"));
                                        context.startActivity(intent);
                                    }
                                })
                                .show();
                    }

                }

            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press only logs and never changes selection.
                Log.d(TAG, "onItemLongClick: " + position);
            }


            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    /**
     * Replaces the list contents, then numbers each item 0..n-1. The numbering is used in
     * checkDownload's log; for three items it gives 0, 1, 2.
     */
    public void setData(ArrayList<ListItem> photos) {
        mAdapter.setNewData(photos);

        int index = 0;
        for (ListItem item : photos) {
            item.position = index++;
        }
    }

    /**
     * Finds the row with indexOf, which uses ListItem.equals. It copies the event's progress into
     * the stored element and redraws only that row.
     */
    public void notifyItemChanged(ListItem item) {
        if (mAdapter != null) {

            int index = mAdapter.getData().indexOf(item);
            // The bounds check skips items that are no longer in the list, where indexOf returns
            // -1, for example after a delete.
            if (index >= 0 && index < mAdapter.getItemCount()) {
                mAdapter.getItem(index).progress = item.progress;
                mAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Used by RemoteCamActivity to decide whether Back leaves selection mode or closes the screen.
     */
    public boolean isInSelection() {
        return multipleSelection;
    }
}
