/*
 * Replacement for Volley's NetworkImageView (com.android.volley.toolbox.NetworkImageView) in the
 * customised form the app calls; the served Volley 1.2.1 is used for everything else, and this
 * class is left out of its jar in the build. It loads its URL through Volley's ImageLoader at the
 * view's size, shows a default image (with its own scale type) while loading, lets an ImageHandler
 * change the loaded bitmap before it shows, reports each finished load to an
 * OnLoadFinishedListener, and can force a fresh download past every cache.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

    public interface ImageHandler {
        Bitmap handleImage(Bitmap bitmap);
    }

    public interface OnLoadFinishedListener {
        void onLoadFinished(ImageView view);
    }

    private String mUrl;
    private boolean mForceReload;
    private int mDefaultImageId;
    private ScaleType mDefaultScaleType;
    /**
     * Volley's view has no separate scale type for the default image. This field holds the loaded
     * image's scale type: showDefaultImage calls super.setScaleType, so the default's type never
     * overwrites it, the loader sizes the image by it, and the response restores it before the
     * bitmap is shown.
     */
    private ScaleType mImageScaleType;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageContainer mImageContainer;
    private ImageHandler mImageHandler;
    private OnLoadFinishedListener mOnLoadFinishedListener;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mImageScaleType = getScaleType();
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader, false);
    }

    /**
     * With forceReload the image is downloaded again even when a cache holds it, for an image
     * that changed on the server under the same URL.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, boolean forceReload) {
        mUrl = url;
        mImageLoader = imageLoader;
        mForceReload = forceReload;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setDefaultScaleType(ScaleType scaleType) {
        mDefaultScaleType = scaleType;
    }

    public void setImageHandler(ImageHandler handler) {
        mImageHandler = handler;
    }

    public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
        mOnLoadFinishedListener = listener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        mImageScaleType = scaleType;
    }

    /** The key under which the loader caches this URL at this view's size. */
    protected String buildCacheKey(String url, ImageLoader imageLoader) {
        return "#W" + getMaxWidth(isWrapWidth()) + "#H" + getMaxHeight(isWrapHeight())
                + "#S" + mImageScaleType.ordinal() + url;
    }

    private boolean isWrapWidth() {
        return getLayoutParams() != null && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private boolean isWrapHeight() {
        return getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private int getMaxWidth(boolean wrapWidth) {
        return wrapWidth ? 0 : getWidth();
    }

    private int getMaxHeight(boolean wrapHeight) {
        return wrapHeight ? 0 : getHeight();
    }

    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        boolean wrapWidth = isWrapWidth();
        boolean wrapHeight = isWrapHeight();
        // Without a size the load waits for layout, unless the view wraps its content.
        if (getWidth() == 0 && getHeight() == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }
        if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
            cancelLoad();
            showDefaultImage();
            return;
        }
        String requestUrl = mUrl;
        if (mForceReload) {
            // A URL no cache has seen: the loader and the HTTP cache both fetch it anew.
            requestUrl = mUrl + (mUrl.contains("?") ? "&" : "?") + "_reload=" + System.currentTimeMillis();
            mForceReload = false;
        } else if (mImageContainer != null && mUrl.equals(mImageContainer.getRequestUrl())) {
            return;
        }
        cancelLoad();
        showDefaultImage();

        mImageContainer = mImageLoader.get(requestUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // An immediate answer inside a layout pass is posted, since requestLayout may not
                // be called there.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                Bitmap bitmap = response.getBitmap();
                if (bitmap == null) {
                    // The loader answers at once with no bitmap when it must download first.
                    return;
                }
                if (mImageHandler != null) {
                    bitmap = mImageHandler.handleImage(bitmap);
                }
                NetworkImageView.super.setScaleType(mImageScaleType);
                setImageBitmap(bitmap);
                notifyLoadFinished();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike Volley's view, which shows its error image when one is set, a failed load
                // here keeps the default image and only tells the listener.
                notifyLoadFinished();
            }
        }, getMaxWidth(wrapWidth), getMaxHeight(wrapHeight), mImageScaleType);
    }

    private void notifyLoadFinished() {
        if (mOnLoadFinishedListener != null) {
            mOnLoadFinishedListener.onLoadFinished(this);
        }
    }

    private void cancelLoad() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
    }

    private void showDefaultImage() {
        if (mDefaultImageId != 0) {
            if (mDefaultScaleType != null) {
                super.setScaleType(mDefaultScaleType);
            }
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelLoad();
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }
}
