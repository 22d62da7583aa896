/*
 * Loads bitmaps from URLs into image views or callbacks, with optional soft-reference memory
 * caching and file caching, both off by default. Each request checks the caches first and only
 * then goes to the network. A callback request uses a plain thread and a Handler. A view request
 * either blocks in NO_ASYNC_TASK mode or shares one BitmapDownloaderTask per URL. The tasks map
 * holds in-flight URLs, so extra views for the same URL join the running task, which fills all of
 * them and removes its entry when done.
 */
package com.zallavik.pinche.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zallavik.pinche.PincheException;

import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloader  {

	private static ImageDownloader instance;

	/**
	 * Soft references let the system reclaim cached bitmaps under memory pressure. A cleared entry
	 * is removed on its next lookup.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCaches;

    private ConcurrentHashMap<String, BitmapDownloaderTask> tasks;
	
	private String cachedDir;
	
	private boolean cache2File = false;
	
	private boolean cache2Memory = false;
	
	private Mode mode = Mode.ASYNC_TASK;

	public enum Mode {
		NO_ASYNC_TASK, ASYNC_TASK
	}

	private ImageDownloader() {
		this.cache2File = false;
		this.cachedDir = PincheTools.generatePicturePath();
		tasks = new ConcurrentHashMap<String, BitmapDownloaderTask>();
		bitmapCaches = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	}

	public static ImageDownloader getInstance() {
		if (instance == null) {
			instance = new ImageDownloader();
		}

		return instance;
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCache2Memory(boolean cache2Memory) {
		this.cache2Memory = cache2Memory;
	}

	public void setCachedDir(String cacheDir) {
		this.cachedDir = cacheDir;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		bitmapCaches.clear();
	}

	/**
	 * Shows the image from the cache, or downloads it into the view.
	 */
	public void download(String url, ImageView imageView) {
		if (url == null)
			return;
		try {
			Bitmap bitmap = getBitmapFromCache(url);
			if (bitmap == null)
				forceDownload(url, imageView);
			else
				imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface ImageCallBack {
		void imageLoaded(Bitmap bitmap);
	};

	/**
	 * Loads the image from the cache or the network and hands it to the callback.
	 */
	@SuppressLint("HandlerLeak")
	public void download(final String url, ImageCallBack callBack) {
		if (url == null) {
			callBack.imageLoaded(null);
			return;
		}
		try {
			Bitmap bitmap = getBitmapFromCache(url);
			if (bitmap == null) {

				// The Handler binds to the calling thread's Looper, so this method must be called
				// from a thread that has one, and the callback runs on that thread.
				final Handler handler = new Handler() {
					public void handleMessage(Message message) {
						callBack.imageLoaded((Bitmap) message.obj);
					}
				};

				new Thread() {
					public void run() {
						Bitmap bitmap = PincheTools.downloadBitmap(url);
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);

						// Saving happens after the message is sent, so cache writes do not delay
						// the callback. This also runs when the download returned null.
						save2Cache(bitmap, url);
					}
				}.start();

			} else {
				callBack.imageLoaded(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the image either directly or through a shared AsyncTask per URL.
	 */
	private void forceDownload(String url, ImageView imageView) {
		switch (mode) {
		case NO_ASYNC_TASK:
			// This runs on the caller's thread, so in this mode the call blocks until the download
			// ends. A failed download leaves the view unchanged.
			Bitmap bitmap = PincheTools.downloadBitmap(url);
			if (bitmap != null) {
				imageView.setMinimumHeight(156);
				imageView.setImageBitmap(bitmap);
				save2Cache(bitmap, url);
			}
			break;
		case ASYNC_TASK:
            BitmapDownloaderTask task=tasks.get(url);
            // Only the first request for a URL starts a task. Later requests made while it runs
            // add their view to it, so each URL is downloaded once at a time.
            if(task==null){
                task=new BitmapDownloaderTask(imageView);
                tasks.put(url, task);
                task.execute(url);
            }else{
                task.addImageView(imageView);
            }
			break;
		}
	}

	private Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		if (cache2Memory) {
			SoftReference<Bitmap> bitmapReference = bitmapCaches.get(url);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null)
					return bitmap;
				bitmapCaches.remove(url);
			}
		}

		// This is reached when memory caching is off or holds no live bitmap, leaving the file
		// cache as the only other source.
		if (cache2File) {
            bitmap = PincheTools.getBitmapFromFile(url,cachedDir);
		}

		return bitmap;
	}

	private void save2Cache(Bitmap bitmap, String url) {
		OutputStream os = null;
		try {
			if (cache2Memory)
				bitmapCaches.put(url, new SoftReference<Bitmap>(bitmap));
			if (cache2File)
				PincheTools.save2File(bitmap, url, cachedDir);
		} catch (Exception e) {
			throw new PincheException(e);
		} finally {
			CloseResource.closeIO(os);
		}
	}

    private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private String url;
        private List<ImageView> imageViews;

        public BitmapDownloaderTask(ImageView imageView) {
            // The list is always null at construction, so each task starts with just the view that
            // created it.
            if(imageViews==null){
                imageViews=new ArrayList<ImageView>();
            }
            imageViews.add(imageView);
        }

        public void addImageView(ImageView imageView){
            imageViews.add(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The URL is kept for onPostExecute, which needs it to cache the bitmap and clear the
            // tasks entry.
            url = params[0];
            return PincheTools.downloadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // This runs on the UI thread, so the views can be updated directly.
            if (bitmap != null) {
                save2Cache(bitmap, url);
                ImageView imageView=null;
                for(int i=0,size=imageViews.size();i<size;i++){
                    imageView=imageViews.get(i);
                    imageView.setMinimumHeight(156);
                    imageView.setImageBitmap(bitmap);
                }

                imageViews.clear();
                imageViews=null;

                tasks.remove(url);
            } else {
                // A failed download ends its task too, so the next request tries again.
                tasks.remove(url);
            }
        }
    }
}
