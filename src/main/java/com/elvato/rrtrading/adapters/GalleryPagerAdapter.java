/*
 * Pages through a list of album images, each page a zoomable PhotoView filled from a local file by
 * the supplied image loader while a spinner shows progress. When a bitmap arrives, the maximum
 * zoom is set to the ratio of the image's longer side to the view's matching side, or zoom is
 * turned off when the view is already big enough. Pages are destroyed by recycling their bitmap
 * and removing the layout, and the adapter neither saves nor restores any state.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.AlbumImageModel;
import com.elvato.rrtrading.utils.ImageUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class GalleryPagerAdapter extends PagerAdapter {

	private List<AlbumImageModel> images;
	
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	public GalleryPagerAdapter(Context context, List<AlbumImageModel> images, DisplayImageOptions options, ImageLoader imageLoader) {
		this.images = images;
		this.options = options;
		this.imageLoader = imageLoader;
		
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View imageLayout = (View) object;
		PhotoView view = (PhotoView) imageLayout.findViewById(R.id.gallery_item_image);
		// The page's drawable is cast to BitmapDrawable and its bitmap recycled before removal,
		// releasing its pixel memory.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) view.getDrawable();
		if(bitmapDrawable != null && bitmapDrawable.getBitmap() != null)
			bitmapDrawable.getBitmap().recycle();
		container.removeView(imageLayout);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.gallery_pager_item, view, false);
		final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.gallery_item_image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.progress_bar);
		
		String imgUri = String.format("file://%s", ImageUtils.getImageFile(images.get(position).getImage().getId()).getAbsolutePath());
		
		imageLoader.displayImage(imgUri, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
				// Before layout the view has no size yet, so the zoom levels are set once it is
				// laid out.
				if (view.getWidth() == 0 || view.getHeight() == 0) {
					view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
							v.removeOnLayoutChangeListener(this);
							// Once laid out, the same callback runs again with real dimensions,
							// and the listener removes itself first so this happens only once.
							onLoadingComplete(imageUri, v, loadedImage);
						}
					});
					return;
				}
				try {
					float imageHeight = loadedImage.getHeight();
					float imageWidth = loadedImage.getWidth();

					float viewHeight = view.getHeight();
					float viewWidth = view.getWidth();

					float scale = 0;

					if (imageHeight >= imageWidth) {
						// If the view is already at least as big as the image, zooming would only
						// enlarge it, so zoom is turned off.
						if (viewHeight >= imageHeight) {
							imageView.setZoomable(false);
						} else {
							// Example: an image 2000 pixels tall in a view 800 pixels tall gives
							// scale 2.5 and a medium scale of 1.75.
							scale = imageHeight / viewHeight;

							imageView.setZoomable(true);

							// mediumScale is always middle between 1
							// and maximumScale
							imageView.setMediumScale((float) (1.0 + ((scale - 1.0F) / 2.0)));
							imageView.setMaximumScale(scale);
						}
					} else {
						if (viewWidth >= imageWidth) {
							imageView.setZoomable(false);
						} else {
							// Wide images scale by width the same way, for example 3000 over 1000
							// gives maximum 3 and medium 2.
							scale = imageWidth / viewWidth;

							imageView.setZoomable(true);

							// mediumScale is always middle between 1
							// and maximumScale
							imageView.setMediumScale((float) (1.0 + ((scale - 1.0F) / 2.0)));
							imageView.setMaximumScale(scale);
						}
					}
				} catch (Exception e) {
					// A failure here is only printed; the page keeps whatever zoom settings
					// PhotoView already had.
					e.printStackTrace();
				}
			}
		});
		
		// Index 0 inserts the page at the front of the container's children.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself as the key, so equality with the view
		// is the match test.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
