/*
 * Boots MicroEmulator once without a window: a 240x320 J2SE device, record stores kept in memory
 * and MIDlet attributes written straight into the JAD. init is synchronized and idempotent, and
 * every other method calls it first, so callers may use any of them in any order. Platform
 * requests are only recorded in a list. The MIDlet-Name, MIDlet-Vendor and MIDlet-Version
 * attributes set here are what the tests compare against.
 */
package Gameplay;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

// boots MicroEmulator with no window: a 240x320 device, records in memory
public final class MidpTestSupport {

	/**
	 * Every URL passed to platformRequest by any test, in call order. Nothing here clears it.
	 */
	public static final java.util.List<String> platformRequests = new java.util.ArrayList<String>();

	/**
	 * A subclass only to reach the inherited jad manifest, so tests can set attributes after boot.
	 */
	private static final class TestCommon extends Common {
		TestCommon(EmulatorContext context) {
			super(context);
		}

		void putAppProperty(String key, String value) {
			jad.getMainAttributes().putValue(key, value);
		}
	}

	private static TestCommon common;

	public static synchronized void init() throws Exception {
		// The first successful call sets common. Later calls return at once and keep the same
		// device.
		if (common != null) {
			return;
		}
		// Set before any emulator or AWT class is created, so no display is needed.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// Resources come from the test classpath, resolved relative to this class; names
			// starting with "/" resolve from the root.
			public InputStream getResourceAsStream(String name) {
				return MidpTestSupport.class.getResourceAsStream(name);
			}

			// The URL is recorded instead of opened. False tells the MIDlet it need not exit for
			// the request.
			public boolean platformRequest(String url) {
				platformRequests.add(url);
				return false;
			}
		};
		common = new TestCommon(context);
		// Records live in memory only, so they vanish when the manager is replaced.
		common.setRecordStoreManager(new MemoryRecordStoreManager());
		DeviceImpl device = DeviceImpl.create(context, MidpTestSupport.class.getClassLoader(),
				DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
		DeviceDisplayImpl display = (DeviceDisplayImpl) device.getDeviceDisplay();
		// Display and paintable areas both match the 240x320 images the tests paint into.
		display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
		display.setDisplayPaintable(new Rectangle(0, 0, 240, 320));
		common.setDevice(device);
		putAppProperty("MIDlet-Name", "Shooter");
		putAppProperty("MIDlet-Vendor", "Shamrock");
		// SaveTest treats "1.0.0" as the running version. MenuTest looks for the vendor and
		// version in the about text.
		putAppProperty("MIDlet-Version", "1.0.0");
	}

	public static <T extends javax.microedition.midlet.MIDlet> T newMIDlet(Class<T> type) throws Exception {
		init();
		// The MIDlet class needs an accessible no-argument constructor.
		T midlet = type.newInstance();
		// the game's own thread finds its MIDlet (and so its resources) through the current MIDlet
		org.microemu.MIDletBridge.setCurrentMIDlet(midlet);
		return midlet;
	}

	public static void resetRecordStores() throws Exception {
		init();
		// A new manager drops every store written before.
		common.setRecordStoreManager(new MemoryRecordStoreManager());
	}

	public static void putAppProperty(String key, String value) throws Exception {
		init();
		common.putAppProperty(key, value);
	}
}
