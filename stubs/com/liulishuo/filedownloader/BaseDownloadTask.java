/*
 * Stand-in for the FileDownloader library's download task: fetches a url over HTTP into a file on
 * a thread of its own and tells its listener, on the main thread, of each step.
 */
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseDownloadTask {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private String path;
    private FileDownloadListener listener;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return new File(path).getName();
    }

    /**
     * Returns url.hashCode() as the id, so two paths for one url get the same id here. The library
     * derives the id from both the url and the path.
     */
    public int start() {
        FileDownloadHelper.setProgress(url, 0);
        post(new Runnable() {
            @Override
            public void run() {
                listener.pending(BaseDownloadTask.this, 0, 0);
            }
        });
        new Thread("download " + url) {
            @Override
            public void run() {
                download();
            }
        }.start();
        return url.hashCode();
    }

    private void download() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 is an error here. The library also resumes partial
            // downloads with ranged requests, which this stub never sends.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            final int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[16 * 1024];
                int soFar = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    soFar += count;
                    final int done = soFar;
                    FileDownloadHelper.setProgress(url, total > 0 ? (int) (100L * done / total) : 0);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.progress(BaseDownloadTask.this, done, total);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            FileDownloadHelper.setProgress(url, 100);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.completed(BaseDownloadTask.this);
                }
            });
        } catch (final IOException e) {
            new File(path).delete();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.error(BaseDownloadTask.this, e);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
