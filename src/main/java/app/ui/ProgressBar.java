/*
 * Draws a narrow vertical scroll indicator: a six-pixel-wide outline with open corners and a
 * filled thumb inside it. setProgress computes the thumb rectangle, inset two pixels from the
 * inner area, and paint draws whatever was last computed.
 */
package app.ui;

import gfx.Rect;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {
    private Rect bounds = new Rect();
    /**
     * Total content size; the thumb fills the whole track once the visible size reaches it.
     */
    private int maxValue;
    private int barColor = 0xa4a4a4;

    public ProgressBar(int height, int maxValue) {
        super(6, height);
        this.resetPadding(0);
        this.maxValue = maxValue;
        this.setWidth(6);
        this.setHeight(height);
    }

    public final void setProgress(int visibleHeight, int scrollOffset) {
        this.bounds.height = this.getInnerHeight() - 4;
        this.bounds.y = 2;
        this.bounds.width = this.getInnerWidth() - 4;
        this.bounds.x = 2;
        // Shrink and move the bar only when the value is below the maximum
        if (visibleHeight < this.maxValue) {
            this.bounds.height = this.bounds.height * visibleHeight / this.maxValue;
            // With inner height 54, maxValue 100 and visibleHeight 50 the thumb is 25 high, and
            // scrollOffset -20 adds -20 * 25 / -50 = 10, so y becomes 12; the divisor is negative
            // and never zero in this branch.
            this.bounds.y += scrollOffset * (this.getInnerHeight() - 4 - this.bounds.height) / (visibleHeight - this.maxValue);
        }
    }

    public final boolean paint(Graphics g, int offsetX, int offsetY) {
        if (!super.paint(g, offsetX, offsetY)) {
            return false;
        }
        int backUp = g.getColor();
        g.setColor(this.barColor);
        offsetX += this.getPadding();
        int bottomY;
        int leftX;
        int topY = offsetY += this.getPadding();
        // Each side stops one pixel short of the corners, leaving the corners open.
        g.drawLine(offsetX + 1, topY, offsetX + this.getInnerWidth() - 2, topY);
        int rightX = offsetX + this.getInnerWidth() - 1;
        g.drawLine(rightX, offsetY + 1, rightX, offsetY + this.getInnerHeight() - 2);
        leftX = offsetX + 1;
        bottomY = offsetY + this.getInnerHeight() - 1;
        g.drawLine(leftX, bottomY, offsetX + this.getInnerWidth() - 2, bottomY);
        g.drawLine(offsetX, offsetY + 1, offsetX, offsetY + this.getInnerHeight() - 2);
        g.fillRect(offsetX + this.bounds.x, offsetY + this.bounds.y, this.bounds.width, this.bounds.height);
        g.setColor(backUp);
        return true;
    }
}
