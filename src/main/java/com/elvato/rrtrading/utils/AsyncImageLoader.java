package com.elvato.rrtrading.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.tasks.CheckAndDownloadImageTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class AsyncImageLoader {
	/**
	 * This is a shared singleton, and init must run before any displayImage call reaches it.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Displays image on the specified ImageView
	 * @param imageView ImageView to show the image
	 * @param imageModel ImageModel to be loaded
	 */
	public static void displayImage(ImageView imageView, ImageModel imageModel) {
		if (imageView == null) {
			return;
		}
		
		// A null model clears the view so it does not keep showing an earlier image.
		if (imageModel == null) {
			imageView.setImageBitmap(null);
			return;
		}
		
		displayImage(imageView, imageModel.getId());
	}

	/**
	 * Displays image on the specified ImageView
	 * @param imageView ImageView to show the image
	 * @param imageId id of the ImageModel to be loaded
	 */
	public static void displayImage(ImageView imageView, int imageId) {
		File imageFile = ImageUtils.getImageFile(imageId);
		
		// File.toURI yields the single-slash form file:/path, which is the prefix
		// FileStreamResolver accepts.
		String strUri = imageFile.toURI().toString();
		imageLoader.displayImage(strUri, imageView);
	}
	
	/**
	 * Displays image on the specified ImageView
	 * @param imageView ImageView to show the image
	 * @param imageModel ImageModel to be loaded
	 * @param imageLoadingListener listener notified about the loading progress
	 */
	public static void displayImage(ImageView imageView, ImageModel imageModel, ImageLoadingListener imageLoadingListener) {
		if (imageView == null) {
			return;
		}
		
		if (imageModel == null) {
			imageView.setImageBitmap(null);
			return;
		}
		
		displayImage(imageView, imageModel.getId(), imageLoadingListener);
	}
	
	public static void displayImage(final Context context, final ImageView imageView, final int idImage, final ProgressBar loadProgress) {
		if (imageView == null) {
			return;
		}

		// The helper is released in finally on every path. A failed or empty query leaves
		// imageToGet null, and the method returns without changing the view.
		SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
		ImageModel imageToGet = null;
		try {
			imageToGet = databaseHelper.getImageDAO().queryForId(idImage);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (databaseHelper != null) {
				OpenHelperManager.releaseHelper();
			}
		}
		
		if (imageToGet == null) return;

		if (ImageUtils.isImageFileExists(idImage)) {
			// Load image from Local storage
			AsyncImageLoader.displayImage(imageView, idImage);
		} else {
			// Progress shows only while downloading; a local file is displayed straight away.
			if (loadProgress != null) {
				loadProgress.setVisibility(View.VISIBLE);
			}
			
			// Load image from url
			CheckAndDownloadImageTask task = new CheckAndDownloadImageTask(context, idImage, imageToGet.getUrl()) {

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					// A failed download hides the ImageView, and the progress bar is hidden in
					// either case.
					if (result) {
						AsyncImageLoader.displayImage(imageView, idImage);
					} else {
						imageView.setVisibility(View.GONE);
					}

					if (loadProgress != null) {
						loadProgress.setVisibility(View.GONE);
					} // if
				} // onPostExecute

			}; // new CheckAndDownloadImageTask...

			task.execute();
		} // if
	} // displayImage
	
	/**
	 * Displays image on the specified ImageView
	 * @param imageView ImageView to show the image
	 * @param imageId id of the ImageModel to be loaded
	 * @param imageLoadingListener listener notified about the loading progress
	 */
	public static void displayImage(ImageView imageView, int imageId, ImageLoadingListener imageLoadingListener) {
		File imageFile = ImageUtils.getImageFile(imageId);
		
		String strUri = imageFile.toURI().toString();
		imageLoader.displayImage(strUri, imageView, imageLoadingListener);
	}

	/**
	 * Initialize ImageLoader
	 * @param context Context for the loader configuration
	 */
	public static void init(Context context) {
		// Decoded images are capped at 480x800 for the memory cache and loaded on 3 threads at
		// priority 4. The LRU cache holds 2 * 1024 * 1024 = 2,097,152 bytes, with one cached size
		// per URI, and the decoder logs.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.imageDownloader(new FileStreamResolver(context))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		imageLoader.init(config);
	}

	/**
	 * Serves file:/ URIs from local storage; any other URI fails with an IOException.
	 */
	private static class FileStreamResolver extends BaseImageDownloader {

		public FileStreamResolver(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
			FileInputStream fileInputStream;
			try {
				if (imageUri.startsWith("file:/")) {
					File file = new File(new URI(imageUri));
					fileInputStream = new FileInputStream(file);
				} else {
					throw new IOException("Unknown uri, uri = " + imageUri);
				}
			} catch (Exception e) {
				// Every failure, including a malformed URI or a missing file, reaches the loader
				// as an IOException.
				throw new IOException(e);
			}
			return fileInputStream;
		}
	}
}
