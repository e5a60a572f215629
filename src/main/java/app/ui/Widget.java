/*
 * Base of the widget tree: holds a box size with padding, offsets relative to the parent, colours,
 * a sprite, background, font, caption and a parent link, and paints the box decoration that
 * subclasses draw on. Inner width and height are derived from width, height and padding, so the
 * setters keep them in step. Decorations and skins set on a widget are resolved and passed up
 * through every parent, so ancestors see what a descendant provides.
 */
package app.ui;

import gfx.Font;
import gfx.GraphicsUtil;
import gfx.Rect;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Widget {

	public byte kind;
	public static byte KIND_ROOT = 1;
	public static byte KIND_TEXT = 2;
	public static byte KIND_GLYPH = 4;
	public static byte KIND_LIST = 5;
	public static byte KIND_BUTTON = 6;
	public static byte KIND_CONTAINER = 7;
	public static byte KIND_ICON = 8;
	public static byte KIND_MENU = 9;
	public static byte KIND_ITEM = 10;
	public static byte KIND_PANEL = 11;
	public static byte KIND_LABEL = 12;
	public static byte KIND_SPACER = 14;
	public boolean visible = true;
	// -1 until set, then 1 for selected and 0 for not selected
	private byte selectionState = (byte) -1;
	private boolean active;
	private int innerWidth;
	private int padding = 2;
	private int width;
	private int height;
	/**
	 * Upper bound for height in setHeight and setInnerHeight; 0 disables the clamp.
	 */
	private int maxHeight = 10000;
	private int offsetX;
	private int offsetY;
	/**
	 * Key repeat state for onKey: repeatTimer holds the delay the next action must wait for, 0
	 * meaning the next key acts at once; delays use the units of Gameplay.MainCanvas.currentTime.
	 */
	public int repeatTimer = 0;
	public int repeatDelayFirst = 500;
	public int repeatDelay = 90;
	public int shadowColor = -1;
	public int fillColor = -1;
	public int borderColor = -1;
	/**
	 * -1 means no sprite; otherwise an index into Gameplay.MainCanvas.ui.frames.
	 */
	private int spriteIndex = -1;
	private Image background;
	private boolean backgroundAtBottom;
	public Font font = Font.getFont((byte) 0);
	private Font cachedFont = font;
	public String caption = "";
	public Object tag;
	public boolean enabled = true;
	private Theme baseSkin;
	/**
	 * decorations holds this widget's own commands in three slots; activeDecorations holds the
	 * result of merging them with those passed up from a descendant.
	 */
	private Command[] decorations;
	private Command[] activeDecorations;
	private byte align = 0;
	public WidgetContainer parent;
	private boolean measured;
	/**
	 * Vertical position computed by centerInParent when centerHorizontal is set.
	 */
	public int centerHorizontalY;
	private boolean centerHorizontal;
	private boolean centerVertical;
	private Director overlay;
	public Theme currentSkin;
	public boolean dirty;
	/**
	 * While locked, setOffsetX and setOffsetY are ignored and WidgetContainer paints the widget at
	 * its offsets as absolute coordinates.
	 */
	private boolean locked;

	public Widget() {
	}

	public Widget(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void layout() {
		this.centerInParent();
	}

	public final void centerInParent() {
		if (this.parent != null) {
			// Only a parent with a known inner size is used: inner height 40 and height 10 give
			// centerHorizontalY 15; the centerVertical flag centers offsetX the same way across
			// the parent's inner width.
			if (this.centerHorizontal && this.parent.getInnerHeight() != 0) {
				int parentInnerHeight = this.parent.getInnerHeight();
				this.centerHorizontalY = (parentInnerHeight - this.height) / 2;
			}

			if (this.centerVertical && ((Widget) this.parent).innerWidth != 0) {
				int parentInnerWidth = ((Widget) this.parent).innerWidth;
				this.offsetX = (parentInnerWidth - this.width) / 2;
			}

		}
	}

	public final void setOffsetX(int value) {
		if (!this.locked) {
			this.offsetX = value;
		}
	}

	public final int getOffsetX() {
		return this.offsetX;
	}

	public final void setOffsetY(int value) {
		if (!this.locked) {
			this.offsetY = value;
		}
	}

	public final int getOffsetY() {
		return this.offsetY;
	}

	public void tick() {
		if (this.overlay != null) {
			this.overlay.tick();
		}
	}

	public final void lock(boolean val) {
		this.locked = val;
	}

	public final boolean isLocked() {
		return this.locked;
	}

	public boolean paint(Graphics g, int x, int y) {
		if (!this.enabled) {
			return false;
		} else {
			int saved = g.getColor();
			if (this.fillColor != -1 && this.spriteIndex == -1) {
				g.setColor(this.fillColor);
				g.fillRect(x, y, this.width, this.height);
			}

			if (this.spriteIndex != -1) {
				Rect area;
				// An exact frame size draws one tile and a matching height calls drawFrameRow
				// across the width; otherwise drawTiledArea fills the box and, for a Dialog,
				// frames 86 to 89 go in the top-left, bottom-left, bottom-right and top-right
				// corners of the area it returns.
				if (Gameplay.MainCanvas.ui.frames[this.spriteIndex].height == this.height
						&& Gameplay.MainCanvas.ui.frames[this.spriteIndex].width == this.width) {
					GraphicsUtil.drawTile(g, Gameplay.MainCanvas.ui, this.spriteIndex, false, x, y);
				} else if (Gameplay.MainCanvas.ui.frames[this.spriteIndex].height == this.height) {
					GraphicsUtil.drawFrameRow(g, x, y, this.width, this.spriteIndex, this.spriteIndex,
							this.spriteIndex);
				} else {
					area = GraphicsUtil.drawTiledArea(g, Gameplay.MainCanvas.ui, this.spriteIndex, x, y, this.width,
							this.height, false, true, true);
					if (this instanceof Dialog) {
						GraphicsUtil.drawTile(g, Gameplay.MainCanvas.ui, 86, false, x + area.x, y + area.y);
						GraphicsUtil.drawTile(g, Gameplay.MainCanvas.ui, 87, false, x + area.x,
								y + area.y + area.height - Gameplay.MainCanvas.ui.frames[87].height);
						GraphicsUtil.drawTile(g, Gameplay.MainCanvas.ui, 88, false,
								x + area.x + area.width - Gameplay.MainCanvas.ui.frames[88].width,
								y + area.y + area.height - Gameplay.MainCanvas.ui.frames[88].height);
						GraphicsUtil.drawTile(g, Gameplay.MainCanvas.ui, 89, false,
								x + area.x + area.width - Gameplay.MainCanvas.ui.frames[89].width, y + area.y);
					}
				}
			}

			if (this.background != null) {
				if (this.backgroundAtBottom) {
					g.drawImage(this.background, x, y + this.height, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					g.drawImage(this.background, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (this.borderColor != -1) {
				g.setColor(this.borderColor);
				// Width and height minus one keep the outline inside the box, since drawRect
				// covers one pixel more than its size.
				g.drawRect(x, y, this.width - 1, this.height - 1);
			}

			g.setColor(saved);

			if (this.overlay != null && this.overlay.visible) {
				// Anchored by its bottom-right corner at this widget's top-right corner, so the
				// overlay sits above the widget.
				this.overlay.paintAnchored(g, x + this.width, y, Graphics.BOTTOM | Graphics.RIGHT);
			}

			return true;
		}
	}

	public final Director getOverlay() {
		return this.overlay;
	}

	public final void setOverlay(Director overlay) {
		this.overlay = overlay;
		if (this.overlay != null) {
			// The overlay's own skin is passed up through this widget and its parents.
			this.applySkin(((Widget) this.overlay).baseSkin);
		}

	}

	public void setCenterHorizontal(boolean value) {
		this.centerHorizontal = value;
	}

	public void setCenterVertical(boolean value) {
		this.centerVertical = value;
	}

	public final boolean isCenterVertical() {
		return this.centerVertical;
	}

	public final boolean isMeasured() {
		return this.measured;
	}

	public final void markMeasured(boolean value) {
		this.measured = value;
	}

	public final byte getAlign() {
		return this.align;
	}

	public final void setAlign(byte value) {
		this.align = value;
	}

	public boolean atEnd() {
		return true;
	}

	public boolean atStart() {
		return true;
	}

	public final byte getState() {
		return this.selectionState;
	}

	public boolean isSelected() {
		return this.selectionState == 1;
	}

	public void setSelected(boolean value) {
		this.selectionState = (byte) (value ? 1 : 0);
	}

	public final boolean isActive() {
		return this.active;
	}

	public void setActive(boolean value) {
		this.active = value;
		// Activation re-resolves decorations and skin up the parent chain and requests a redraw;
		// deactivation only clears the flag.
		if (value) {
			this.applyDecorations(this.decorations);
			this.applySkin(this.currentSkin);
			Gameplay.MainCanvas.needsRedraw = true;
		}
	}

	public final void setBackground(Image background, boolean bottom) {
		this.backgroundAtBottom = bottom;
		this.background = background;
	}

	public final Image getBackground() {
		return this.background;
	}

	public final void setSpriteIndex(int index) {
		this.spriteIndex = index;
	}

	public final int getSpriteIndex() {
		return this.spriteIndex;
	}

	public final boolean isFirstChild() {
		if (this.parent != null && this.parent.getChildren().size() > 0
				&& this == this.parent.getChildren().elementAt(0)) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean isLastChild() {
		if (this.parent != null && this.parent.getChildren().size() > 0
				&& this == this.parent.getChildren().elementAt(this.parent.getChildren().size() - 1)) {
			return true;
		} else {
			return false;
		}
	}

	public void setWidth(int value) {
		this.width = value;
		this.innerWidth = value - 2 * this.padding;
	}

	public final int getWidth() {
		return this.width;
	}

	public void setHeight(int value) {
		if (this.maxHeight != 0 && value > this.maxHeight) {
			value = this.maxHeight;
		}

		this.height = value;
	}

	public final int getHeight() {
		return this.height;
	}

	public void setMaxHeight(int value) {
		this.maxHeight = value;
	}

	public final int getMaxHeight() {
		return this.maxHeight;
	}

	public void setInnerWidth(int value) {
		this.innerWidth = value;
		this.width = value + 2 * this.padding;
	}

	/**
	 * Unlike setInnerWidth, width stays as it is, so the difference becomes extra room inside the
	 * box.
	 */
	public void setInnerWidthOnly(int value) {
		this.innerWidth = value;
	}

	public final int getInnerWidth() {
		return this.innerWidth;
	}

	public void setInnerHeight(int value) {
		// Inner height 30 with padding 2 stores height 34, then clamps it to maxHeight.
		this.height = value + 2 * this.padding;
		if (this.maxHeight != 0 && this.height > this.maxHeight) {
			this.height = this.maxHeight;
		}

	}

	public final int getInnerHeight() {
		return this.height - 2 * this.padding;
	}

	public final Theme getSkin() {
		return this.baseSkin;
	}

	public final int getPadding() {
		return this.padding;
	}

	public final void resetPadding(int value) {
		// Sizes are not adjusted here, so innerWidth and height keep the old padding's allowance.
		this.padding = 0;
	}

	public final void setPadding(int value) {
		// Keeps whichever of width or innerWidth is known and derives the other; height changes by
		// twice the padding change so inner height is kept. Example: width 50 and padding going
		// from 2 to 5 give innerWidth 40 and height up by 6.
		if (this.width != 0 && this.innerWidth == 0) {
			this.innerWidth = this.width - value * 2;
		}

		if (this.innerWidth != 0 && this.width == 0) {
			this.width = this.innerWidth + value * 2;
		} else {
			this.innerWidth = this.width - value * 2;
		}

		this.height += 2 * (value - this.padding);
		this.padding = value;
	}

	public final void addDecoration(Command command) {
		if (command == null) {
			return;
		}

		if (this.decorations == null) {
			this.decorations = new Command[3];
		}

		// Each position value selects one fixed slot; other values leave the slots as they are but
		// still trigger resolution.
		if (command.position == 2048) {
			this.decorations[0] = command;
		} else if (command.position == 512) {
			this.decorations[1] = command;
		} else if (command.position == 1024) {
			this.decorations[2] = command;
		}

		this.applyDecorations(this.decorations);
	}

	// Resolves the decorations of this widget and passes the result up through all parents
	public final void applyDecorations(Command[] decorationSet) {
		// Walks from this widget to the root; at each level a slot takes the entry passed from
		// below if present, else that level's own decoration, else null, and the result is what
		// the next parent receives. So a descendant's commands override an ancestor's, slot by
		// slot.
		Widget target = this;
		while (true) {
			if (target.activeDecorations == null) {
				target.activeDecorations = new Command[3];
			}

			for (int i = 0; i < 3; ++i) {
				if (decorationSet != null && decorationSet[i] != null) {
					if (i == 0) {
						System.out.println();
					}
					target.activeDecorations[i] = decorationSet[i];
				} else if (target.decorations != null) {
					target.activeDecorations[i] = target.decorations[i];
				} else {
					target.activeDecorations[i] = null;
				}
			}

			if (target.parent == null) {
				return;
			}

			Widget next = target.parent;
			decorationSet = target.activeDecorations;
			target = next;
		}

	}

	public final void clearDecorations() {
		this.decorations = null;
		this.applyDecorations(this.decorations);
	}

	public final void dropFinished() {
		// Requires decorations to exist, as after addDecoration; removes only the first command
		// whose matchesKey(1024) is 3, then re-resolves.
		for (int i = 0; i < this.decorations.length; i++) {
			if (this.decorations[i] != null && this.decorations[i].matchesKey((short) 1024) == 3) {
				this.decorations[i] = null;
				this.applyDecorations(this.decorations);
				return;
			}
		}
	}

	public final Command[] getResolvedDecorations() {
		return this.activeDecorations;
	}

	public final Command[] getDecorations() {
		return this.decorations;
	}

	public void dispose() {
		// Decorations are cleared while parent is still set, so ancestors drop them too; parent is
		// nulled before setSkin, so the null skin stays local.
		this.clearDecorations();
		this.parent = null;
		this.font = null;
		this.cachedFont = null;
		this.caption = null;
		this.background = null;
		setSkin(null);
	}

	public void onKey(boolean reset, int time, int key) {
	}

	// a pressed command hands its id to its target
	public void onAction(int id) {
		Gameplay.MainCanvas.onCommand(this, id);
	}

	public final void setSkin(Theme skin) {
		this.baseSkin = skin;
		this.applySkin(skin);
	}

	public void applySkin(Theme skin) {
		// A null or empty skin falls back to baseSkin; the result is passed to the parent, which
		// keeps it unless it too is null or empty.
		if (skin != null && !skin.isEmpty()) {
			this.currentSkin = skin;
		} else {
			this.currentSkin = this.baseSkin;
		}

		if (this.parent != null) {
			this.parent.applySkin(this.currentSkin);
		}

	}
}
