/*
 * Lists the photos and videos downloaded from the camera, each folder in File.list() order, the
 * order GalleryActivity pages the photos in. A photo opens the gallery on it; a video goes to a
 * player. A photo deleted in the gallery leaves its row through FileDeleteEvent.
 */
package com.tortetec.example;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.tortetec.album.AlbumRecyclerViewAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class LocalFilesActivity extends BaseMediasActivity {

    /**
     * Kept so that onFileDelete can remove a photo row; the video adapter is not kept, because
     * nothing removes its rows.
     */
    private AlbumRecyclerViewAdapter mPhotoAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Local Media");
    }

    @Override
    protected void initAllList(RecyclerView photos, RecyclerView videos) {
        // Runs before both folders are read, because initList loops over File.list() directly, and
        // that returns null, and so causes a NullPointerException, when a path is not a readable
        // directory.
        Util.checkLocalFolder();
        // Photos show three to a row; the returned adapter is the one FileDeleteEvent acts on.
        mPhotoAdapter = initList(photos, new GridLayoutManager(this, 3), R.layout.list_row_layout, Util.local_photo_path, true);
        initList(videos, new LinearLayoutManager(this), R.layout.list_row_detail, Util.local_movie_path, false);
    }

    private AlbumRecyclerViewAdapter initList(RecyclerView list, RecyclerView.LayoutManager manager, int layout,
                                              String folder, final boolean isPhoto) {
        ArrayList<ListItem> items = new ArrayList<>();
        // No sorting here: the row index is handed to GalleryActivity as EXTRA_POSITION, so this
        // order must match the order the gallery lists the same folder in.
        for (String name : new File(folder).list()) {
            items.add(new ListItem("file://" + folder + "/" + name));
        }
        AlbumRecyclerViewAdapter adapter = new AlbumRecyclerViewAdapter(layout, items);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (isPhoto) {
                    Intent intent = new Intent(LocalFilesActivity.this, GalleryActivity.class);
                    // Only the position goes into the intent, not the url.
                    intent.putExtra(GalleryActivity.EXTRA_POSITION, position);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(((ListItem) adapter.getItem(position)).getUrl()), "video/*");
                    startActivity(Intent.createChooser(intent, "Play video"));
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        return adapter;
    }

    @Subscribe
    public void onFileDelete(FileDeleteEvent event) {
        // With no threadMode set, EventBus delivers this on the thread that posted the event, so
        // the adapter is changed from that thread.
        mPhotoAdapter.removeItem(event.position);
    }

    @Override
    protected void onPageChanged(int position) {
    }
}
