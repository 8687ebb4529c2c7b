/*
 * Shows the templates of one tag group as swipeable pages under a horizontal strip of tab
 * indicators. onCreate queries the tags and hands them to the pager adapter. onViewCreated builds
 * one indicator per tag, opens the page whose tag id came in the arguments, and links indicator
 * taps and page swipes to each other. onPageSelected keeps the highlight and the strip's scroll in
 * step with the pager. Template picks from the child pages go to a set listener, or onto the
 * EventBus when none is set.
 */
package com.sina.pas.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.pas.common.SinaLog;
import com.sina.pas.common.SinaZConfig;
import com.sina.pas.common.ViewHolder;
import com.sina.pas.common.util.ViewUtils;
import com.sina.pas.event.TempletSelectedEvent;
import com.sina.pas.http.bean.ZTagBean;
import com.sina.pas.statistics.UMengCustomEvent;
import com.sina.pas.ui.data.QueryHelper;
import com.sina.z.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SiteTempletsTabFragment extends BaseFragment
        implements SiteTempletsFragment.OnTempletSelectListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Argument key for the tag group id; a missing value leaves the id at -1.
     */
    public static final String EXTRA_TAG_GROUP_ID = "extra_tag_group_id";

    private View mNoMoreMessageView;

    private SiteTempletsTabPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    private HorizontalScrollView mPageIndicatorWrapper;
    private LinearLayout mPageIndicatorContainer;

    private long mTagGroupId = -1;
    private long mTagType;
    private long mTagId;
    private ArrayList<ZTagBean> mTagList;
    /**
     * Tag ids in indicator order, used to find the starting page from mTagId.
     */
    private ArrayList<Long> mTagIdList;
    /**
     * Index of the highlighted indicator, or -1 for none; lets onPageSelected skip repeats and
     * clear the previous highlight.
     */
    private int mCurrentPagePosition;
    /**
     * Strip scroll offset saved in onDestroyView and restored on the next first layout; 0 when the
     * fragment is first created.
     */
    private int mPageIndicatorScroolX = 0;

    private int mPageNameColor;
    private int mPageNameHighlightColor;
    private int mUnderlineColor;
    private int mUnderlineHighlightColor;

    /**
     * Receives template picks; while it is null, picks are posted on the EventBus instead.
     */
    private OnTempletSelectListener mOnTempletSelectListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mTagGroupId = args.getLong(EXTRA_TAG_GROUP_ID, -1);
            mTagType = args.getLong("tagType");
            mTagId = args.getLong("tagId");
        }

        Resources res = getResources();
        mPageNameColor = res.getColor(R.color.title_color);
        mUnderlineColor = Color.TRANSPARENT;
        mPageNameHighlightColor = res.getColor(
                R.color.site_templet_button_text_color_selected);
        mUnderlineHighlightColor = mPageNameHighlightColor;

        ContentResolver cr = getActivity().getContentResolver();
        // When this is off, the tag list is empty and onViewCreated hides the indicator strip.
        if (SinaZConfig.showTempletInTags()) {
            mTagList = QueryHelper.getTempletTags(cr, mTagGroupId);
        } else {
            mTagList = new ArrayList<ZTagBean>();
        }
        // Built before any view exists, on the child fragment manager, so the page fragments
        // belong to this fragment.
        mPagerAdapter = new SiteTempletsTabPagerAdapter(
                getChildFragmentManager(), mTagGroupId,
                mTagList, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_site_templets_tab,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View backBtn = view.findViewById(R.id.leftBtn);
        backBtn.setOnClickListener(this);
        ViewUtils.attachTouchEffect(backBtn);

        mPageIndicatorWrapper = (HorizontalScrollView) view.findViewById(
                R.id.page_indicator_wrapper);
        // onGlobalLayout restores the saved scroll once the strip has been laid out and its
        // children have sizes.
        mPageIndicatorWrapper.getViewTreeObserver()
                .addOnGlobalLayoutListener(this);
        mPageIndicatorContainer = (LinearLayout) view.findViewById(
                R.id.page_indicator_container);
        if (!SinaZConfig.showTempletInTags()) {
            mPageIndicatorContainer.setVisibility(View.GONE);
        }

        mViewPager = (ViewPager) view.findViewById(
                R.id.templets_viewpager);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(mPagerAdapter);

        mNoMoreMessageView = view.findViewById(R.id.no_more_message);
        // The empty message shows only when the adapter reports no pages; otherwise the indicators
        // are built.
        if (mPagerAdapter.getCount() == 0) {
            mNoMoreMessageView.setVisibility(View.VISIBLE);
        } else {
            setupPageIndicator();
        }
    }

    private void setupPageIndicator() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        mTagIdList = new ArrayList<Long>();
        // One indicator per tag in list order, so child index i of the container matches pager
        // page i.
        for (ZTagBean tag : mTagList) {
            final View indicator = inflater.inflate(
                    R.layout.view_site_templet_page_indicator,
                    mPageIndicatorContainer, false);
            // All indicators share onClick, which maps each one to its page by child index.
            indicator.setOnClickListener(this);

            TextView pageName = ViewHolder.get(indicator, R.id.page_name);
            String name = tag.getName();
            Long id = tag.getId();
            mTagIdList.add(id);
            // A null or blank name falls back to a placeholder string.
            if (!TextUtils.isEmpty(name)) {
                pageName.setText(name.trim());
            } else {
                pageName.setText(R.string.site_templet_name_unknown);
            }

            mPageIndicatorContainer.addView(indicator);
        }

        // Reset so the onPageSelected call below is not skipped as a repeat of the same position.
        mCurrentPagePosition = -1;
        int currentIndex = 0;
        // Compares mTagId with each id by value; with no match the start page stays 0. Example:
        // ids [7, 9, 12] and mTagId 12 give index 2.
        for (int i = 0; i < mTagIdList.size(); i++) {
            if (mTagId == mTagIdList.get(i)) {
                currentIndex = i;
                break;
            }
        }
        final int scrollIndex = currentIndex;
        if (currentIndex != 0) {
            // The highlight is set before the pager moves, so any page-change callback for the
            // same position returns early.
            onPageSelected(currentIndex);
            mViewPager.setCurrentItem(currentIndex);
            // Runs 5 ms later and scrolls the indicator just before the chosen one to the left
            // edge: index 2 scrolls to child 1's left.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPageIndicatorWrapper.scrollTo(mPageIndicatorContainer
                            .getChildAt(scrollIndex - 1).getLeft(), 0);
                }
            }, 5L);
        } else {
            onPageSelected(0);
        }
    }

    @Override
    public void onDestroyView() {
        // Saves the strip position so a recreated view can scroll back to it.
        mPageIndicatorScroolX = mPageIndicatorWrapper.getScrollX();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first, so only the first layout restores the offset and later
        // layouts leave the user's scroll alone.
        mPageIndicatorWrapper.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
        mPageIndicatorWrapper.scrollTo(mPageIndicatorScroolX, 0);
    }

    public void setOnTempletSelectListener(OnTempletSelectListener listener) {
        mOnTempletSelectListener = listener;
    }

    interface OnTempletSelectListener
            extends SiteTempletsFragment.OnTempletSelectListener {
    }

    @Override
    public void onTempletSelect(long id) {
        if (mOnTempletSelectListener != null) {
            mOnTempletSelectListener.onTempletSelect(id);
        } else {
            // With no listener, the pick is logged as an error and still posted as a
            // TempletSelectedEvent carrying the id.
            SinaLog.e("onTempletSelect listener is null");
            EventBus.getDefault()
                    .post(new TempletSelectedEvent(id));
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.leftBtn: {
                final Activity activity = getActivity();
                // Finishes the host activity, then records the back event with UMeng.
                activity.finish();
                MobclickAgent.onEvent(getActivity(), UMengCustomEvent.BACK_FROM_ENTRANCE);
            }
            break;
        }

        // indexOfChild returns -1 for views outside the strip, such as the back button, so only
        // indicator taps move the pager; tapping the third indicator selects page 2.
        int position = mPageIndicatorContainer.indexOfChild(v);
        if (position >= 0) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Re-selecting the current position does nothing, so no extra scroll is posted.
        if (mCurrentPagePosition == position) {
            return;
        }

        final int size = mPageIndicatorContainer.getChildCount();
        // The old index may be -1 or outside the strip, so it is bounds-checked before clearing
        // its highlight.
        if (mCurrentPagePosition >= 0 && mCurrentPagePosition < size) {
            setIndicatorHighlight(mCurrentPagePosition, false);
        }

        if (position >= 0 && position < size) {
            setIndicatorHighlight(position, true);
            // The strip scrolls to the indicator before the selected one so the previous tab stays
            // visible; page 0 uses itself. Example: position 4 scrolls to child 3's left edge.
            final int tempCurrentPosition = position == 0 ? position : position - 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs later, so it returns if the strip views are missing.
                    if (mPageIndicatorWrapper == null || mPageIndicatorContainer == null) {
                        return;
                    }
                    int scrollX = mPageIndicatorContainer
                            .getChildAt(tempCurrentPosition).getLeft();
                    mPageIndicatorWrapper.scrollTo(scrollX, 0);
                }
            }, 5L);
            mCurrentPagePosition = position;
        } else {
            // An out-of-range position leaves nothing highlighted.
            mCurrentPagePosition = -1;
        }
    }

    /**
     * Highlighted indicators get the highlight color for both text and underline; others get the
     * title color and a transparent underline.
     */
    private void setIndicatorHighlight(int position, boolean highlight) {
        final View indicator = mPageIndicatorContainer.getChildAt(position);
        TextView pageName = ViewHolder.get(indicator, R.id.page_name);
        View underline = ViewHolder.get(indicator,
                R.id.page_indicator_underline);
        if (highlight) {
            pageName.setTextColor(mPageNameHighlightColor);
            underline.setBackgroundColor(mUnderlineHighlightColor);
        } else {
            pageName.setTextColor(mPageNameColor);
            underline.setBackgroundColor(mUnderlineColor);
        }
    }

    /**
     * Scrolls the strip by the smallest amount that brings the indicator into view, comparing both
     * views in window coordinates.
     */
    private void adjustIndicatorPosition(int position) {
        final View indicator = mPageIndicatorContainer.getChildAt(position);

        int wrapperLeft = 0;
        int wrapperRight = 0;
        int indicatorLeft = 0;
        int indicatorRight = 0;

        {
            int[] p = new int[2];
            mPageIndicatorWrapper.getLocationInWindow(p);
            wrapperLeft = p[0];
            wrapperRight = wrapperLeft + mPageIndicatorWrapper.getWidth();

            // A zero left or right edge is taken to mean the strip is not placed yet, so nothing
            // scrolls.
            if (wrapperLeft == 0 || wrapperRight == 0) {
                return;
            }

            indicator.getLocationInWindow(p);
            indicatorLeft = p[0];
            indicatorRight = indicatorLeft + indicator.getWidth();
        }

        // Example: strip 20..380 and indicator 350..430 scroll by 50; an indicator at -60..10 lies
        // left of 20 and scrolls by -80.
        if (indicatorLeft > wrapperRight) {
            mPageIndicatorWrapper.smoothScrollBy(
                    indicatorRight - wrapperRight, 0);
        } else if (indicatorRight > wrapperRight) {
            mPageIndicatorWrapper.smoothScrollBy(
                    indicatorRight - wrapperRight, 0);
        } else if (indicatorRight < wrapperLeft) {
            mPageIndicatorWrapper.smoothScrollBy(
                    indicatorLeft - wrapperLeft, 0);
        } else if (indicatorLeft < wrapperLeft) {
            mPageIndicatorWrapper.smoothScrollBy(
                    indicatorLeft - wrapperLeft, 0);
        }
    }
}
