package com.sina.pas.ui.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.sina.pas.common.AsyncTaskExecutors;
import com.sina.pas.common.SinaLog;
import com.sina.pas.http.BitmapCache;

import java.lang.ref.WeakReference;

/**
 * This class wraps up completing some arbitrary long running work when loading a
 * bitmap into an ImageView. It handles things like using a cache, running the
 * work in a background thread and setting a placeholder image.
 * <p>
 * A simple background work method will be called in
 * {@link #processBitmap(Object)}. You can create a subclass of ImageWorker
 * to complete any task you need, such as: load from disk, load from network,
 * process image, etc.
 */
public abstract class ImageWorker {
	private static final int FADE_IN_TIME = 200;

	private Bitmap mDefaultBitmap;
	private boolean mFadeInBitmap = true;

	private final Object mPauseWorkLock = new Object();
	protected boolean mPauseWork = false;

	protected Resources mResources;

	protected BitmapCache mBitmapCache;
	protected AsyncTaskExecutors.AsyncTaskExecutor mTaskExecutor;

	private int mTaskCurrentCount = 0;
	private int mTaskTotalCount = 0;
	private int mTaskHitCount = 0;
	private int mTaskCanceledCount = 0;

	/**
	 * Constructor of <code>ImageWorker</code>.
	 * 
	 * @param context The {@link android.content.Context} to use.
	 */
	protected ImageWorker(Context context, BitmapCache imageCache) {
		mResources = context.getResources();

		mBitmapCache = imageCache;
		mTaskExecutor = AsyncTaskExecutors.createThreadPoolExecutor();
	}

	/**
	 * Set placeholder bitmap that shows when the child task is running.
	 * 
	 * @param bitmap 
	 *            The bitmap to use as placeholder.
	 */
	public void setDefaultImage(Bitmap bitmap) {
		mDefaultBitmap = bitmap;
	}

	/**
	 * Set placeholder bitmap that shows when the child task is running.
	 * 
	 * @param resId
	 *            The id of the bitmap resource to use as placeholder.
	 */
	public void setDefaultImage(int resId) {
		// Decodes synchronously on the calling thread.
		mDefaultBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	/**
	 * Returns the {@link com.sina.pas.http.BitmapCache} object.
	 * 
	 * @return The {@link com.sina.pas.http.BitmapCache} used by this worker. May be
	 *         null if none is set.
	 */
	protected BitmapCache getImageCache() {
		return mBitmapCache;
	}

	private void onTaskStarted() {
		mTaskCurrentCount ++;
		mTaskTotalCount ++;
	}

	private void onTaskHitTarget(boolean onDisk) {
		mTaskHitCount++;
	}

	private void onTaskFinished(boolean canceled) {
		if (canceled) {
			mTaskCanceledCount ++;
		}

		mTaskCurrentCount--;

		// Statistics are logged and reset each time the count of running loads drops back to zero,
		// so each figure covers one burst of loads.
		if (mTaskCurrentCount == 0) {
			SinaLog.v("Task statistics, total: %d, hit: %d, canceled: %d",
					mTaskTotalCount, mTaskHitCount, mTaskCanceledCount);
			mTaskTotalCount = 0;
			mTaskHitCount = 0;
			mTaskCanceledCount = 0;
		}
	}

	/**
	 * Load an image specified by the data parameter into an ImageView (override
	 * {@link com.sina.pas.ui.data.ImageWorker#processBitmap(Object)} to
	 * define the processing logic). The {@link com.sina.pas.http.BitmapCache}
	 * given to the constructor will be used if it is not null. If the
	 * image is found in the cache, it is set immediately, otherwise an
	 * {@link android.os.AsyncTask} will be created to asynchronously load the
	 * bitmap.
	 * 
	 * @param data
	 *            The key of the image to load.
	 * @param imageView
	 *            The ImageView to bind the loaded image to.
	 */
	public void loadImage(ImageView imageView, Object data) {
		if (data != null) {
			// Check attached tag for image
			Bundle bundle = (Bundle) imageView.getTag();
			if (bundle == null) {
				bundle = new Bundle();
				imageView.setTag(bundle);
			}
			String datakey = bundle.getString("key");
			// The key is the string form of data, so two objects with the same string form share
			// one cache entry.
			String key = String.valueOf(data);
			// A view asked again for the key it last requested is left alone, even if that earlier
			// load was cancelled or produced nothing, because the key stays in the tag.
			if (!key.equals(datakey)) {
				bundle.putString("key", key);

				// A start is counted before the cache lookup. A hit closes it at once, and a
				// background task closes it in onPostExecute or onCancelled.
				onTaskStarted();

				// First try the cache
				Bitmap value = null;
				if (mBitmapCache != null) {
					value = mBitmapCache.getBitmap(key);
				}
				if (value != null) {
					// Bitmap found in cache
					onTaskHitTarget(false);
					onTaskFinished(false);
					imageView.setImageDrawable(new BitmapDrawable(mResources, value));
				} else if (cancelPotentialWork(imageView, data)) {
					// Otherwise process the bitmap in the background
					final BitmapWorkerTask task = new BitmapWorkerTask(imageView, data);
					// The placeholder must be on the view before the task is submitted. The task
					// checks the view's drawable to confirm it is still bound and skips decoding
					// if it is not. mDefaultBitmap may be null.
					final AsyncTaskDrawable asyncTaskDrawable = new AsyncTaskDrawable(mResources, mDefaultBitmap, task);
					imageView.setImageDrawable(asyncTaskDrawable);

					mTaskExecutor.submit(0, task, new Void[0]);
				}
			}
		}
	}

	/**
	 * Set if the image will fade-in once it's been loaded by the background
	 * thread.
	 * 
	 * @param fadeIn
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		final BitmapDrawable bd = new BitmapDrawable(mResources, bitmap);
		if (mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(
					new Drawable[] { new ColorDrawable(Color.TRANSPARENT), bd });
			// The placeholder sits in the background so it shows through while the image fades in
			// from transparent.
			imageView.setBackgroundDrawable(new BitmapDrawable(mResources, mDefaultBitmap));
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(bd);
		}
	}

	/**
	 * Pause any ongoing background work. This can be used as a temporary
	 * measure to improve performance. For example background work could be
	 * paused when a ListView or GridView is being scrolled using a
	 * {@link android.widget.AbsListView.OnScrollListener} to keep scrolling
	 * smooth.
	 * <p>
	 * If work is paused, be sure setPauseWork(false) is called again
	 * before your fragment or activity is destroyed (for example during
	 * {@link android.app.Activity#onPause()}), or there is a risk the
	 * background thread will never finish.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			// Waiting tasks are woken only on resume; pausing just sets the flag for tasks that
			// reach the wait later.
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	public boolean cancelPotentialWork(ImageView imageView, Object data) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			// Keys are compared with equals on the raw data here, not on its string form. A task
			// already loading the same data is kept, and false stops loadImage from starting a
			// duplicate.
			boolean needCancel = bitmapWorkerTask.mKey == null || !bitmapWorkerTask.mKey.equals(data);
			if (needCancel) {
				// The interrupt also wakes a task blocked in the pause wait, and its loop then
				// exits on isCancelled().
				bitmapWorkerTask.cancel(true);
			}
			return needCancel;
		}

		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active work task (if any) associated with
	 *         this imageView. null if there is no such task.
	 */
	private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncTaskDrawable) {
				final AsyncTaskDrawable asyncTaskDrawable = (AsyncTaskDrawable) drawable;
				return asyncTaskDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * The actual AsyncTask that will asynchronously process the image.
	 */
	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Held weakly so a pending task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> mImageViewRef;
		private Object mKey;

		public BitmapWorkerTask(ImageView imageView, Object key) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mKey = key;
		}

		/**
		 * Background processing.
		 */
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			String keyString = String.valueOf(mKey);
			boolean fromDisk = false;

			// If the work is paused, we must wait here
			synchronized (mPauseWorkLock) {
				// Looping rechecks the flag after every wake-up, so only a resume or a cancel lets
				// the task proceed.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			if (mBitmapCache != null && !isCancelled() && getAttachedImageView() != null) {
				
			}

			// If this task has not been cancelled by another thread and the
			// ImageView that was originally bound to this task is still bound
			// back to this task, then call the main process method (as
			// implemented by a subclass)
			if (!fromDisk && !isCancelled() && getAttachedImageView() != null) {
				bitmap = processBitmap(mKey);
			}

			// If the bitmap was processed and the image cache is available,
			// then add the processed
			// bitmap to the cache for future use. Note we don't check if the
			// task was cancelled
			// here, if it was, and the thread is still running, we may as well
			// add the processed
			// bitmap to our cache as it might be used again in the future
			if (bitmap != null && !fromDisk && mBitmapCache != null) {
				mBitmapCache.putBitmap(keyString, bitmap);
			}
			return bitmap;
		}

		/**
		 * Once the image is processed, associates it to the imageView
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			onTaskFinished(false);

			final ImageView imageView = getAttachedImageView();
			// A stale result never overwrites a newer image, because the attached view is null
			// once the view has been rebound to another task. A null bitmap is still set, which
			// gives an empty drawable.
			if (!isCancelled() && imageView != null) {
				setImageBitmap(imageView, bitmap);
			}
		}

		/**
		 * This overload does not call super, so each cancellation lowers the running count once.
		 */
		@Override
		protected void onCancelled(Bitmap result) {
			onTaskFinished(true);
		}

		@Override
		protected void onCancelled() {
			onTaskFinished(true);
		}

		/**
		 * Returns the ImageView associated with this task as long as the
		 * ImageView's task still points to this task as well. Returns null
		 * otherwise.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = mImageViewRef.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			// Identity comparison: only the task whose drawable is currently on the view may
			// deliver to it.
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}
	}

	/**
	 * A custom {@link Drawable} that will be attached to the imageView while
	 * the work is in progress. Contains a reference to the actual worker task,
	 * so that it can be stopped if a new binding is required, and makes sure
	 * that only the last started worker task can bind its result.
	 */
	private static class AsyncTaskDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable alone does not keep a finished or dropped task alive.
		 */
		private final WeakReference<BitmapWorkerTask> mWorkerTaskReference;

		public AsyncTaskDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask workerTask) {
			super(res, bitmap);
			mWorkerTaskReference = new WeakReference<BitmapWorkerTask>(workerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return mWorkerTaskReference.get();
		}
	}

	/**
	 * Processes the image in the background thread and returns the resulting
	 * bitmap.
	 * 
	 * @param data The data to identify which image to process, as provided by
	 *            {@link com.sina.pas.ui.data.ImageWorker#loadImage(ImageView, Object)}
	 * @return The processed bitmap
	 */
	protected abstract Bitmap processBitmap(Object data);
}
