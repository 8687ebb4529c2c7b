/*
 * One view on a page: id, layout, animation, type and a bag of content data. Layout getters and
 * setters forward to ZDocLayoutBean; the getters return 0 without creating a layout, while the
 * setters create one. Data getters return null or 0 when data is missing. Most data setters create
 * data on demand and return true only when the stored value actually changed, so callers can tell
 * whether an edit happened.
 */
package com.sina.pas.http.bean;

import android.text.TextUtils;

import com.sina.pas.SinaZApplication;
import com.sina.pas.common.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class ZDocViewBean {
    private Long uid;
    private ZDocLayoutBean layout;
    private ZDocAnimationBean animates;
    private String type;
    private Data data;

    public boolean isIcon() {
        // Empty or missing holderStyle returns false, and only an exact match with the lowercase
        // word counts.
        return data != null && !TextUtils.isEmpty(data.holderStyle) ? "icon".equals(data.holderStyle) : false;
    }

    public boolean isChinese() {
        return data != null && !TextUtils.isEmpty(data.holderStyle) ? "chinese".equals(data.holderStyle) : false;
    }

    public boolean isEnglish() {
        return data != null && !TextUtils.isEmpty(data.holderStyle) ? "english".equals(data.holderStyle) : false;
    }

    public long getUid() {
        // A missing uid reads as 0.
        return uid != null ? uid : 0L;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private void createLayoutIfNeed() {
        if (layout == null) {
            layout = new ZDocLayoutBean();
        }
    }

    private void createDataIfNeed() {
        if (data == null) {
            data = new Data();
        }
    }

    public float getWidth() {
        // Reading never creates a layout, so a view with none reports 0 for every dimension.
        return layout != null ? layout.getWidth() : 0f;
    }

    public void setWidth(float width) {
        createLayoutIfNeed();
        // The setters create the layout on demand; the rules on which edge gets cleared are in
        // ZDocLayoutBean.
        layout.setWidth(width);
    }

    public void setZ(Long z) {
        createLayoutIfNeed();
        layout.setZ(z);
    }

    public float getHeight() {
        return layout != null ? layout.getHeight() : 0f;
    }

    public void setHeight(float height) {
        createLayoutIfNeed();
        layout.setHeight(height);
    }

    public float getLeft() {
        return layout != null ? layout.getLeft() : 0f;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setLeft(float left) {
        createLayoutIfNeed();
        layout.setLeft(left);
    }

    public float getTop() {
        return layout != null ? layout.getTop() : 0f;
    }

    public void setTop(float top) {
        createLayoutIfNeed();
        layout.setTop(top);
    }

    public Long getZ() {
        // A view without a layout reports z 0, which puts it first when a page sorts its views.
        return layout != null ? layout.getZ() : 0;
    }

    public boolean isLocked() {
        return layout != null ? layout.isLocked() : false;
    }

    public String getImageUrl() {
        return data != null ? data.src : null;
    }
    public int getmaxChoice() {
        // This returns 0 when there is no data or no maxChoice.
        return data != null && data.maxChoice != null ? data.maxChoice : 0;
    }

    public String getFilterImageUrl() {
        return data != null ? data.filterSrc : null;
    }

    public Integer getFilterIndex() {
        // There are three cases: no data gives null, data without an index gives 0, and otherwise
        // the stored index is returned.
        return data != null ? data.filterIndex == null ? 0 : data.filterIndex : null;
    }

    public List<Collect> getCollectMessage() {
        // The caller receives the stored list itself, so changes made through it change this view.
        return data != null && data.message != null ? data.message : null;
    }
    public void setCollectMessage(List<Collect> message) {
        // This replaces the contents of an existing list in place. It does nothing when data, the
        // stored list or the argument is null, so it never creates a list. The copy is taken first
        // so that passing the stored list itself is not emptied by clear before addAll runs.
        if (data != null && data.message != null && message != null) {
            List<Collect> copy = new ArrayList<Collect>(message);
            data.message.clear();
            data.message.addAll(copy);
        }
    }

    public boolean setImageUrl(String url) {
        // The data object is created even when nothing ends up changing.
        createDataIfNeed();
        boolean modified;
        // A null URL never clears the stored one and returns false; for example, setting the same
        // URL twice returns true and then false.
        if (url != null && !url.equals(data.src)) {
            data.src = url;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    public boolean setFilterImageUrl(String filterUrl) {
        createDataIfNeed();
        boolean modified;
        if (filterUrl != null && !filterUrl.equals(data.filterSrc)) {
            data.filterSrc = filterUrl;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    public boolean setFilterIndex(Integer filterIndex) {
        createDataIfNeed();
        boolean modified;
        // Unlike the text setters, this does not compare values: any non-null index counts as
        // modified, even if it is unchanged.
        if (filterIndex != null) {
            data.filterIndex = filterIndex;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    public String getText() {
        return data != null ? data.text : null;
    }

    public boolean setText(String text) {
        createDataIfNeed();
        boolean modified;
        // A null or unchanged text leaves the stored value alone and returns false.
        if (text != null && !text.equals(data.text)) {
            data.text = text;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    public String getHolderColor() {
        return data != null ? data.holderColor : null;
    }

    public String getCollectSize() {
        return data != null ? data.size : null;
    }

    public String getTextColor() {
        return data != null ? data.color : null;
    }

    public boolean setTextColor(String color) {
        createDataIfNeed();
        boolean modified;
        if (color != null && !color.equals(data.color)) {
            data.color = color;
            modified = true;
        } else {
            modified = false;
        }
        return modified;
    }

    public boolean setTextSize(float textSize) {
        createDataIfNeed();
        boolean modified;
        // The size is cut to an int, not rounded; for example, 14.7 becomes 14. The method returns
        // true on every call.
        data.fontSize = (int) textSize;
        modified = true;
        return modified;
    }

    public boolean setTextTypeface(int index) {
        createDataIfNeed();
        boolean modified;
        // The index counts through one flat list: Chinese typefaces first, then English ones. For
        // example, if getCnTypefaces has 5 entries, index 2 picks typesCn[2] and index 6 picks
        // typesEn[1]. It returns true on every call.
        if (index < SinaZApplication.getCnTypefaces().size()) {
            data.fontFamily = FontUtils.typesCn[index];
        } else {
            data.fontFamily = FontUtils.typesEn[index - SinaZApplication.getCnTypefaces().size()];
        }
        modified = true;
        return modified;
    }



    public int getTextSize() {
        return data != null && data.fontSize != null ? data.fontSize : 0;
    }
    public float getTextLineSpacingMultiplier() {
        // A missing lineHeight reads as 0, not 1.
        return data != null && data.lineHeight != null ? data.lineHeight : 0;
    }

    public String getTextAlign() {
        return data != null ? data.textAlign : null;
    }

    public void  setTextAlign(String text) {
        // This stores the value without comparing it, including null. It writes the alignment in
        // Data, not the textAlign field in ZDocLayoutBean.
        createDataIfNeed();
        data.textAlign = text ;
    }

    public String getTextBoldStyle() {
        return data != null ? data.fontWeight : null;
    }

    public String getTextItalicStyle() {
        return data != null ? data.fontStyle : null;
    }

    public String getTextFontFamily() {
        return data != null ? data.fontFamily : null;
    }

    /**
     * The fields mirror the view's JSON content. Some, such as choiceTip, name, underline and the
     * original size strings, have no accessor in this class.
     */
    static class Data {
        private String src;
        private List<Collect> message;
        private String oheight;
        private String owidth;
        private String filterSrc;
        private Integer filterIndex;
        private String text;
        private String choiceTip;
        private String holderColor;
        private String holderStyle;
        private String color;
        private String size;
        private Integer fontSize;
        private String fontFamily;
        private String name;
        private String fontStyle;
        private String fontWeight;
        private String underline;
        private String textAlign;
        private Integer maxChoice;
        private Float lineHeight;
    }

    /**
     * The fields are public so the list returned by getCollectMessage can be read and edited
     * directly; the Boolean fields stay null when absent.
     */
    public static class Collect {
        public String item;
        public String value;
        public String icon;
        public String chinese;
        public String english;
        public Boolean checked;
        public Boolean url;
    }

}
