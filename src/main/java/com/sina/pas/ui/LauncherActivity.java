/*
 * Shows a cover image while an automatic login runs, then moves on to the main screen, or goes
 * straight to the login screen when LoginManager.loginAutomatically() returns false. onCreate
 * records the start time, registers MLink deep-link routes, and either opens login or loads the
 * cover from assets on a background task. A successful LoginEvent schedules gotoMainActivity for
 * whatever remains of the three-second stay, at least 500 ms, and starts a data sync.
 * gotoMainActivity passes the launch Intent's data URI, if any, to MLink. onDestroy drops the
 * pending switch and recycles the cover bitmap.
 */
package com.sina.pas.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sina.pas.common.AsyncTaskExecutors;
import com.sina.pas.common.SinaLog;
import com.sina.pas.engine.DataManager;
import com.sina.pas.engine.LoginManager;
import com.sina.pas.event.LoginEvent;
import com.sina.pas.http.ApiHelper;
import com.sina.statistics.sdk.SinaStatistics;
import com.sina.z.R;
import com.zxinsight.MLink;
import com.zxinsight.mlink.MLinkCallback;
import com.zxinsight.mlink.MLinkIntentBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 应用启动画面
 *
 */
public class LauncherActivity extends BaseActivity {

	/**
	 * 封面图片的路径
	 */
	private static final String ASSET_COVER_PATH = "launcher/cover.png";

	/**
	 * 驻留时长，单位为毫秒
	 */
	private static final long STAY_TIME = 3 * 1000;

	/**
	 * 过渡动画的延迟时长，单位为毫秒
	 */
	private static final long TRANSITION_DELAY_TIME = 500;

	/**
	 * 启动SinaZ，并进入LauncherActivity
	 *
	 * @param context 从该Context得到Intent
	 */
	public static void start(Context context) {
		// NEW_TASK lets this start from a non-Activity context, and CLEAR_TOP removes any
		// activities above an existing instance in its task.
		Intent intent = new Intent(context, LauncherActivity.class);

		intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP
		);

		context.startActivity(intent);
	}

	/**
	 * 显示封面图片
	 */
	private ImageView mBackgroundView;

	/**
	 * 封面图片
	 */
	private Bitmap mBackgroundBitmap;

	/**
	 * 用于延迟进入下一个Activity
	 */
	private Handler mHandler;

	/**
	 * 开始显示封面图片的时间
	 */
	private long mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 应用已在后台运行时，点击应用图标不再从LauncherActivity重新启动
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			// Only a plain launcher-icon start on a task that already has other activities below
			// is dropped, so the running task resumes as it was. Intents carrying other actions or
			// categories still go through.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		setContentView(R.layout.act_launcher);

		mBackgroundView = (ImageView) findViewById(R.id.background);
		mHandler = new Handler();
		// This is the reference point for the remaining stay time computed in onEventMainThread.
		mStartTime = System.currentTimeMillis();
		// The routes are registered before any login result, so they exist by the time
		// gotoMainActivity calls MLink.router.
		register(this);

		// On false, the cover is never loaded and this screen finishes at once.
		if (!LoginManager.getInstance().loginAutomatically()) {
			gotoLoginActivity();
		} else {
			// 显示图片
			updateBackground();
		}

		SinaStatistics.getInstance().onApplicationStart(this);
	}

	private void register(Context context){
		// 注册默认跳转
		MLink.getInstance(context).registerDefault(new MLinkCallback() {
			@Override
			public void execute(Map map, Uri uri, Context context) {
				// 跳转代码，跳转到想要跳转的页面MainActivity
				MLinkIntentBuilder.buildIntent(map, context,MainActivity.class);

			}
		});


		// 注册模板详情
		MLink.getInstance(context).register("templateDetail", new MLinkCallback() {
			@Override
			public void execute(Map map, Uri uri, Context context) {
				String templateId = uri.getQueryParameter("templateId");
				// A missing templateId gives 0, which the check below rejects. A non-numeric value
				// makes parseLong throw NumberFormatException.
				long siteId = templateId == null ? 0 : Long.parseLong(templateId);

				String url = ApiHelper.getSiteAddressBySiteId(siteId);
				// A link with site id 0 or none, or one with no known address, is ignored.
				if(siteId == 0 || url == null){
					return;
				}
				// Opens the page from this activity rather than from the callback's context
				// argument.
				SinaZBrowserExhibitionActivity.start(LauncherActivity.this, url, siteId,
						false, false);
			}
		});

		// 注册模板列表
		MLink.getInstance(context).register("templateList", new MLinkCallback() {
			@Override
			public void execute(Map map, Uri uri, Context context) {
				String templateListType = uri.getQueryParameter("templateListType");
				String templateListId = uri.getQueryParameter("templateListId");
				// Both query parameters are needed. If either is missing, the link does nothing.
				if(templateListType == null || templateListId == null){
					return;
				}
				long type = Long.parseLong(templateListType);
				long id = Long.parseLong(templateListId);
				SiteTempletsActivity.start(LauncherActivity.this, type, id);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A pending switch to MainActivity is dropped with the screen.
		mHandler.removeCallbacksAndMessages(null);
		// Recycling frees the pixel memory, and nulling the field keeps later code from touching a
		// recycled bitmap.
		if (mBackgroundBitmap != null) {
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected String getPageName() {
		return UIConstants.Page.LAUNCHER;
	}

	public void onEventMainThread(LoginEvent event) {
		if (event != null && event.isOK()) {
			SinaLog.d("login by weibo succeed.");
			// The time already spent on screen is subtracted from STAY_TIME. For example, success
			// at 1200 ms leaves 1800 ms, while success at 2800 ms leaves 200 ms, which is raised
			// to 500 ms. Success at 4000 ms gives -1000 ms, which also becomes 500 ms.
			long remainTime = STAY_TIME - (System.currentTimeMillis() - mStartTime);

			if (remainTime < TRANSITION_DELAY_TIME) {
				remainTime = TRANSITION_DELAY_TIME;
			}

			// The Runnable is queued on this activity's main-thread handler, so onDestroy can
			// cancel it with removeCallbacksAndMessages.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					gotoMainActivity();
				}
			},remainTime);

			// 开始同步数据
			DataManager.getInstance().syncData();
		}
	}

	/**
	 * 载入和刷新封面图片
	 *
	 * 被调用的线程可以在任意线程
	 */
	private void updateBackground() {
		String path = ASSET_COVER_PATH;
		// A new executor is created on each call, and the task takes the asset path as its single
		// parameter.
		AsyncTaskExecutors.AsyncTaskExecutor asyncTaskExecutor = AsyncTaskExecutors.createThreadPoolExecutor();
		ImageLoadTask task = new ImageLoadTask();
		asyncTaskExecutor.submit(0, task, path);
	}

	/**
	 * 从assets载入图片
	 *
	 * 当前方法会在子线程执行
	 *
	 * @param path 封面图片的路径
	 */
	private Bitmap loadImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			AssetManager assetManager = getAssets();

			// Try-with-resources closes the asset stream. decodeStream returns null for data it
			// cannot decode, and an IOException is logged before falling through to null.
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

	/**
	 * 后台线程载入封面图片
	 */
	class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return params.length > 0 ? loadImage(params[0]) : null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// While finishing, the bitmap will never be shown and onDestroy may already have run,
			// so it is recycled here instead of being stored.
			if (!isFinishing()) {
				setBackgroundImage(bitmap);
			} else if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	private void gotoLoginActivity() {
		// Finishing removes the cover screen from the back stack, so pressing back on login does
		// not return to it.
		LoginActivity.start(this);
		finish();
	}


	private void gotoMainActivity() {
		// MainActivity is started before routing, so a deep-link target opened by a registered
		// MLink callback sits above it. Both branches finish this screen.
		MainActivity.start(this);

		if (getIntent().getData() != null) {
			MLink.getInstance(this).router(this, getIntent().getData());
			finish();
		} else {
			MLink.getInstance(this).checkYYB();
			finish();
		}
	}


}
