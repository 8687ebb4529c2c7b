/*
 * One document page: background and foreground attributes plus the list of views on the page. The
 * background setters create the Attribute and its Image on demand, so each field can be set by
 * itself. The getters return null whenever any level is missing. reorderViewByZ sorts the view
 * list in place so that callers can read views from back to front by index.
 */
package com.sina.pas.http.bean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZDocPageBean {
    private Attribute background;
    private Attribute foreground;
    /**
     * This field is public and may be null; getViewCount and getViewAt treat null as an empty
     * list.
     */
    public List<ZDocViewBean> controls;

    /**
     * 按照z-index从小到大的顺序重排所有view。
     */
    public void reorderViewByZ() {
        final Comparator<ZDocViewBean> comparator = new ViewComparator();
        if (controls != null) {
            // Collections.sort is stable, so views with equal z keep their existing order.
            Collections.sort(controls, comparator);
        }
    }

    /**
     * z-index从小到大的比较器，null排在最前
     */
    private class ViewComparator implements Comparator<ZDocViewBean> {
        @Override
        public int compare(ZDocViewBean lhs, ZDocViewBean rhs) {
            // Null entries sort before every real view.
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            }
            // The long difference is cast to int; for example, z 3 against z 7 gives -4, so the
            // view with z 3 comes first.
            return (int) (lhs.getZ() - rhs.getZ());
        }

    }

    private void createBackgroundAttrIfNeed() {
        if (background == null) {
            background = new Attribute();
        }
    }

    public String getBackgroundUrl() {
        return background != null ? background.getImageUrl() : null;
    }

    public String getBackgroundFilterUrl() {
        return background != null ? background.getFilterImageUrl() : null;
    }

    public Integer getBackgroundFilterIndex() {
        // This returns null when there is no background, no image or no filter index.
        return background != null ? background.getBackgroundFilterIndex() : null;
    }

    public void setBackgroundUrl(String url) {
        createBackgroundAttrIfNeed();
        background.setImageUrl(url);
    }

    public void setBackgroundFilterUrl(String filterUrl) {
        createBackgroundAttrIfNeed();
        background.setFilterImageUrl(filterUrl);
    }

    public void setBackgroundFilterIndex(Integer filterIndex) {
        createBackgroundAttrIfNeed();
        background.setBackgroundFilterIndex(filterIndex);
    }

    public int getViewCount() {
        return controls != null ? controls.size() : 0;
    }

    public ZDocViewBean getViewAt(int index) {
        final ZDocViewBean view;
        // An index out of range returns null instead of throwing, and so does a null entry inside
        // the list.
        if (index < 0 || index >= getViewCount()) {
            view = null;
        } else {
            view = controls.get(index);
        }
        return view;
    }

    /**
     * color is kept for serialization only; none of the accessors read it.
     */
    static class Attribute {
        private String color;
        private Image image;

        public String getImageUrl() {
            // The null check on image lets the page getters return null without creating anything.
            return image != null ? image.src : null;
        }

        public String getFilterImageUrl() {
            return image != null ? image.filterSrc : null;
        }

        public Integer getBackgroundFilterIndex() {
            return image != null ? image.filterIndex : null;
        }

        public void setImageUrl(String url) {
            // Each setter creates the Image on first use, so any single field can be written
            // first.
            if (image == null) {
                image = new Image();
            }
            this.image.src = url;
        }

        public void setFilterImageUrl(String filterUrl) {
            if (image == null) {
                image = new Image();
            }
            this.image.filterSrc = filterUrl;
        }

        public void setBackgroundFilterIndex(Integer filterIndex) {
            if (image == null) {
                image = new Image();
            }
            this.image.filterIndex = filterIndex;
        }
    }

    /**
     * oheight and owidth are primitives, so they read 0 when absent.
     */
    static class Image {
        private String src;
        private int oheight;
        private int owidth;
        private String filterSrc;
        private Integer filterIndex;
    }
}
