/*
 * Wraps a page bean for the editor. It holds one ZDocViewBeanEdit per view bean in Z order, plus a
 * fixed serial and a flashed flag that callers set. The page counts as changed when its own flag
 * has been raised by a background setter or a removal, or when any remaining view wrapper reports
 * a change; setSaved clears all of these. Removed views stay as null slots, so loops over mViews
 * skip nulls and getViewCount still counts those slots.
 */
package com.sina.pas.ui.data;

import com.sina.pas.http.bean.ZDocPageBean;
import com.sina.pas.http.bean.ZDocViewBean;

import java.util.ArrayList;

public class ZDocPageBeanEdit {

    /**
     * Fixed at construction and not touched by setZDocPageBean.
     */
    private final int mSerial;
    private boolean mChanged = false;
    private boolean mFlashed = false;
    private ZDocPageBean mBean;
    /**
     * Readable directly by callers; entries may be null after a removal.
     */
    public ArrayList<ZDocViewBeanEdit> mViews = new ArrayList<ZDocViewBeanEdit>();


    public ZDocPageBeanEdit(ZDocPageBean bean, int serial) {
        setZDocPageBean(bean);
        mSerial = serial;
    }

    /**
     * Rebuilds every wrapper and clears the page flag, discarding unsaved view changes; mFlashed
     * is left as it was. A null bean leaves an empty list, so the background getters return null
     * and the setters do nothing.
     */
    public void setZDocPageBean(ZDocPageBean bean) {
        mViews.clear();
        mChanged = false;
        if(bean != null) {
            //将 Z 值重新编序
            bean.reorderViewByZ();

            final int size = bean.getViewCount();
            for(int i = 0; i < size; i++) {
                final ZDocViewBean view = bean.getViewAt(i);
                mViews.add(new ZDocViewBeanEdit(view));
            }
        }
        mBean = bean;
    }

    public ZDocPageBean getZDocPageBean() {
        return mBean;
    }

    public int getSerial() {
        return mSerial;
    }

    public boolean isFlashed() {
        return mFlashed;
    }

    public void setFlashed(boolean flashed) {
        mFlashed = flashed;
    }

    public boolean isChanged() {
        // The page flag is checked first, so the view scan runs only when the page itself is
        // unchanged.
        if(mChanged) {
            return true;
        }
        else {
            final int size = mViews.size();
            for(int i = 0; i < size; i++) {
                final ZDocViewBeanEdit view = mViews.get(i);
                if(view == null) continue;
                if(view.isChanged()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSaved() {
        final int size = mViews.size();
        for(int i = 0; i < size; i++) {
            final ZDocViewBeanEdit view = mViews.get(i);
            if(view == null) continue;
            view.setSaved();
        }
        mChanged = false;
    }

    public String getBackgroundUrl(){
        return mBean !=null ? mBean.getBackgroundUrl():null;
    }


    public String getBackgroundFilterUrl(){
        return mBean !=null ? mBean.getBackgroundFilterUrl():null;
    }

    public Integer getBackgroundFilterIndex(){
        // Null without a bean, and 0 when the bean has no filter index.
        return mBean!=null ? (mBean.getBackgroundFilterIndex()==null? 0: mBean.getBackgroundFilterIndex()) : null;
    }


    public void setBackgroundUrl(String backgroundUrl){
        if(mBean!=null){
            mBean.setBackgroundUrl(backgroundUrl);
            // Marked changed on every call, even when the value is the same.
            mChanged=true ;
        }
    }

    public void setBackgroundFilterUrl(String backgroundFilterUrl){
        if(mBean!=null){
            mBean.setBackgroundFilterUrl(backgroundFilterUrl);
            mChanged=true ;
        }

    }

    public void setBackgroundFilterIndex(Integer backgroundFilterIndex){
        if(mBean!=null){
            mBean.setBackgroundFilterIndex(backgroundFilterIndex);
            mChanged=true ;
        }
    }


    public int getViewCount() {
        return mViews!=null ? mViews.size():0 ;
    }


    /**
     * Does not raise mChanged, so the page reads as changed only once the added wrapper reports
     * its own change.
     */
    public void addZDocViewBeanEdit(ZDocViewBeanEdit zDocViewBeanEdit){
        if(mViews==null){
            mViews=new ArrayList<ZDocViewBeanEdit>() ;
        }
        mViews.add(zDocViewBeanEdit) ;
    }

    /**
     * A removed view leaves null in its place, so that the views after it keep their indexes,
     * and marks the page changed, since no wrapper is left to report it.
     */
    public boolean removeZDocViewBeanEdit(ZDocViewBeanEdit zDocViewBeanEdit){
        // indexOf uses equals and finds the first match, so a wrapper added twice loses only its
        // first slot.
        int index = mViews!=null ? mViews.indexOf(zDocViewBeanEdit) : -1;
        if(index >= 0) {
            mViews.set(index, null);
            mChanged = true;
        }
        return index >= 0;
    }

    public ZDocViewBeanEdit getViewAt(int index) {
        final int count = getViewCount();
        // Returns null for an index out of range and for a slot left empty by a removal.
        return count > 0 && index >= 0 && index < count ? mViews.get(index) : null;
    }

}
