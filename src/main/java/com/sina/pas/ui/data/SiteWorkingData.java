/*
 * Holds the single editing session for a site: the document parsed from JSON, its site id, whether
 * it is new and whether editing is active. beginEdit starts a session and setDocumentJson loads
 * the document; until both have happened most getters return null, 0, -1 or false instead of
 * reaching into the document. Page edits are forwarded to the document and, when they succeed,
 * reported to one OnPageListChangedListener, while setSaved records the id the site was saved
 * under. The instance also owns the SiteEditViewController used for focus tracking.
 */
package com.sina.pas.ui.data;

import com.sina.pas.common.SinaLog;
import com.sina.pas.event.SiteDataStatusEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Work data for site editing
 */
public class SiteWorkingData {
    private static SiteWorkingData mInstance;
    private ZDocumentBeanEdit mDocument;
    private long mSiteId;
    /**
     * True from beginEdit with a negative id until setSaved; read through isNew, which reports it
     * only while in work.
     */
    private boolean mIsNew;
    private boolean mInWork;

    /**
     * Id passed to the latest setSaved, -1 at start and after clearLastSavedSiteId; unlike the
     * other fields it survives clear and beginEdit.
     */
    private long mLastSavedSiteId;
    private OnPageListChangedListener mOnPageListChangedListener;
    private SiteEditViewController mSiteEditViewController;

    private SiteWorkingData() {
        mInWork = false;
        mIsNew = false;
        mLastSavedSiteId = -1;
        mSiteEditViewController = new SiteEditViewController();
    }

    public static SiteWorkingData getInstance() {
        if (mInstance == null) {
            mInstance = new SiteWorkingData();
        }
        return mInstance;
    }

    public SiteEditViewController getSiteEditViewController() {
        return mSiteEditViewController;
    }

    public void setOnPageListChangedListener(OnPageListChangedListener listener) {
        mOnPageListChangedListener = listener;
    }

    /**
     * Resets the id and document but leaves mInWork and mLastSavedSiteId untouched.
     */
    public void clear() {
        mSiteId = -1;
        mDocument = null;
        mIsNew = false;
    }

    public void beginEdit() {
        beginEdit(-1);
    }

    /**
     * Any negative id, such as the -1 from beginEdit(), marks a new site. The previous document is
     * dropped, so setDocumentJson must follow before page or field data is available.
     */
    public void beginEdit(long siteId) {
        clear();
        mSiteId = siteId;
        if (mSiteId < 0) {
            mIsNew = true;
        }
        mInWork = true;
    }

    /**
     * Only marks the session inactive; the document is kept, but the in-work checks hide it until
     * the next beginEdit clears it.
     */
    public void endEdit() {
        mInWork = false;
    }

    public boolean isInWork() {
        return mInWork;
    }

    /**
     * Ignored outside a session. Asks the document to mark itself saved, ends the new state, and
     * adopts the passed id when it differs, so a new site's -1 is replaced by the id it was saved
     * under.
     */
    public void setSaved(long siteId) {
        if (isInWork()) {
            if (mDocument != null) {
                mDocument.setSaved();
            }
            mIsNew = false;
            if (mSiteId != siteId) {
                SinaLog.w("Site id is changed after saving document: %d", siteId);
                mSiteId = siteId;
            }
            mLastSavedSiteId = siteId;
        }
    }

    public long getLastSavedSiteId() {
        return mLastSavedSiteId;
    }

    public void clearLastSavedSiteId() {
        mLastSavedSiteId = -1;
    }

    public interface OnPageListChangedListener {
        void onPageListChanged();
    }

    public int getMinPagesNum() {
        return 1;
    }

    public int getMaxPagesNum() {
        return 20;
    }

    public long getSiteId() {
        return mSiteId;
    }

    public boolean isNew() {
        if (!isInWork()) {
            return false;
        }
        return mIsNew;
    }

    /**
     * A new site always counts as changed while in work; an existing one asks the document, and no
     * session or no document gives false.
     */
    public boolean isChanged() {
        boolean changed = false;
        if (isInWork()) {
            if (!mIsNew) {
                if (mDocument != null) {
                    changed = mDocument.isChanged();
                }
            } else {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Unlike isChanged, this ignores the session and new-site state and only asks the document.
     */
    public boolean isDocumentChanged() {
        if (mDocument != null) {
            return mDocument.isChanged();
        }
        return false;
    }

    /**
     * Outside a session the JSON is ignored. Otherwise the whole document is replaced,
     * resetMadeByAndroid runs on it for a new site, then a SiteDataStatusEvent is posted on the
     * default EventBus and the page list listener is told.
     */
    public void setDocumentJson(String json) {
        if (isInWork()) {
            mDocument = new ZDocumentBeanEdit(json);
            if (isNew()) {
                resetMadeByAndroid();
            }
            EventBus.getDefault().post(new SiteDataStatusEvent());
            if (mOnPageListChangedListener != null) {
                mOnPageListChangedListener.onPageListChanged();
            }
        }
    }

    public String getDocumentJson() {
        if (mDocument != null) {
            return mDocument.getJson();
        }
        return null;
    }

    /**
     * The music setters skip the in-work check and act whenever a document exists.
     */
    public void setMusicName(String musicName) {
        if (mDocument != null) {
            mDocument.setMusicName(musicName);
        }
    }

    public String getMusicName() {
        String value = null;
        if (isInWork()) {
            if (mDocument != null) {
                value = mDocument.getMusicName();
            }
        }
        return value;
    }

    public void setMusicUrl(String musicUrl) {
        if (mDocument != null) {
            mDocument.setMusicUrl(musicUrl);
        }
    }

    public String getMusicUrl() {
        String value = null;
        if (isInWork()) {
            if (mDocument != null) {
                value = mDocument.getMusicUrl();
            }
        }
        return value;
    }

    public void setName(String name) {
        if (isInWork()) {
            if (mDocument != null) {
                mDocument.setName(name);
            }
        }
    }

    public String getName() {
        String value = null;
        if (isInWork()) {
            if (mDocument != null) {
                value = mDocument.getName();
            }
        }
        return value;
    }

    public void setThumb(String thumb) {
        if (isInWork()) {
            if (mDocument != null) {
                mDocument.setThumb(thumb);
            }
        }
    }

    public String getThumb() {
        String value = null;
        if (isInWork()) {
            if (mDocument != null) {
                value = mDocument.getThumb();
            }
        }
        return value;
    }

    public String getDesc() {
        String value = null;
        if (isInWork()) {
            if (mDocument != null) {
                value = mDocument.getDesc();
            }
        }
        return value;
    }

    public void setDescription(String description) {
        if (isInWork()) {
            if (mDocument != null) {
                mDocument.setDescription(description);
            }
        }
    }

    public void resetMadeByAndroid() {
        if (isInWork()) {
            if (mDocument != null) {
                mDocument.resetMadeByAndroid();
            }
        }
    }

    /**
     * Page size is 0 without a session or document.
     */
    public float getPageWidth() {
        return isInWork() && mDocument != null ? mDocument.getPageWidth() : 0;
    }

    public float getPageHeight() {
        return isInWork() && mDocument != null ? mDocument.getPageHeight() : 0;
    }

    /**
     * Returns the index reported by the document, or -1 without a session or document; the
     * listener hears only about non-negative results.
     */
    public int addPage(int pageIndex, String pageJson) {
        int resultIndex = -1;
        if (isInWork()) {
            if (mDocument != null) {
                resultIndex = mDocument.addPage(pageIndex, pageJson);
                if (resultIndex >= 0) {
                    if (mOnPageListChangedListener != null) {
                        mOnPageListChangedListener.onPageListChanged();
                    }
                }
            }
        }
        return resultIndex;
    }

    public int copyPage(int pageIndex, ZDocPageBeanEdit sourcePage) {
        int resultIndex = -1;
        if (isInWork()) {
            if (mDocument != null) {
                resultIndex = mDocument.copyPage(pageIndex, sourcePage);
                if (resultIndex >= 0) {
                    if (mOnPageListChangedListener != null) {
                        mOnPageListChangedListener.onPageListChanged();
                    }
                }
            }
        }
        return resultIndex;
    }

    /**
     * The listener is told only when the document reports the reorder as done.
     */
    public boolean reorderPages(ArrayList<Integer> newOrder) {
        boolean done = false;
        if (isInWork()) {
            if (mDocument != null) {
                done = mDocument.reorderPages(newOrder);
                if (done) {
                    if (mOnPageListChangedListener != null) {
                        mOnPageListChangedListener.onPageListChanged();
                    }
                }
            }
        }
        return done;
    }

    public boolean hasPages() {
        return getPageCount() != 0;
    }

    public int getPageCount() {
        int count = 0;
        if (isInWork()) {
            if (mDocument != null) {
                count = mDocument.getPageCount();
            }
        }
        return count;
    }

    /**
     * Both this lookup and getPageIndex give -1 without a session or document.
     */
    public int getPageSerial(int pageIndex) {
        int serial = -1;
        if (isInWork()) {
            if (mDocument != null) {
                serial = mDocument.getPageSerial(pageIndex);
            }
        }
        return serial;
    }

    public int getPageIndex(int pageSerial) {
        int index = -1;
        if (isInWork()) {
            if (mDocument != null) {
                index = mDocument.getPageIndex(pageSerial);
            }
        }
        return index;
    }

    public ZDocPageBeanEdit getPageAt(int pageIndex) {
        ZDocPageBeanEdit page = null;
        if (isInWork()) {
            if (mDocument != null) {
                page = mDocument.getPageAt(pageIndex);
            }
        }
        return page;
    }

    /**
     * True only for an existing page whose flashed flag is unset; a missing page gives false, and
     * setPageFlashed sets the flag so later calls return false.
     */
    public boolean isPageRequireFlash(int pageIndex) {
        boolean required = false;
        ZDocPageBeanEdit page = getPageAt(pageIndex);
        if (page != null) {
            required = !page.isFlashed();
        }
        return required;
    }

    public void setPageFlashed(int pageIndex) {
        ZDocPageBeanEdit page = getPageAt(pageIndex);
        if (page != null) {
            page.setFlashed(true);
        }
    }
}
