/*
 * Shows the public sites screen: a banner pager that advances by itself, above a vertical list of
 * site groups, each drawn as a titled row of site snapshots. onCreate starts two network requests,
 * for the group list and for the banners, with this fragment as the listener. onApiSuccess stores
 * each answer in fields and rebuilds the matching part of the screen. onResume rebuilds both parts
 * from whatever the fields already hold, so an answer that came in before the views existed is
 * drawn then. mHandler drives the banner rotation every 3000 ms. Snapshot loads are tracked by
 * site id, and one event is posted on the EventBus when the last tracked snapshot finishes.
 */
package com.sina.pas.ui;

import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.sina.pas.SinaZApplication;
import com.sina.pas.common.DeviceUtils;
import com.sina.pas.engine.DataManager;
import com.sina.pas.event.OnSitesImageLoadedEvent;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.ApiManager;
import com.sina.pas.http.api.BaseApi;
import com.sina.pas.http.api.BaseApi.OnApiResultListener;
import com.sina.pas.http.api.ZSiteBannerApi;
import com.sina.pas.http.api.ZSiteGroupListApi;
import com.sina.pas.http.bean.ZBannerBean;
import com.sina.pas.http.bean.ZBannerBean.Params;
import com.sina.pas.http.bean.ZSiteBannerBean;
import com.sina.pas.http.bean.ZSiteBean;
import com.sina.pas.http.bean.ZSiteGroupBean;
import com.sina.pas.http.bean.ZSiteGroupListBean;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.provider.SinaZProvider;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import de.greenrobot.event.EventBus;

public class PublicSitesFragment extends BaseFragment implements OnApiResultListener,
		NetworkImageView.OnLoadFinishedListener {

	/////////////////////////////////////////
	// Constants.
	/////////////////////////////////////////

	private static final int MESSAGE_REFRESH_PUBLIC_SITES = 0;

	/**
	 * Posted with a 1000 ms delay by onPublicSitesRefreshed.
	 */
	private static final int MESSAGE_REFRESH_COMPLETE = 1;

	/**
	 * Sent to mHandler to move the banner forward one page; handleMessage sends it again every
	 * 3000 ms until the pager's window is gone.
	 */
	private static final int MESSAGE_BANNER_INTURNS = 2;

	/**
	 * Argument key; when true, onViewCreated makes the custom title bar visible.
	 */
	public static final String EXTRA_SHOW_TITLE = "extra_show_title";

	/**
	 * Argument key read in onCreate; EXTRA_TYPE_HOT sets mIsLatest to false, and any other value,
	 * or no value, leaves it true.
	 */
	public static final String EXTRA_TYPE = "extra_type";

	public static final int EXTRA_TYPE_LASTEST = 0;

	public static final int EXTRA_TYPE_HOT = 1;


	/////////////////////////////////////////
	// Fields.
	/////////////////////////////////////////

	private OnGridRefreshListener mOnRefreshListener;
	/** Sites whose snapshot is still loading; when none is left, the images have all loaded. */
	private HashSet<Long> mSitesImageLoading = new HashSet<Long>();

	private PublicSiteAdapter mAdapter;

	private View mEmptyView;

	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * the fragment; it handles refresh results and the banner rotation.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_REFRESH_PUBLIC_SITES:
					onPublicSitesRefreshed(msg.arg1);
					break;

				case MESSAGE_REFRESH_COMPLETE:
					break;

				case MESSAGE_BANNER_INTURNS:
					// Once the pager's window is gone the rotation stops, and the pending rotation
					// messages are dropped with it.
					if (inturns_viewpager.getWindowVisibility() == View.GONE) {
						mHandler.removeMessages(MESSAGE_BANNER_INTURNS);
						break;
					}
					// Counts up without wrapping; the adapter reports Integer.MAX_VALUE pages, so
					// with 3 banners starting at item 300 the rotation shows 301, 302 and so on,
					// which are banners 1, 2 and so on.
					int currentItem = inturns_viewpager.getCurrentItem();
					currentItem++;
					if (currentItem == 0) {
						inturns_viewpager.setCurrentItem(currentItem, false);
					} else {
						inturns_viewpager.setCurrentItem(currentItem);
					}
					// Sends the next step 3000 ms later, so the rotation keeps running until the
					// GONE check above stops it.
					mHandler.sendEmptyMessageDelayed(MESSAGE_BANNER_INTURNS, 3000);

					break;

				default:
					break;
			}
		}
	};

	private ViewPager inturns_viewpager;

	private boolean mShowTitle = false;

	private boolean mIsLatest = true;

	private RelativeLayout inturns;

	private LinearLayout inturns_points;
	/**
	 * Index of the dot that is currently enabled; setInturnsDots resets it to 0 and onPageSelected
	 * moves it.
	 */
	private int preRedPointIndex;

	private List<String> publicSitesLablesNames;

	private List<Integer> publicSitesLablesCounts;

	/**
	 * Groups from the last group list answer; while this is null, showPublicSites draws nothing
	 * into mGrid.
	 */
	private List<ZSiteGroupBean> mSiteGroupList;

	private List<ZBannerBean> mSiteBannerList;

	/**
	 * bannerSrcs, bannerTypes and bannerParams are filled together from mSiteBannerList in the
	 * same order, so one index gives a banner's image URL, type and click parameters; all three
	 * stay null until the first banner answer.
	 */
	private List<String> bannerSrcs;

	private List<String> bannerTypes;

	private List<Params> bannerParams;

	/**
	 * Container that showPublicSites fills with one section per group.
	 */
	private LinearLayout mGrid;

	private PublicSitesContentObserver mContentObserver;

	/////////////////////////////////////////
	// Public methods.
	/////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both requests start before any view exists; an answer that arrives first only fills the
		// fields, and onResume draws it.
		getPublicSites();
		getBanner();
		// Closed by whichever request answers first.
		WaitingDialogFragment.show(getFragmentManager());

		Bundle bundle = getArguments();
		if (bundle != null) {
			mShowTitle = bundle.getBoolean(EXTRA_SHOW_TITLE,false);
			// Defaults to EXTRA_TYPE_LASTEST when the key is absent.
			int type = bundle.getInt(EXTRA_TYPE,EXTRA_TYPE_LASTEST);
			switch(type){
				case EXTRA_TYPE_HOT:
					mIsLatest = false;
					break;
			}
		}
		mContentObserver = new PublicSitesContentObserver();
		// Listens on the public sites URI only, not its descendants; it is unregistered in
		// onDestroyView.
		getActivity().getContentResolver().registerContentObserver(SinaZProvider.PUBLIC_SITES_CONTENT_URI, false,
				mContentObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_public_sites_grid, container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mShowTitle) {
			// The title bar is made visible only when EXTRA_SHOW_TITLE was true.
			view.findViewById(R.id.custom_title_bar).setVisibility(View.VISIBLE);
		}

		mOnRefreshListener = new OnGridRefreshListener();
		inturns = (RelativeLayout) view.findViewById(R.id.inturns);
		inturns_viewpager = (ViewPager) view.findViewById(R.id.inturns_viewpager);
		inturns_points = (LinearLayout) view.findViewById(R.id.inturns_points);

		// Group sections are added straight into this layout by showPublicSites.
		mGrid = (LinearLayout) view.findViewById(R.id.pull_to_refresh_grid);

		TextView footerView = new TextView(getActivity());
		int footerViewHeight = DeviceUtils.dip2pix(91);
		footerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerViewHeight));
		footerView.setText("已到最底部");
		footerView.setTextColor(Color.GRAY);
		footerView.setGravity(Gravity.CENTER_HORIZONTAL);
		mEmptyView = view.findViewById(R.id.empty);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each of these calls does nothing while its data is still null, so a resume before the
		// answers arrive draws only the empty frame, and onApiSuccess draws the content later.
		inturns.setVisibility(View.VISIBLE);
		showPublicSites();
		showBanner();
		setInturnsDots();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDestroy();
	}

	/////////////////////////////////////////
	// Internal methods.
	/////////////////////////////////////////

	public void onPublicSitesRefreshed(int result) {
		// The refresh result passed in is not read here.
		mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_COMPLETE, 1000);
	}

	@Override
	public void onApiSuccess(BaseApi<?> api) {

		// The waiting dialog is closed on every answer before the activity check, so it also
		// closes when the screen has gone.
		WaitingDialogFragment.close();
		// An answer that arrives after the screen has gone shows nothing.
		if (getActivity() == null) {
			return;
		}

		// The fragment listens to both requests, so the answer type is told apart by the API
		// class.
		if (ZSiteGroupListApi.class.isInstance(api)) {
			// 公共频道
			ZSiteGroupListApi siteGroupListApi = (ZSiteGroupListApi) api;
			ZSiteGroupListBean sitesGroupBean = siteGroupListApi.getData();
			// Replaces the stored groups; showPublicSites clears mGrid first, so a repeated answer
			// does not duplicate sections.
			mSiteGroupList = sitesGroupBean.getData();
			showPublicSites();

		} else if (ZSiteBannerApi.class.isInstance(api)) {
			// banner
			if (inturns != null) {
				inturns.setVisibility(View.VISIBLE);
			}
			ZSiteBannerApi siteBannerApi = (ZSiteBannerApi) api;
			ZSiteBannerBean sitesBannerBean = siteBannerApi.getData();
			mSiteBannerList = sitesBannerBean.getData();
			// New lists are made on every banner answer; a null or empty banner list leaves them
			// empty rather than null, so showBanner still installs a pager that shows the default
			// image.
			bannerSrcs = new ArrayList<String>();
			bannerTypes = new ArrayList<String>();
			bannerParams = new ArrayList<Params>();
			if (mSiteBannerList != null && mSiteBannerList.size() > 0) {
				for (ZBannerBean zBannerBean : mSiteBannerList) {
					String src = zBannerBean.getSrc();
					String type = zBannerBean.getType();
					Params params = zBannerBean.getParams();
					bannerSrcs.add(src);
					bannerTypes.add(type);
					bannerParams.add(params);
				}

			}
			// The dots are rebuilt before the pager, so onPageSelected finds one dot for each
			// banner.
			setInturnsDots();
			if (inturns_viewpager != null) {
				showBanner();
			}
		}
	}

	/**
	 * Adds one disabled 6 dp dot with a 6 dp left margin for each banner and enables the first;
	 * the enabled dot marks the banner on screen.
	 */
	public void setInturnsDots() {

		// bannerParams and bannerSrcs are assigned together in onApiSuccess, so checking one is
		// enough to loop over the other.
		if (bannerParams != null && inturns_points != null) {
			inturns_points.removeAllViews();
			for (int i = 0; i < bannerSrcs.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setBackgroundResource(R.drawable.topnews_point_selector);
				LinearLayout.LayoutParams params = new LayoutParams(DeviceUtils.dip2pix(6), DeviceUtils.dip2pix(6));
				params.leftMargin = DeviceUtils.dip2pix(6);
				imageView.setLayoutParams(params);
				imageView.setEnabled(false);
				inturns_points.addView(imageView);
			}
			if (inturns_points.getChildCount() > 0) {
				inturns_points.getChildAt(0).setEnabled(true);
			}
			preRedPointIndex = 0;
		}
	}

	/**
	 * Installs a new adapter on each call, which also moves the pager back to its middle start
	 * item and reattaches the listeners.
	 */
	private void showBanner() {
		if (bannerSrcs != null && bannerTypes != null && bannerParams != null) {
			inturns_viewpager.setAdapter(new PagerAdapter() {

				@Override
				public int getCount() {
					// With this count the user can swipe back or forward almost without end; each
					// position maps to a banner by position % size.
					return Integer.MAX_VALUE;// 为了达到无限循环
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					NetworkImageView imageView = new NetworkImageView(getActivity());
					container.addView(imageView);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					if (bannerSrcs != null && bannerSrcs.size() > 0) {
						// For example, with 3 banners, position 301 shows banner 1.
						position = position % bannerSrcs.size();
						String url = bannerSrcs.get(position);
						imageView.setImageUrl(url, VolleyHelper.getInstance().getImageLoader());
						// The tag holds the banner index for the click handler; the default image
						// gets no tag, so clicking it only records the analytics event.
						imageView.setTag(position);
					} else {
						// 默认
						imageView.setScaleType(ScaleType.CENTER_CROP);
						imageView.setDefaultImageResId(R.drawable.default_image);
					}

					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							MobclickAgent.onEvent(getActivity(), UMengCustomEvent.ENTRANCE_BANNER);
							Object tag = view.getTag();
							if (tag == null) {
								return;
							}
							int index = (Integer) tag;
							String type = bannerTypes.get(index);
							Params params = bannerParams.get(index);
							// The type "webview" opens the browser at the href; any other type,
							// null included, opens the template screen with the tag type and id.
							if ("webview".equals(type)) {
								SinaZBrowserActivity.start(getActivity(), params.getHref());
							} else {
								SiteTempletsActivity.start(getActivity(), params.getTagType(), params.getTagId());
							}
						}

					});
					// Every page creation restarts the 3000 ms countdown, so rotation begins once
					// the first page is built, and a swipe that builds a page delays the next
					// automatic step.
					mHandler.removeMessages(MESSAGE_BANNER_INTURNS);
					mHandler.sendEmptyMessageDelayed(MESSAGE_BANNER_INTURNS, 3000);
					return imageView;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});

			// Starts in the middle, so the first item shows banner 0 and the user can still swipe
			// backward; for example, 3 banners start at 300. With no banners this is item 0.
			inturns_viewpager.setCurrentItem(bannerSrcs.size() * 100);
			inturns_viewpager.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 只要用户操作了viewpager就通知父控件不要拦截
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Returning false leaves the touch to the pager's own handling.
					return false;
				}
			});

			inturns_viewpager.setOnPageChangeListener(new OnPageChangeListener() {

				// 当页面新选中的时候回调
				@Override
				public void onPageSelected(int position) {
					if (inturns_points != null && inturns_points.getChildCount() > 0 && bannerSrcs != null
							&& bannerSrcs.size() > 0) {
						// Moves the enabled state from the previous dot to dot position % size;
						// for example, 5 banners at position 507 enable dot 2. This relies on the
						// dot count equalling the banner count.
						inturns_points.getChildAt(preRedPointIndex).setEnabled(false);
						inturns_points.getChildAt(position % bannerSrcs.size()).setEnabled(true);
						preRedPointIndex = position % bannerSrcs.size();
					}
				}

				// 当页面滚动的时候回调
				// position 当前页面的索引
				// positionOffset 介于 0.0-1.0 之间的值，表示一个移动百分比
				// positionOffsetPixels 表示一个具体的偏移像素
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Keeps the parent from taking the gesture over while the pages are moving.
					inturns_viewpager.getParent().requestDisallowInterceptTouchEvent(true);

				}

				// 页面状态发生改变的时候回调
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}

	}

	/**
	 * Clears and rebuilds one section per group, with each section's sites in a row. A group whose
	 * site list is null is skipped.
	 */
	public void showPublicSites() {

		// mGrid is null until onViewCreated, so a call made before that draws nothing.
		if (mGrid != null) {

			mGrid.removeAllViews();

			if (mSiteGroupList != null && mSiteGroupList.size() > 0) {
				for (ZSiteGroupBean item : mSiteGroupList) {

					// The section is inflated with the application context, while the site cells
					// inside it use the activity.
					View grid = View.inflate(SinaZApplication.getAppContext(), R.layout.frag_public_sites_grid_item,
							null);
					TextView headertext = (TextView) grid.findViewById(R.id.headertext);
					LinearLayout gridLineLayout = (LinearLayout) grid.findViewById(R.id.grid);

					List<ZSiteBean> lists = item.getSites();
					if (lists != null) {
						// Only a section with sites is attached to mGrid; the header and cells of
						// an empty group are still built but never shown.
						if (lists.size() > 0) {
							mGrid.addView(grid);
						}
						String name = item.getName();
						headertext.setText(name);

						// 添加site
						for (ZSiteBean zSiteBean : lists) {
							View image = View.inflate(getActivity(), R.layout.frag_public_sites_grid_image_item, null);
							TextView public_site_name = (TextView) image.findViewById(R.id.name);
							NetworkImageView screenShotView = (NetworkImageView) image.findViewById(R.id.screenshot);
							gridLineLayout.addView(image);
							String siteName = zSiteBean.getName();
							long siteId = zSiteBean.getId();
							// The snapshot image URL is derived from the site id alone.
							String url = ApiHelper.getSiteSnapshotApiAddress(siteId);

							public_site_name.setText(siteName);
							screenShotView.setDefaultImageResId(R.drawable.default_image);
							screenShotView.setImageUrl(url, VolleyHelper.getInstance().getImageLoader());
							// The site id tag serves both the click handler and onLoadFinished;
							// sites with the same id share one entry in the loading set.
							screenShotView.setTag(siteId);
							mSitesImageLoading.add(siteId);
							screenShotView.setOnLoadFinishedListener(PublicSitesFragment.this);

							screenShotView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									long siteId = (Long) view.getTag();

									String url = ApiHelper.getSiteAddressBySiteId(siteId);
									SinaZBrowserExhibitionActivity.start(getActivity(), url, siteId, false, false);

								}
							});
						}
						// A closing cell is added after the last site of each row.
						gridLineLayout.addView(View.inflate(getActivity(),
								R.layout.frag_public_sites_grid_image_item_last, null));
					} else {
						continue;
					}
				}
				// 添加底部View到mGrid最后面
				TextView footerView = new TextView(getActivity());
				int footerViewHeight = DeviceUtils.dip2pix(90);
				footerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerViewHeight));
				footerView.setText("已到最底部");
				footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				footerView.setTextColor(Color.parseColor("#aaaaaa"));
				footerView.setGravity(Gravity.CENTER_HORIZONTAL);
				mGrid.addView(footerView);
			}
		}
	}

	@Override
	public void onApiFail(BaseApi<?> api) {
		WaitingDialogFragment.close();
		if (getActivity() == null) {
			return;
		}
		// One toast covers a failure of either request.
		Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
	}

	/**
	 * Each request uses a new API object with this fragment as its listener, sent through the
	 * shared ApiManager.
	 */
	private void getPublicSites() {
		ZSiteGroupListApi api = new ZSiteGroupListApi();
		api.setOnApiResultListener(this);
		ApiManager.getInstance().doApi(api);

	}

	private void getBanner() {
		ZSiteBannerApi api = new ZSiteBannerApi();
		api.setOnApiResultListener(this);
		ApiManager.getInstance().doApi(api);

	}

	/////////////////////////////////////////
	// Nested classes.
	/////////////////////////////////////////

	@Override
	public void onLoadFinished(ImageView view) {
		// remove is true only for an id still pending, so a repeated callback or an unknown tag
		// posts nothing; the event goes out when the set empties, and again after a rebuild
		// refills it.
		if (mSitesImageLoading.remove(view.getTag()) && mSitesImageLoading.isEmpty()) {
			EventBus.getDefault().post(new OnSitesImageLoadedEvent());
		}
	}

	/**
	 * A pull-down builds a MESSAGE_REFRESH_PUBLIC_SITES message on mHandler and hands it to
	 * DataManager; when sent, handleMessage passes its arg1 to onPublicSitesRefreshed.
	 */
	class OnGridRefreshListener implements OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			Message message = mHandler.obtainMessage(MESSAGE_REFRESH_PUBLIC_SITES);
			DataManager.getInstance().refreshGroupPublicSites(message);
			MobclickAgent.onEvent(getActivity(), UMengCustomEvent.DISCPAGE_PULLDOWN);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		}

	}

	/**
	 * The Handler is built in the constructor, so onChange runs on the Looper of the thread that
	 * builds the fragment; it returns at once when the fragment is no longer added.
	 */
	class PublicSitesContentObserver extends ContentObserver {
		public PublicSitesContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (!isAdded()) {
				return;
			}
		}
	}

}
