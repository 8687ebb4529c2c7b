/*
 * Lets the user pick a photo from the device's media store, optionally crop it to a requested size
 * and upload it, then returns the outcome to the calling activity. Albums are built off the main
 * thread from a MediaStore query and given to PhotoAlbumsFragment; choosing an album shows
 * PhotoGalleryFragment, where taps toggle entries in mSelectedPhotoList. The complete button
 * returns the chosen file's Uri, uploads it directly, or first launches a crop activity whose
 * output is uploaded from onActivityResult. Upload replies arrive as a Message on mHandler, and
 * mIsUploading blocks navigation and selection changes until one arrives.
 */
package com.sina.pas.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.pas.common.AsyncTaskExecutors;
import com.sina.pas.common.ImageUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.engine.DataManager;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.ui.data.ImageLoader;
import com.sina.pas.ui.data.PhotoAlbumEntry;
import com.sina.pas.ui.data.PhotoEntry;
import com.sina.pas.ui.view.CircleWaitingView;
import com.sina.pas.ui.view.TitleBar;
import com.sina.z.R;
import com.sina.z.filecache.BitmapFileCache;
import com.sina.z.filecache.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerActivity extends BaseActivity implements PhotoAlbumsFragment.OnAlbumSelectedListener,
        PhotoGalleryFragment.OnPhotoSelectedListener, View.OnClickListener, TitleBar.OnClickListener {

    /**
     * Read in extractParam with a default of true; startForResult never sets it, so pickers
     * started through it run in single-choice mode.
     */
    public static final String EXTRA_SINGLE_CHOICE = "extra_single_choice";
    public static final String EXTRA_AUTO_UPLOAD = "extra_auto_upload";
    public static final String EXTRA_REQUEST_WIDTH = "extra_request_width";
    public static final String EXTRA_REQUEST_HEIGHT = "extra_request_height";
    /**
     * Filled from the upload reply: the remote URL here and the local path in the next key.
     */
    public static final String RET_EXTRA_IMAGE_URL = "ret_image_url";
    public static final String RET_EXTRA_IMAGE_LOCAL_PATH = "ret_image_local_path";

    private static final int MSG_UPLOAD_IMAGE = 0;


    private ArrayList<PhotoEntry> mSelectedPhotoList;

    private ArrayList<PhotoAlbumEntry> mAlbumList;

    private PhotoAlbumsFragment mPhotoAlbumsFragment;

    private PhotoGalleryFragment mPhotoGalleryFragment;

    private FragmentManager mFragmentManager;

    private View mContainerRoot;

    private LinearLayout mPhotoThumbnailContainer;

    private View mPhotoThumbnailEmpty;

    private ImageLoader mImageLoader;

    private View mBottomBar;

    private View mComplete;

    private CircleWaitingView mWaitingView;

    private boolean mAutoUpload;

    private boolean mSingleChoice;

    private BitmapFileCache mFileCache;

    private int mRequestWidth;

    private int mRequestHeight;

    /**
     * Passing -1 for both sizes leaves out the size extras, so no crop step happens.
     */
    public static void startForResult(BaseActivity baseActivity, int requestCode) {
        startForResult(baseActivity, requestCode, -1, -1, false);
    }

    /**
     * Sizes are only stored when positive, and cropping later requires both.
     */
    public static void startForResult(BaseActivity baseActivity, int requestCode, int width, int height, boolean autoUpload) {
        SinaLog.d("start ImagePickerActivity");
        Intent intent = new Intent(baseActivity, ImagePickerActivity.class);
        if (autoUpload) {
            intent.putExtra(EXTRA_AUTO_UPLOAD, true);
        }
        if (width > 0) {
            intent.putExtra(EXTRA_REQUEST_WIDTH, width);
        }
        if (height > 0) {
            intent.putExtra(EXTRA_REQUEST_HEIGHT, height);
        }

        baseActivity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_picker);

        setTitle(R.string.image_picker_title);
        setLeftButtonImageResource(R.drawable.ic_back);
        setRightButtonText(R.string.image_picker_cancel);
        setRightButtonVisible(false);
        setOnClickTitleBarListener(this);


        // Both fragments are added to the same container once and afterwards only shown or hidden,
        // so each keeps its state between album visits.
        mPhotoAlbumsFragment = new PhotoAlbumsFragment();
        mPhotoAlbumsFragment.setOnAlbumSelectedListener(this);

        mPhotoGalleryFragment = new PhotoGalleryFragment();
        mPhotoGalleryFragment.setOnPhotoSelectedListener(this);

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, mPhotoAlbumsFragment);
        transaction.add(R.id.fragment_container, mPhotoGalleryFragment);
        transaction.hide(mPhotoGalleryFragment);
        transaction.commit();

        mBottomBar = findViewById(R.id.bottom_bar);
        mWaitingView = (CircleWaitingView) findViewById(R.id.waiting_view);

        mContainerRoot = findViewById(R.id.image_picker_container_root);
        mPhotoThumbnailContainer = (LinearLayout) findViewById(R.id.image_picker_container);
        mPhotoThumbnailEmpty = findViewById(R.id.image_picker_empty);
        mComplete = findViewById(R.id.image_picker_complete);
        mComplete.setOnClickListener(this);
        ViewUtils.attachTouchEffect(mComplete);


        mSelectedPhotoList = new ArrayList<>();

        int colWidth = ImageUtils.getPhotoDisplaySize();
        mImageLoader = new ImageLoader(this, VolleyHelper.getInstance().getBitmapCache(), colWidth);

        mFileCache = VolleyHelper.getInstance().getBitmapFileCache();
        File file = FileUtils.getExternalStorageDirectory("/sina/z/cache");
        // Photos under this root are dropped from the albums by isCachedPhoto; when it is null
        // that filter accepts every path.
        mFileCacheRootPath = file != null ? file.getPath() : null;

        extractParam(getIntent());

        loadData();
    }


    @Override
    protected String getPageName() {
        return UIConstants.Page.IMAGE_PICKER;
    }

    /**
     * With a null intent the sizes keep the field default 0, so onComplete uploads without
     * cropping.
     */
    private void extractParam(Intent intent) {
        if (intent != null) {
            mSingleChoice = intent.getBooleanExtra(EXTRA_SINGLE_CHOICE, true);
            mAutoUpload = intent.getBooleanExtra(EXTRA_AUTO_UPLOAD, false);

            mRequestWidth = intent.getIntExtra(EXTRA_REQUEST_WIDTH, -1);
            mRequestHeight = intent.getIntExtra(EXTRA_REQUEST_HEIGHT, -1);

        } else {
            mSingleChoice = true;
            mAutoUpload = false;
        }

        // The thumbnail strip is only used in multiple-choice mode; the bottom bar hidden here is
        // shown again by OnAlbumSelected.
        if (mSingleChoice) {
            mContainerRoot.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Album scanning runs on an executor thread, and onPostExecute hands the result back on the UI
     * thread.
     */
    private void loadData() {
        AsyncTaskExecutors.AsyncTaskExecutor executor = AsyncTaskExecutors.createThreadPoolExecutor();
        AlbumLoaderTask task = new AlbumLoaderTask();
        executor.submit(0, task);
    }


    class AlbumLoaderTask extends AsyncTask<Void, Void, ArrayList<PhotoAlbumEntry>> {

        @Override
        protected ArrayList<PhotoAlbumEntry> doInBackground(Void... params) {
            return loadAlbums();
        }

        @Override
        protected void onPostExecute(ArrayList<PhotoAlbumEntry> playlists) {
            mAlbumList = playlists;
            mPhotoAlbumsFragment.setAlbumList(playlists);
        }

    }

    private String mFileCacheRootPath;

    /**
     * Column order must match the *_INDEX constants below, which read cursor columns by position.
     */
    private final String[] MEDIA_STORE_PROJECTION = new String[]{
            MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION};

    private final int MEDIA_ID_INDEX = 0;
    private final int MEDIA_BUCKET_ID_INDEX = 1;
    private final int MEDIA_BUCKET_DISPLAY_NAME_INDEX = 2;
    private final int MEDIA_DATA_INDEX = 3;
    private final int MEDIA_DATE_TAKEN_INDEX = 4;
    private final int MEDIA_ORIENTATION_INDEX = 5;

    /**
     * Plain prefix test on the path string: with the root at .../sina/z/cache, a file
     * .../sina/z/cache/x.jpg is treated as cached.
     */
    private boolean isCachedPhoto(String filepath) {
        return filepath != null && mFileCacheRootPath != null && filepath.startsWith(mFileCacheRootPath);
    }

    /**
     * Groups images into albums by bucket id while keeping the query's newest-first order. Example
     * rows with buckets 5, 7, 5 give two albums in order 5 then 7, with album 5 holding two
     * photos; the first photo seen for a bucket is passed to the album constructor as well as
     * added. Any exception ends the scan and returns what was gathered so far, and the cursor is
     * closed in every case.
     */
    private ArrayList<PhotoAlbumEntry> loadAlbums() {
        ArrayList<PhotoAlbumEntry> playlists = new ArrayList<PhotoAlbumEntry>();
        SparseArray<PhotoAlbumEntry> indexer = new SparseArray<PhotoAlbumEntry>();

        Cursor cursor = null;
        try {
            String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

            cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MEDIA_STORE_PROJECTION, null, null, sortOrder);
            // An empty result makes moveToFirst false, giving an empty album list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PhotoEntry photoEntry = cursor2PhotoEntry(cursor);
                    if (photoEntry != null) {
                        String filepath = photoEntry.getPath();
                        if (filepath != null && !isCachedPhoto(filepath)) {
                            int bucketId = cursor.getInt(MEDIA_BUCKET_ID_INDEX);
                            String bucketName = cursor.getString(MEDIA_BUCKET_DISPLAY_NAME_INDEX);
                            PhotoAlbumEntry albumEntry = indexer.get(bucketId);
                            if (albumEntry == null) {
                                albumEntry = new PhotoAlbumEntry(bucketId, bucketName, photoEntry);
                                indexer.put(bucketId, albumEntry);
                                playlists.add(albumEntry);
                            }
                            albumEntry.addPhoto(photoEntry);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return playlists;
    }

    /**
     * Only id and path are read here; loadAlbums reads the bucket columns from the same row.
     */
    private PhotoEntry cursor2PhotoEntry(Cursor cursor) {
        PhotoEntry photoEntry = null;
        if (cursor != null) {
            int imageId = cursor.getInt(MEDIA_ID_INDEX); // image id

            String filePath = cursor.getString(MEDIA_DATA_INDEX); // file path
            photoEntry = new PhotoEntry(imageId, filePath);
        }

        return photoEntry;
    }

    @Override
    public void onTitleLeftButtonClicked() {
        onBackPressed();
    }

    /**
     * Finishes without setting a result, but not while an upload is in flight.
     */
    @Override
    public void onTitleRightButtonClicked() {
        if (!isUploading()) {
            finish();
        }
    }

    /**
     * Crop output Uri set in onComplete and cleared after every crop result, so an old file is not
     * uploaded by a later result.
     */
    private static final int REQUEST_CODE_CROP_IMAGE = 1;
    private Uri mTempCropUri = null;
    private static final String TEMP_CROP_IMAGE = "tempCrop.jpg";

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            case REQUEST_CODE_CROP_IMAGE:
                onActivityCropImageResult(resultCode, result);
                break;
            default:
                break;
        }
    }

    /**
     * Only a successful crop with a pending output Uri starts the upload; a cancelled crop leaves
     * the picker open.
     */
    private void onActivityCropImageResult(final int resultCode, final Intent result) {
        if (resultCode == RESULT_OK && mTempCropUri != null) {
            setIsUploading(true);
            Message message = Message.obtain(mHandler, MSG_UPLOAD_IMAGE);
            DataManager.getInstance().uploadImage(mTempCropUri.getPath(), message);
        }
        mTempCropUri = null;
    }

    /**
     * Back is ignored during an upload; from the gallery it returns to the album list instead of
     * leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (!isUploading()) {
            if (mPhotoGalleryFragment.isVisible()) {
                setTitle(R.string.image_picker_title);
                setRightButtonVisible(false);
                switchFragment(mPhotoGalleryFragment, mPhotoAlbumsFragment);
                mBottomBar.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_picker_complete: {
                onComplete();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Repeated taps during an upload only toast. In single-choice mode nothing happens until a
     * photo is selected.
     */
    private void onComplete() {
        if (isUploading()) {
            ToastHelper.showToast(R.string.image_picker_toast_msg_please_wait_for_uploading);
        } else if (mSingleChoice) {
            String selectedPath = getFirstPhotoPath();
            if (!TextUtils.isEmpty(selectedPath)) {
                if (mAutoUpload) {
                    // Cropping needs both dimensions; the crop activity is asked for that exact
                    // aspect and output size and writes a JPEG to mTempCropUri instead of
                    // returning bitmap data.
                    if (mRequestWidth > 0 && mRequestHeight > 0) {
                        Uri sourceUri = Uri.fromFile(new File(selectedPath));
                        mTempCropUri = Uri.fromFile(getTempCropFile());


                        Intent intent = new Intent();
                        intent.setAction("com.android.camera.action.CROP");
                        intent.setDataAndType(sourceUri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("noFaceDetection", true);
                        intent.putExtra("scale", true);
                        intent.putExtra("scaleUpIfNeeded", true);
                        intent.putExtra("aspectX", mRequestWidth);
                        intent.putExtra("aspectY", mRequestHeight);
                        intent.putExtra("outputX", mRequestWidth);
                        intent.putExtra("outputY", mRequestHeight);
                        intent.putExtra("return-data", false);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempCropUri);
                        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
                    } else {
                        setIsUploading(true);
                        Message message = Message.obtain(mHandler, MSG_UPLOAD_IMAGE);
                        DataManager.getInstance().uploadImage(selectedPath, message);
                    }
                } else {
                    // Without auto upload the caller receives the file Uri as the result data.
                    Intent data = new Intent();
                    data.setData(Uri.fromFile(new File(selectedPath)));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        } else {
            // Multiple-choice completion finishes without setting a result.
            finish();
        }
    }

    /**
     * Uses the same directory as mFileCacheRootPath, so the cropped file is kept out of the
     * albums, and falls back to the app's internal cache dir. Any earlier temp file is deleted and
     * an empty one created for the crop output.
     */
    private File getTempCropFile() {
        File file = FileUtils.getExternalStorageDirectory("/sina/z/cache");
        if (file == null)
            file = getCacheDir();

        File cacheFile = new File(file, TEMP_CROP_IMAGE);
        FileUtils.rmFileIfExist(cacheFile);
        FileUtils.createNewFile(cacheFile);
        return cacheFile;
    }


    /**
     * Built during construction on the main thread, so upload replies sent to it are handled on
     * that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_IMAGE:
                    onUploadImage(msg.arg1, (String[]) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * arg1 carries the result code and obj a String array read as URL at index 0 and local path at
     * index 1. On failure the picker only toasts and stays open for another try.
     */
    public void onUploadImage(int resultCode, String[] result) {
        setIsUploading(false);
        if (resultCode == DataManager.OPERATION_SUCCEEDED) {
            ToastHelper.showToast(R.string.site_edit_toast_msg_upload_succeeded);

            Intent data = new Intent();
            data.putExtra(RET_EXTRA_IMAGE_URL, result[0]);
            data.putExtra(RET_EXTRA_IMAGE_LOCAL_PATH, result[1]);
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastHelper.showToast(R.string.site_edit_toast_msg_upload_failed);
        }
    }

    private boolean mIsUploading = false;

    /**
     * Besides the spinner, both title buttons are hidden so the user cannot leave mid-upload;
     * mIsUploading is the flag the other handlers check.
     */
    public void setIsUploading(boolean isUploading) {
        if (isUploading) {
            mWaitingView.startAnimation();
        } else {
            mWaitingView.endAnimation();
        }

        setLeftButtonVisible(!isUploading);
        setRightButtonVisible(!isUploading);

        mIsUploading = isUploading;
    }

    public boolean isUploading() {
        return mIsUploading;
    }

    /**
     * mAlbumList stays null until onPostExecute, so the check also ignores taps before albums are
     * loaded.
     */
    @Override
    public void OnAlbumSelected(int position) {
        if (mAlbumList != null && mAlbumList.size() > position) {
            PhotoAlbumEntry albumEntry = mAlbumList.get(position);
            setTitle(albumEntry.getName());
            setRightButtonVisible(true);
            mPhotoGalleryFragment.setAlbum(albumEntry);
            switchFragment(mPhotoAlbumsFragment, mPhotoGalleryFragment);
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(from).show(to).commit();
    }

    /**
     * Tapping a selected photo removes it, any other adds it. Entries are matched by reference, so
     * this depends on the gallery passing back the same PhotoEntry objects.
     */
    @Override
    public void OnPhotoSelected(PhotoEntry photoEntry) {
        int selectedIndex = -1;
        for (int i = 0; i < mSelectedPhotoList.size(); i++) {
            if (photoEntry == mSelectedPhotoList.get(i)) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex >= 0) {
            removePhoto(selectedIndex);
        } else {
            addPhoto(photoEntry);
        }

    }

    /**
     * Single choice replaces the selection with this photo; multiple choice appends it and a
     * thumbnail, keeping thumbnail order equal to list order.
     */
    private void addPhoto(PhotoEntry photoEntry) {
        if (isUploading()) {
            ToastHelper.showToast(R.string.image_picker_toast_msg_please_wait_for_uploading);
        } else {
            if (mSingleChoice) {
                mSelectedPhotoList.clear();
                mSelectedPhotoList.add(photoEntry);
                mPhotoGalleryFragment.setSelectedPhotos(mSelectedPhotoList);
            } else {
                mSelectedPhotoList.add(photoEntry);
                mPhotoGalleryFragment.setSelectedPhotos(mSelectedPhotoList);
                addPhotoToContainer(photoEntry.getPath());
            }
        }
    }

    private void addPhotoToContainer(String filepath) {

        View thumbnail = LayoutInflater.from(this).inflate(R.layout.view_photo_thumbnail_item, null, false);
        ImageView imageView = (ImageView) ViewHolder.get(thumbnail, R.id.photo_thumbnail);
        mImageLoader.loadImage(imageView, filepath);
        mPhotoThumbnailContainer.addView(thumbnail, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPhotoThumbnailEmpty.setVisibility(View.GONE);

    }

    /**
     * Only multiple-choice mode has thumbnails, so the container is touched just in that case.
     */
    private void removePhoto(int index) {
        if (isUploading()) {
            ToastHelper.showToast(R.string.image_picker_toast_msg_please_wait_for_uploading);
        } else {
            if (index >= 0 && index < mSelectedPhotoList.size()) {
                mSelectedPhotoList.remove(index);
                mPhotoGalleryFragment.setSelectedPhotos(mSelectedPhotoList);
                if (!mSingleChoice) {
                    removePhotoFromContainer(index);
                }
            }
        }
    }

    /**
     * Child i of the container matches list entry i because both are appended and removed at the
     * same index.
     */
    private void removePhotoFromContainer(int index) {
        mPhotoThumbnailContainer.removeViewAt(index);
        if (mSelectedPhotoList.size() == 0) {
            mPhotoThumbnailEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null when nothing is selected, which makes onComplete do nothing in single-choice mode.
     */
    private String getFirstPhotoPath() {
        if (!mSelectedPhotoList.isEmpty()) {
            PhotoEntry photoEntry = mSelectedPhotoList.get(0);
            if (photoEntry != null) {
                return photoEntry.getPath();
            }
        }
        return null;
    }


}
