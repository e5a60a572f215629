package app.ui;

// a horizontal row; left and right move the focus between the children that can be selected
public final class Panel2 extends WidgetContainer {

	public Panel2() {
	}

	// the children stand side by side, the padding apart; the row takes their size
	public void layout() {
		super.layout();
		int x = 0;
		int height = 0;
		for (int i = 0; i < this.getChildren().size(); ++i) {
			Widget child = (Widget) this.getChildren().elementAt(i);
			child.setOffsetX(x);
			x += child.getWidth() + this.getPadding();
			height = Math.max(height, child.getHeight());
		}

		this.setInnerWidth(x - this.getPadding());
		this.setInnerHeight(height);
		this.centerInParent();
	}

	public void onKey(boolean reset, int time, int key) {
		if (reset) {
			this.repeatTimer = 0;
		}

		if (key != 0 && Gameplay.MainCanvas.currentTime - time >= this.repeatTimer) {
			this.repeatTimer = this.repeatTimer == 0 ? this.repeatDelayFirst : this.repeatDelay;
			if (key == 4 || key == 8) {
				int step = key == 8 ? 1 : -1;
				for (int i = this.getChildren().indexOf(this.focused) + step; i >= 0 && i < this.getChildren().size(); i += step) {
					Widget child = (Widget) this.getChildren().elementAt(i);
					// a separator is not selected and is passed over
					if (child.isSelected() && child.visible && child.enabled) {
						this.focus(child);
						return;
					}
				}
			} else if (this.focused != null) {
				this.focused.onKey(reset, time, key);
			}
		}
	}
}
