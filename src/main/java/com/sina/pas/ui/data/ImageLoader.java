package com.sina.pas.ui.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sina.pas.http.BitmapCache;

/**
 * Adds no fields of its own; width, height and the cache are all handed to the resizing
 * superclass.
 */
public class ImageLoader extends ImageResizer {
	/**
	 * Initialize providing a target image size for the processed bitmaps.
	 * 
	 * @param context
	 * @param imageSize
	 */
	public ImageLoader(Context context, BitmapCache imageCache, int imageSize) {
		super(context, imageCache, imageSize);
	}

	/**
	 * Initialize providing a target image width and height for the processed
	 * bitmaps.
	 * 
	 * @param context
	 * @param imageWidth
	 * @param imageHeight
	 */
	public ImageLoader(Context context, BitmapCache imageCache, int imageWidth, int imageHeight) {
		super(context, imageCache, imageWidth, imageHeight);
	}

	@Override
	public void loadImage(ImageView imageView, Object data) {
		super.loadImage(imageView, data);
	}

	/**
	 * Decodes the file behind the original key of the given data, or returns
	 * null if there is none.
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		String url = getOriginalKey(data);
		// A null or empty original key yields no bitmap, so the worker stores nothing in the cache
		// for it.
		if (!TextUtils.isEmpty(url)) {
			return this.processBitmap(url);
		}
		return null;
	}

	protected Bitmap processBitmap(String url) {
		// Decoding is bounded by this loader's target width and height.
		return decodeSampledBitmapFromFile(url, mImageWidth, mImageHeight, getImageCache());
	}
}
