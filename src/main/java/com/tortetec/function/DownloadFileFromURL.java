/*
 * Downloads one or more URLs to local storage on a background thread while a horizontal progress
 * dialog blocks the screen. onPreExecute creates the dialog on the UI thread, doInBackground
 * streams each URL into a file and posts percentage strings that onProgressUpdate writes into the
 * dialog, and onPostExecute dismisses it and fires the optional completion listener. Files already
 * present locally are not fetched again; a failed or short download deletes the partial file,
 * shows a toast and stops the remaining URLs.
 */
package com.tortetec.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tortetec.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Background Async Task to download file
 * */
public class DownloadFileFromURL extends AsyncTask<String, String, String> {

    /**
     * Optional; when set, it is called from onPostExecute after the dialog is dismissed, whether
     * or not the downloads succeeded.
     */
    private OnCompleteListener mListener;

    public interface OnCompleteListener {
        public abstract void onComplete();
    }

    /**
     * Needed both to build the progress dialog and to post toasts with runOnUiThread, since
     * doInBackground runs off the UI thread.
     */
    private Activity context;

    public DownloadFileFromURL(Activity activity) {
        this.context = activity;
    }

    /**
     * Proxy method to return the class itself for setListener method cascade purpose.
     *
     * @param listener listener
     * @return instance
     */
    public DownloadFileFromURL setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
        return this;
    }


    private static final String TAG = "DownloadFileFromURL";
    private ProgressDialog pDialog;
    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     */
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so pDialog exists by the time progress
        // updates or onPostExecute use it; the dialog is not cancelable, so the user waits until
        // the task ends.
        super.onPreExecute();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Downloading file. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected String doInBackground(String... urls) {
        int count;
        for(String strUrl: urls) {
            Log.d(TAG, "download url: " + strUrl);

            InputStream input = null;
            OutputStream output = null;
            File outFile = null;
            try {
                URL url = new URL(strUrl);

                // The relative path is everything from the last slash, slash included: for a URL
                // ending in /DCIM/A.JPG it is /A.JPG, which is appended to the local photo or
                // movie folder.
                int lastSlashIndex = strUrl.lastIndexOf("/");

                String relative_path = url.toString().substring(lastSlashIndex); // Separated relative filepath

                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                // download the file
                input = new BufferedInputStream(conection.getInputStream(), 10*1024);
                String download_path;
                // Routing depends only on Util.isContainExactWord finding JPG in the name; every
                // other file goes to the movie folder.
                if(Util.isContainExactWord(relative_path, "JPG"))
                    download_path = Util.local_photo_path + relative_path;
                else
                    download_path = Util.local_movie_path + relative_path;

                Log.d("Download", "doInBackground: " + download_path);
                // skip files that already exist locally
                if (!new File(download_path).exists()) {
                    // Output stream
                    outFile = new File(download_path);
                    output = new FileOutputStream(outFile);
                    byte data[] = new byte[10*1024];
                    long total = 0;
                    // Progress is computed in long arithmetic so total * 100 does not overflow:
                    // 5120 bytes of 20480 gives 25. When the server sends no length,
                    // getContentLength returns -1 and no progress is posted.
                    while ((count = input.read(data)) != -1) {
                        Log.d(TAG, "count/total: " + count + ": " + total);
                        total += count;
                        // publishing the progress....
                        if (lenghtOfFile > 0)
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        // writing data to file
                        output.write(data, 0, count);
                    }

                    Log.d(TAG, "download done: " + total+", "+lenghtOfFile);
                    // A stream that ended before the advertised length counts as a failure;
                    // returning here skips any later URLs, and the finally block still closes both
                    // streams. With an unknown length of -1 this check never fails.
                    if (total < lenghtOfFile){
                        new File(download_path).delete();
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Download failed. ", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return null;

                    }
                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                    final String sToast = "File downloaded in path: " + download_path;
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, sToast, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {
                    final String sToast = "The file: " + relative_path + " has been downloaded";

                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, sToast, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // a partial file would pass for a finished download next time
                if (outFile != null) {
                    outFile.delete();
                }
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Download failed. ", Toast.LENGTH_SHORT).show();
                    }
                });
                // Breaking out ends the whole batch at the first error; the finally block still
                // runs first to close the streams.
                break;
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Updating progress bar
     * */
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        pDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * After completing background task
     * Dismiss the progress dialog
     * **/
    @Override
    protected void onPostExecute(String result) {
        // dismiss the dialog after the file was downloaded
        pDialog.dismiss();
        // The listener fires even when a download failed or was skipped, so it signals only that
        // the task finished.
        if(mListener!=null){
            mListener.onComplete();
        }
        if(result!= null)
          Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

}
