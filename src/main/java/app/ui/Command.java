package app.ui;

import Gameplay.MainCanvas;

import gfx.Font;
import gfx.GraphicsUtil;
import gfx.TileSheet;

import javax.microedition.lcdui.Graphics;

// a soft key command: pressing it hands its id to the target's onAction
public final class Command {

	// no command is pressed until the game has loaded
	public static boolean enabled;
	// where the left and right soft key icons are drawn
	public static int softButton1X, softButton1Y, softButton2X, softButton2Y;

	private Widget target;
	private short id;
	private short secondId = -1;
	private int icon = -1;
	private String label;
	// 2048 left soft key, 512 fire, 1024 right soft key
	public int position = 2048;
	private int extraKey;

	public Command(Widget target, short id) {
		this.target = target;
		this.id = id;
	}

	public Command(short id, int icon) {
		this(null, id, icon);
	}

	public Command(Widget target, short id, int icon) {
		this(target, id);
		this.icon = icon;
	}

	public Command(Widget target, short id, int icon, int position) {
		this(target, id, icon);
		this.position = position;
	}

	public Command(Widget target, short id, int icon, int position, int extraKey) {
		this(target, id, icon, position);
		this.extraKey = extraKey;
	}

	public Command(Widget target, short id, String label) {
		this(target, id);
		this.label = label;
	}

	public Command(Widget target, short id, String label, int position) {
		this(target, id, label);
		this.position = position;
	}

	// the id when the command is bound to the key, else 0
	public final int matchesKey(short key) {
		return key == position || (extraKey != 0 && key == extraKey) ? id : 0;
	}

	// a second id handed on together with the first
	public final void setKey(short id) {
		secondId = id;
	}

	public final void press() {
		if (!enabled) {
			return;
		}
		Widget widget = target != null ? target : Panel.getDefault();
		widget.onAction(id);
		if (secondId != -1) {
			widget.onAction(secondId);
		}
	}

	public final void draw(Graphics g, boolean inDialog) {
		int x = position == 2048 ? softButton1X : softButton2X;
		int y = position == 2048 ? softButton1Y : softButton2Y;
		if (position == 512) {
			return;
		}
		// the in-game sheet shares the frame table of the menu sheet
		TileSheet sheet = MainCanvas.winUi != null ? MainCanvas.winUi : MainCanvas.ui;
		if (icon != -1 && sheet != null) {
			GraphicsUtil.drawTile(g, sheet, icon, false, x - sheet.frames[icon].width / 2, y - sheet.frames[icon].height / 2);
		} else if (label != null) {
			GraphicsUtil.drawTextAligned(g, x, y, label, Font.getFont((byte) 1), 3);
		}
	}
}
