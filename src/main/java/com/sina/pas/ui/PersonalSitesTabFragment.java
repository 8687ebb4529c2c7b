/*
 * Hosts the personal page: a header with the user's portrait, nickname and released and draft site
 * counts, above a ViewPager holding the folder pages. The pager adapter maps folders to page
 * positions. Each page change recolours the folder indicators and points the ScrollableLayout at
 * the page now shown. A folder switch can come from tapping an indicator, from a
 * SwitchSitesFolderEvent on the EventBus, or from the last such event kept by MainActivity. A
 * request that arrives while paused waits in mSwitchToPosition until onResume. A content observer
 * refreshes the counts, and five quick taps on the portrait flip the debug setting.
 */
package com.sina.pas.ui;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.sina.pas.common.DebugConfig;
import com.sina.pas.common.ImageUtils;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.engine.LoginManager;
import com.sina.pas.engine.UpdateManager;
import com.sina.pas.event.SwitchSitesFolderEvent;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.http.volley.VolleyHelper;
import com.sina.pas.provider.SinaZProvider;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.view.ScrollableLayout;
import com.sina.pas.weibo.SinaWeibo;
import com.sina.z.R;

import de.greenrobot.event.EventBus;

public class PersonalSitesTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private PersonalSitesTabPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private View mReleasedIndicatorV;
    private View mDraftIndicatorV;
    private TextView mReleasedCountTv;
    private TextView mDraftCountTv;
    private TextView mReleasedFolderNameTv;
    private TextView mDraftFolderNameTv;
    private int mTextColor;
    private int mTextColorSelected;
    /**
     * Page last handled by onPageSelected; it is reset to -1 before the first call so that
     * onPageSelected(0) is not skipped.
     */
    private int mCurrentPagePosition;
    private ScrollableLayout mSLRoot;
    private UserSitesContentObserver mContentObserver;
    /**
     * Pending page to switch to, or the adapter's unknown position when none is pending; it is
     * reset to unknown each time a switch is applied.
     */
    private int mSwitchToPosition;
    private SinaWeibo mSinaWeibo;
    private UpdateManager mUpdateManager;
    private View mRedPointView;
    
    /**
     * Tap counter and timestamps for the portrait touch listener; all three are reset after every
     * fifth tap.
     */
    private int clickCount;
    private long firstClickTime,secondClickTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread also runs while the
        // fragment is paused.
        EventBus.getDefault().register(this);
        mSinaWeibo = SinaWeibo.getInstance(getActivity());
        mUpdateManager = UpdateManager.getInstance();
        // Registered for the fragment's whole life; its Handler is created on the thread running
        // onCreate, where the count updates then run.
        mContentObserver = new UserSitesContentObserver();
        getActivity().getContentResolver().registerContentObserver(
                SinaZProvider.USER_SITES_CONTENT_URI, false, mContentObserver);
        // Uses the child fragment manager, so this fragment owns the folder pages.
        mPagerAdapter = new PersonalSitesTabPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_personal_sites_tab, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mSLRoot = (ScrollableLayout) v.findViewById(R.id.sl_root);
        
        View leftButton = v.findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(this);
        ViewUtils.attachTouchEffect(leftButton);
        
        View rightButton = v.findViewById(R.id.rightBtn);
        rightButton.setOnClickListener(this);
        ViewUtils.attachTouchEffect(rightButton);
        
        NetworkImageView userPortraitIv = (NetworkImageView) v.findViewById(R.id.user_portrait);
        // Every touch on the portrait goes to the tap counter, which returns true and so consumes
        // the event.
        userPortraitIv.setOnTouchListener(new onDoubleClick());        
        String portraitAddress = mSinaWeibo.getPortrait();
        
        // Falls back to the account avatar URL when the Weibo portrait is empty; if both are empty
        // a default drawable is shown instead.
        if (TextUtils.isEmpty(portraitAddress)) {
            portraitAddress = ApiHelper.getUserAvartarUrl();
        }

        if (!TextUtils.isEmpty(portraitAddress)) {
            // Each downloaded bitmap is cropped round before it is displayed.
            userPortraitIv.setImageHandler(new NetworkImageView.ImageHandler() {
                public Bitmap handleImage(Bitmap bitmap) {
                    return ImageUtils.getRoundBitmap(bitmap);
                }
            });
            userPortraitIv.setImageUrl(portraitAddress, VolleyHelper.getInstance().getImageLoader());
        } else {
            int defaultResId = R.drawable.ic_preview_user_portrait;
            userPortraitIv.setDefaultScaleType(ImageView.ScaleType.FIT_XY);
            userPortraitIv.setDefaultImageResId(defaultResId);
        }

        TextView nicknameTv = (TextView) v.findViewById(R.id.user_nickname);
        String nickname = LoginManager.getInstance().getAccountName();
        if (TextUtils.isEmpty(nickname)) {
            nicknameTv.setText(R.string.main_personal_nickname);
        } else {
            nicknameTv.setText(nickname);
        }

        v.findViewById(R.id.released_folder_indicator_info).setOnClickListener(this);
        mReleasedCountTv = (TextView) v.findViewById(R.id.released_folder_doc_count);
        mReleasedFolderNameTv = (TextView) v.findViewById(R.id.released_folder_name);
        mReleasedIndicatorV = v.findViewById(R.id.released_folder_indicator);

        v.findViewById(R.id.draft_folder_indicator_info).setOnClickListener(this);
        mDraftCountTv = (TextView) v.findViewById(R.id.draft_folder_doc_count);
        mDraftFolderNameTv = (TextView) v.findViewById(R.id.draft_folder_name);
        mDraftIndicatorV = v.findViewById(R.id.draft_folder_indicator);
        mRedPointView = v.findViewById(R.id.view_redtip_update);
        mViewPager = (ViewPager) v.findViewById(R.id.personal_sites_viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        Resources res = getResources();
        mTextColor = res.getColor(R.color.main_text_color);
        mTextColorSelected = res.getColor(R.color.main_text_color_selected);
        // Starts with no pending switch.
        mSwitchToPosition = mPagerAdapter.getUnknownFolderPos();

        // Counts are read directly from the provider here, and again on each observer change.
        updateSiteCount();

        // Reset so that onPageSelected(0) passes its same-page check, even when the view is
        // recreated. That call then sets the scroll container and highlights page 0's folder.
        mCurrentPagePosition = -1;
        onPageSelected(0);
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();

        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            SwitchSitesFolderEvent event = mainActivity.getLastSwitchSitesFolderEvent();
            // A stored event is used only when no switch is already pending, so an event caught by
            // onEventMainThread while paused takes priority. The stored event is cleared in either
            // case, so it is applied at most once.
            if (event != null && mSwitchToPosition == mPagerAdapter.getUnknownFolderPos()) {
                if (event.switchToRelease()) {
                    mSwitchToPosition = mPagerAdapter.getReleasedFolderPos();
                } else if (event.switchToDraft()) {
                    mSwitchToPosition = mPagerAdapter.getDraftFolderPos();
                }
            }
            mainActivity.clearSwitchSitesFolderEvent();
        }

        // Applies any pending switch now that the fragment is resumed, then clears it.
        if (mSwitchToPosition != mPagerAdapter.getUnknownFolderPos()) {
            mViewPager.setCurrentItem(mSwitchToPosition);
            mSwitchToPosition = mPagerAdapter.getUnknownFolderPos();
        }
        showRedtip();
    }
    
    public void showRedtip(){
        // INVISIBLE rather than GONE keeps the red dot's space in the layout when it is hidden.
        if(mUpdateManager.needShowRedPoint()){
            mRedPointView.setVisibility(View.VISIBLE);
        }else{
            mRedPointView.setVisibility(View.INVISIBLE);
        }
        
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.PERSONAL_SITES;
    }

    /**
     * EventBus delivers this on the main thread. The switch is applied at once only while the
     * fragment is resumed; otherwise the position waits for onResume. An event naming neither
     * folder clears any pending switch.
     */
    public void onEventMainThread(SwitchSitesFolderEvent event) {
        if (event == null) {
            return;
        }

        mSwitchToPosition = mPagerAdapter.getUnknownFolderPos();
        if (event.switchToRelease()) {
            mSwitchToPosition = mPagerAdapter.getReleasedFolderPos();
        } else if (event.switchToDraft()) {
            mSwitchToPosition = mPagerAdapter.getDraftFolderPos();
        }

        if (isResumed() && mSwitchToPosition != mPagerAdapter.getUnknownFolderPos()) {
            mViewPager.setCurrentItem(mSwitchToPosition);
            mSwitchToPosition = mPagerAdapter.getUnknownFolderPos();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightBtn:
                SinaZSettingsActivity.start(getActivity());
                break;
            case R.id.released_folder_indicator_info:
                // Indicator taps only move the pager; the pager then calls onPageSelected, which
                // recolours the indicators.
                mViewPager.setCurrentItem(mPagerAdapter.getReleasedFolderPos());
                break;
            case R.id.draft_folder_indicator_info:
                mViewPager.setCurrentItem(mPagerAdapter.getDraftFolderPos());
                break;
            default:
                break;
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Also called directly from onViewCreated; a repeated call for the current page returns early.
     */
    public void onPageSelected(int position) {
        if (mCurrentPagePosition == position) {
            return;
        }

        // Points the ScrollableLayout's helper at the fragment on this page, so the header scroll
        // follows that page's grid.
        mSLRoot.getHelper().setCurrentScrollableContainer(mPagerAdapter.getItem(position));

        // The adapter decides which folder a position holds, so the indicator colours never depend
        // on a fixed page order.
        boolean releasedFolderHighlighted = mPagerAdapter.isReleasedFolder(position);
        updateFolderIndicator(releasedFolderHighlighted);
        mCurrentPagePosition = position;
    }

    private void updateSiteCount() {
        ContentResolver resolver = getActivity().getContentResolver();
        int[] counts = QueryHelper.getUserSiteCount(resolver);
        // The array must hold exactly two entries, released first and draft second; null or any
        // other length leaves both labels unchanged.
        if (counts != null && counts.length == 2) {
            mReleasedCountTv.setText(String.valueOf(counts[0]));
            mDraftCountTv.setText(String.valueOf(counts[1]));
        }
    }

    private void updateFolderIndicator(boolean releasedFolderHighlighted) {
        // Exactly one folder is drawn as selected: true highlights released and dims draft, and
        // false does the reverse.
        if (releasedFolderHighlighted) {
            mReleasedCountTv.setTextColor(mTextColorSelected);
            mReleasedFolderNameTv.setTextColor(mTextColorSelected);
            mReleasedIndicatorV.setBackgroundResource(
                    R.drawable.main_personal_folder_indicator_selected_bg);

            mDraftCountTv.setTextColor(mTextColor);
            mDraftFolderNameTv.setTextColor(mTextColor);
            mDraftIndicatorV.setBackgroundResource(
                    R.drawable.main_personal_folder_indicator_unselected_bg);
        } else {
            mReleasedCountTv.setTextColor(mTextColor);
            mReleasedFolderNameTv.setTextColor(mTextColor);
            mReleasedIndicatorV.setBackgroundResource(
                    R.drawable.main_personal_folder_indicator_unselected_bg);

            mDraftCountTv.setTextColor(mTextColorSelected);
            mDraftFolderNameTv.setTextColor(mTextColorSelected);
            mDraftIndicatorV.setBackgroundResource(
                    R.drawable.main_personal_folder_indicator_selected_bg);
        }
    }

    /**
     * Separate from the observer in each page; this one only refreshes the header counts.
     */
    class UserSitesContentObserver extends ContentObserver {

        public UserSitesContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            updateSiteCount();
        }

    }
    
    // Five taps within two seconds toggle between the test and live environments.
    class onDoubleClick implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is counted. The first tap records the start time. On the fifth tap
            // the flag flips only if under 2000 ms have passed since the first; for example, taps
            // at 0 and 1500 ms flip it, while 0 and 2500 ms do not.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    clickCount++;
                    if (clickCount == 1) {
                        firstClickTime = System.currentTimeMillis();
                    } else if (clickCount == 5) {
                        secondClickTime = System.currentTimeMillis();
                        if (secondClickTime - firstClickTime < 2000) {
                            if(!DebugConfig.getInstance().isDebugOn()){
                                DebugConfig.getInstance().setIsDebugOn(true);
                                Toast.makeText(getActivity(),"已切换到测试环境，请重启应用~", Toast.LENGTH_SHORT).show();
                            }else{
                                DebugConfig.getInstance().setIsDebugOn(false);                                
                                Toast.makeText(getActivity(),"已切换到线上环境，请重启应用~", Toast.LENGTH_SHORT).show();
                            }                            
                        } 
                        // Reset after the fifth tap whether or not it was fast enough, so the next
                        // tap starts a new window.
                        clickCount = 0;
                        firstClickTime = 0;
                        secondClickTime = 0;  
                    }
                    break;                    
                }
            return true;
        }
    }
}
