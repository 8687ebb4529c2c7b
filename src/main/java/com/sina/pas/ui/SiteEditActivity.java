/*
 * Drives editing of one site document held in the shared SiteWorkingData: onCreate begins an edit
 * and asks DataManager for the document JSON, which arrives on mHandler and is handed to the
 * working data. The working data then reports page-list changes, which refresh the
 * FragmentStatePagerAdapter, size the pager once and keep the page indicator current. Tool
 * buttons, the page menu and sub-activities started for results change the working data or the
 * focused view held by SiteEditViewController. Preview sends the document for assembly and opens
 * the resulting address; onDestroy ends the edit and detaches both listeners.
 */
package com.sina.pas.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.pas.common.ToastHelper;
import com.sina.pas.engine.DataManager;
import com.sina.pas.event.ReturnToMainEvent;
import com.sina.pas.event.SiteDataStatusEvent;
import com.sina.pas.http.ApiHelper;
import com.sina.pas.provider.SinaZProvider;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.pas.ui.data.SiteEditViewController;
import com.sina.pas.ui.data.SiteWorkingData;
import com.sina.pas.ui.data.ZDocViewBeanEdit;
import com.sina.pas.ui.view.CircleWaitingView;
import com.sina.pas.ui.view.IZView;
import com.sina.pas.ui.view.PageManagePopWindow;
import com.sina.pas.ui.view.SiteEditViewPager;
import com.sina.pas.ui.view.TitleBar;
import com.sina.pas.ui.view.ZCollectView;
import com.sina.pas.ui.view.ZImageView;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The site editor: the pages of the working document in a pager, tools to add text and pages,
 * the page menu, music and image replacement, and the preview. It edits a template (as a new
 * site) or one of my sites.
 */
public class SiteEditActivity extends BaseActivity implements SiteWorkingData.OnPageListChangedListener,
        SiteEditViewController.OnZFocusedViewChangedListener, ViewPager.OnPageChangeListener,
        PageManagePopWindow.OnItemClickListener, View.OnClickListener, TitleBar.OnClickListener {

    /**
     * Request codes for the sub-activities; onActivityResult switches on them after handling the
     * collect-edit pair on its own.
     */
    private static final int REQUEST_CODE_ADD_PAGE = 2;
    private static final int REQUEST_CODE_PAGE_MANAGEMENT = 3;
    private static final int REQUEST_CODE_MUSIC = 4;
    private static final int REQUEST_CODE_PICK_IMAGE = 5;
    /** ZCollectView starts CollectEditActivity with request 8, which answers 8 when done. */
    public static final int REQUEST_CODE_COLLECT_EDIT = 8;
    /**
     * Only this result code, not RESULT_OK, triggers the collect refresh in onActivityResult.
     */
    public static final int RESULT_CODE_COLLECT_EDITED = 8;

    /**
     * Codes for replies DataManager sends back to mHandler: the whole document, one added page's
     * document, and the assembled preview.
     */
    private static final int MSG_DOCUMENT_LOADED = 1;
    private static final int MSG_PAGE_DOCUMENT_LOADED = 2;
    private static final int MSG_ASSEMBLED = 3;

    /**
     * Process-wide working data from SiteWorkingData.getInstance(); beginEdit in onCreate and
     * endEdit in onDestroy bracket its use.
     */
    private SiteWorkingData mWorkingData;
    private SiteEditViewController mViewController;
    private SiteEditViewPager mViewPager;
    private PagesAdapter mPagesAdapter;
    private FrameLayout mPageArea;
    private TextView mPageIndicator;
    private CircleWaitingView mWaitingView;
    private View mBottomBar;
    private View mReplaceImageButton;
    private PageManagePopWindow mPageMenu;
    /**
     * Set by the first page-list change that brings pages, so sizing and first-page selection run
     * only once.
     */
    private boolean mDocumentLoaded;

    /**
     * Built with the default constructor while the activity is created on the main thread, so
     * DataManager's replies are handled on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the user has left; they are dropped once finishing, and
            // onDestroy also removes pending ones.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_DOCUMENT_LOADED:
                    mWorkingData.setDocumentJson((String) msg.obj);
                    break;
                case MSG_PAGE_DOCUMENT_LOADED:
                    // The new page goes in relative to the current item; a negative result leaves
                    // the pager where it is.
                    int index = mWorkingData.addPage(mViewPager.getCurrentItem(), (String) msg.obj);
                    if (index >= 0) {
                        mViewPager.setCurrentItem(index, false);
                    }
                    break;
                case MSG_ASSEMBLED:
                    // The spinner was turned on by onTitleRightButtonClicked before the assembly
                    // request.
                    setWaiting(false);
                    // Preview needs both success in arg1 and an assemble code in obj, which is
                    // turned into the site's address.
                    if (msg.arg1 == DataManager.OPERATION_SUCCEEDED && msg.obj != null) {
                        SinaZBrowserPreviewActivity.start(SiteEditActivity.this,
                                ApiHelper.getSiteAddressByAssembleCode((String) msg.obj));
                    } else {
                        ToastHelper.showToast(R.string.toast_msg_operation_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the site at siteUri (a template row or one of my sites). Whether my site is released
     * needs no telling: saving looks up its status (the preview updates a released site in
     * place).
     */
    public static void start(Context context, Uri siteUri, boolean isReleased) {
        // onCreate tells a template from a user site by the Uri's path alone.
        Intent intent = new Intent(context, SiteEditActivity.class);
        intent.setData(siteUri);
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return UIConstants.Page.PAGE_EDIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_site_edit);
        setTitle(R.string.site_edit_title);
        setLeftButtonImageResource(R.drawable.ic_back);
        setRightButtonText(R.string.site_edit_preview);
        setOnClickTitleBarListener(this);

        // The controller belongs to the working data; its focus and page index are reset so
        // nothing from an earlier use of the shared instance carries over.
        mWorkingData = SiteWorkingData.getInstance();
        mViewController = mWorkingData.getSiteEditViewController();
        mViewController.clearFocusedView();
        // -1 marks no current page until onPageSelected runs after the document loads.
        mViewController.setCurrentPageIndex(-1);
        mViewController.setOnZFocusedViewChangedListener(this);
        // Listeners are registered before the load starts so the first page-list change reaches
        // onPageListChanged.
        mWorkingData.setOnPageListChangedListener(this);

        mPageArea = (FrameLayout) findViewById(R.id.page_area);
        mPageArea.setOnClickListener(this);
        mPageIndicator = (TextView) findViewById(R.id.page_indicator);
        mWaitingView = (CircleWaitingView) findViewById(R.id.waiting_view);
        mBottomBar = findViewById(R.id.bottom_bar);
        mViewPager = (SiteEditViewPager) findViewById(R.id.site_edit_viewpager);
        mPagesAdapter = new PagesAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagesAdapter);
        mViewPager.addOnPageChangeListener(this);

        findViewById(R.id.btn_add_text).setOnClickListener(this);
        findViewById(R.id.btn_add_page).setOnClickListener(this);
        findViewById(R.id.btn_page_menu).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        mReplaceImageButton = findViewById(R.id.btn_replace_image);
        mReplaceImageButton.setOnClickListener(this);

        // The reply message is made here and handed to DataManager, which later delivers it with
        // the document JSON in obj, as handleMessage reads it.
        Uri uri = getIntent().getData();
        Message loaded = mHandler.obtainMessage(MSG_DOCUMENT_LOADED);
        setWaiting(true);
        // A user-site Uri is resolved to its site id and the edit begins for that id; any other
        // Uri, null included, begins an edit without an id and loads by Uri.
        if (uri != null && isUserSite(uri)) {
            long siteId = QueryHelper.getUserSiteSiteId(getContentResolver(), uri);
            mWorkingData.beginEdit(siteId);
            DataManager.getInstance().getDocument(this, siteId, loaded);
        } else {
            mWorkingData.beginEdit();
            DataManager.getInstance().getDocument(this, uri, loaded);
        }
    }

    /**
     * True when the path is a child of the user-sites path, such as that path followed by /12; the
     * bare collection path does not match because of the trailing slash.
     */
    private static boolean isUserSite(Uri uri) {
        String path = SinaZProvider.USER_SITES_CONTENT_URI.getPath();
        return uri.getPath() != null && uri.getPath().startsWith(path + "/");
    }

    @Override
    protected void onDestroy() {
        // Pending replies are dropped first so none reach the working data after endEdit.
        mHandler.removeCallbacksAndMessages(null);
        mWorkingData.setOnPageListChangedListener(null);
        mViewController.setOnZFocusedViewChangedListener(null);
        mViewController.clearFocusedView();
        // Pairs with the beginEdit made in onCreate.
        mWorkingData.endEdit();
        super.onDestroy();
    }

    /**
     * Callers pair true with a later false, from a handler reply or a status event.
     */
    private void setWaiting(boolean waiting) {
        mWaitingView.setVisibility(waiting ? View.VISIBLE : View.GONE);
        if (waiting) {
            mWaitingView.startAnimation();
        } else {
            mWaitingView.endAnimation();
        }
    }

    /**
     * Any site data status event clears the spinner, whatever the status it carries.
     */
    public void onEventMainThread(SiteDataStatusEvent event) {
        setWaiting(false);
    }

    public void onEventMainThread(ReturnToMainEvent event) {
        finish();
    }

    // ------------------------------------------------------------------ pages

    @Override
    public void onPageListChanged() {
        // Notifying first lets getCount and getItemPosition see the new list before any page is
        // selected.
        mPagesAdapter.notifyDataSetChanged();
        // ViewPager doesn't call onPageSelected for its initial item, so the first change that
        // brings pages sizes the pager and selects the current page by hand.
        if (!mDocumentLoaded && mWorkingData.hasPages()) {
            mDocumentLoaded = true;
            fitPageArea();
            onPageSelected(mViewPager.getCurrentItem());
        }
        updatePageIndicator();
    }

    /** Sizes the pager to the document's aspect ratio within the page area. */
    private void fitPageArea() {
        // Posted to run later on the UI thread, once the area has usually been measured; a zero
        // width, height or ratio skips the resize.
        mPageArea.post(new Runnable() {
            @Override
            public void run() {
                float ratio = mWorkingData.getPageWidth() / mWorkingData.getPageHeight();
                int areaWidth = mPageArea.getWidth();
                int areaHeight = mPageArea.getHeight();
                if (areaWidth <= 0 || areaHeight <= 0 || ratio <= 0) {
                    return;
                }
                // Fit width first, then height: for a 1080x1500 area and ratio 0.5, height 2160
                // exceeds 1500, so height becomes 1500 and width 750; with ratio 1, height 1080
                // fits and width stays 1080.
                int width = areaWidth;
                int height = (int) (width / ratio);
                if (height > areaHeight) {
                    height = areaHeight;
                    width = (int) (height * ratio);
                }
                // Only the pager's layout params change; the surrounding area keeps its size.
                ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                params.width = width;
                params.height = height;
                mViewPager.setLayoutParams(params);
            }
        });
    }

    private void updatePageIndicator() {
        // One-based: item 0 of 5 pages reads 1/5.
        mPageIndicator.setText((mViewPager.getCurrentItem() + 1) + "/" + mWorkingData.getPageCount());
    }

    @Override
    public void onPageSelected(final int position) {
        // Focus is cleared before the controller's current page index moves, so no focused view is
        // left on the page being left.
        mViewController.clearFocusedView();
        mViewController.setCurrentPageIndex(position);
        updatePageIndicator();
        // setPageFlashed is called only after the flash has started, so a page stays due for a
        // flash until its fragment can show one.
        if (mWorkingData.isPageRequireFlash(position)) {
            // Posted because a newly selected page's fragment may not have its layout yet; if it
            // still lacks one, the flash waits for a later selection.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    PageEditFragment fragment = mPagesAdapter.getFragment(position);
                    if (fragment != null && fragment.getPageLayout() != null) {
                        fragment.startFlash();
                        mWorkingData.setPageFlashed(position);
                    }
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void OnZFocusedViewChanged(IZView newFocusedView) {
        // The replace-image button shows only while an image view has focus; null or any other
        // view hides it.
        mReplaceImageButton.setVisibility(newFocusedView instanceof ZImageView ? View.VISIBLE : View.GONE);
    }

    /** One PageEditFragment per page, known by the page's serial. */
    private class PagesAdapter extends FragmentStatePagerAdapter {
        /**
         * Position to the fragment instantiated there; a position can hold a stale fragment after
         * pages move, which getFragment guards against.
         */
        private final SparseArray<PageEditFragment> mFragments = new SparseArray<PageEditFragment>();

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mWorkingData.getPageCount();
        }

        @Override
        public Fragment getItem(int position) {
            // Each new fragment carries its index and the page serial that getItemPosition later
            // uses to find where the page went.
            PageEditFragment fragment = new PageEditFragment();
            fragment.setPageIndex(position);
            fragment.setPageSerial(mWorkingData.getPageSerial(position));
            return fragment;
        }

        /** A page that moved is built again where it now stands; its old fragment goes. */
        @Override
        public int getItemPosition(Object object) {
            // Worked case: a fragment for serial S once at 0, whose page now sits at 2, is not
            // mFragments.get(2), so POSITION_NONE drops it and getItem builds one at 2; a deleted
            // page gives -1, also POSITION_NONE; an unmoved page keeps its index.
            PageEditFragment fragment = (PageEditFragment) object;
            int index = mWorkingData.getPageIndex(fragment.getPageSerial());
            if (index < 0 || mFragments.get(index) != fragment) {
                return PagerAdapter.POSITION_NONE;
            }
            return index;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns a restored or new fragment; recording it lets getFragment
            // reach it.
            PageEditFragment fragment = (PageEditFragment) super.instantiateItem(container, position);
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the entry only if it still maps to this fragment, since a rebuilt page may
            // already have put a newer fragment at the same position.
            if (mFragments.get(position) == object) {
                mFragments.remove(position);
            }
            super.destroyItem(container, position, object);
        }

        PageEditFragment getFragment(int position) {
            // Gives null when nothing is at the position or the fragment there shows a different
            // page serial.
            PageEditFragment fragment = mFragments.get(position);
            return fragment != null && fragment.getPageSerial() == mWorkingData.getPageSerial(position)
                    ? fragment : null;
        }
    }

    // ------------------------------------------------------------------ tools

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_area:
                // A tap on empty page area drops focus.
                mViewController.clearFocusedView();
                break;
            case R.id.btn_add_text:
                // Text is added only once the current page's fragment has its layout; otherwise
                // the tap does nothing.
                PageEditFragment fragment = mPagesAdapter.getFragment(mViewPager.getCurrentItem());
                if (fragment != null && fragment.getPageLayout() != null) {
                    MobclickAgent.onEvent(this, UMengCustomEvent.ADDTEXTVIEW_INSITEEDITE);
                    fragment.addZTextView(mViewController);
                }
                break;
            case R.id.btn_add_page:
                // checkMaxPages shows its own toast when the document is full.
                if (checkMaxPages()) {
                    MobclickAgent.onEvent(this, UMengCustomEvent.ADD_NEWPAGE);
                    // The chosen template comes back as a Uri that REQUEST_CODE_ADD_PAGE loads as
                    // a single page.
                    SiteTempletsActivity.startSingleForResult(this, REQUEST_CODE_ADD_PAGE);
                }
                break;
            case R.id.btn_page_menu:
                // A new menu is built on each tap; the reference is kept so onBackPressed can
                // close it and onClose clears it.
                mPageMenu = new PageManagePopWindow(this);
                mPageMenu.setOnItemClickListener(this);
                mPageMenu.showMoreWindow(mBottomBar);
                break;
            case R.id.btn_music:
                MobclickAgent.onEvent(this, UMengCustomEvent.MUSICEDITING_INSITEEDITE);
                MusicSelectorActivity.startForResult(this, REQUEST_CODE_MUSIC, mWorkingData.getMusicName(),
                        mWorkingData.getMusicUrl());
                break;
            case R.id.btn_replace_image:
                IZView focused = mViewController.getFocusedView();
                if (focused instanceof ZImageView) {
                    ZImageView image = (ZImageView) focused;
                    // The picker is given the focused image's current width and height together
                    // with true.
                    ImagePickerActivity.startForResult(this, REQUEST_CODE_PICK_IMAGE, image.getWidth(),
                            image.getHeight(), true);
                }
                break;
            default:
                break;
        }
    }

    private boolean checkMaxPages() {
        // With a maximum of 10, a tenth page blocks both adding and copying.
        if (mWorkingData.getPageCount() >= mWorkingData.getMaxPagesNum()) {
            ToastHelper.showToast(getString(R.string.site_edit_toast_max_pages, mWorkingData.getMaxPagesNum()));
            return false;
        }
        return true;
    }

    /** The page menu: 1 copies the current page, 2 deletes it, 3 opens the page order. */
    @Override
    public void onItemClick(int position) {
        // Final so the delete confirmation acts on the page that was current when the menu item
        // was picked.
        final int current = mViewPager.getCurrentItem();
        switch (position) {
            case 1:
                if (checkMaxPages()) {
                    MobclickAgent.onEvent(this, UMengCustomEvent.COPY_PAGE);
                    // The copy goes in relative to current; the pager jumps to it only when the
                    // returned index is not negative.
                    int index = mWorkingData.copyPage(current, mWorkingData.getPageAt(current));
                    if (index >= 0) {
                        mViewPager.setCurrentItem(index, false);
                    }
                }
                break;
            case 2:
                // With a minimum of 1 and one page left, delete only shows a toast.
                if (mWorkingData.getPageCount() <= mWorkingData.getMinPagesNum()) {
                    ToastHelper.showToast(R.string.site_edit_toast_min_pages);
                    break;
                }
                DecisionDialogFragment.show(getSupportFragmentManager(),
                        getString(R.string.site_edit_dialog_title_confirm_delete),
                        getString(R.string.site_edit_dialog_message_confirm_delete),
                        new DecisionDialogFragment.OnClickButtonListener() {
                            @Override
                            public void onClickPositiveButton() {
                                MobclickAgent.onEvent(SiteEditActivity.this, UMengCustomEvent.DELETE_PAGE);
                                // Delete is a reorder that keeps every index but current: with 4
                                // pages and current 1 the order is [0, 2, 3].
                                ArrayList<Integer> order = new ArrayList<Integer>();
                                for (int i = 0; i < mWorkingData.getPageCount(); i++) {
                                    if (i != current) {
                                        order.add(i);
                                    }
                                }
                                // Focus is cleared first since the focused view may sit on the
                                // page being removed.
                                mViewController.clearFocusedView();
                                mWorkingData.reorderPages(order);
                            }

                            @Override
                            public void onClickNegativeButton() {
                            }
                        }, true);
                break;
            case 3:
                MobclickAgent.onEvent(this, UMengCustomEvent.ADJUSTMENT_ORDER);
                PageManagementActivity.startForResult(this, REQUEST_CODE_PAGE_MANAGEMENT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose() {
        // Puts the window alpha back to 1 and drops the menu reference so onBackPressed no longer
        // sees it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        mPageMenu = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The text input's result goes on to the page fragment that asked for it.
        super.onActivityResult(requestCode, resultCode, data);
        // A collect edit answers with its own result code rather than RESULT_OK, so it is handled
        // before the general check, which it would fail.
        if (requestCode == REQUEST_CODE_COLLECT_EDIT && resultCode == RESULT_CODE_COLLECT_EDITED) {
            IZView focused = mViewController.getFocusedView();
            if (focused instanceof ZCollectView) {
                ZCollectView collect = (ZCollectView) focused;
                // The bean is found through the focused view's page and view index, marked
                // changed, and passed back so the view redraws from it.
                ZDocViewBeanEdit bean = mWorkingData.getPageAt(collect.getPageIndex()).getViewAt(collect.getmViewIndex());
                bean.setmChanged(true);
                collect.notifyDataChanged(bean);
            }
            return;
        }
        // Every other request needs RESULT_OK and an intent; a cancel leaves the document
        // untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ADD_PAGE:
                // The template's document loads like the whole site, but its reply inserts a page
                // instead.
                DataManager.getInstance().getDocument(this, data.getData(),
                        mHandler.obtainMessage(MSG_PAGE_DOCUMENT_LOADED));
                break;
            case REQUEST_CODE_PAGE_MANAGEMENT:
                ArrayList<Integer> order = (ArrayList<Integer>) data.getSerializableExtra(
                        PageManagementActivity.RET_EXTRA_REORDER_LIST);
                if (order != null) {
                    mViewController.clearFocusedView();
                    mWorkingData.reorderPages(order);
                }
                // The jump is honoured only with a reorder list and within its size: with 5 pages
                // and jumpTo 5 nothing moves.
                int jumpTo = data.getIntExtra(PageManagementActivity.RET_EXTRA_JUMP_TO, -1);
                if (jumpTo >= 0 && order != null && jumpTo < order.size()) {
                    mViewPager.setCurrentItem(jumpTo, false);
                }
                break;
            case REQUEST_CODE_MUSIC:
                // Both extras are stored as given, null included.
                mWorkingData.setMusicName(data.getStringExtra(MusicSelectorActivity.EXTRA_MUSIC_NAME));
                mWorkingData.setMusicUrl(data.getStringExtra(MusicSelectorActivity.EXTRA_MUSIC_URL));
                break;
            case REQUEST_CODE_PICK_IMAGE:
                String url = data.getStringExtra(ImagePickerActivity.RET_EXTRA_IMAGE_URL);
                IZView focused = mViewController.getFocusedView();
                // An empty URL, or focus lost while picking, leaves the image as it was.
                if (!TextUtils.isEmpty(url) && focused instanceof ZImageView) {
                    ((ZImageView) focused).setImageUrl(url);
                }
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ leaving

    @Override
    public void onTitleLeftButtonClicked() {
        // The title's back button takes the same path as the hardware back key.
        onBackPressed();
    }

    @Override
    public void onTitleRightButtonClicked() {
        // Focus is cleared before reading the document; with no document yet, preview does
        // nothing.
        mViewController.clearFocusedView();
        String document = mWorkingData.getDocumentJson();
        if (document == null) {
            return;
        }
        MobclickAgent.onEvent(this, "preview_editing");
        setWaiting(true);
        // The reply comes as MSG_ASSEMBLED with the status in arg1 and the assemble code in obj.
        DataManager.getInstance().assembleSiteWithDocument(document, mHandler.obtainMessage(MSG_ASSEMBLED));
    }

    @Override
    public void onBackPressed() {
        // Back first closes the page menu, then drops focus, and only then leaves, asking first
        // when the document has changes.
        if (mPageMenu != null && mPageMenu.isShowing()) {
            mPageMenu.close();
            return;
        }
        if (mViewController.hasFocusedView()) {
            mViewController.clearFocusedView();
            return;
        }
        if (!mWorkingData.isChanged()) {
            finish();
            return;
        }
        // Confirming finishes the activity; cancelling keeps editing.
        DecisionDialogFragment.show(getSupportFragmentManager(), getString(R.string.site_edit_dialog_title_exit),
                getString(R.string.site_edit_dialog_message_exit), new DecisionDialogFragment.OnClickButtonListener() {
                    @Override
                    public void onClickPositiveButton() {
                        finish();
                    }

                    @Override
                    public void onClickNegativeButton() {
                    }
                }, true);
    }
}
