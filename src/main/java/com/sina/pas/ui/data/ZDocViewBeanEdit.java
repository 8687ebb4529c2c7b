/*
 * Wraps one view bean for the editor. It converts between the bean's unscaled geometry and
 * on-screen values, and tracks whether the user changed the view. Geometry getters multiply stored
 * values by a scaling factor, and setters divide by it; a zero factor or a missing bean makes a
 * setter do nothing. Each geometry setter raises mChanged, while the setInit variants write the
 * same values without it. Text, image and filter setters raise the flag only when the bean's own
 * setter returns true. With no bean, getGravity falls back to left and every other getter returns
 * 0, false or null.
 */
package com.sina.pas.ui.data;

import android.view.Gravity;

import com.sina.pas.http.bean.ZDocViewBean;

import java.util.List;

public class ZDocViewBeanEdit {

    /**
     * Alignment strings as stored in the bean's text align, read by getGravity.
     */
    public static final String TEXT_ALIGN_CENTER = "center";
    private static final String TEXT_ALIGN_LEFT = "left";
    private static final String TEXT_ALIGN_RIGHT = "right";
    private static final String TEXT_ALIGN_JUSTIFY = "justify";

    /**
     * Type strings matched against the bean's type by isText, isImage and isCollect.
     */
    public static final String VIEW_TYPE_TEXT = "text";
    public static final String VIEW_TYPE_IMAGE = "image";
    public static final String VIEW_TYPE_COLLECT = "collect";


    /**
     * Raised by edit setters, cleared by setSaved, and also writable directly through setmChanged.
     */
    private boolean mChanged = false;
    private ZDocViewBean mBean;

    public ZDocViewBeanEdit(ZDocViewBean bean) {
        mBean = bean;
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void setSaved() {
        mChanged = false;
    }

    public boolean isText() {
        if (mBean != null) {
            final String type = mBean.getType();
            // The constant is the receiver of equals, so a null type gives false instead of
            // throwing.
            return VIEW_TYPE_TEXT.equals(type);
        }
        return false;
    }

    public boolean isImage() {
        if (mBean != null) {
            final String type = mBean.getType();
            return VIEW_TYPE_IMAGE.equals(type);
        }
        return false;
    }
    public boolean isCollect() {
        if (mBean != null) {
            final String type = mBean.getType();
            return VIEW_TYPE_COLLECT.equals(type);
        }
        return false;
    }


    public ZDocViewBean getZDocViewBean() {
        return mBean;
    }

    public boolean isIcon(){
        return mBean !=null? mBean.isIcon():false;
    }

    public boolean isChinese(){
        return mBean !=null? mBean.isChinese():false;
    }

    public boolean isEnglish(){
        return mBean !=null? mBean.isEnglish():false;
    }

    public boolean isLocked(){
        return mBean !=null? mBean.isLocked():false;
    }


    public int getmaxChoice(){
        return mBean!=null? mBean.getmaxChoice():0;
    }


    public long getUid(){
        return mBean!=null ? mBean.getUid(): 0l;
    }

    public float getWidth() {
        return mBean != null ? mBean.getWidth() : 0;
    }
    /**
     * Example: a stored width of 200 at factor 1.5 returns 300 for the screen.
     */
    public float getWidth(float scalingFactor) {
        return mBean != null ? mBean.getWidth()*scalingFactor : 0;
    }

    /**
     * Example: a drag to 300 px at factor 1.5 stores 200. A zero factor is skipped because
     * division would give an infinite width.
     */
    public void setWidth(float width, float scalingFactor) {
        if(Float.compare(scalingFactor, 0) != 0 && mBean != null) {
            mBean.setWidth(width / scalingFactor);
            mChanged = true;
        }
    }
    public void  setmChanged(boolean mChang){
        mChanged=mChang;
    }
    /**
     * Same conversion as setWidth but leaves the change flag alone, for values applied when a view
     * is first laid out.
     */
    public void setInitWidth(float width, float scalingFactor) {
        if(Float.compare(scalingFactor, 0) != 0 && mBean != null) {
            mBean.setWidth(width / scalingFactor);
        }
    }

    public float getHeight() {
        return mBean != null ? mBean.getHeight() : 0;
    }

    public float getHeight(float scalingFactor) {
        return mBean != null ? mBean.getHeight()*scalingFactor : 0;
    }

    public List<ZDocViewBean.Collect> getCollectMessage(){ return mBean != null ? mBean.getCollectMessage() : null; };

    /**
     * Does not raise the change flag.
     */
    public void setCollectMessage(List<ZDocViewBean.Collect> data){
        if (mBean != null){
            mBean.setCollectMessage(data);
        }
    }

    public void setHeight(float height, float scalingFactor) {
        if(Float.compare(scalingFactor, 0) != 0 && mBean != null) {
            mBean.setHeight(height / scalingFactor);
            mChanged = true;
        }
    }

    public void setInitHeight(float height, float scalingFactor) {
        if(Float.compare(scalingFactor, 0) != 0 && mBean != null) {
            mBean.setHeight(height / scalingFactor);
        }
    }

    /**
     * The product is truncated toward zero: a stored left of 33.4 at factor 1.5 gives 50.1,
     * returned as 50.
     */
    public int getLeft(float scalingFactor) {
        return mBean != null ? (int) (mBean.getLeft() * scalingFactor) : 0;
    }

    /**
     * Inverse of getLeft; because getLeft truncates, reading back after setting can differ by
     * under one pixel.
     */
    public void setLeft(float left, float scalingFactor) {
        if(Float.compare(scalingFactor, 0) != 0 && mBean != null) {
            mBean.setLeft(left / scalingFactor);
            mChanged = true;
        }
    }

    public void setInitLeft(float left, float scalingFactor) {
        if(Float.compare(scalingFactor, 0) != 0 && mBean != null) {
            mBean.setLeft(left / scalingFactor);
        }
    }

    public int getTop(float scalingFactor) {
        return mBean != null ? (int) (mBean.getTop() * scalingFactor) : 0;
    }

    public void setTop(float top, float scalingFactor) {
        if(Float.compare(scalingFactor, 0) != 0 && mBean != null) {
            mBean.setTop(top / scalingFactor);
            mChanged = true;
        }
    }

    public void setInitTop(float top, float scalingFactor) {
        if(Float.compare(scalingFactor, 0) != 0 && mBean != null) {
            mBean.setTop(top / scalingFactor);
        }
    }

    public String getImageUrl() {
        return mBean != null ? mBean.getImageUrl() : null;
    }

    public String getFilterImageUrl() {
        return mBean != null ? mBean.getFilterImageUrl() : null;
    }

    public Integer getFilterIndex() {
        return mBean != null ? mBean.getFilterIndex() : null;
    }

    public void setImageUrl(String imageUrl) {
        // The flag follows the bean's return value, so a setter call that the bean reports as no
        // change leaves the view unchanged.
        if(mBean != null && mBean.setImageUrl(imageUrl)) {
            mChanged = true;
        }
    }

    public void setFilterImageUrl(String imageUrl) {
        if(mBean != null && mBean.setFilterImageUrl(imageUrl)) {
            mChanged = true;
        }
    }

    public void setFilterIndex(Integer index) {
        if(mBean != null && mBean.setFilterIndex(index)) {
            mChanged = true;
        }
    }

    public String getText() {
        return mBean != null ? mBean.getText() : null;
    }

    public void setText(String text) {
        if(mBean != null && mBean.setText(text)) {
            mChanged = true;
        }
    }

    public String getTextColor() {
        return mBean != null ? mBean.getTextColor() : null;
    }

    public String getHolderColor(){ return mBean != null ? mBean.getHolderColor() : null; };

    public void setTextColor(String color) {
        if(mBean != null && mBean.setTextColor(color)) {
            mChanged = true;
        }
    }

    /**
     * The size is stored as given, with no scaling; getTextSize(scalingFactor) applies the factor
     * on read, and getRealTextSize returns the stored value.
     */
    public void setTextSize(float size) {
        if(mBean != null && mBean.setTextSize(size)) {
            mChanged = true;
        }
    }

    /**
     * The typeface index is passed on unchanged; only a true return from the bean marks the view
     * changed.
     */
    public void setTextTypeface(int typeIndex) {
        if(mBean != null && mBean.setTextTypeface(typeIndex)) {
            mChanged = true;
        }
    }

    public float getTextSize(float scalingFactor) {
        return mBean != null ? mBean.getTextSize() * scalingFactor : 0;
    }
    public float getRealTextSize() {
        return mBean != null ? mBean.getTextSize() : 0;
    }

    public float getTextLineSpacingMultiplier() {
        return mBean != null ? mBean.getTextLineSpacingMultiplier() : 0;
    }

    public String getTextBoldStyle() {
        return mBean != null ? mBean.getTextBoldStyle() : null;
    }

    public String getTextItalicStyle() {
        return mBean != null ? mBean.getTextItalicStyle() : null;
    }

    public String getCollectSize() {
        return  mBean != null ? mBean.getCollectSize() : null;
    }
    public String getTextFontFamily() {
        return mBean != null ? mBean.getTextFontFamily() : null;
    }

    public int getGravity() {
        // Maps "center" to CENTER_HORIZONTAL and "right" to RIGHT; "left", "justify", null and any
        // other value fall back to LEFT.
        final String textAlign = mBean != null ? mBean.getTextAlign() : null;
        return TEXT_ALIGN_CENTER.equals(textAlign) ? Gravity.CENTER_HORIZONTAL :
                TEXT_ALIGN_RIGHT.equals(textAlign) ? Gravity.RIGHT : Gravity.LEFT;
    }
}
