/*
 * Base for image workers that decode local files scaled down toward a target size, which is kept
 * for subclasses. decodeSampledBitmapFromFile first reads only the image bounds. It then picks a
 * power-of-two sample size from those bounds and decodes again with it.
 */
package com.sina.pas.ui.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.pas.http.BitmapCache;

/**
 * An image worker that decodes files down-sampled to a target size.
 */
public abstract class ImageResizer extends ImageWorker {
	/**
	 * The target size; the single-size constructor gives a square target.
	 */
	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, BitmapCache imageCache, int imageSize) {
		this(context, imageCache, imageSize, imageSize);
	}

	public ImageResizer(Context context, BitmapCache imageCache, int imageWidth, int imageHeight) {
		super(context, imageCache);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	/**
	 * The file path behind a load key; the key is the data's string form.
	 */
	protected String getOriginalKey(Object data) {
		return String.valueOf(data);
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that still covers reqWidth x
	 * reqHeight, or returns null when it can't be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight,
			BitmapCache cache) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing file or one that is not an image yields no size, so the method returns before
		// decoding.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Doubles the sample size while halving once more still meets both requested sides. For a
	 * 4000x3000 file and an 800x600 request, it takes 2 (2000x1500), then 4 (1000x750), and stops
	 * because 500 is below 800. A request with a non-positive side keeps 1, which means full size.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
