/*
 * Login entry page: shows a randomly chosen background from the "login" asset folder and three
 * buttons that forward to LoginActivity's loginWeibo, loginWechat and openLoginZ. onViewCreated
 * wires the buttons and starts the background load. getBackgroundImagePath picks a file name on
 * the calling thread, ImageLoadTask decodes it off the main thread, and onPostExecute puts it into
 * the ImageView. onDestroy recycles the decoded bitmap.
 */
package com.sina.pas.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.pas.common.AsyncTaskExecutors;
import com.sina.pas.common.util.ViewUtils;
import com.sina.z.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 登录页面
 *
 */
public class LoginMainFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * 图片资源路径
	 */
	private static final String ASSET_PATH = "login";

	/**
	 * 显示背景图片
	 */
	private ImageView mBackgroundView;

	/**
	 * 背景图片
	 */
	private Bitmap mBackgroundBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_login_main, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The view is kept so setBackgroundImage can fill it after the background task finishes.
		mBackgroundView = (ImageView) view.findViewById(R.id.background);

		View buttonView;

		buttonView = view.findViewById(R.id.login_method_weibo);
		buttonView.setOnClickListener(this);
		ViewUtils.attachTouchEffect(buttonView);
		buttonView = view.findViewById(R.id.login_method_wechat);
		buttonView.setOnClickListener(this);
		ViewUtils.attachTouchEffect(buttonView);
		buttonView = view.findViewById(R.id.login_method_z);
		buttonView.setOnClickListener(this);
		ViewUtils.attachTouchEffect(buttonView);

		// The load starts only after the view is found, so setBackgroundImage has a target.
		updateBackground();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBackgroundBitmap != null) {
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}
	}

	/**
	 * 载入和刷新背景图片
	 *
	 * 被调用的线程可以在任意线程
	 */
	private void updateBackground() {
		String path = getBackgroundImagePath();
		// A new executor is created for each load, and the chosen path is the task's only
		// parameter.
		AsyncTaskExecutors.AsyncTaskExecutor asyncTaskExecutor = AsyncTaskExecutors.createThreadPoolExecutor();
		ImageLoadTask task = new ImageLoadTask();
		asyncTaskExecutor.submit(0, task, path);
	}

	/**
	 * 随机获取一张图片的路径
	 * @return
	 */
	private String getBackgroundImagePath() {
		AssetManager assetManager = getActivity().getAssets();

		try {
			// AssetManager.list returns the entry names directly inside the folder, without the
			// folder prefix.
			String[] fileNames = assetManager.list(ASSET_PATH);

			if (fileNames != null && fileNames.length > 0) {
				// Math.random is in [0, 1), so the index stays between 0 and length - 1. For
				// example, 3 files and 0.7 give 2.1, truncated to 2.
				int position = (int)(fileNames.length * Math.random());

				String name = fileNames[position];
				if (!TextUtils.isEmpty(name)) {
					// For a file name "a.png" the result is "login/a.png", which is relative to
					// the assets root as open expects.
					return ASSET_PATH + "/" + name;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A null path makes loadImage return null, and the layout's own background stays.
		return null;
	}

	/**
	 * 从assets载入图片
	 *
	 * 当前方法会在子线程执行
	 *
	 * @param path 背景图片的路径
	 */
	private Bitmap loadImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			AssetManager assetManager = getActivity().getAssets();

			// The stream is closed by try-with-resources. An undecodable file gives null, and an
			// IOException is logged before falling through to null.
			try (InputStream in = assetManager.open(path)) {
				return BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 设置图片到背景图的ImageView中
	 *
	 * @param bitmap
	 */
	private void setBackgroundImage(Bitmap bitmap) {
		mBackgroundBitmap = bitmap;

		if (mBackgroundBitmap != null) {
			mBackgroundView.setImageBitmap(mBackgroundBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_method_weibo :
			loginWeibo();
			break;
		case R.id.login_method_z :
			loginZ();
			break;
		case R.id.login_method_wechat :
			loginWechat();
			break;
		}
	}

	private void loginWeibo() {
		// 调用Activity中的loginWeibo方法，由Activity分发
		FragmentActivity activity = getActivity();
		// instanceof is false for a null activity or a different host, and then the click does
		// nothing.
		if (activity instanceof LoginActivity) {
			((LoginActivity)activity).loginWeibo();
		}
	}

	private void loginWechat(){
		FragmentActivity activity = getActivity();
		if (activity instanceof LoginActivity) {
			((LoginActivity)activity).loginWechat();
		}
	}

	private void loginZ() {
		// 调用Activity中的openLoginZ方法，由Activity分发
		FragmentActivity activity = getActivity();
		if (activity instanceof LoginActivity) {
			((LoginActivity)activity).openLoginZ();
		}
	}

	/**
	 * 后台线程载入图片
	 */
	class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return params.length > 0 ? loadImage(params[0]) : null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the main thread. A null bitmap leaves the ImageView unchanged.
			setBackgroundImage(bitmap);
		}
	}
}
