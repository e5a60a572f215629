package Gameplay;

import app.Highlight;
import app.ui.Panel;
import app.ui.Widget;
import gfx.GraphicsUtil;
import gfx.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton that tracks the focused widget and paints it with a highlight that slides from the
 * previous focus to the target position over 150 ms.
 */
public final class FocusAnimator {

    // ── Highlight shape (set via setHighlight) ───────────────────────────────

    private Highlight highlight;

    // ── Animation State ──────────────────────────────────────────────────────

    /** Previous focus widget (used as the "from" end of the slide). */
    private Widget previousFocus;

    /** Pending focus widget – will become focus on the next commitFocus() call. */
    private Widget pendingFocus;

    /** Anim slide start position. */
    private int fromX, fromY;

    /** Slide destination (set by caller via setTargetPosition). */
    private int targetX, targetY;

    /** Current focus widget. */
    private Widget focus;

    /** Game time when current focus was set. -1 until focus is first committed. */
    private int focusTime = -1;

    /** True while slide is animating. */
    private boolean animating;

    /** Whether setFocus() was called since last commitFocus(). */
    private boolean focusChanged;

    // ── Singleton ────────────────────────────────────────────────────────────

    private static FocusAnimator instance;

    /** Set once a button-kind widget has been given focus. */
    public boolean wasFocused;

    public static FocusAnimator getInstance() {
        // Created on first use. Every static entry point shares this one instance.
        if (instance == null) instance = new FocusAnimator();
        return instance;
    }

    // ── Public config ────────────────────────────────────────────────────────

    public static void setHighlight(Highlight h) {
        // Goes through getInstance, so the instance is created here if no one has asked for it
        // yet.
        getInstance().highlight = h;
    }

    // ── Private rendering helpers ────────────────────────────────────────────

    /**
     * Draws the current highlight shape over the given rect, expanded by the padding.
     */
    private void drawHighlight(Graphics g, int ix, int iy, int iw, int ih) {
        // The highlight is enlarged by the padding on every side. Example: a 40x20 widget at
        // (10,5) with padding 2 gives a 44x24 highlight at (8,3).
        highlight.autoSize = false;
        highlight.setWidth(iw + padding * 2);
        highlight.setHeight(ih + padding * 2);
        highlight.paint(g, ix - padding, iy - padding);
    }

    /**
     * This is 0 until setPadding is called, and 2 after that.
     */
    private int padding;

    /**
     * Sets the padding around the focused widget for the highlight.
     * The argument is ignored; the padding is always set to 2.
     */
    public final void setPadding(int p) {
        this.padding = 2;
    }

    // ── Static utility ───────────────────────────────────────────────────────

    /**
     * Draws a full-width band with a tiled frame around the given rect.
     *
     * @param x    left edge of the content area
     * @param y    top edge of the content area
     * @param w    content width
     * @param h    content height
     * @param padY vertical padding of the band around the rect
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h,
                                 int padY) {
        // Band behind the frame area, filled with the current color.
        g.fillRect(0, y - padY, MainCanvas.screenWidth, h + padY * 2);

        // Top and bottom stripes.
        GraphicsUtil.drawFrameRow(g, 0, y - padY, MainCanvas.screenWidth, 3, 3, 3);
        // The band runs from y - padY to y + h + padY, so this stripe sits on its bottom edge.
        GraphicsUtil.drawFrameRow(g, 0, y + h + padY, MainCanvas.screenWidth, 3, 3, 3);

        // Tiled content area; returns the bounds it covered.
        Rect bounds = GraphicsUtil.drawTiledArea(g, MainCanvas.ui,
                110, x, y, w, h, true, true, true);

        // Corner tiles at the edges of the tiled area.
        GraphicsUtil.drawTile(g, MainCanvas.ui, 86, false,
                x + bounds.x, y + bounds.y);  // top-left
        // Bounds are relative to (x, y). Each corner tile is moved back by its own frame size so
        // that it ends inside the tiled area.
        GraphicsUtil.drawTile(g, MainCanvas.ui, 87, false,
                x + bounds.x, y + bounds.y + bounds.height - MainCanvas.ui.frames[87].height);  // bottom-left
        GraphicsUtil.drawTile(g, MainCanvas.ui, 88, false,
                x + bounds.x + bounds.width - MainCanvas.ui.frames[88].width, y + bounds.y + bounds.height - MainCanvas.ui.frames[88].height);  // bottom-right
        GraphicsUtil.drawTile(g, MainCanvas.ui, 89, false,
                x + bounds.x + bounds.width - MainCanvas.ui.frames[89].width, y + bounds.y);  // top-right
    }

    // ── Core rendering ───────────────────────────────────────────────────────

    /**
     * Applies a pending focus change, then renders the focused widget with the
     * highlight sliding from the previous focus towards the target position.
     */
    public final void paint(Graphics g, int timeMs) {
        // ── Button clipping (save current clip before animation) ─────────
        if (Panel.current().kind == Widget.KIND_BUTTON) {
            // Limits drawing to the current button panel, so the highlight cannot paint outside
            // it.
            GraphicsUtil.pushClip(g, Panel.current().getOffsetX(), Panel.current().getOffsetY(),
                    Panel.current().getWidth(), Panel.current().getHeight(), false);
        }
        // Apply pending focus change before any drawing.
        if (focusChanged) {
            // Commits once for each setFocus call. Clearing the flag stops the next frame from
            // restarting the slide.
            commitFocus();
            focusChanged = false;
        }

        // Determine if slide animation should play.
        if (focus == null) {
            // Pops only under the same condition as the push above, so the clip stack stays
            // balanced.
            if (Panel.current().kind == Widget.KIND_BUTTON) GraphicsUtil.popClip(g);
            return;
        }
        // A slide plays only if a highlight is set, there was a previous focus, and no more than
        // 150 ms have passed since the commit. The very first focus therefore appears at once.
        if (highlight != null && previousFocus != null && MainCanvas.currentTime - focusTime <= 150) {
            // ── Animated slide ───────────────────────────────────────────
            MainCanvas.needsRedraw = true;
            animating = true;
            // All four values use the same 150 ms duration and the same elapsed time, so position
            // and size finish together.
            int curX = GraphicsUtil.calcDampedPosition(fromX, targetX,
                    150, MainCanvas.currentTime - focusTime, 20L);
            int curY = GraphicsUtil.calcDampedPosition(fromY, targetY,
                    150, MainCanvas.currentTime - focusTime, 20L);
            int curW = GraphicsUtil.calcDampedPosition(previousFocus.getWidth(), this.focus.getWidth(),
                    150, MainCanvas.currentTime - focusTime, 20L);
            int curH = GraphicsUtil.calcDampedPosition(previousFocus.getHeight(), this.focus.getHeight(),
                    150, MainCanvas.currentTime - focusTime, 20L);
            drawFocusBackground(g);
            drawHighlight(g, curX, curY, curW, curH);
            // Only the highlight slides. The widget itself is always drawn at the target.
            this.focus.paint(g, targetX, targetY);
        } else {
            // ── Instant draw ─────────────────────────────────────────────
            fromX = targetX;
            // The next slide starts from where the highlight now rests.
            fromY = targetY;
            drawFocusBackground(g);
            if (highlight != null) {
                drawHighlight(g, targetX, targetY, this.focus.getWidth(), this.focus.getHeight());
            }
            this.focus.paint(g, targetX, targetY);
        }
        if (Panel.current().kind == Widget.KIND_BUTTON) GraphicsUtil.popClip(g);
        animating = false;
    }

    private void drawFocusBackground(Graphics g) {
        // A shadowColor of -1 means the widget has no background fill.
        if (focus.shadowColor != -1) {
            int old = g.getColor();
            g.setColor(focus.shadowColor);
            g.fillRect(targetX, targetY, focus.getWidth(), focus.getHeight());
            g.setColor(old);
        }
    }

    // ── Focus management ─────────────────────────────────────────────────────

    /**
     * Clears the focus if there is no pending widget or the pending widget does
     * not belong to the current panel.
     */
    public final void clearFocus() {
        Widget p = pendingFocus;
        if (p == null) {
            setFocus(null);
            return;
        }
        // Walks up to the root widget. The pending focus is kept only if that root is the current
        // panel.
        while (p.parent != null)
            p = p.parent;
        if (p != Panel.current())
            setFocus(null);
    }

    /**
     * Sets the focus to the specified widget.
     */
    public final void setFocus(Widget w) {
        if (w != null && w.kind == Panel.KIND_BUTTON)
            wasFocused = true;
        // Focusing the widget that is already focused cancels any pending change, and no slide is
        // started.
        if (w != null && focus == w) {
            pendingFocus  = w;
            focusChanged  = false;
            return;
        }
        pendingFocus  = w;
        focusChanged  = true;
        // A new slide starts from the last target position.
        fromX         = targetX;
        fromY         = targetY;
    }

    /**
     * Commits the pending focus change: old current becomes previous, new becomes
     * current.
     * Called internally by paint() before rendering.
     */
    public final void commitFocus() {
        previousFocus = focus;
        focus         = pendingFocus;
        // Starts the 150 ms animation window checked in paint.
        focusTime     = MainCanvas.currentTime;
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    /** Sets the slide destination. */
    public final void setTargetPosition(int x, int y) {
        targetX = x;
        targetY = y;
    }

    /** Currently focused widget (null if nothing focused). */
    public final Widget getFocus() {
        return focus;
    }

    /** True while the slide animation is playing. */
    public final boolean isAnimating() {
        return animating;
    }

    // ── Transition helpers (static) ────────────────────────────────────────────

    /**
     * Covers the screen with black diagonal lines on every second row.
     */
    public static void drawTransitionMask(Graphics g, int color) {
        g.setColor(0x000000);
        // Each line runs from (0,i) to (i,0). Letting i run up to width + height makes the
        // diagonals reach the bottom-right corner. The clip cuts off whatever falls outside the
        // screen.
        int max = MainCanvas.screenWidth + MainCanvas.screenHeight;
        GraphicsUtil.pushClip(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, false);
        for (int i = 0; i < max; i += 2) {
            g.drawLine(0, i, i, 0);
        }
        GraphicsUtil.popClip(g);
    }
}
