/*
 * Downloads one image in the background and saves it as a JPEG under the local thumbnail folder.
 * execute takes two strings, a URL and a file name, and doInBackground passes them to
 * downloadBitmap. That method first sends a probe request to the URL with fixed query parameters.
 * If the reply body contains "xml", the plain URL is fetched with HttpURLConnection; otherwise the
 * parameterised URL is fetched with the Apache client. Either way, the decoded bitmap becomes the
 * task result, and onPostExecute does nothing with it.
 */
package com.tortetec.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Background task that downloads an image and saves it to the local thumbnail folder.
 * 
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Used only to show the failure toast.
	 */
	private Context context;

	public ImageDownloaderTask(Context context) {
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Util.checkLocalFolder();
		// Needs at least two parameters, params[0] as the URL and params[1] as the file name; with
		// fewer, it throws ArrayIndexOutOfBoundsException.
		return downloadBitmap(params[0], params[1]);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
	}

	/**
	 * Downloads the specified image and stores it under the given file name.
	 * 
	 * @param url
	 * @param filename
	 */
	private Bitmap downloadBitmap(String url, String filename) {
		// The target file is set before any network work, and an existing file with the same name
		// is overwritten.
		File filepath = new File(Util.local_thumbnail_path, filename);
		Bitmap bitmap = null;

		if(isThumbnailMissing(url)){
			HttpURLConnection urlConnection = null;
			try {
				URL uri = new URL(url);
				urlConnection = (HttpURLConnection) uri.openConnection();
				int statusCode = urlConnection.getResponseCode();
				// Any status other than 200 returns null without a toast, and the finally block
				// still disconnects.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					return null;
				}

				InputStream inputStream = urlConnection.getInputStream();
				if (inputStream != null) {
					bitmap = BitmapFactory.decodeStream(inputStream);
					// decodeStream returns null for data it cannot decode; throwing sends that
					// case to the catch, which shows the toast.
					if (bitmap == null) throw new IOException("Not an image: " + url);
					OutputStream fOut = new FileOutputStream(filepath);
					// Quality 100 is the highest JPEG setting; input in any format is re-encoded
					// as JPEG.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
					return bitmap;
				}
			} catch (Exception e) {
				urlConnection.disconnect();
				// Toasts need the main thread; this runs in the background.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context,"Download failed. ", Toast.LENGTH_SHORT).show();
					}
				});
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		} else {
			// On this path the parameterised URL itself is fetched and decoded, using the same
			// steps as above.
			HttpGet httpget = new HttpGet(url+"?custom=1&cmd=4001");
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			try {
				response = client.execute(httpget);
				HttpEntity resEntityGet = response.getEntity();
				InputStream instream = resEntityGet.getContent();
				if (instream != null) {
					bitmap = BitmapFactory.decodeStream(instream);
					if (bitmap == null) throw new IOException("Not an image: " + url);
					OutputStream fOut = new FileOutputStream(filepath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
					return bitmap;
				}
			} catch (Exception e) {
				// Failures on this path are only logged, with no toast, and the method returns
				// null.
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

		// Reached when a stream is null or an exception was caught.
		return null;
	}

	/**
	 * Sends the probe request and reports whether the body, read as UTF-8, contains "xml"; an
	 * IOException gives false, so downloadBitmap then takes the Apache path.
	 */
	private boolean isThumbnailMissing(String url){
		boolean answeredXml = false ;
		HttpGet httpGet = new HttpGet(url+"?custom=1&cmd=4001");
		HttpClient client = new DefaultHttpClient();
		try{
			HttpResponse response = client.execute(httpGet);
			String body = EntityUtils.toString( response.getEntity(), "UTF-8");
			if(body.contains("xml")){
				answeredXml = true ;
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			client.getConnectionManager().shutdown();
		}
		return answeredXml ;
	}

	
}
