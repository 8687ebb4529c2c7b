/*
 * Shows template sites for the user to pick, either as two tabs (multi-page group and single-page
 * group) or, when launched with the single-only extra, as one single-page list without tabs. Each
 * static starter builds the intent whose extras onCreate reads, and onCreate picks the layout from
 * them. A pick arrives through onTempletSelect, either from a fragment's listener or from a
 * TempletSelectedEvent, and becomes a content URI with the template id appended. In single-only
 * mode that URI is returned as the activity result and the screen finishes; otherwise
 * SiteEditActivity is started with it. Tab fragments get this activity as their listener lazily,
 * from onTabChanged.
 */
package com.sina.pas.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.event.ReturnToMainEvent;
import com.sina.pas.event.TempletSelectedEvent;
import com.sina.pas.http.api.ZTagListApi;
import com.sina.pas.provider.SinaZProvider;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

public class SiteTempletsActivity extends BaseActivity implements SiteTempletsTabFragment.OnTempletSelectListener,
        View.OnClickListener, TabHost.OnTabChangeListener {

    /**
     * Intent flag read in onCreate; true selects setupSingleOnly and makes onTempletSelect return
     * a result instead of starting the editor.
     */
    private static final String EXTRA_SINGLE_ONLY = "single_only";

    /**
     * The tab tags are also the indicator labels and the fragment tags that onTabChanged later
     * looks up with findFragmentByTag.
     */
    private static final String TAB_GROUP_TYPE = "tab_group_type";

    private static final String TAB_SINGLE_TYPE = "tab_single_type";

    private FragmentTabHost mTabHost;

    private TextView mBtnGroupTText;

    private View mBtnGroupType;

    private ImageView mBtnGroupTImage;

    private View mBtnSingleType;

    private ImageView mBtnSingleTImage;

    private TextView mBtnSingleTText;

    private boolean mSingleOnly = false;

    /**
     * Read from the tagType extra: -1 when the extra is absent, 0 if the activity has no intent at
     * all. Both tab fragments receive it as an argument.
     */
    private long mTagType;

    private long mTagId;

    private Handler mHandler;

    /**
     * Set once the listener is attached to the single-page tab fragment, so later switches to that
     * tab skip the posted lookup; it stays false if the lookup finds no fragment, so the next
     * switch tries again.
     */
    private boolean mSingleTabListenerSet = false;

    private boolean mGroupTabListenerSet = false;

    public static void start(Context context) {
        Intent i = new Intent(context, SiteTempletsActivity.class);
        context.startActivity(i);
    }

    public static void startSingle(Context context) {
        Intent i = new Intent(context, SiteTempletsActivity.class);
        i.putExtra(EXTRA_SINGLE_ONLY, true);
        context.startActivity(i);
    }

    /**
     * Opens the tabbed screen with a tag that both tab fragments receive as arguments; a tagType
     * of 209 also makes the single-page tab current.
     */
    public static void start(Context context, long tagType, long tagId) {
        Intent i = new Intent(context, SiteTempletsActivity.class);
        i.putExtra("tagType", tagType);
        i.putExtra("tagId", tagId);
        context.startActivity(i);
    }

    /**
     * Only starter whose caller receives the chosen template URI, because onTempletSelect calls
     * setResult in single-only mode.
     */
    public static void startSingleForResult(BaseActivity activity, int requestCode) {
        Intent i = new Intent(activity, SiteTempletsActivity.class);
        i.putExtra(EXTRA_SINGLE_ONLY, true);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        Intent intent = getIntent();
        if (intent != null) {
            mSingleOnly = intent.getBooleanExtra(EXTRA_SINGLE_ONLY, false);
            mTagType = intent.getLongExtra("tagType", -1);
            mTagId = intent.getLongExtra("tagId", -1);
        }

        if (mSingleOnly) {
            setupSingleOnly();
        } else {
            setupAllTabs();
            // Any tagType other than 209 leaves the tab host on the first tab added, the group
            // tab.
            if (mTagType == 209L) {
                mTabHost.setCurrentTabByTag(TAB_SINGLE_TYPE);
            }
        }
    }

    /**
     * The type buttons are looked up before the tabs are built because onTabChanged, registered
     * here, writes to their image and text views. Both tabs host the same fragment class and
     * differ only in the group id argument.
     */
    private void setupAllTabs() {
        setContentView(R.layout.act_site_templets);

        mBtnSingleType = findViewById(R.id.btn_single_type);
        mBtnSingleType.setOnClickListener(this);
        mBtnSingleTImage = (ImageView) findViewById(R.id.btn_single_type_image);
        mBtnSingleTText = (TextView) findViewById(R.id.btn_single_type_text);
        ViewUtils.attachTouchEffect(mBtnSingleType, mBtnSingleTImage, mBtnSingleTText);

        mBtnGroupType = findViewById(R.id.btn_group_type);
        mBtnGroupType.setOnClickListener(this);
        mBtnGroupTImage = (ImageView) findViewById(R.id.btn_group_type_image);
        mBtnGroupTText = (TextView) findViewById(R.id.btn_group_type_text);
        ViewUtils.attachTouchEffect(mBtnGroupType, mBtnGroupTImage, mBtnGroupTText);

        FragmentManager fm = getSupportFragmentManager();
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, fm, R.id.fragment_container);
        mTabHost.setOnTabChangedListener(this);

        TabHost.TabSpec groupTypeTab = mTabHost.newTabSpec(TAB_GROUP_TYPE);
        groupTypeTab.setIndicator(TAB_GROUP_TYPE);
        Bundle groupArgs = new Bundle();
        // Group tab arguments: the multi-page group id plus the tag type and id from the launch
        // intent.
        groupArgs.putLong(SiteTempletsTabFragment.EXTRA_TAG_GROUP_ID, ZTagListApi.GROUP_MULTI_PAGES);
        groupArgs.putLong("tagType", mTagType);
        groupArgs.putLong("tagId", mTagId);
        mTabHost.addTab(groupTypeTab, SiteTempletsTabFragment.class, groupArgs);

        TabHost.TabSpec singleTypeTab = mTabHost.newTabSpec(TAB_SINGLE_TYPE);
        singleTypeTab.setIndicator(TAB_SINGLE_TYPE);
        Bundle singleArgs = new Bundle();
        singleArgs.putLong(SiteTempletsTabFragment.EXTRA_TAG_GROUP_ID, ZTagListApi.GROUP_SINGLE_PAGE);
        singleArgs.putLong("tagType", mTagType);
        singleArgs.putLong("tagId", mTagId);
        mTabHost.addTab(singleTypeTab, SiteTempletsTabFragment.class, singleArgs);
    }

    /**
     * Builds the single-page list directly in the container with no tag arguments, and sets this
     * activity as its listener before the fragment is added.
     */
    private void setupSingleOnly() {
        setContentView(R.layout.act_site_templets_no_tab);

        SiteTempletsTabFragment tabFrag = new SiteTempletsTabFragment();
        Bundle args = new Bundle();
        args.putLong(SiteTempletsTabFragment.EXTRA_TAG_GROUP_ID, ZTagListApi.GROUP_SINGLE_PAGE);
        tabFrag.setArguments(args);
        tabFrag.setOnTempletSelectListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A recreated screen replaces the restored fragment, which has no listener.
        Fragment restored = fm.findFragmentById(R.id.fragment_container);
        if (restored != null) {
            transaction.remove(restored);
        }
        // Removal and addition share one transaction, so after commit the container holds only the
        // new fragment with its listener.
        transaction.add(R.id.fragment_container, tabFrag);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.TEMPLETS;
    }

    /**
     * Event callback on the main thread; a null event is ignored, otherwise its id follows the
     * same path as a pick made in a fragment.
     */
    public void onEventMainThread(TempletSelectedEvent event) {
        if (event != null) {
            onTempletSelect(event.getId());
        }
    }

    @Override
    public void onClick(View v) {
        // Each type button logs its own analytics event and then switches tabs; a switch to a
        // different tab restyles the buttons in onTabChanged.
        switch (v.getId()) {
            case R.id.btn_group_type:
                MobclickAgent.onEvent(this, UMengCustomEvent.ENTRANCE_MULTIPAGELIST);
                mTabHost.setCurrentTabByTag(TAB_GROUP_TYPE);
                break;
            case R.id.btn_single_type:
                MobclickAgent.onEvent(this, UMengCustomEvent.ENTRANCE_SINGLEPAGELIST);
                mTabHost.setCurrentTabByTag(TAB_SINGLE_TYPE);
                break;
        }
    }

    @Override
    public void onTabChanged(final String tabId) {
        // Any tab id other than the group tag counts as single: TAB_SINGLE_TYPE gives true,
        // TAB_GROUP_TYPE gives false.
        boolean singleFlag = !TAB_GROUP_TYPE.equals(tabId);

        Resources res = getResources();
        if (singleFlag) {
            mBtnSingleTImage.setImageResource(R.drawable.ic_site_templet_single_type_selected);
            mBtnSingleTText.setTextColor(res.getColor(R.color.site_templet_button_text_color_selected));
            mBtnGroupTImage.setImageResource(R.drawable.ic_site_templet_group_type);
            mBtnGroupTText.setTextColor(res.getColor(R.color.site_templet_button_text_color));
            // The listener is already attached for this tab, so only the styling needed updating.
            if (mSingleTabListenerSet) {
                return;
            }
        } else {
            mBtnSingleTImage.setImageResource(R.drawable.ic_site_templet_single_type);
            mBtnSingleTText.setTextColor(res.getColor(R.color.site_templet_button_text_color));
            mBtnGroupTImage.setImageResource(R.drawable.ic_site_templet_group_type_selected);
            mBtnGroupTText.setTextColor(res.getColor(R.color.site_templet_button_text_color_selected));
            if (mGroupTabListenerSet) {
                return;
            }
        }

        // The tab fragment is only attached after this callback, so hook up the listener on the next loop
        mHandler.post(new Runnable() {
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                Fragment frag = fm.findFragmentByTag(tabId);
                // If the fragment is still missing, the flag stays false and the lookup repeats on
                // the next switch to this tab.
                if (frag != null && frag instanceof SiteTempletsTabFragment) {
                    SiteTempletsTabFragment tabFrag = (SiteTempletsTabFragment) frag;
                    tabFrag.setOnTempletSelectListener(SiteTempletsActivity.this);
                    // singleFlag is captured from onTabChanged, so the flag set matches the tab
                    // whose fragment was found.
                    if (singleFlag) {
                        mSingleTabListenerSet = true;
                    } else {
                        mGroupTabListenerSet = true;
                    }
                }
            }
        });
    }

    @Override
    public void onTempletSelect(long id) {
        // The data URI is TEMPLET_SITES_CONTENT_URI with the id appended as the last path segment;
        // id 42 gives that URI followed by /42.
        Intent intent = new Intent(this, SiteEditActivity.class);
        Uri.Builder builder = SinaZProvider.TEMPLET_SITES_CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, id);
        intent.setData(builder.build());
        // In single-only mode the URI goes back to the caller and this screen closes; in tabbed
        // mode the screen stays under the editor.
        if (mSingleOnly) {
            setResult(RESULT_OK, intent);
            finish();
        } else {
            startActivity(intent);
        }
    }

    /**
     * Closes this screen whenever a ReturnToMainEvent is delivered, in either mode.
     */
    public void onEventMainThread(ReturnToMainEvent event) {
        finish();
    }
}
