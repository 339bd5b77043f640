package com.norbetro.artistapp.i149833.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.common.base.Preconditions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * DrawableManager
 * 
 * Provides simple methods to retrieve images by url, 
 * caching in memory and on the file system.
 */
public class DrawableManager { 
	protected static final int BIND_FROM_CACHE_MSG = 0;

	protected static final int BIND_DRAWABLE_MSG = 1;

	static DrawableManager instance;

	Context context;

	static final String TAG = "DrawableManager";

	final MemoryCache memoryCache = new MemoryCache();

	final PhotosQueue photoQueue = new PhotosQueue();

	static final int N_THREADS = 3;

	final PhotosLoader[] photoLoaderThreads = new PhotosLoader[N_THREADS];

	/**
	 * Holds the latest URL requested for each view. A loader binds its result only if this entry
	 * still equals its URL, so a reused view never shows an older request's image. Weak keys let
	 * discarded views drop out.
	 */
	final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	boolean isCachingAllowed = true;

	class ImageViewUpdater implements Runnable {
		Bitmap bitmap;

		ImageView imageView;

		ProgressBar progress;

		public ImageViewUpdater(Bitmap bitmap, ImageView imageView,
				ProgressBar progress) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.progress = progress;
		}

		public void run() {
			if (progress != null) {
				progress.setVisibility(View.INVISIBLE);
			}
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * The threads are created here but not started; fetchAndBind starts them.
	 */
	protected DrawableManager(Context context) {
		this.context = context;

		for (int i = 0; i < N_THREADS; i++) {
			photoLoaderThreads[i] = new PhotosLoader();
			// Loaders run slightly below normal priority.
			photoLoaderThreads[i].setPriority(Thread.NORM_PRIORITY - 1);
		}
	}

	/**
	 * Singleton method.
	 */
	public static DrawableManager getInstance(Context context) {
		if (instance == null) {
			instance = new DrawableManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Set imageView to display the drawable specified by the given imageUrl.
	 */
	public void bindDrawable(String imageUrl, ImageView imageView) {
		bindDrawable(imageUrl, imageView, null, false);
	}

	/**
	 * 
	 * Set the imageView to display drawable for the given imageUrl.
	 * 
	 * If the drawable is neither in memory nor in the file cache, it is
	 * fetched asynchronously and bound when ready.
	 * 
	 * @param imageUrl
	 *            URL of the drawable resource to display.
	 * @param imageView
	 *            The view to be updated with the resource specified by url.
	 * @return True if a fetch was queued, false if the resource was bound
	 *         from the file cache or from memory.
	 */
	public boolean bindDrawable(String imageUrl, ImageView imageView,
			ProgressBar progress, boolean priority) {
		// A fetch is assumed until the memory cache or a decodable cached file proves otherwise.
		boolean didFetch = true;
		// The URL is recorded before any binding, so an older load still in flight for this view
		// is dropped when it completes.
		imageViews.put(imageView, imageUrl);

		if (isMapped(imageUrl)) {
			bindFromMap(imageUrl, imageView);
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
			didFetch = false;
		} else {
			if (isCached(imageUrl)) {
				Bitmap bm = getBitmapFromFileCache(imageUrl);
				if (bm != null) {
					imageView.setImageBitmap(bm);
					if (progress != null) {
						progress.setVisibility(View.GONE);
					}
					didFetch = false;
				}
			}
			// A cached file that fails to decode falls through to a fetch.
			if (didFetch) {
				fetchAndBind(imageUrl, imageView, isCachingAllowed, progress,
						priority);
			}
		}
		return didFetch;
	}

	private boolean isMapped(String url) {
		return memoryCache.contains(url);
	}

	private void bindFromMap(String imageUrl, ImageView imageView) {
		imageView.setImageBitmap(memoryCache.get(imageUrl));
	}

	/**
	 * A missing cache directory counts as not cached.
	 */
	private boolean isCached(String imageUrl) {
		boolean result;
		try {
			result = openImageFileByUrl(imageUrl).exists();
		} catch (FileNotFoundException e) {
			result = false;
		}
		return result;
	}

	public File openImageFileByUrl(String url) throws FileNotFoundException {
		return openImageFile(ExternalStorageHelper.UrlToFilename(url));
	}

	private File openImageFile(String filename) throws FileNotFoundException {
		Preconditions.checkState(filename != null);

		File dir = ExternalStorageHelper.getCacheDir(context);
		
		// A missing cache directory surfaces as FileNotFoundException, which callers treat as a
		// cache miss.
		if (dir == null) {
			throw new FileNotFoundException();
		}
			
		return new File(dir, filename);
	}

	private Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			bitmap = getBitmapFromFileCache(url);
		}
		return bitmap;
	}

	private Bitmap getBitmapFromFileCache(String key) {
		Bitmap bitmap = null;
		try {
			File f = openImageFileByUrl(key);
			bitmap = decodeBitmap(f.getAbsolutePath());
		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}

	private Bitmap decodeBitmap(String filePath) throws FileNotFoundException {
		FileInputStream is = new FileInputStream(filePath);
		try {
			return decodeBitmap(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Running out of memory yields null instead of an error. Callers then fall back to a fetch or
	 * skip the bind.
	 */
	private Bitmap decodeBitmap(InputStream is) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(new FlushedInputStream(is));
		} catch (OutOfMemoryError e) {
			Log.w(TAG,
					"Out of memory while decoding bitmap stream");
			System.gc();
		}
		return bitmap;
	}

	private void fetchAndBind(String imageUrl, ImageView imageView,
			boolean canFileCache, ProgressBar progress, boolean priority) {
		// Remove any queued photos we are readying to replace for the
		// given image view.
		photoQueue.clean(imageView);

		// Queue the requested asynchronous photo load.
		PhotoToLoad photoToLoad = new PhotoToLoad(imageUrl, imageView,
				canFileCache, progress, priority);

		synchronized (photoQueue.photosToLoad) {
			// Loaders take from the end of the vector. Priority requests appended there are served
			// first, newest first, while other requests inserted at index 0 wait behind everything
			// already queued.
			if (photoToLoad.priority) {
				photoQueue.photosToLoad.add(photoToLoad);
			} else {
				photoQueue.photosToLoad.add(0, photoToLoad);
			}
			photoQueue.photosToLoad.notifyAll();
		}

		// Make sure there are a suitable number of consumers
		// running to process queued fetch requests.
		for (int i = 0; i < N_THREADS; i++) {
			// Loaders start lazily on the first queued fetch. A Thread can be started only once,
			// so only threads still in state NEW are started.
			if (photoLoaderThreads[i].getState() == PhotosLoader.State.NEW) {
				photoLoaderThreads[i].start();
			}
		}
	}

	/**
	 * A 'courtesy' cache request method. Saves a little time for in case the
	 * given drawable is needed later.
	 * 
	 * It's encouraged to call this method before calling any of the non-cached
	 * bind methods for an image you know has yet to be fetched.
	 */
	public void pleaseCacheDrawable(final String urlString) {
		// Fetches only when no cached file exists. The fetch runs on an AsyncTask, and any failure
		// is only logged.
		if (!isCached(urlString)) {
			Log.v(TAG, "Courtesy cache request");
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					fetchAndCache(urlString);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * This method fetches the contents of a url, then stores those contents in
	 * the caches.
	 */
	protected void fetchAndCache(String urlString) {
		Log.v(TAG, "Fetch and cache");
		try {
			InputStream is = fetch(urlString);
			putBitmapToCaches(is, urlString);
		} catch (Exception e) {
			Log.v(TAG, "Fetch and cache failed: " + e.getMessage());
		}
	}

	protected InputStream fetch(String urlString) throws MalformedURLException,
			IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(getRequest);
		int statusCode = response.getStatusLine().getStatusCode();
		String reason = response.getStatusLine().getReasonPhrase();

		// Any status above 299 is thrown as an error. On success the body is read fully into
		// memory before its stream is returned.
		if (statusCode > 299) {
			throw new HttpResponseException(statusCode, reason);
		}

		BufferedHttpEntity entity = new BufferedHttpEntity(response.getEntity());
		return entity.getContent();
	}

	private void putBitmapToCaches(InputStream is, String urlString)
			throws IOException {
		FlushedInputStream fis = new FlushedInputStream(is);
		Bitmap bitmap = null;

		// The memory cache is filled before the disk write. If decoding fails or runs out of
		// memory, nothing is cached and no file is written.
		try {
			bitmap = BitmapFactory.decodeStream(fis);
			memoryCache.put(urlString, bitmap);
		} catch (OutOfMemoryError e) {
			Log.v(TAG, "writeToExternalStorage - Out of memory");
			System.gc();
		}
		if (bitmap != null) {
			String filename = ExternalStorageHelper
					.UrlToFilename(urlString);
			createFileIfNonexistent(filename);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(openImageFile(filename)), 65535);
			// PNG is lossless, so the quality argument of 0 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			bos.flush();
			bos.close();
		}
		fis.close();
		is.close();
	}

	private void createFileIfNonexistent(String filename) {
		try {
			openImageFile(filename).exists();
		} catch (FileNotFoundException e) {
			createFile(filename);
		}
	}

	private void createFile(String filename) {
		try {
			openImageFile(filename).createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "File creation failed: " + e);
		}
	}

	/**
	 * Returns null when the fetch or decode fails. Whether the file cache is written follows
	 * canCacheFile, which was captured when the request was queued.
	 */
	private Bitmap fetchBitmap(PhotoToLoad photoToLoad) {
		Log.v(TAG, "---fetchBitmap(" + photoToLoad.url + ")");
		Bitmap bitmap = null;
		InputStream is = null;

		try {
			is = fetch(photoToLoad.url);
			if (photoToLoad.canCacheFile) {
				putBitmapToCaches(is, photoToLoad.url);
				Log.v(TAG, "fetchBitmap - getting bitmap from cache");
				// The bitmap was put in the memory cache above.
				bitmap = memoryCache.get(photoToLoad.url);
				getBitmapFromCache(photoToLoad.url);
			} else {
				bitmap = decodeBitmap(is);
			}
		} catch (IOException e) {
			Log.v(TAG, "fetchDrawable - IOException");
			e.printStackTrace();
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private class PhotoToLoad {
		public String url;

		public ImageView imageView;

		public ProgressBar progress;

		public boolean canCacheFile = true;

		public boolean priority;

		public PhotoToLoad(String url, ImageView imageView,
				boolean cacheFile, ProgressBar progress, boolean priority) {
			this.url = url;
			this.imageView = imageView;
			this.canCacheFile = cacheFile;
			this.progress = progress;
			this.priority = priority;
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					// Thread waits until there are images to load
					synchronized (photoQueue.photosToLoad) {
						if (photoQueue.photosToLoad.size() == 0) {
							photoQueue.photosToLoad.wait();
						}
					}
					// The size is read without the lock, so another loader may drain the queue
					// before the take below. The catch there absorbs that case.
					if (photoQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photoQueue.photosToLoad) {
							try {
								photoToLoad = photoQueue.photosToLoad.lastElement();
								photoQueue.photosToLoad.remove(photoQueue.photosToLoad
										.size() - 1);
							} catch (Exception e) {
								// The queue may have been emptied after the size check.
								continue;
							}
						}
						Bitmap bmp = null;
						if (isCached(photoToLoad.url)) {
							Log.v(TAG, "loader - getting cached drawable for ("
									+ photoToLoad.url + ")");
							bmp = getBitmapFromFileCache(photoToLoad.url);
						}
						if (bmp == null) {
							bmp = fetchBitmap(photoToLoad);
						}

						// A bitmap already in memory for this URL is kept and not replaced.
						if (bmp != null) {
							memoryCache.putIfAbsent(photoToLoad.url, bmp);
							String tag = imageViews.get(photoToLoad.imageView);
							if (tag != null
									&& tag.equals(photoToLoad.url)) {
								ImageViewUpdater bmpToDisplay = new ImageViewUpdater(
										bmp, photoToLoad.imageView, photoToLoad.progress);
								// The view's context must be an Activity. Views may only be
								// touched on the UI thread, so the update is posted there.
								Activity a = (Activity) photoToLoad.imageView
										.getContext();
								a.runOnUiThread(bmpToDisplay);
							}
						}
					}
					// The loop ends here on interruption, or through InterruptedException while
					// waiting.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	class PhotosQueue {
		private Vector<PhotoToLoad> photosToLoad = new Vector<PhotoToLoad>();

		public void clean(ImageView imageView) {
			synchronized (photosToLoad) {
				for (int j = 0; j < photosToLoad.size();) {
					// Requests are matched by view identity, and every queued request for this
					// view is removed. j advances only when nothing was removed, so no element is
					// skipped.
					if (photosToLoad.get(j).imageView == imageView) {
						Log.v(TAG, "Cleaning an queued imageView request");
						photosToLoad.remove(j);
					} else {
						++j;
					}
				}
			}
		}
	}

	public void clearCacheAndDisableCaching() {
		// Caching is turned off first, so fetches queued after this call do not write new files.
		setCachingAllowed(false);
		clearMemoryCache();
		clearFileCache();
	}

	public void setCachingAllowed(boolean isCachingAllowed) {
		this.isCachingAllowed = isCachingAllowed;
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}

	public void clearFileCache() {
		File dir = ExternalStorageHelper.getCacheDir(context);
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		// listFiles returns null when the directory cannot be listed. Only its direct entries are
		// deleted.
		if (files == null) {
			return;
		}
		
		for (File f : files) {
			f.delete();
		}
	}
}
