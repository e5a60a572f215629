package gfx;

import Gameplay.MainCanvas;

import javax.microedition.lcdui.Graphics;

// a bar of frames of MainCanvas.ui: a start cap, the fill tiled up to the value, and an end cap after the fill
public final class Timer {

	private int startFrame, fillFrame, endFrame;
	private int max;
	private int value;
	// the clock-driven bar fills with the milliseconds since start()
	private boolean clockDriven;
	private int startTime;
	private boolean active;
	// pixels of fill when full: the loading bar spans most of its box, a HUD bar a fifth of the HUD
	private int length;

	// style 2, the one in use, centres the bar on the point given to paint
	public Timer(int startFrame, int fillFrame, int endFrame, int max, boolean clockDriven, byte style) {
		this.startFrame = startFrame;
		this.fillFrame = fillFrame;
		this.endFrame = endFrame;
		this.max = max;
		this.clockDriven = clockDriven;
		this.length = clockDriven ? 160 : 40;
	}

	public Timer(int startFrame, int fillFrame, int endFrame, int max, byte style) {
		this(startFrame, fillFrame, endFrame, max, false, style);
	}

	public void start() {
		startTime = MainCanvas.currentTime;
		value = 0;
		active = true;
	}

	public void tick() {
		if (clockDriven) {
			value = Math.min(max, MainCanvas.currentTime - startTime);
		}
	}

	public boolean isActive() {
		return active;
	}

	public void finish() {
		value = max;
		active = false;
	}

	public void reset() {
		value = max;
	}

	public void setValue(int v) {
		value = v;
	}

	public void paint(Graphics g, int x, int y) {
		TileSheet ui = MainCanvas.ui;
		Rect fill = ui.frames[fillFrame];
		int startWidth = ui.frames[startFrame].width;
		int endWidth = endFrame == -1 ? 0 : ui.frames[endFrame].width;
		int left = x - (startWidth + length + endWidth) / 2;
		int top = y - fill.height / 2;
		int filled = max > 0 ? length * Math.max(0, Math.min(value, max)) / max : 0;
		// the empty track, with a border that sets the bar off from a panel of its own colour
		g.setColor(0);
		g.fillRect(left - 1, top - 1, startWidth + length + endWidth + 2, fill.height + 2);
		GraphicsUtil.drawTile(g, ui, startFrame, false, left, top);
		GraphicsUtil.pushClip(g, left + startWidth, top, filled, fill.height, true);
		for (int dx = 0; dx < filled; dx += fill.width) {
			GraphicsUtil.drawTile(g, ui, fillFrame, false, left + startWidth + dx, top);
		}
		GraphicsUtil.popClip(g);
		if (endFrame != -1) {
			GraphicsUtil.drawTile(g, ui, endFrame, false, left + startWidth + filled, top);
		}
	}
}
