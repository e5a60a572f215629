package app.ui;

import java.util.Hashtable;

// a style map applied to a widget and its parents
public final class Theme extends Hashtable {
}
