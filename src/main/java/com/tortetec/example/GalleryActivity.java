/*
 * Full-screen pager of images that works on one of two sources. When the intent carries a "list"
 * extra it runs in remote mode on camera items; otherwise it lists the local photo folder. Share
 * downloads a remote file or sends a local one through a chooser. Delete asks for confirmation,
 * removes the file from the camera through NVTKitModel or from disk, then drops that page
 * and posts a FileDeleteEvent with its position.
 */
package com.tortetec.example;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tortetec.album.ImageDownloaderTask;
import com.tortetec.album.ListItem;
import com.tortetec.base.BaseActivity;
import com.tortetec.function.DownloadFileFromURL;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ThumbUtil;
import com.tortetec.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GalleryActivity extends BaseActivity {

    public static final int RESULT_DELETE = 100;

    private static final String TAG = "GalleryActivity";
    private ViewPager imageViewPager;
    private GalleryAdapter mAdapter;
    /**
     * Set from whether a list came with the intent. It selects the share icon and chooses the
     * camera or disk path in share and delete.
     */
    private boolean isRemote = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setTitle("Gallery");
        initView();
    }

    private void initView() {
        imageViewPager = findViewById(R.id.viewPager);

        Bundle bundle = getIntent().getExtras();
        // An unchecked cast; an absent extra yields null, which selects local mode.
        ArrayList<ListItem> list = (ArrayList<ListItem>) bundle.getSerializable("list");
        isRemote = list != null;
        if (isRemote) {
            ((ImageView) findViewById(R.id.function_btn)).setImageResource(R.drawable.btn_share);

        } else {
            ((ImageView) findViewById(R.id.function_btn)).setImageResource(R.drawable.btn_fujitsu_share);

        }
        // Defaults to the first page when no position is given.
        int position = bundle.getInt(EXTRA_POSITION, 0);


        mAdapter = new GalleryAdapter(this, getPaths(list));
        imageViewPager.setAdapter(mAdapter);
        // Set after setAdapter so the requested page exists.
        imageViewPager.setCurrentItem(position);
    }


    public static final String EXTRA_POSITION = "position";

    /**
     * With no list, builds one from the local photo folder. File.list gives no guaranteed order,
     * so page order follows the filesystem.
     */
    private ArrayList<ListItem> getPaths(ArrayList<ListItem> all) {

        if (all == null) {
            all = new ArrayList<>();
            File baseLocalPath = new File(Util.local_photo_path);
            String[] fileNames = baseLocalPath.list();
            // null when the folder is missing or unreadable: no pages then
            if (fileNames != null) {
                for (String name : fileNames) {
                    all.add(new ListItem("file://" + baseLocalPath.toString() + "/" + name));
                }
            }
        }
        for (ListItem item : all) {
            Log.d(TAG, "all: " + item.getUrl() + ", " + item.getName());
        }
        return all;
    }

    /**
     * Click handler. In remote mode the file is downloaded instead of shared; locally an
     * ACTION_SEND chooser is opened for an image stream.
     */
    public void share(View view) {
        int position = imageViewPager.getCurrentItem();
        Log.d(TAG, "share: " + position);
        final ListItem item = mAdapter.get(position);
        if (isRemote) {
            String url = item.getUrl();
            new DownloadFileFromURL(this).execute(url);
            // Comparing in lower case makes ".MOV" match as well.
            if (url.toLowerCase().endsWith(".mov")) {
                new ImageDownloaderTask(this).execute(url, item.getName());
            }

        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(item.getUrl()));
            startActivity(Intent.createChooser(share, "Share image"));

        }
    }

    /**
     * Acts on whichever page is current when the user confirms.
     */
    public void deleteComfirmed() {
        final int position = imageViewPager.getCurrentItem();
        Log.d(TAG, "delete: " + position);
        final ListItem item = mAdapter.get(position);
        if (isRemote) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String encodedurl = null;
                    try {
                        encodedurl = URLEncoder.encode(item.getFpath(), "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    final String result = NVTKitModel.delFileFromUrl(encodedurl);
                    // The page confirmed is removed on the UI thread once the camera has deleted
                    // its file, even if the user has paged on meanwhile.
                    GalleryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                onItemDelete(position);
                            } else {
                                Toast.makeText(GalleryActivity.this, "Delete failed.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
            }).start();
        } else {
            File delFile = new File(item.getUrl().replace("file://", ""));
            if (delFile.exists()) {
                if (delFile.delete()) {
                    onItemDelete(position);
                } else {
                    Toast.makeText(this, "Delete failed.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Delete failed.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Removes the deleted page and posts its position so other screens can update their lists.
     */
    private void onItemDelete(int position) {
        mAdapter.remove(position);
        EventBus.getDefault().post(new FileDeleteEvent(position));
    }

    /**
     * Click handler. Only "Yes" leads to deleteComfirmed; both buttons dismiss the dialog.
     */
    public void delete(View view) {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure to delete this file?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteComfirmed();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Pages one ImageView per ListItem; the page object returned to the pager is the inflated view
     * itself.
     */
    class GalleryAdapter extends PagerAdapter {

        GalleryAdapter(Context context, ArrayList<ListItem> paths) {
            this.paths = paths;
        }

        /**
         * Field initializers run before the constructor body, so the constructor's assignment
         * replaces this empty list.
         */
        private ArrayList<ListItem> paths = new ArrayList<>();

        public ListItem get(int position) {
            return paths.get(position);
        }

        /**
         * notifyDataSetChanged together with POSITION_NONE makes the pager rebuild every page, so
         * items after the removed one shift down.
         */
        void remove(int position) {
            Log.d(TAG, "remove: " + position);
            paths.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added explicitly, because the pager
            // expects instantiateItem to add the view.
            View itemView = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.layout_image, container, false);
            ImageView imageView = itemView.findViewById(R.id.photoView);
            final View progressBar = itemView.findViewById(R.id.progressBar);
            container.addView(itemView);

            String url = get(position).getUrl();
            // For http URLs the thumbnail is shown first; the full image requested next replaces
            // it in the same view.
            if (url.startsWith("http")) {
                ImageLoader.getInstance().displayImage(ThumbUtil.getThumb(url), imageView);
            }
            ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap
                        loadedImage) {
                    // The progress bar is hidden only on success; it stays visible on failure or
                    // cancel.
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            Log.d(TAG, "load: " + get(position).getUrl());
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page reports as changed, so after a removal the pager re-creates pages instead
            // of showing stale items.
            return POSITION_NONE;
        }

    }

}
