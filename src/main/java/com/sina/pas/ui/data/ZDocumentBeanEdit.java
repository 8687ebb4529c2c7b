/*
 * Holds a document bean for editing, with its pages moved out into a list of page wrappers. Each
 * page gets a serial from a counter that only grows. setJson parses JSON and detaches the page
 * list, and getJson reattaches the pages only while serializing. A SparseIntArray maps each serial
 * to its page's current index and is rebuilt after each change to the page list, so getPageIndex
 * follows inserts and reorders. A document flag and each page's own flag track changes, and
 * setSaved clears both.
 */
package com.sina.pas.ui.data;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.sina.pas.common.SinaLog;
import com.sina.pas.common.ToastHelper;
import com.sina.pas.http.bean.ZDocPageBean;
import com.sina.pas.http.bean.ZDocViewBean;
import com.sina.pas.http.bean.ZDocumentBean;
import com.sina.z.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ZDocumentBeanEdit {
	private static final String DEF_MADE_BY_ANDROID = "android";
	public static final float DEF_PAGE_WIDTH = 320F, DEF_PAGE_HEIGHT = 520F;

	private ZDocumentBean mBean;

	/**
	 * Never reset, not even by setJson, so serials stay unique for the life of this object.
	 */
	private int mNextPageSerial = 0;
	private boolean mChanged = false;
	private ArrayList<ZDocPageBeanEdit> mPages = new ArrayList<ZDocPageBeanEdit>();
	/**
	 * Maps a serial to its index in mPages. It goes stale unless resetPageSerialMap runs after
	 * every change to mPages.
	 */
	private SparseIntArray mPageSerialMap = new SparseIntArray();

	public ZDocumentBeanEdit(final String json) {
		setJson(json);
	}

	public ZDocumentBeanEdit() {
		this(null);
	}

	/**
	 * Null or empty json only clears the pages, their serials and the change flag and keeps the
	 * previous bean.
	 * Parse errors are logged and shown as a toast, never thrown.
	 */
	public void setJson(final String json) {
		mPages.clear();
		mChanged = false;

		if (!TextUtils.isEmpty(json)) {
			try {
				final long start = System.currentTimeMillis();

				final Gson gson = new Gson();
				mBean = gson.fromJson(json, ZDocumentBean.class);
				List<ZDocPageBean> pages = mBean.getPageList();
				// The bean holds no pages while it is kept here. Pages are edited through mPages
				// and reattached only inside getJson.
				mBean.setPageList(null);

				if (pages != null) {
					final int size = pages.size();
					for (int i = 0; i < size; i++) {
						ZDocPageBean page = pages.get(i);
						// Serials continue from earlier loads: a second load of 3 pages after a
						// first load of 3 gets serials 3, 4 and 5.
						mPages.add(new ZDocPageBeanEdit(page, mNextPageSerial++));
					}
				}

				final long time = System.currentTimeMillis() - start;
				SinaLog.d("Parsing document spent %dms, got %d pages", time, mPages.size());

			} catch (Exception e) {
				SinaLog.w("Parsing document error: %s", e.getMessage());
				ToastHelper.showToast(R.string.toast_msg_parse_json_error);
			}

		}
		// Rebuilt even after a parse error, matching whatever pages were added before it, and for
		// no json, when there are no pages.
		resetPageSerialMap();
	}

	/**
	 * Returns null when there is no bean or no pages. Null wrappers are skipped, and each other
	 * wrapper adds its page bean in list order.
	 */
	public String getJson() {
		String json = null;
		if (mBean != null && !mPages.isEmpty()) {
			ArrayList<ZDocPageBean> pages = new ArrayList<ZDocPageBean>();
			final int size = mPages.size();

			for (int i = 0; i < size; i++) {
				ZDocPageBeanEdit page = mPages.get(i);

				if (page != null && page.getZDocPageBean() != null && page.getZDocPageBean().controls != null) {
					for (ZDocViewBean view : page.getZDocPageBean().controls) {

					}
				}

				if (page != null) {
					pages.add(page.getZDocPageBean());
				}
			}

			final Gson gson = new Gson();
			// Attached only for the toJson call, then detached again so the held bean keeps no
			// page list.
			mBean.setPageList(pages);
			json = gson.toJson(mBean);
			mBean.setPageList(null);
		}
		return json;
	}

	public boolean isChanged() {
		if (!mChanged) {
			final int size = mPages.size();
			for (int i = 0; i < size; i++) {
				ZDocPageBeanEdit page = mPages.get(i);
				if (page != null && page.isChanged()) {
					return true;
				}
			}
			return false;
		}
		return mChanged;
	}

	/**
	 * Clears the flag of every non-null page as well as the document flag, so isChanged returns
	 * false until the next edit.
	 */
	public void setSaved() {
		final int size = mPages.size();
		for (int i = 0; i < size; i++) {
			ZDocPageBeanEdit page = mPages.get(i);
			if (page != null) {
				page.setSaved();
			}
		}
		mChanged = false;
	}

	/**
	 * Starting at -1 sends a missing bean to the default too; for example, a stored width of 0
	 * returns 320.
	 */
	public float getPageWidth() {
		float width = -1;
		if (mBean != null) {
			width = mBean.getPageWidth();
		}
		if (Float.compare(width, 0) <= 0) {
			width = DEF_PAGE_WIDTH; // default value
		}
		return width;
	}

	public float getPageHeight() {
		float height = -1;
		if (mBean != null) {
			height = mBean.getPageHeight();
		}
		if (Float.compare(height, 0) <= 0) {
			height = DEF_PAGE_HEIGHT; // default value
		}
		return height;
	}

	/**
	 * Like the other setters here, this does nothing without a bean and marks the document changed
	 * only when the bean's setter reports a change.
	 */
	public void setMusicName(final String musicName) {
		if (mBean != null) {
			final boolean changed = mBean.setMusicName(musicName);
			if (changed) {
				mChanged = true;
			}
		}
	}

	public String getMusicName() {
		String musicName = null;
		if (mBean != null) {
			musicName = mBean.getMusicName();
		}
		return musicName;
	}

	public void setMusicUrl(final String musicUrl) {
		if (mBean != null) {
			final boolean changed = mBean.setMusicUrl(musicUrl);
			if (changed) {
				mChanged = true;
			}
		}
	}

	public String getMusicUrl() {
		String musicUrl = null;
		if (mBean != null) {
			musicUrl = mBean.getMusicUrl();
		}
		return musicUrl;
	}

	public void setName(final String name) {
		if (mBean != null) {
			final boolean changed = mBean.setName(name);
			if (changed) {
				mChanged = true;
			}
		}
	}

	public String getName() {
		String name = null;
		if (mBean != null) {
			name = mBean.getName();
		}
		return name;
	}

	public void setThumb(final String thumb) {
		if (mBean != null) {
			final boolean changed = mBean.setThumb(thumb);
			if (changed) {
				mChanged = true;
			}
		}
	}

	public String getThumb() {
		String thumb = null;
		if (mBean != null) {
			thumb = mBean.getThumb();
		}
		return thumb;
	}

	public String getDesc() {
		String description = null;
		if (mBean != null) {
			description = mBean.getDesc();
		}
		return description;
	}

	public void setDescription(final String description) {
		if (mBean != null) {
			final boolean changed = mBean.setDescription(description);
			if (changed) {
				mChanged = true;
			}
		}
	}

	public void resetMadeByAndroid() {
		if (mBean != null) {
			final boolean changed = mBean.setMadeBy(DEF_MADE_BY_ANDROID);
			if (changed) {
			}
		}
	}

	/**
	 * Takes old page indexes in their new order and returns true when mPages was rebuilt. It
	 * rejects a null or empty list, or one longer than the page count. Null and duplicate entries
	 * are removed from the caller's list. An out-of-range entry returns false, but entries removed
	 * before it stay removed.
	 */
	public boolean reorderPages(final ArrayList<Integer> indexes) {
		boolean result = false;
		final int size = getPageCount();
		if (indexes == null || indexes.isEmpty() || indexes.size() > size) {
			SinaLog.w("Invalid Page list.");
		} else {
			boolean changed = false;
			HashSet<Integer> checker = new HashSet<Integer>();
			int i = 0;
			for (Iterator<Integer> it = indexes.iterator(); it.hasNext();) {
				final Integer index = it.next();

				if (index == null) {
					it.remove();
					changed = true;

				} else if (checker.contains(index)) {
					it.remove();
					changed = true;

				} else {
					if (index != i) {
						if (index < 0 || index >= size) {
							SinaLog.w("Invalid Page index: %d", index);
							return false;
						}
						changed = true;
					}

					checker.add(index);
				}
				// i counts every entry, removed ones included, so after the loop it equals the
				// list's original length.
				i++;
			}
			// A shorter list also triggers a rebuild and drops unlisted pages. With 3 pages, [0,
			// 1] keeps two, and [0, 0, 1] loses its duplicate and keeps pages 0 and 1.
			if (changed || i != size) { // 需要重新排序
				ArrayList<ZDocPageBeanEdit> pages = new ArrayList<ZDocPageBeanEdit>();
				for (Iterator<Integer> it = indexes.iterator(); it
						.hasNext();) {
					final int index = it.next();
					ZDocPageBeanEdit page = mPages.get(index);
					if (page != null) {
						pages.add(page);
					}
				}
				mPages.clear();
				mPages = pages;
				resetPageSerialMap();

				mChanged = true;
				result = true;
			} else {
				SinaLog.d("Page order is NOT changed.");
			}
		}
		return result;
	}

	/**
	 * Inserts a copy of beanEdit's page bean after index, with a fresh serial. An index of -1
	 * inserts at the front. Returns the new position, or -1 if index + 1 is outside 0..page count.
	 */
	public int copyPage(final int index, final ZDocPageBeanEdit beanEdit) {

		ArrayList<ZDocPageBeanEdit> pagesEdit = new ArrayList<>();
		final ZDocPageBeanEdit pageEdit = beanEdit;
		final Gson gson = new Gson();
		// The Gson round trip builds new objects, so edits to the copy leave beanEdit's page
		// untouched. beanEdit must not be null.
		ZDocPageBean copy = gson.fromJson(gson.toJson(pageEdit.getZDocPageBean()), ZDocPageBean.class);
		// The serial is used up even if the insert below fails.
		ZDocPageBeanEdit temp = new ZDocPageBeanEdit(copy, mNextPageSerial++);
		pagesEdit.add(temp);
		if (!pagesEdit.isEmpty()) {
			try {
				// addAll throws for a position outside 0..size, and the catch makes this return
				// -1. With 3 pages, index 2 appends at position 3, and index 3 fails.
				if (mPages.addAll(index + 1, pagesEdit)) {
					resetPageSerialMap();

					mChanged = true;
					return index + 1;
				}
			} catch (IndexOutOfBoundsException e) {
			}
		}

		return -1;
	}

	/**
	 * Parses json as a whole document and inserts its non-null pages after index, returning the
	 * first new position. It returns -1 on a parse error, when there are no pages, or for a bad
	 * index, as in copyPage.
	 */
	public int addPage(final int index, final String json) {

		ArrayList<ZDocPageBeanEdit> pagesEdit = new ArrayList<ZDocPageBeanEdit>();
		try {
			final Gson gson = new Gson();
			ZDocumentBean bean;
			// Empty json makes Gson return null, so getPageCount throws and the catch reports it
			// as a parse error.
			bean = gson.fromJson(json, ZDocumentBean.class);
			final int size = bean.getPageCount();
			for (int i = 0; i < size; i++) {
				ZDocPageBean page = bean.getPageAt(i);
				if (page != null) {
					pagesEdit.add(new ZDocPageBeanEdit(page, mNextPageSerial++));
				}
			}
		} catch (Exception e) {
			SinaLog.w("Parsing document error: %s", e.getMessage());
			ToastHelper.showToast(R.string.toast_msg_parse_json_error);
			return -1;
		}
		if (!pagesEdit.isEmpty()) {
			try {
				if (mPages.addAll(index + 1, pagesEdit)) {
					resetPageSerialMap();

					mChanged = true;
					return index + 1;
				}
			} catch (IndexOutOfBoundsException e) {
			}
		}

		return -1;
	}

	private void resetPageSerialMap() {
		mPageSerialMap.clear();
		final int size = mPages.size();
		for (int i = 0; i < size; i++) {
			ZDocPageBeanEdit page = mPages.get(i);
			if (page != null) {
				mPageSerialMap.put(page.getSerial(), i);
			}
		}
	}

	public int getPageCount() {
		return mPages.size();
	}

	public ZDocPageBeanEdit getPageAt(final int index) {
		final int size = getPageCount();
		if (size > 0 && index >= 0 && index < size) {
			return mPages.get(index);
		}
		return null;
	}

	public int getPageSerial(final int index) {
		ZDocPageBeanEdit page = getPageAt(index);
		return page != null ? page.getSerial() : -1;
	}

	/**
	 * Returns -1 for a serial not in the current list, such as one dropped by reorderPages.
	 */
	public int getPageIndex(final int pageSerial) {
		return mPageSerialMap.get(pageSerial, -1);
	}
}
