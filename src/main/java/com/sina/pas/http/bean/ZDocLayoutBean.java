/*
 * Position and size of one view. Each axis is stored as boxed values, so any two of start, size
 * and end can define it. Getters compute a missing value from the other two and return 0 when they
 * cannot. Setters rewrite the axis as start plus size and clear the end, so a later read of right
 * or bottom is computed.
 */
package com.sina.pas.http.bean;

public class ZDocLayoutBean {

    private Float width;
    private Float left;
    private Float right;
    private Float height;
    private Float top;
    private Float bottom;
    private Long z;
    private Integer lock;
    private String textAlign;

    public float getWidth() {
        // The width is computed only when it is absent and both edges are present; for example,
        // left 10 and right 50 give 40. With fewer than two values present, the result is 0.
        if (width == null && left != null && right != null) {
            return right - left;
        }
        return width != null ? width : 0f;
    }

    public void setWidth(float width) {
        // The left edge must be fixed before the width changes, because getLeft may compute it as
        // right minus the old width. For example, with left null, width 30 and right 100, left
        // becomes 70. Setting a width of 50 then makes getRight return 120.
        if (left == null) {
            left = getLeft();
        }
        right = null;
        this.width = width;
    }

    public void setZ(Long z) {
        // A null argument keeps the current z, or 0 when there is none, so z is never null after
        // this call.
        this.z = z == null ? getZ() : z;
    }

    public float getHeight() {
        if (height == null && top != null && bottom != null) {
            return bottom - top;
        }
        return height != null ? height : 0f;
    }

    public void setHeight(float height) {
        // This mirrors setWidth on the vertical axis: top is fixed from the old height before
        // bottom is cleared.
        if (top == null) {
            top = getTop();
        }
        bottom = null;
        this.height = height;
    }

    public float getLeft() {
        if (left == null && width != null && right != null) {
            return right - width;
        }
        return left != null ? left : 0f;
    }

    public void setLeft(float left) {
        // The width is fixed first so the view keeps its size when moved. For example, with left
        // 10, right 50 and width null, the width becomes 40. Moving left to 20 then makes getRight
        // return 60.
        if (width == null) {
            width = getWidth();
        }
        this.left = left;
        right = null;
    }

    public float getTop() {
        if (top == null && height != null && bottom != null) {
            return bottom - height;
        }
        return top != null ? top : 0f;
    }

    public void setTop(float top) {
        // This mirrors setLeft on the vertical axis, keeping the height while top moves.
        if (height == null) {
            height = getHeight();
        }
        this.top = top;
        bottom = null;
    }

    public float getRight() {
        if (right == null && width != null && left != null) {
            return left + width;
        }
        return right != null ? right : 0f;
    }

    public float getBottom() {
        if (bottom == null && height != null && top != null) {
            return top + height;
        }
        return bottom != null ? bottom : 0f;
    }

    public Long getZ() {
        // An absent z reads as 0, which puts such views at the bottom when sorted.
        return z != null ? z : 0;
    }

    public boolean isLocked() {
        // Any non-zero lock value counts as locked, and an absent value counts as unlocked.
        return lock != null && lock != 0;
    }
}
