/*
 * Hosts the app's main screen: a FragmentTabHost holding a public-sites tab and a personal-sites
 * tab, switched by two custom bottom buttons, plus a create button that opens
 * SiteTempletsActivity. onCreate reads cached update info from UpdateManager and may show a
 * DecisionDialogFragment; this activity is that dialog's listener, so the positive button starts
 * the APK download. A start guide is shown only once the window has focus and a sites-image-loaded
 * event has arrived; either one may come last, so both handlers check the other's flag. Pause,
 * resume and destroy manage the blurred screenshots through BlurHelper.
 */
package com.sina.pas.ui;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sina.pas.common.BlurHelper;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.SinaZConfig;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.engine.ApkDownLoadManager;
import com.sina.pas.engine.UpdateManager;
import com.sina.pas.event.OnSitesImageLoadedEvent;
import com.sina.pas.event.SwitchSitesFolderEvent;
import com.sina.pas.push.UMengPushAgent;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.data.UserGuideHelper;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;

/**
 * Acts as the click, tab-change, screenshot-request and update-dialog listener all at once, so its
 * own callbacks drive the whole screen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,TabHost.OnTabChangeListener,PersonalSitesFragment.OnCapScreenShotListener,
							DecisionDialogFragment.OnClickButtonListener {

	/**
	 * These tags are both the tab spec ids and the keys used to switch tabs; onTabChanged treats
	 * any tag other than the public one as the personal tab.
	 */
	private static final String TAB_PERSONAL_SITES = "tab_personal_sites";
	private static final String TAB_PUBLIC_SITES = "tab_public_sites";
	
	private View mRoot;
	private View mBtnCreate;
	private View mBtnPublicS;
	private View mBtnPersonalS;
	public IUmengRegisterCallback mRegisterCallback;
	private ImageView mBtnPublicSImage;
	private ImageView mBtnPersonalSImage;
	private TextView mBtnPublicSText;
	private TextView mBtnPersonalSText;
	private ImageView mBlurredScreenshotForGuideView;
	private ImageView mBlurredScreenshotView;
	
	private FragmentTabHost mTabHost;
	
	/**
	 * Set by OnCapScreenShot and handed to BlurHelper in onPause, which decides from it whether a
	 * blurred screenshot is still needed; it stays 0 until the fragment first asks.
	 */
	private long mScreenshotRequiredTime = 0;
	
	/**
	 * mFocused and mSitesImageLoaded together gate the start guide; each is set by its own
	 * callback, which then checks the other.
	 */
	private boolean mFocused = false;
	private boolean mSitesImageLoaded = false;
	private boolean mResumed = false;
	/**
	 * Holds a folder-switch event caught while the activity was paused on the public tab; onResume
	 * then moves to the personal tab while it is non-null, until clearSwitchSitesFolderEvent
	 * resets it.
	 */
	private SwitchSitesFolderEvent mSwitchFolderEvent = null;
	
	private UserGuideHelper mUserGuideHelper;
	
	private String mVersionName = null;
	private String mVersionUrl = null;
	private String mVersionDes = null;
	/**
	 * Compared with 1 to pick the forced-update dialog variant.
	 */
	private Integer mIsForce = 0;
	
	public static void start(Context context) {
		SinaLog.d("start MainActivity");
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK lets callers start this from a non-activity context; CLEAR_TOP brings an
		// existing instance forward and finishes whatever was stacked above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		
		// The version fields are copied once here from what UpdateManager already holds; the
		// checkUpdate call further down does not refresh them for this instance.
		UpdateManager um = UpdateManager.getInstance();
		mVersionUrl = um.getLatestVersionUrl();
		mVersionName = um.getLatestVersionName();
		mVersionDes = um.getLatestVersionDes();
		mIsForce = um.isForce();
		
		if(um.hasNewVersion()){
			String title = getString(R.string.updateVersion_dialog_title);
			String body = getString(R.string.updateVersion_dialog_description);
			String positive = getString(R.string.updateVersion_dialog_ok);
			String negative = getString(R.string.updateVersion_dialog_cancle);
			// The forced variant passes no button labels and false as its last argument, unlike
			// the normal variant with both labels and true.
			if(mIsForce==1){
				DecisionDialogFragment.show(getSupportFragmentManager(), title, mVersionDes, this, false);
			}else{
				DecisionDialogFragment.show(getSupportFragmentManager(), title, mVersionDes, positive, negative, this, true);
			}
			
		}
		
		mRoot = findViewById(R.id.root);
		mBlurredScreenshotForGuideView = (ImageView) findViewById(R.id.blurred_screenshot_for_guide);
		mBlurredScreenshotForGuideView.setOnClickListener(this);
		mBlurredScreenshotView = (ImageView) findViewById(R.id.blurred_screenshot);
		
		mBtnPublicS = findViewById(R.id.btn_public_sites);
		mBtnPublicS.setOnClickListener(this);
		mBtnPublicSImage = (ImageView) findViewById(R.id.btn_public_sites_image);
		mBtnPublicSText = (TextView) findViewById(R.id.btn_public_sites_text);
		ViewUtils.attachTouchEffect(mBtnPublicS, mBtnPublicSImage, mBtnPublicSText);
		
		mBtnCreate = findViewById(R.id.btn_create_site);
		mBtnCreate.setOnClickListener(this);
		View btnCreateImage = findViewById(R.id.btn_create_site_image);
		ViewUtils.attachTouchEffect(mBtnCreate, btnCreateImage);
		
		mBtnPersonalS = findViewById(R.id.btn_personal_sites);
		mBtnPersonalS.setOnClickListener(this);
		mBtnPersonalSImage = (ImageView) findViewById(R.id.btn_personal_sites_image);
		mBtnPersonalSText = (TextView) findViewById(R.id.btn_personal_sites_text);
		ViewUtils.attachTouchEffect(mBtnPersonalS, mBtnPersonalSImage, mBtnPersonalSText);

		FragmentManager fragmentManager = getSupportFragmentManager();
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab, because it binds the host to the fragment manager and
		// the container that the tab fragments are placed in.
		mTabHost.setup(this, fragmentManager, R.id.fragment_container);
		mTabHost.setOnTabChangedListener(this);

		TabHost.TabSpec tspecPublic = mTabHost.newTabSpec(TAB_PUBLIC_SITES);
		tspecPublic.setIndicator(TAB_PUBLIC_SITES);
		// Config decides the public tab's content: a tabbed fragment, or a single
		// PublicSitesFragment showing its title and the latest-sites list.
		if (SinaZConfig.showPublicSitesInTabs()) {
			mTabHost.addTab(tspecPublic, PublicSitesTabFragment.class, null);
		} else {
			Bundle bundle = new Bundle();
			bundle.putBoolean(PublicSitesFragment.EXTRA_SHOW_TITLE, true);
			bundle.putInt(PublicSitesFragment.EXTRA_TYPE, PublicSitesFragment.EXTRA_TYPE_LASTEST);
			mTabHost.addTab(tspecPublic, PublicSitesFragment.class, bundle);
		}
		
		TabHost.TabSpec tspecPersonal = mTabHost.newTabSpec(TAB_PERSONAL_SITES);
		tspecPersonal.setIndicator(TAB_PERSONAL_SITES);
		mTabHost.addTab(tspecPersonal, PersonalSitesTabFragment.class, null);

		printScreenInfo();
		
		UpdateManager.getInstance().checkUpdate();
		
		mRegisterCallback = new IUmengRegisterCallback() {
		    @Override
		    public void onRegistered(final String registrationId) {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(registrationId);
				builder.setTitle("devicetoken");
				builder.setPositiveButton("复制device token", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cmb.setText(registrationId);
						ToastHelper.showToast("device token 已复制到剪切板 随便找个地方粘贴即可");
						dialog.dismiss();
					}
				});
		    	// The token is written to the debug log on every registration.
		    	SinaLog.d("umeng device token: %s", registrationId);
		    }
		};
		
		// Push registration is enabled with the callback above, so the token arrives
		// asynchronously after onCreate returns.
		UMengPushAgent.getInstance(this).enable(mRegisterCallback);
		
		mUserGuideHelper = UserGuideHelper.getInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		BlurHelper helper = BlurHelper.getInstance();
		helper.clearScreenShot(mBlurredScreenshotView);
		// A pending folder-switch event forces the personal tab on each resume until the event is
		// cleared.
		if (mSwitchFolderEvent != null) {
			mTabHost.setCurrentTabByTag(TAB_PERSONAL_SITES);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
		BlurHelper helper = BlurHelper.getInstance();
		// The blurred screenshot is captured only when BlurHelper judges the last request time
		// still pending, so a pause with no request leaves the view alone.
		if (helper.isScreenShotRequired(mScreenshotRequiredTime)) {
			helper.setupBlurredScreenShot(mRoot, mBlurredScreenshotView);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BlurHelper helper = BlurHelper.getInstance();
		// Both blurred views are recycled here since their bitmaps may outlive the clear calls
		// made in onResume and on guide hide.
		helper.recycleScreenShot(mBlurredScreenshotForGuideView);
		helper.recycleScreenShot(mBlurredScreenshotView);
	}
	
	public void onEventMainThread(SwitchSitesFolderEvent event) {
		String currentTagName = mTabHost.getCurrentTabTag();
		// The event is kept only when it is non-null, the activity is not resumed and the public
		// tab is showing; otherwise any earlier stored event is left unchanged.
		if (event == null ||
				mResumed ||
				!TextUtils.equals(currentTagName, TAB_PUBLIC_SITES)) 
		{
			return;
		}
		mSwitchFolderEvent = event;
	}
	
	public void onEventMainThread(OnSitesImageLoadedEvent event) {
		mSitesImageLoaded = true;
		
		// The image event can arrive after focus was gained; showing the guide here covers that
		// order, and the focus handler covers the reverse.
		if (mUserGuideHelper.shouldShowGuideForStart() && mFocused) {
			mUserGuideHelper.showStartGuide(this, mBtnCreate);
			onStartGuideStatusChanged(true);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mFocused = hasFocus;
		
		// Regaining focus without the guide due still calls onStartGuideStatusChanged(false),
		// which restores the bottom buttons and clears the guide blur.
		if (hasFocus) {
			if (mUserGuideHelper.shouldShowGuideForStart() && mSitesImageLoaded) {
				mUserGuideHelper.showStartGuide(this, mBtnCreate);
				onStartGuideStatusChanged(true);
			} else {
				onStartGuideStatusChanged(false);
			}
		} else {
			mUserGuideHelper.hideStartGuide(this);
		}
	}
	
	private void onStartGuideStatusChanged(boolean showGuide) {
		// INVISIBLE rather than GONE keeps the buttons' layout space, so the create button the
		// guide points at does not shift.
		int visibility = showGuide ? View.INVISIBLE : View.VISIBLE;
		mBtnPublicS.setVisibility(visibility);
		mBtnPersonalS.setVisibility(visibility);
		if (showGuide) {
			BlurHelper helper = BlurHelper.getInstance();
			helper.setupBlurredScreenShot(mRoot, mBlurredScreenshotForGuideView);
		} else {
			BlurHelper helper = BlurHelper.getInstance();
			helper.clearScreenShot(mBlurredScreenshotForGuideView);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_public_sites:
			mTabHost.setCurrentTabByTag(TAB_PUBLIC_SITES);
			break;
		case R.id.btn_personal_sites:
			mTabHost.setCurrentTabByTag(TAB_PERSONAL_SITES);
			break;
		case R.id.btn_create_site:
			MobclickAgent.onEvent(this, UMengCustomEvent.ENTRANCE_EDITING);
			SiteTempletsActivity.start(this);
			// Dismissing the guide after starting the editor is meant to stop it from coming back,
			// unlike hideStartGuide on focus loss.
			mUserGuideHelper.dismissStartGuide(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Any tag other than the public one, including an unexpected one, styles the bottom bar as
		// personal-selected.
		boolean isPersonalSites = !TAB_PUBLIC_SITES.equals(tabId);
		Resources res = getResources();
		if (isPersonalSites) {
			mBtnPublicSImage.setImageResource(R.drawable.ic_main_bottom_public_sites);
			mBtnPublicSText.setTextColor(res.getColor(R.color.main_button_text_color));
			mBtnPersonalSImage.setImageResource(R.drawable.ic_main_bottom_personal_sites_selected);
			mBtnPersonalSText.setTextColor(res.getColor(R.color.main_button_text_color_selected));
		} else {
			mBtnPublicSImage.setImageResource(R.drawable.ic_main_bottom_public_sites_selected);
			mBtnPublicSText.setTextColor(res.getColor(R.color.main_button_text_color_selected));
			mBtnPersonalSImage.setImageResource(R.drawable.ic_main_bottom_personal_sites);
			mBtnPersonalSText.setTextColor(res.getColor(R.color.main_button_text_color));
		}
	}
	
	@Override
	public void OnCapScreenShot() {
		// Only records the request time; the capture itself waits until onPause.
		mScreenshotRequiredTime = System.currentTimeMillis();
	}
	
	public SwitchSitesFolderEvent getLastSwitchSitesFolderEvent() {
		return mSwitchFolderEvent;
	}
	
	public void clearSwitchSitesFolderEvent() {
		mSwitchFolderEvent = null;
	}
	
	private void printScreenInfo() {
		int w = DeviceUtils.getScreenWidth();
		int h = DeviceUtils.getScreenHeight();
		float density = DeviceUtils.getScreenDensity();
		int densityDpi = DeviceUtils.getScreenDensityDpi();
		SinaLog.w("Screen info, widht: %d, height: %d, density: %.1f, densityDpi: %d", w, h, density, densityDpi);
	}

	@Override
	public void onClickPositiveButton() {
		// With no download URL cached, the positive button does nothing.
		if(TextUtils.isEmpty(mVersionUrl)){
			return;
		}
		//移动网络下先提示会产生流量费用
		final String title = getString(R.string.updateVersion_notification_title);
		final String description = getString(R.string.updateVersion_notification_description, mVersionName);
		final int netType = DeviceUtils.getNetWorkType(this);
		if (netType == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("当前网络为移动网络，继续下载将会产生流量费用，建议切换到WiFi下载，继续下载请按确认，取消下载请按取消");
			builder.setPositiveButton("确认下载", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ApkDownLoadManager manager = ApkDownLoadManager.getInstance();
					// Only DOWNLOAD_START and DOWNLOAD_FAIL produce a toast; any other returned
					// state is silent.
					int state = manager.download(mVersionUrl, title, description);
					if (state == ApkDownLoadManager.DOWNLOAD_START) {
						ToastHelper.showToast(R.string.updateVersion_toast_start_downloading);
					} else if (state == ApkDownLoadManager.DOWNLOAD_FAIL) {
						ToastHelper.showToast(R.string.updateVersion_toast_download_failed);
					}
				}
			});
			builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// Same download and toast handling as the confirm branch, without asking first.
			ApkDownLoadManager manager = ApkDownLoadManager.getInstance();
			
			int state = manager.download(mVersionUrl, title, description);
			
			if (state == ApkDownLoadManager.DOWNLOAD_START) {
				ToastHelper.showToast(R.string.updateVersion_toast_start_downloading);
			} else if (state == ApkDownLoadManager.DOWNLOAD_FAIL) {
				ToastHelper.showToast(R.string.updateVersion_toast_download_failed);
			}
		}
	}
	
	@Override
	public void onClickNegativeButton() {
		
	}
	

}
