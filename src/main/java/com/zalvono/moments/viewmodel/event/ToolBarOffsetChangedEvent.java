/*
 * Carries a vertical offset, toolbar height and selecting flag, all final and fixed at
 * construction; no link between offset and height is checked.
 */
package com.zalvono.moments.viewmodel.event;

public class ToolBarOffsetChangedEvent {
    /**
     * Stored as given, sign included, with no clamping against toolBarHeight.
     */
    private final int verticalOffset;
    public int getVerticalOffset() {
        return verticalOffset;
    }

    private final int toolBarHeight;
    public int getToolBarHeight() {
        return toolBarHeight;
    }

    private final boolean isSelecting;
    public boolean IsSelecting() {
        return isSelecting;
    }

    public ToolBarOffsetChangedEvent(int verticalOffset, int toolBarHeight, boolean isSelecting) {
        this.verticalOffset = verticalOffset;
        this.toolBarHeight = toolBarHeight;
        this.isSelecting = isSelecting;
    }
}
