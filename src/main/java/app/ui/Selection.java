package app.ui;

import app.Highlight;

public final class Selection {

	// the frame drawn behind a selected item
	public static Highlight highlight;
}
