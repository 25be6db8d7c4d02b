/*
 * An immutable menu entry holding a tag, an icon resource and a title; CurveMenu shows the icon
 * only when iconRes is non-zero and returns the tag on click.
 */
package com.ixvalin.comlibrary.widght.CurveMenu;

/**
 * 菜单项: tag 在点击回调中原样返回, iconRes 为 0 时不显示图标
 */
public class CurveMenuItem {

    private final int tag;
    private final int iconRes;
    private final String title;

    public CurveMenuItem(int tag, int iconRes, String title) {
        this.tag = tag;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getTag() {
        return tag;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
