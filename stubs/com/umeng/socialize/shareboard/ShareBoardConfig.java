// Stand-in for com.umeng.socialize.shareboard.ShareBoardConfig (share service, not served by any registry): share board settings.
package com.umeng.socialize.shareboard;

/**
 * Only the cancel button's text and visibility reach the board that ShareAction.open shows; the
 * other settings, which lay out the library's board, are never read.
 */
public class ShareBoardConfig {

    public static final int SHAREBOARD_POSITION_BOTTOM = 3;
    public static final int BG_SHAPE_CIRCULAR = 1;

    int position = SHAREBOARD_POSITION_BOTTOM;
    int menuItemBackgroundShape = BG_SHAPE_CIRCULAR;
    int backgroundColor;
    String cancelButtonText;
    boolean cancelButtonVisible = true;
    boolean titleVisible = true;
    boolean indicatorVisible = true;

    public void setShareboardPostion(int position) {
        this.position = position;
    }

    public void setMenuItemBackgroundShape(int shape) {
        this.menuItemBackgroundShape = shape;
    }

    public void setShareboardBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setCancelButtonText(String text) {
        this.cancelButtonText = text;
    }

    public void setCancelButtonVisibility(boolean visible) {
        this.cancelButtonVisible = visible;
    }

    public void setTitleVisibility(boolean visible) {
        this.titleVisible = visible;
    }

    public void setIndicatorVisibility(boolean visible) {
        this.indicatorVisible = visible;
    }

    /** Used by ShareAction.open: text of the board's cancel button, or null when it is hidden. */
    public String getCancelButtonText() {
        if (!cancelButtonVisible) {
            return null;
        }
        return cancelButtonText != null ? cancelButtonText : "Cancel";
    }
}
