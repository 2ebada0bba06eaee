/*
 * Immutable description of the explanation layout: its resource id, its side and its spacing.
 * Controller uses only the margin on the side facing the highlight, for example marginRight for
 * LEFT and marginTop for BOTTOM.
 */
package com.torrelin.baselib.guide.model;

/**
 * 放在高亮区域旁边的说明布局：gravity 为 Gravity.LEFT / TOP / RIGHT / BOTTOM
 */
public class RelativeGuide {
    public final int layout;
    public final int gravity;
    /** 高亮区域向外扩展的像素，说明布局四边的外边距 */
    public final int padding, marginLeft, marginTop, marginRight, marginBottom;

    /**
     * Zero padding and margins, so the guide touches the highlight's edge exactly.
     */
    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0, 0, 0, 0, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }
}
