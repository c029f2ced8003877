/*
 * Wraps an ImageView behind a weak reference and gives the image loader its target size, scale
 * type and id, and lets the loader set a drawable or bitmap on it. Width and height each come from
 * a fallback chain: the measured size (when allowed), then the layout parameter, then the view's
 * maximum size read by reflection, else 0. Every method first calls imageViewRef.get(). Once the
 * view is gone, each method falls back to 0, null, false or the wrapper's own hash.
 */
package com.nostra13.universalimageloader.core.c;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Wrappers for Android {@link ImageView}. Keeps reference to source
 * {@link ImageView} which expose image parameters (width, height, scale type) to Universal Image Loader
 *
 */
public class ImageViewAware implements ImageAware {

	/**
	 * Held weakly so this wrapper does not keep the view alive; every accessor must handle get()
	 * returning null once the view is collected.
	 */
	protected Reference<ImageView> imageViewRef;
	/**
	 * Set once by the constructor. When true, getWidth and getHeight try the view's measured size
	 * before the layout parameters.
	 */
	protected boolean checkActualViewSize;

	@Override
	public View getWrappedView() {
		return getImageView();
	}

	/** 
	 * Creates wrapper for {@link ImageView}.
	 * {@link #checkActualViewSize} parameter will be set <b>true</b>.
	 * 
	 * @param imageView {@link ImageView} to wrap
	 */
	public ImageViewAware(ImageView imageView) {
		// The one-argument form always checks the measured size.
		this(imageView, true);
	}

	/**
	 * Creates wrapper for {@link ImageView}.
	 * 
	 * @param imageView {@link ImageView} to wrap
	 * @param checkActualViewSize <b>true</b> - get actual image size from View instance unless its layout
	 *            width/height is "wrap_content".<br />
	 *            <b>false</b> - only target image size will be got from layout parameters of View.
	 * 
	 */
	public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
		this.imageViewRef = new WeakReference<ImageView>(imageView);
		this.checkActualViewSize = checkActualViewSize;
	}

	@Override
	public int getWidth() {
		// Example: with a layout width of MATCH_PARENT and a measured width of 480, the result is
		// 480. Before layout, the measured width is 0 and params.width is negative, so the chain
		// reaches the max-width field. With checkActualViewSize false and a layout width of 200,
		// the result is 200.
		ImageView imageView = imageViewRef.get();
		if (imageView != null) {
			final ViewGroup.LayoutParams params = imageView.getLayoutParams();
			int width = 0;
			// The measured width is only used when checkActualViewSize is true and the layout
			// width is not WRAP_CONTENT.
			if (checkActualViewSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
				width = imageView.getWidth(); // Get actual image width
			}
			// MATCH_PARENT and WRAP_CONTENT are negative, so those layout values fall through to
			// the max-width check. The result is 0 when no step gives a positive width.
			if (width <= 0 && params != null) width = params.width; // Get layout width parameter
			// A reflection failure or an unset maximum also yields 0, so callers must treat 0 as
			// "size unknown".
			if (width <= 0) width = getImageViewFieldValue(imageView, "mMaxWidth"); // Check maxWidth parameter
			return width;
		}
		return 0;
	}

	@Override
	public int getHeight() {
		ImageView imageView = imageViewRef.get();
		if (imageView != null) {
			final ViewGroup.LayoutParams params = imageView.getLayoutParams();
			int height = 0;
			// Same chain as getWidth, applied to the height values.
			if (checkActualViewSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = imageView.getHeight(); // Get actual image height
			}
			if (height <= 0 && params != null) height = params.height; // Get layout height parameter
			if (height <= 0) height = getImageViewFieldValue(imageView, "mMaxHeight"); // Check maxHeight parameter
			return height;
		}
		return 0;
	}

	@Override
	public ViewScaleType getScaleType() {
		ImageView imageView = imageViewRef.get();
		if (imageView != null) {
			// Null is returned only after the view is collected, so callers must handle a null
			// scale type.
			return ViewScaleType.fromImageView(imageView);
		}
		return null;
	}

	public ImageView getImageView() {
		return imageViewRef.get();
	}

	@Override
	public boolean isCollected() {
		// True once the garbage collector has cleared the reference; the weak reference never
		// makes it true again.
		return imageViewRef.get() == null;
	}

	@Override
	public int getId() {
		ImageView imageView = imageViewRef.get();
		// Once the view is collected this falls back to the wrapper's own hash, so the value
		// changes after collection.
		return imageView == null ? super.hashCode() : imageView.hashCode();
	}

	// Reads an int field of ImageView by reflection; returns 0 unless the value is positive and below Integer.MAX_VALUE
	private static int getImageViewFieldValue(Object object, String fieldName) {
		try {
			// If the field name is not found, an exception is thrown and 0 is returned.
			Field field = ImageView.class.getDeclaredField(fieldName);
			// The field is not public on ImageView, so it must be made accessible before it can be
			// read.
			field.setAccessible(true);
			// field.get boxes the int field as an Integer. Any exception on this path is caught
			// below, logged through L.e, and turned into 0.
			int fieldValue = (Integer) field.get(object);
			// Integer.MAX_VALUE is excluded so that an unlimited maximum does not count as a size.
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				return fieldValue;
			}
		} catch (Exception e) {
			L.e(e);
		}
		return 0;
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		ImageView imageView = imageViewRef.get();
		if (imageView != null) {
			// Returns true only when the view was still alive and received the drawable, so the
			// caller can tell whether anything was displayed.
			imageView.setImageDrawable(drawable);
			return true;
		}
		return false;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		ImageView imageView = imageViewRef.get();
		if (imageView != null) {
			// Same contract as setImageDrawable: false means the view was already collected and
			// nothing was set.
			imageView.setImageBitmap(bitmap);
			return true;
		}
		return false;
	}
}
