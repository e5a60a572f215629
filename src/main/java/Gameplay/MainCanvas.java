/*
 * Runs a J2ME game on a GameCanvas: start() launches a thread whose run() loop shows a splash
 * logo, then loads audio, sheets, fonts and saved options and builds a title panel, then
 * repeatedly handles keys, updates the current panel and swaps in a level loaded from XML once a
 * loading bar transition begins. The loop and paint() hand off through the repaint flag and the
 * canvas monitor, so each frame is painted before the loop moves on. Key events build a bit mask
 * in keyFlags that handleKeys routes to soft key commands or to the current panel. Game progress
 * lives in static fields that saveOptions writes to the "options" record and loadOptions reads
 * back in the same order. Time comes from getTime, a clock that subtracts paused time.
 */
package Gameplay;

import Gameplay.briefing.BriefingScreen;
import Gameplay.briefing.MainMenu;
import Gameplay.briefing.PopupScreen;

import Gameplay.level.Attack;
import Gameplay.level.GameScene;
import Gameplay.level.LevelLoader;
import Gameplay.level.PlayerData;

import app.Highlight;
import app.Item;
import app.ImageSprite;
import app.ScrollingText;

import app.ui.Command;
import app.ui.Dialog;
import app.ui.Panel;
import app.ui.Selection;
import app.ui.Widget;

import gfx.Audio;
import gfx.Font;
import gfx.GraphicsUtil;
import gfx.Timer;
import gfx.Rect;
import gfx.SmsSender;
import gfx.TileSheet;

import anim.Sprite;
import res.SheetLoader;

import engine.Background;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The constructor stores itself in the static instance, which static methods such as loadWinAssets
 * and hideCurrent dereference, so a canvas must be constructed before they run.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

	/**
	 * Texture swapped onto "interface.obj" by loadWinAssets and unloaded again before each level
	 * is loaded.
	 */
	public static final String WIN_SHEET		= "interface_win.png";

	// key bits: 1 up, 2 down, 4 left, 8 right, 0x200 fire
	private short keyFlags = 0;

	/**
	 * Null from the moment a level starts loading until loadWinAssets runs again.
	 */
	public static TileSheet winUi;
	public static TileSheet ui;

	// transient data
	public static boolean running = false;
	/**
	 * Set by the splash step and consumed by the next loop pass, which loads all other resources;
	 * key presses are ignored while it is set.
	 */
	private boolean loadPending = false;
	private boolean startPending = false;
	/**
	 * Game time at which the splash appeared, or -1 once it has been cleared; the splash stays up
	 * for 3000 ms from this value.
	 */
	private int startTime = -1;
	private Image logoImg;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * Set by run before it requests a repaint and cleared by paint; the loop waits on the monitor
	 * while it is true.
	 */
	private boolean repaint = false;
	public static Rect gameArea;
	public static boolean soundEnabled;
	public static byte lastSelection = -1;
	
	public static int currentLevel = 0;
	public static int unlockedLevel = 0;
	
	
	/**
	 * Upper clamp for currentLevel and unlockedLevel, both at load time and in the loop.
	 */
	public static int maxLevel = 11;
	public static boolean optionFlag = true;
	public static int moves = 0;
	public static int totalScore = 0;
	
	///////////////// Map Loading Bar ////////////////////
	public static Timer loadingBar = new Timer(5, 11, -1, 10000, true, (byte) 2);

	/**
	 * Time of the last paint that drew the loading bar; while the bar runs, run skips repainting
	 * until timerRenderMillis have passed since then.
	 */
	private int lastTimerRender;
	private int timerRenderMillis = 500;
	public static PlayerData playerData;
	/**
	 * Set by command 60; the next loop pass starts the loading bar and sets levelComplete, and the
	 * pass after that loads the level, so at least one frame with the bar is painted first.
	 */
	public static boolean transitionPending;
	private static boolean levelComplete = false;
	public static MainCanvas instance;
	public static boolean hardMode = false;
	private Panel titleScreen;
	public static int soundMenu = 0;
	public static int soundWin = 1;
	public static int soundLose = 2;
	private static boolean winUiLoaded = false;
	public Image coverImg;
	/**
	 * Milliseconds removed from getTime so time spent paused does not advance game time.
	 */
	private static int pausedTime = 0;
	/**
	 * getTime value when the current pause began, or -1 when the clock is running.
	 */
	private static int pauseTime = -1;
	/**
	 * Requests a full repaint of the current panel; otherwise paint only redraws a dirty focus
	 * highlight, soft keys and overlays.
	 */
	public static boolean needsRedraw = true;
	/**
	 * Set when the canvas is hidden or shown, so the next full paint first redraws the focused
	 * menu item.
	 */
	private static boolean backFromPause = false;
	/**
	 * Graphics from the previous paint call, kept so its clip target can be released when a
	 * different object arrives.
	 */
	private Graphics g;

	// temporary text to print to game screen for debugging
	private static Vector logText;
    public static String statusText = "";
    private static String lastText = "";
    private static String oldT = "";
    private String tempT = "";
    private int keyActiveTime;
	private boolean updatePos;
	public static Vector highScoreNames;
	public static Vector highScores;

	/**
	 * Baseline captured once at class load; getTime measures from it.
	 */
	private static long currentTimeMillis = System.currentTimeMillis();
	/**
	 * Game time of the current loop pass, written by run at the top of each frame and by setPaused
	 * on resume.
	 */
	public static int currentTime = 0;
	private static int previousTime = 0;
	private static boolean paused = false;

    /**
     * Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased.
     */
    public MainCanvas() {
        super(false);
        setFullScreenMode(true);
        instance = this;
    }

	/**
	 *  Start game.
	 */

    public final void start() {
        running = true;
        // Set before the thread starts so the loop's first pass takes the splash branch.
        startPending = true;

        Thread t = new Thread(this);
		t.start();
    }

	/**
	 *  Main game loop.
	 */

	public final void run() {
        // Ends when command 6 clears running, after which the MIDlet is destroyed below.
        while (running) {
			currentTime = getTime();

			// a long gap since the last frame counts as paused time
			if (pauseTime == -1 && previousTime != 0) {
				
				// A gap of more than 1000 ms between frames while the clock runs is added to
				// pausedTime and treated as a hide; for example previous 200500 and current 203000
				// adds 2500 ms.
				if (currentTime - previousTime > 1000)  {
					pausedTime += currentTime - previousTime;
					hideNotify();
				}
			}


            // Check for special transitions
            if (startPending) {
				// The splash starts now; paint shows logoImg until startTime returns to -1.
				startTime = currentTime;
                startPending = false;

               	// We only show the title logo... all other resources are loaded during the
				// loading step.
                loadPending = true;
				logoImg = GraphicsUtil.loadImage("logo_shamrock.png");
            }
            else
           if (loadPending) {
                // Runs exactly once, on the pass after the splash was set up.
                loadPending = false;


               Audio.setChannels(3);
               Audio.load("/menu", 0, -1);
			   Audio.load("/win", 0, 1);
			   Audio.load("/lose", 0, 1);

			   // The texture is set before loadSheet, the same order loadWinAssets uses for the
			   // win sheet.
			   SheetLoader.load("interface.obj");
			   SheetLoader.setTexture("interface.obj","interface.png");
			   ui = SheetLoader.loadSheet("interface.obj", "interface.png");
			   Sprite.load("interface.anm3");

               // Fonts are registered under ids 1, 0 and 2; the scroller below looks up id 1.
               Font.registerFont(new Font("font.obj", "font.png", (byte) 1));
			   Font.registerFont(new Font("font2.obj", "font2.png", (byte) 0));
			   Font.registerFont(new Font("font.obj", "font.png", (byte) 2));

			   // Must run before the menu is built, since it loads coverImg, which becomes the
			   // menu background.
			   loadWinAssets();

				Background.setSize(screenWidth, screenHeight);

				/// LOAD BASIC GAME RESOURCES ///

				resetGame();

				// Runs after resetGame because it writes saved values into the playerData that
				// resetGame creates.
				loadOptions();
				Command.enabled = true;

				FocusAnimator.setHighlight(new Highlight(65, 63, 66, 69, 68, 64, 67, 70));

				Highlight selected = new Highlight(60, 97, 92, 96, 94, 98, 93, 95);
				selected.fillColor = 0;
				FocusAnimator.getInstance();
				Selection.highlight = selected;

				FocusAnimator.getInstance().setPadding(2);

				// menu objects

				gameArea = new Rect(0, 0, screenWidth, screenHeight);

				// The string table must be loaded before GraphicsUtil.getString supplies the
				// scroller text.
				GraphicsUtil.loadStringTable(MIDlet.getInstance(), "/en.str");

				/// CREATE MAIN MENU ///


				Panel menu = new Panel(new Rect(0, 0, screenWidth, screenHeight), false);
				menu.fillColor = 0xFFFFFF;
				menu.setBackground(instance.coverImg, true);
				menu.clearDecorations(); /// CLEAR ALL DECORATIONS ///

				/// CREATE TOP SCROLLER ///
				ScrollingText scroller = new ScrollingText(GraphicsUtil.getString(4), Font.getFont((byte) 1));

				scroller.setCenterVertical(true);
				scroller.setPadding(7);
				scroller.setAlign((byte) 1);
				menu.getChildren().add(scroller);

				/// CREATE CENTERED LOGO ///
				ImageSprite logo = new ImageSprite("logo2d.png");
				logo.layout();

				// With a background the logo is centered by layout flags; without one it is placed
				// by offsets, e.g. a 100 px wide logo on a 240 px screen gets offsetX 70, and then
				// locked.
				if (menu.getBackground() != null) {
					logo.setCenterVertical(true);
					logo.setAlign((byte) 1);
				} else {
					logo.setOffsetX((screenWidth - logo.getWidth()) / 2);
					logo.setOffsetY((screenHeight - logo.getHeight()) / 2);
					logo.lock(true);
				}
				menu.getChildren().add(logo);

				/// ADD ELEMENTS TO MENU ///

				menu.layout();
				Panel.showScreen(menu);
				// Kept so handleKeys can recognize the first key press on this screen.
				titleScreen = menu;


				/// MENU INITIALIZED ///

                needsRedraw = true;
            } else {
				// After the splash, startTime is -1, so this passes whenever currentTime exceeds
				// 2999, which the 200000 offset in getTime provides from the start.
				if ((startTime + 3000) < currentTime) {

            	// Clear the startup screen
            	if (startTime != -1) {
					// The first pass after the splash forces a full repaint to erase the logo.
					needsRedraw = true;
            		startTime = -1;
			}

				if (unlockedLevel > maxLevel) {
					unlockedLevel = maxLevel;
				}

            	// Keys are handled before the panel update so the update sees this frame's input.
            	handleKeys();
				Panel.current().update();

            	// While paused, level loading, the loading bar and the repaint handshake are all
            	// skipped, so nothing new is drawn.
            	if(paused) {
					continue;
				}


                // load the next level
				if (levelComplete) {


					Sprite.unload("interface_win.anm3");
					SheetLoader.unloadTexture("interface.obj", WIN_SHEET);
					winUi = null;
					winUiLoaded = false;
					instance.coverImg = null;
					Panel.pop();

					Panel levelScreen = null;

					// Level files are numbered from one, so currentLevel 0 loads "lvl1.xml".
					final String file = "lvl"+(currentLevel+1)+".xml";
					LevelLoader levelLoader;
					levelScreen = null;
					// If the level fails to load, levelScreen stays null and null is passed to
					// showScreen.
					if (file != null && (levelLoader = new LevelLoader(file)).load()) {

						GameScene gameScene = levelLoader.create();
						levelLoader.sceneRef = null;
						gameScene.layout();
						levelScreen = gameScene;

					}
					Panel.showScreen(levelScreen);
					Panel.pop();
					levelComplete = false;
				}

				// While the bar is active it advances every pass, but a repaint is requested only
				// once 500 ms have passed since it was last drawn; drawn at 10000, passes at 10100
				// to 10499 loop straight back, and 10500 falls through.
				if (loadingBar != null && loadingBar.isActive()) {
					loadingBar.tick();
						if((lastTimerRender + timerRenderMillis) > currentTime) {

							continue;
						}


				}

				if(transitionPending) {
					loadingBar.start();
					transitionPending = false; //advance to next level
					levelComplete = true;
				}


            }
            }


            // Setting the flag before requesting the repaint keeps a fast paint from clearing it
            // before the wait starts.
            repaint = true;

            repaint();


			// Interruptions and monitor errors are swallowed, so the loop always carries on to the
			// next frame.
			synchronized (this) {
					 // obtain the lock
					try {
						while(repaint) wait(); // wait until paint() has drawn the frame
					}
					 catch(InterruptedException ie) { }
					catch(IllegalMonitorStateException ie) { }
			}

        }

        if (!running) {
	        try {
	        	MIDlet.getInstance().destroyApp(false);
	        } catch (Exception e) {
	        	e.printStackTrace();
			}
        }
    }

    protected final void pointerPressed(int x, int y) {
        // not supported
    }

    protected final void pointerReleased(int x, int y) {
        // not supported
    }

    /**
     * Only level 10 is changed, to 11; any other level is left as it is.
     */
    public static void advanceLevel() {

		if (currentLevel ==  10) {
			currentLevel = 11;
		}

	}


     /**
      * Clears progress and gives the new player data its starting values; high scores,
      * soundEnabled and hardMode are not touched.
      */
     public static void resetGame() {
    	// restart the game

        playerData = new PlayerData();
        unlockedLevel = 0;
        totalScore = 0;
    	currentLevel = 0;
		moves = 0;

			    	playerData.addAttack((byte)20);
		    		playerData.setDifficulty((byte)2);
					playerData.setArmor((byte)3);
					playerData.setAmmo((byte)13);
					playerData.setCharacter((byte)1);

		lastSelection = -1;
		optionFlag = true;
	}

    public static void stopSound() {
        Audio.stopAll();
    }

    /**
     * Does nothing while sound is disabled.
     */
    public static void playSound(int id) {
		if (soundEnabled) {
			Audio.play(id);
		}
    }

    /**
     * Debug messages are discarded on every call, even when the assets are already loaded; the
     * rest runs only once until a level start clears winUiLoaded.
     */
    public static void loadWinAssets() {
		logText = null;
    	if (winUiLoaded) {
    		return;
    	}

    	SheetLoader.setTexture("interface.obj", WIN_SHEET);
    	winUi = SheetLoader.loadSheet("interface.obj", WIN_SHEET);
    	Sprite.load("interface_win.anm3");

    	// Needs instance to be set, since the cover image is stored on the canvas.
    	instance.coverImg = GraphicsUtil.loadImage("cover.jpg");

    	winUiLoaded = true;
    }


	/**
	 *  Paint loop.  Updates and paints graphics.
	 */
	public final void paint(Graphics g) {
		// The previous Graphics is released only when a different object arrives; on the first
		// paint this.g is still null.
		if (this.g != g) {
			GraphicsUtil.releaseClipTarget(this.g);
		}
      	this.g = g;

      	/// DRAW SPLASH SCREEN ///
        if (logoImg != null && startTime != -1) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);

			// Shifting right by one halves the screen size, so a 240x320 screen centers the logo
			// at (120, 160).
			g.drawImage(logoImg, (screenWidth >> 1), (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
        }

        /// PERFORM FULL RENDER ///
		else if (!loadPending && !(loadingBar != null && loadingBar.isActive())) {

			if (needsRedraw) {
				needsRedraw = false;
				boolean backwards = false;

				if (Panel.current().kind == Widget.KIND_MENU) {
					backwards = true;
				}

				// If we have returned to a menu from a sub-panel, redraw the last highlighted option to avoid flicker
				if (backFromPause && Panel.current().kind == Widget.KIND_MENU &&
					Panel.current().focused != null) {

						// After a hide or show, the focused menu item is painted before its panel.
						backFromPause = false;
						Panel.current().focused.paint(g, Panel.current().focused.getOffsetX(), Panel.current().focused.getOffsetY());
				}

				Panel.current().paint(g, Panel.current().getOffsetX(), Panel.current().getOffsetY());

				// After the full panel paint, the focus highlight is redrawn over it.
				FocusAnimator.getInstance().paint(g, 150);

			} else if (FocusAnimator.getInstance().getFocus() != null && FocusAnimator.getInstance().getFocus().dirty) {
				// Without a full redraw, only a dirty focus highlight is repainted.
				FocusAnimator.getInstance().paint(g, 150);

			}


			// Up to three soft key slots are drawn and empty slots are skipped; button panels draw
			// them in their alternate style.
			Command[] softKeys = Panel.current().getSoftKeys();
		    for (int i = 0; softKeys != null && i < 3; ++i) {
				if (softKeys[i] == null) {
					continue;
				}

				softKeys[i].draw(g, Panel.current().kind == Panel.KIND_BUTTON);
		    }
		}


		if(loadingBar != null && loadingBar.isActive()) {
			// The loading box takes 80% of the width and 10% of the height: on 240x320 that is
			// 192x32, placed at (24, 144).
			int boxWidth = (screenWidth << 3) / 10;
					 int boxHeight = screenHeight / 10;
					 FocusAnimator.getInstance().drawTransitionMask(g, 0x000000);
					 FocusAnimator.getInstance().drawFrame(g, (screenWidth - boxWidth) >> 1, (screenHeight - boxHeight) >> 1, boxWidth, boxHeight, 10);


			loadingBar.paint(g, screenWidth >> 1 , screenHeight >> 1);
			// Read by run to throttle repaints while the bar is active.
			lastTimerRender = currentTime;
		}


		// Debug lines are stacked 20 px apart from y = 5 and drawn over everything else.
		for (int i = 0; logText != null && i < logText.size(); ++i) {
			String s = (String)logText.elementAt(i);
			if (s != null) {
	    		g.drawString(s, 5, 5 + i * 20, Graphics.LEFT | Graphics.TOP);
			}
		}
		g.drawRect(screenWidth, screenHeight, 1, 1);

		synchronized (this) {
			 // obtain the lock
			try {
		    	// Clearing the flag and notifying releases the run loop waiting for this frame.
		    	repaint = false;

		    	notifyAll();
		    }
 			 catch(IllegalMonitorStateException ie) { }
		}
    }


	/**
	 *  Toggles execution.
	 *
	 */
	public static synchronized void setPaused(boolean pauseByUser, boolean pauseByActivity) {
		// A pause caused by activity leaves the paused flag, which gates key handling and frame
		// updates, as it is, but still freezes or restarts the clock.
		if (!pauseByActivity) {
			paused = pauseByUser;
		}

			if (pauseByUser) {
				// Only the first pause is recorded, so repeated pause requests do not move the
				// freeze point.
				if (pauseTime == -1) {
					pauseTime = getTime();    // clock freezes
				}
			} else {
				if (pauseTime != -1) {
			      // The frozen span is added to pausedTime: paused at 250000 and resumed 6000 ms
			      // later, pausedTime grows by 6000 and getTime resumes near 250000.
			      pausedTime += getTime() - pauseTime;
			    currentTime = getTime();
			    pauseTime = -1;
				}
			}
	}


    /**
     *  Prints debug string onto screen.
     */
    public static void logMessage(String text) {
		// The list is created on first use; loadWinAssets clears it again.
		if (logText == null) {
			logText = new Vector();
		}
		logText.addElement(text);
    }

	/**
	 * Runs on the loop thread under the canvas lock, so key events cannot change keyFlags halfway
	 * through.
	 */
	private synchronized void handleKeys() {

		if  (paused) {
			return;
		}

		// With no keys down, or while the focus animates, flags are left in place and handled on a
		// later pass.
		if (keyFlags == 0 || FocusAnimator.getInstance().isAnimating()) {
			return;
		}

		// the first key on the title menu opens the main menu
		if (this.titleScreen == Panel.current()) {
			MainMenu mainMenu = new MainMenu(gameArea, true);
			mainMenu.focused = null;
			Panel.showScreen(mainMenu);
			needsRedraw = true;
			titleScreen.close();
			titleScreen = null;
			keyFlags = 0;
			return;
		}

		needsRedraw = true;

			// soft keys and fire go to the soft key commands first
			if ((keyFlags == 2048) || (keyFlags == 1024) || (keyFlags == 4096) || (keyFlags == 512)) {
				Command[] softKeys = Panel.current().getSoftKeys();
				int keyIsClicked = 0;
				for (int j = 0; j < 3; ++j) {
					if (softKeys[j] != null && softKeys[j].matchesKey(keyFlags) != 0) {
						softKeys[j].press();
						keyIsClicked++;
						break;
					}
				}

				// fire falls back to the left soft key, else to the right one
				if (keyIsClicked == 0 && keyFlags == 512 && !Panel.current().isBusy()) {
					if (softKeys[0] != null && softKeys[0].matchesKey((short) 2048) != 0) {
						softKeys[0].press();
						keyIsClicked++;
					} else if (softKeys[2] != null && softKeys[2].matchesKey((short) 1024) != 0 &&
							   (softKeys[0] == null || softKeys[0].matchesKey((short) 2048) == 0)) {
						softKeys[2].press();
						keyIsClicked++;
					}
				}

				// Inside a game scene a held fire bit is kept so the scene keeps seeing it;
				// everything else is cleared here.
				if(!(Panel.current() instanceof GameScene) || (keyFlags & 0x200) == 0) {
					keyFlags = 0;
				}

				if (keyIsClicked != 0) {
					updatePos = false;
					keyFlags = 0;
					return;
				}
			}

		// updatePos is true only on the first pass after a press, and keyActiveTime holds the game
		// time of that press.
		Panel.current().onKey(updatePos, keyActiveTime, keyFlags);

		updatePos = false;
    }

    /**
	 *  Processes key release event.
	 *
	 *  @param  keyCode     The released key.
	 */
	public final synchronized void keyReleased(int keyCode) {
		// Outside a game scene held keys are not tracked, so any release clears all flags.
		if (!(Panel.current() instanceof GameScene)) {
			keyFlags = 0;
			return;
		}

		if (loadPending) {
			return;
		}

		if (keyFlags == 0) {
			return;
		}

		int gameAction = -1;
		try {
			// Invalid key codes throw; gameAction then stays -1 and falls to the clearing default.
			gameAction = getGameAction(keyCode);
		} catch(IllegalArgumentException e) {
		}

		// Math.abs lets negative codes such as -6 and -7 match the cases 6 and 7.
		int actualKeyCode = Math.abs(keyCode);

		switch(actualKeyCode) {
			// soft keys and special keys clear everything
		    case 6:
		    	keyFlags = 0;
			    break;
		    case 7:
		    	keyFlags = 0;
			    break;
		    case Canvas.KEY_POUND:
		    	keyFlags = 0;
			    break;
		    case Canvas.KEY_STAR:
		    	keyFlags = 0;
			    break;

			// remove any key flags for directions if they are set...
		    case Canvas.KEY_NUM1:
			    // Diagonal keys release both of their direction bits, e.g. key 1 clears up and
			    // left.
			    if ((keyFlags & 4) == 4) {
					keyFlags ^= 4;
			    }
			    if ((keyFlags & 1) == 1) {
					keyFlags ^= 1;
			    }
			    break;
		    case Canvas.KEY_NUM2:
			    if ((keyFlags & 1) == 1) {
					keyFlags ^= 1;
			    }
			    break;
		    case Canvas.KEY_NUM3:
			    if ((keyFlags & 1) == 1) {
					keyFlags ^= 1;
			    }
			    if ((keyFlags & 8) == 8) {
					keyFlags ^= 8;
			    }
			    break;
		    case Canvas.KEY_NUM4:
			    if ((keyFlags & 4) == 4) {
					keyFlags ^= 4;
				}
			    break;
		    case Canvas.KEY_NUM5:
			    if ((keyFlags & 0x200) == 0x200) {
					keyFlags ^= 0x200;
			    }
			    break;
		    case Canvas.KEY_NUM6:
			    if ((keyFlags & 8) == 8) {
					keyFlags ^= 8;
			    }
			break;
			case Canvas.KEY_NUM7:
				if ((keyFlags & 4) == 4) {
					keyFlags ^= 4;
			    }
				if ((keyFlags & 2) == 2) {
					keyFlags ^= 2;
			   }
			break;
		    case Canvas.KEY_NUM8:
			    if ((keyFlags & 2) == 2) {
					keyFlags ^= 2;
			    }
			    break;
		    case Canvas.KEY_NUM9:
			    if ((keyFlags & 8) == 8) {
					keyFlags ^= 8;
			    }
			    if ((keyFlags & 2) == 2) {
					keyFlags ^= 2;
			    }
			    break;
		    default:
				switch(gameAction) {
				    case Canvas.UP:
					    if ((keyFlags & 1) == 1) {
					    	keyFlags ^= 1;
					    }
					    break;
				    case Canvas.LEFT:
					    if ((keyFlags & 4) == 4) {
					    	keyFlags ^= 4;
					    }
					    break;
				    case Canvas.RIGHT:
					    if ((keyFlags & 8) == 8) {
					    	keyFlags ^= 8;
					    }
					    break;
				    case Canvas.DOWN:
					    if ((keyFlags & 2) == 2) {
					    	keyFlags ^= 2;
					    }
					    break;
				    case Canvas.FIRE:
					    if ((keyFlags & 0x200) == 0x200) {
					    	keyFlags ^= 0x200;
					    }
					    break;
				    default:
				    	// A release of any other key clears every flag.
				    	keyFlags = 0;
					    break;
				}
				break;
		}

	}

	/**
	 * Records the press time and flags a fresh press, then maps the key to bits: 1 up, 2 down, 4
	 * left, 8 right, 0x200 fire.
	 */
	protected final synchronized void keyPressed(int keyCode) {
		if (loadPending) {
			return;
		}

		int gameAction = -1;
		try {
			gameAction = getGameAction(keyCode);
		} catch(IllegalArgumentException e) {
		}
	    int actualKeyCode = Math.abs(keyCode);

		keyActiveTime = currentTime;

		updatePos = true;

		// first check softkey keys
	    switch(actualKeyCode) {
		    case 6:
		    	// Soft keys replace the whole mask, so handleKeys can match 2048 and 1024 exactly.
		    	keyFlags = 2048;
			    break;
		    case 7:
		    	keyFlags = 1024;
			    break;
		    case Canvas.KEY_POUND:
		    	keyFlags |= 0x4000;
			    break;
		    case Canvas.KEY_STAR:
		    	keyFlags |= 0xb00;
			    break;
		    case Canvas.KEY_NUM1:
			    // The opposite bits are cleared before setting, so key 1 leaves up and left (5 =
			    // 1|4) and never up with down or left with right.
			    if ((keyFlags & 2) == 2) {
			    	keyFlags ^= 2;
			    }
			    if ((keyFlags & 8) == 8) {
			    	keyFlags ^= 8;
			    }
			    keyFlags |= 5;
			    break;
		    case Canvas.KEY_NUM2:
			    if ((keyFlags & 2) == 2) {
			    	keyFlags ^= 2;
			    }
			    keyFlags |= 1;
			    break;
		    case Canvas.KEY_NUM3:
			    if ((keyFlags & 2) == 2) {
			    	keyFlags ^= 2;
			    }
			    if ((keyFlags & 4) == 4) {
			    	keyFlags ^= 4;
			    }
			    // 9 is 1|8, up and right; key 7 below sets 6 (2|4) and key 9 sets 0xa (2|8).
			    keyFlags |= 9;
			    break;
		    case Canvas.KEY_NUM4:
			    if ((keyFlags & 8) == 8) {
			    	keyFlags ^= 8;
			    }
			    keyFlags |= 4;
			    break;
		    case Canvas.KEY_NUM5:
				keyFlags |= 0x200;
			    break;
		    case Canvas.KEY_NUM6:
			    if ((keyFlags & 4) == 4) {
			    	keyFlags ^= 4;
			    }
			    keyFlags |= 8;
			break;
		    case Canvas.KEY_NUM7:
			    if ((keyFlags & 1) == 1) {
			    	keyFlags ^= 1;
			    }
			    if ((keyFlags & 8) == 8) {
			    	keyFlags ^= 8;
			    }
			    keyFlags |= 6;
			    break;
		    case Canvas.KEY_NUM8:
			    if ((keyFlags & 1) == 1) {
			    	keyFlags ^= 1;
			    }
			    keyFlags |= 2;
			    break;
		    case Canvas.KEY_NUM9:
			    if ((keyFlags & 1) == 1) {
			    	keyFlags ^= 1;
			    }
			    if ((keyFlags & 4) == 4) {
			    	keyFlags ^= 4;
			    }
			    keyFlags |= 0xa;
			    break;
		    default:
				switch(gameAction) {
				    case Canvas.UP:
					    if ((keyFlags & 2) == 2) {
					    	keyFlags ^= 2;
					    }
					    keyFlags |= 1;
					    break;
				    case Canvas.LEFT:
					    if ((keyFlags & 8) == 8) {
					    	keyFlags ^= 8;
					    }
					    keyFlags |= 4;
					    break;
				    case Canvas.RIGHT:
					    if ((keyFlags & 4) == 4) {
					    	keyFlags ^= 4;
					    }
					    keyFlags |= 8;
					    break;
				    case Canvas.DOWN:
					    if ((keyFlags & 1) == 1) {
					    	keyFlags ^= 1;
					    }
					    keyFlags |= 2;
					    break;
				    case Canvas.FIRE:
				    	keyFlags |= 0x200;
					    break;
				    default:
					    // Presses with no game action leave the flags unchanged.
					    break;
				}
			    break;
		}

    }

	// the action of each command id; target is the widget the command was built for
	public static void onCommand(Widget target, int id) {
		// Ids with no case are ignored.
		switch (id) {
			case 2: // erase the last letter of the name
				Item name = (Item) target;
				// An empty caption is left as it is.
				if (name.caption.length() > 0) {
					name.caption = name.caption.substring(0, name.caption.length() - 1);
				}
				break;
			case 3: // back
			case 7:
			case 67:
				// Closing the top panel and finding a game scene underneath resumes it.
				Panel.current().close();
				if (Panel.current() instanceof GameScene) {
					setPaused(false, false);
				}
				break;
			case 6: // exit
				saveOptions();
				// Clearing running ends the loop, which then destroys the MIDlet.
				running = false;
				break;
			case 52: // sound on
			case 53: // sound off
				// 52 turns sound on and 53 off; the menu sound only plays if sound ended up on.
				soundEnabled = id == 52;
				playSound(soundMenu);
				Panel.current().close();
				break;
			case 54:
				((MainMenu) target).activateSelected();
				break;
			case 55: // sound on or off
				soundEnabled = !soundEnabled;
				stopSound();
				playSound(soundMenu);
				break;
			case 56: // difficulty
			case 57:
			case 58:
			case 59:
				resetGame();
				// Ids 56 to 59 become lastSelection 0 to 3; this is set after resetGame, which
				// would reset it to -1.
				lastSelection = (byte) (id - 56);
				Panel.current().close();
				Panel.showScreen(BriefingScreen.getInstance(false));
				break;
			case 60: // start the chosen level
				transitionPending = true;
				break;
			case 61:
				Panel.showScreen(PopupScreen.createScreen((byte) 5, null));
				break;
			case 62:
				Panel.showScreen(PopupScreen.createScreen((byte) 2, null));
				break;
			case 63: // pause
				hideCurrent();
				break;
			case 65: // play the level again
				// Closes panels until a game scene is on top, so a scene must be on the panel
				// stack.
				while (!(Panel.current() instanceof GameScene)) {
					Panel.current().close();
				}
				setPaused(false, false);
				GameScene.instance.resetLevel();
				break;
			case 66: // leave the level
				String[] results = GameScene.getHudTexts();
				boolean completed = GameScene.instance.levelCompleted;
				// A level past the end, e.g. 12 with maxLevel 11, marks the run as over and is
				// clamped to 11.
				boolean runEnded = currentLevel > maxLevel;
				if (runEnded) {
					currentLevel = maxLevel;
				}
				// The win assets were released when the level started, so they are loaded again
				// before the briefing.
				loadWinAssets();
				Panel.showScreen(BriefingScreen.getInstance(true));
				Panel.pop();
				// Progress is saved and the result popup shown only for a completed level.
				if (completed) {
					saveOptions();
					Panel.showScreen(PopupScreen.createScreen((byte) 7, results));
				}
				if (runEnded) {
					Panel.showScreen(PopupScreen.createScreen((byte) 8, null));
				}
				break;
			case 69: // the name is entered
				// The score is ranked and saved before two panels are closed and the popup
				// appears.
				addRanked(((Item) target).caption, totalScore);
				saveOptions();
				Panel.current().close();
				Panel.current().close();
				Panel.showScreen(PopupScreen.createScreen((byte) 3, null));
				break;
			case 70:
				Panel.showScreen(Dialog.createByType((byte) 6));
				break;
			case 71:
				Panel.showScreen(Dialog.createByType((byte) 5));
				break;
			case 72: // after a new game was confirmed
				Panel.current().close();
				Panel.showScreen(PopupScreen.createScreen((byte) 1, null));
				break;
			case 74: // a new game
				resetGame();
				saveOptions();
				break;
			case 75:
				Panel.showScreen(Dialog.createByType((byte) 4));
				break;
			case 77: // main menu
				setPaused(false, false);
				loadWinAssets();
				Panel.showScreen(new MainMenu(gameArea, false));
				Panel.pop();
				break;
		}
	}

	/**
	 * Lets static command code trigger the same pause handling the platform uses when the canvas
	 * is hidden.
	 */
	public static void hideCurrent() {
		instance.hideNotify();
	}

	/**
	 * In a game scene that cannot pause now, popup 6 is shown instead; otherwise a pause is queued
	 * on the scene, also when the briefing covers a scene that can pause. Held keys are always
	 * dropped and a full repaint requested.
	 */
	protected final void hideNotify() {
			if (Panel.current() instanceof GameScene) {
				if (!((GameScene)Panel.current()).canPause()) {
					Panel.showScreen(PopupScreen.createScreen((byte) 6, null));
				} else {
					((GameScene)Panel.current()).pendingPause = true;
				}
			} else if (Panel.current() instanceof BriefingScreen) {
				if (GameScene.instance != null) {
					if (GameScene.instance.canPause()) {
						GameScene.instance.pendingPause = true;
					}
				}
			}

		keyFlags = 0;
		needsRedraw = true;
		backFromPause = true;
	}

    /**
     * A user pause is lifted when the canvas becomes visible again, and held keys are dropped.
     */
    protected final void showNotify() {
    	if (paused) {
    		setPaused(false, false);
    	}
        keyFlags = 0;
		needsRedraw = true;
		backFromPause = true;
    }

	/**
	 * A score goes before the first strictly lower one, so ties stay behind earlier entries: [500,
	 * 300] plus 400 gives [500, 400, 300], plus 300 gives [500, 300, 300]. The list has no size
	 * cap.
	 */
	public static void addRanked(String name, int score) {
		if (highScoreNames == null) {
			highScoreNames = new Vector();
			highScores = new Vector();
		}

		// keep the list sorted by descending score
		boolean attached = false;
		for (int i = 0; i < highScores.size(); i++) {
			int oldScore = ((Integer)highScores.elementAt(i)).intValue();
			if (oldScore < score) {
				highScores.insertElementAt(new Integer(score), i);
				highScoreNames.insertElementAt(name, i);
				attached = true;
				break;
			}
		}

		// A score lower than or equal to every entry, or the first score of all, is appended.
		if (highScores.size() == 0 || !attached) {
			highScores.addElement(new Integer(score));
			highScoreNames.addElement(name);
		}
	}

	/**
	 * The record starts with the version string and the score pairs; a version differing from the
	 * MIDlet-Version property keeps the scores but leaves the progress fields as resetGame set
	 * them.
	 */
	private void loadOptions() {
		try {
		if (GraphicsUtil.loadRecord("options", 1)) {
			String version = GraphicsUtil.readUTF();

			boolean isValidVersion = version.equals(MIDlet.getInstance().getAppProperty("MIDlet-Version"));

			// Read highscores regardless of version
			byte msgSize = GraphicsUtil.readByte();
			highScoreNames = new Vector();
			highScores = new Vector();

			for (int i = 0; i < msgSize; i++) {
				highScoreNames.addElement(GraphicsUtil.readUTF());
				highScores.addElement(new Integer(GraphicsUtil.readInt()));
			}

			if (isValidVersion) {
				// Saved levels are clamped to maxLevel in case the saved data exceeds it.
				currentLevel = GraphicsUtil.readInt();
				if (currentLevel > maxLevel) {
					currentLevel = maxLevel;
				}

				unlockedLevel = GraphicsUtil.readInt();
				if (unlockedLevel > maxLevel) {
					unlockedLevel = maxLevel;
				}

				moves = GraphicsUtil.readInt();
				totalScore = GraphicsUtil.readInt();
				lastSelection = GraphicsUtil.readByte();
				playerData.setArmor(GraphicsUtil.readByte());
				playerData.setAmmo(GraphicsUtil.readByte());
				optionFlag = GraphicsUtil.readBoolean();
				int attackCount = GraphicsUtil.readInt();
				for (int i = 0; i < attackCount; i++) {
				 playerData.addAttack(GraphicsUtil.readByte());
				}
				playerData.setDifficulty(GraphicsUtil.readByte());
				hardMode = (GraphicsUtil.readByte()==1)?true:false;
			}

			GraphicsUtil.closeRead();
		}
		} catch (Exception e) {
			// On any read error the store is deleted, scores are cleared, loading is retried, and
			// the game is reset.
			GraphicsUtil.deleteStore("options");
			highScoreNames = null;
			loadOptions();
			resetGame();
		}
	}

	/**
	 *  Saves settings to record store.
	 */
	public static void saveOptions() {
		// Fields are written in the exact order loadOptions reads them; an IOException is
		// swallowed, so a failed save is not reported.
		GraphicsUtil.beginWrite();

	try {
		// First version string
		GraphicsUtil.writeString(MIDlet.getInstance().getAppProperty("MIDlet-Version"));

		// Name/Score pairs
		if (highScoreNames != null) {
			// The pair count is written as one byte, which is what loadOptions reads back.
			GraphicsUtil.writeByte(highScoreNames.size());
			for (int i = 0; i < highScoreNames.size(); i++) {
				GraphicsUtil.writeString((String)highScoreNames.elementAt(i));
				GraphicsUtil.writeInt(((Integer)highScores.elementAt(i)).intValue());
			}
		} else {
			GraphicsUtil.writeByte(0);
		}

		GraphicsUtil.writeInt(currentLevel);
		GraphicsUtil.writeInt(unlockedLevel);
		GraphicsUtil.writeInt(moves);
		GraphicsUtil.writeInt(totalScore);
		GraphicsUtil.writeByte(lastSelection);
		GraphicsUtil.writeByte(playerData.armor);
		GraphicsUtil.writeByte(playerData.ammo);
		GraphicsUtil.writeBoolean(optionFlag);
		GraphicsUtil.writeInt(playerData.attacks.length);
		for (int i = 0; i < playerData.attacks.length; i++){
			Attack at = playerData.attacks[i];
			if (at == null) {
				// An empty attack slot is stored as -1, and loadOptions passes each stored byte
				// back to addAttack.
				GraphicsUtil.writeByte(-1);
			} else {
				GraphicsUtil.writeByte(at.kind);
			}
		}
		GraphicsUtil.writeByte(playerData.getDifficulty());
		GraphicsUtil.writeByte(hardMode?(byte)1:(byte)0);

		GraphicsUtil.saveRecord("options", 1);
		} catch(IOException io){
		}
    }

	/**
	 * Returns false without sending when the number or text is null or empty; otherwise the
	 * calling thread blocks, polling once a second until the sender finishes.
	 */
	public static boolean sendSms(String number, String text) {
		if ((number == null) || (number.length() == 0) || (text == null) || (text.length() == 0)) {
			return false;
		}

		SmsSender sender = new SmsSender(number, text);
		sender.send();

		// block until the sender reports completion
		while(true) {
			if(sender.finished) {
				break;
			}
			try {
				Thread.sleep(1000L);
			}
			catch (Exception e) {
			}
		}

		return (sender.isSent());
	}

	/**
	 * Also moves the old currentTime into previousTime; the result is offset by 200000, so 5000 ms
	 * after class load with 1200 ms paused returns 203800.
	 */
	public static int getTime() {
		previousTime = currentTime;
		return  (int) (200000 + System.currentTimeMillis() - currentTimeMillis - pausedTime);

	}}
