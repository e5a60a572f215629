package app.ui;

import gfx.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

// a widget drawn over another one (Widget.setOverlay)
public class Director extends Widget {

	public final void paintAnchored(Graphics g, int x, int y, int anchor) {
		paint(g, GraphicsUtil.alignX(x, getWidth(), anchor), GraphicsUtil.alignY(y, getHeight(), anchor));
	}
}
