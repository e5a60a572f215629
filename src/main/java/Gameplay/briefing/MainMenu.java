/*
 * Shows the main menu as a carousel: item sprites sit in slots read from animation markers, slot 0
 * holds the cursor, and the label of the item in slot 0 is drawn below it. The constructor reads
 * the marker positions, and buildMenu sizes the item arrays to six base entries plus the optional
 * "more games" and "game" entries, choosing the marker set that matches the count. onKey starts a
 * scroll by recording the start time, previous index and direction. paint moves every item between
 * slots over 500 ms and then ends the scroll; at rest it scrolls labels that are too wide. update
 * rebuilds the menu when unlockedLevel changes, and activateSelected opens the screen for the
 * chosen entry.
 */
package Gameplay.briefing;

import app.ui.Command;
import app.ui.Dialog;
import app.ui.Panel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends app.ui.Panel {
   /**
    * Counts painted frames. update shows the start dialog when this reaches 1, and a value of 1000
    * keeps that from happening.
    */
   private int frameCount = 0;
   private anim.Sprite menuAnim;
   private int centerX;
   private int baseY;
   /**
    * Screen position of each carousel slot, indexed by slot rather than by item; slot 0 is where
    * the cursor is drawn.
    */
   private int[][] itemPositions;
   private anim.Sprite[] itemSprites;
   private String[] itemTexts;
   private int[] textPosition;
   private anim.Sprite cursorSprite;
   /**
    * Index of the item that sits in slot 0.
    */
   private int selectedIndex;
   /**
    * Item that was in slot 0 before the current scroll began; paint uses it to work out where each
    * item starts.
    */
   private int previousIndex;
   /**
    * Time the current scroll began, or -1 when no scroll is running.
    */
   private int scrollStartTime;
   private Image background;
   private Image overlay;
   /**
    * Item indices of the optional entries; buildMenu overwrites them when it adds those entries.
    */
   private int gameIndex;
   private int moreGamesIndex;
   /**
    * Left edge and width of the clip band for labels, taken from the "border left" and "border
    * right" markers.
    */
   private int borderLeft;
   private int borderWidth;
   /**
    * Negated LOCATOR marker offsets, added to every marker lookup so positions are measured from
    * the locator.
    */
   private int offsetX;
   private int offsetY;
   // Bit flags for the optional "game" and "more games" menu entries.
   private byte FLAG_GAME;
   private byte FLAG_MORE_GAMES;
   private byte flagNone;
   /**
    * Holds FLAG_GAME when the "game" entry is built into the menu, and flagNone otherwise; update
    * compares it with unlockedLevel.
    */
   private byte menuFlags;
   /**
    * FLAG_MORE_GAMES when a MoreGames-URL property exists, else 0; it is ORed into every buildMenu
    * call.
    */
   private byte extraFlags;


   /**
    * -1 or 1 for the scroll in progress; it sets which way items and labels slide.
    */
   private int scrollDirection;
   /**
    * Time the last scroll ended; the timer for wide labels counts from here, so they restart at
    * their first position after each scroll.
    */
   private int lastScrollEnd;
   private static final boolean hasMoreGames;

   public MainMenu(gfx.Rect area, boolean showStartDialog) {
      super(area, false);
      this.centerX = Gameplay.MainCanvas.screenWidth / 2;
      this.baseY = Gameplay.MainCanvas.screenHeight;
      this.itemPositions = new int[7][2];
      this.itemSprites = new anim.Sprite[7];
      this.itemTexts = new String[7];
      this.textPosition = new int[2];
      this.selectedIndex = 0;
      this.previousIndex = 0;
      this.scrollStartTime = -1;
      this.gameIndex = 6;
      this.moreGamesIndex = 7;
      this.FLAG_GAME = 1;
      this.FLAG_MORE_GAMES = 2;
      this.flagNone = 0;
      this.scrollDirection = 0;
      this.lastScrollEnd = -1;
      // Without the start dialog, frameCount starts well above 1, so the check in update never
      // fires.
      if(!showStartDialog) {
         this.frameCount = 1000;
      }

      this.initialize();
      this.addDecoration(new Command(this, (short)54));
      this.background = Gameplay.MainCanvas.instance.coverImg;
      this.overlay = gfx.GraphicsUtil.loadImage("substrate.jpg");
      this.menuAnim = anim.Sprite.load("interface.anm3", "1");
      this.offsetX = -anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, "LOCATOR", true);
      this.offsetY = -anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, "LOCATOR", true);
      // borderWidth is the right marker's screen x minus borderLeft, so the clip band spans
      // exactly from one marker to the other.
      this.borderLeft = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, "border left", true);
      this.borderWidth = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, "border right", true) - this.borderLeft;
      this.textPosition[0] = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, "text", true);
      this.textPosition[1] = this.baseY + this.offsetY + anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, "text", true);
      this.cursorSprite = anim.Sprite.load("interface_win.anm3", "cursor");
      // Soft button positions are written to static fields on Command, so they apply to any
      // Command drawn after this point.
      Command.softButton1X = this.centerX + anim.Sprite.getAnchor(this.menuAnim, "sb_1", true);
      Command.softButton1Y = this.baseY + anim.Sprite.getAnchor(this.menuAnim, "sb_1", false);
      Command.softButton2X = this.centerX + anim.Sprite.getAnchor(this.menuAnim, "sb_2", true);
      Command.softButton2Y = this.baseY + anim.Sprite.getAnchor(this.menuAnim, "sb_2", false);
      this.extraFlags = (byte)(hasMoreGames?this.FLAG_MORE_GAMES:0);
      if(Gameplay.MainCanvas.unlockedLevel == 0) {
         this.menuFlags = this.flagNone;
      } else {
         this.menuFlags = this.FLAG_GAME;
      }

      this.menuFlags = this.FLAG_GAME;
      // Builds the item arrays once, with the optional entries chosen by the combined flags.
      this.buildMenu((byte)(this.menuFlags | this.extraFlags));
   }

   public final void dispose() {
      super.dispose();
      this.background = null;
      this.menuAnim = null;
      this.itemPositions = null;
      this.itemSprites = null;
      this.itemTexts = null;
      this.cursorSprite = null;
   }

   /**
    * Sizes the arrays to 6, 7 or 8 items and reads slot positions from markers named
    * "<count-1>_<slot>". With both optional entries the count is 8 and the markers run from "7_0"
    * to "7_7". Items are stored in a fixed order: new game, options, about, help, records, exit,
    * then "more games", then "game".
    */
   private void buildMenu(byte flags) {
      byte baseCount = 6;
      byte masked = (byte)(flags & this.FLAG_GAME);
      int itemCount = baseCount + (byte)(masked == this.FLAG_GAME?1:0);
      masked = (byte)(flags & this.FLAG_MORE_GAMES);
      itemCount += (byte)(masked == this.FLAG_MORE_GAMES?1:0);
      this.itemPositions = new int[itemCount][2];
      this.itemSprites = new anim.Sprite[itemCount];
      this.itemTexts = new String[itemCount];
      this.itemPositions[0][0] = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, itemCount - 1 + "_0", true);
      this.itemPositions[0][1] = this.baseY + this.offsetY + anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, itemCount - 1 + "_0", true);
      this.itemSprites[0] = anim.Sprite.load("interface_win.anm3", "new game");
      this.itemTexts[0] = gfx.GraphicsUtil.getString(91);
      this.itemPositions[1][0] = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, itemCount - 1 + "_1", true);
      this.itemPositions[1][1] = this.baseY + this.offsetY + anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, itemCount - 1 + "_1", true);
      this.itemSprites[1] = anim.Sprite.load("interface_win.anm3", "options");
      this.itemTexts[1] = gfx.GraphicsUtil.getString(90);
      this.itemPositions[2][0] = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, itemCount - 1 + "_2", true);
      this.itemPositions[2][1] = this.baseY + this.offsetY + anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, itemCount - 1 + "_2", true);
      this.itemSprites[2] = anim.Sprite.load("interface_win.anm3", "about game");
      this.itemTexts[2] = gfx.GraphicsUtil.getString(1);
      this.itemPositions[3][0] = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, itemCount - 1 + "_3", true);
      this.itemPositions[3][1] = this.baseY + this.offsetY + anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, itemCount - 1 + "_3", true);
      this.itemSprites[3] = anim.Sprite.load("interface_win.anm3", "help");
      this.itemTexts[3] = gfx.GraphicsUtil.getString(104);
      this.itemPositions[4][0] = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, itemCount - 1 + "_4", true);
      this.itemPositions[4][1] = this.baseY + this.offsetY + anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, itemCount - 1 + "_4", true);
      this.itemSprites[4] = anim.Sprite.load("interface_win.anm3", "records");
      this.itemTexts[4] = gfx.GraphicsUtil.getString(93);
      this.itemPositions[5][0] = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, itemCount - 1 + "_5", true);
      this.itemPositions[5][1] = this.baseY + this.offsetY + anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, itemCount - 1 + "_5", true);
      this.itemSprites[5] = anim.Sprite.load("interface_win.anm3", "exit");
      this.itemTexts[5] = gfx.GraphicsUtil.getString(2);
      // extraIndex moves past "more games" when that entry exists, so "game" lands at index 7 with
      // both flags and at 6 with only FLAG_GAME.
      if(flags != 0) {
         byte extraIndex = 6;
         masked = (byte)(this.FLAG_MORE_GAMES & flags);
         if(masked == this.FLAG_MORE_GAMES) {
            this.itemPositions[6][0] = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, itemCount - 1 + "_" + 6, true);
            this.itemPositions[6][1] = this.baseY + this.offsetY + anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, itemCount - 1 + "_" + 6, true);
            this.itemSprites[6] = anim.Sprite.load("interface_win.anm3", "more_games");
            this.itemTexts[6] = gfx.GraphicsUtil.getString(119);
            this.moreGamesIndex = 6;
            ++extraIndex;
         }

         masked = (byte)(this.FLAG_GAME & flags);
         if(masked == this.FLAG_GAME) {
            this.itemPositions[extraIndex][0] = this.centerX + this.offsetX + anim.Sprite.getMarkerOffset(this.menuAnim, true, 0, itemCount - 1 + "_" + extraIndex, true);
            this.itemPositions[extraIndex][1] = this.baseY + this.offsetY + anim.Sprite.getMarkerOffset(this.menuAnim, false, 0, itemCount - 1 + "_" + extraIndex, true);
            this.itemSprites[extraIndex] = anim.Sprite.load("interface_win.anm3", "game");
            this.itemTexts[extraIndex] = gfx.GraphicsUtil.getString(89);
            // When the "game" entry exists, the carousel starts with it selected.
            this.selectedIndex = extraIndex;
            this.gameIndex = extraIndex;
         }

      }
   }

   /**
    * Rebuilds the menu when the unlocked state no longer matches menuFlags. When the game entry is
    * removed, the selection is reset to 0 because the old index can point past the smaller arrays.
    */
   public final void update() {
      if(this.menuFlags == 0 && Gameplay.MainCanvas.unlockedLevel > 0) {
         this.menuFlags = this.FLAG_GAME;
         this.buildMenu((byte)(this.menuFlags | this.extraFlags));
      } else if(this.menuFlags == this.FLAG_GAME && Gameplay.MainCanvas.unlockedLevel == 0) {
         this.menuFlags = this.flagNone;
         this.selectedIndex = 0;
         this.buildMenu((byte)(this.menuFlags | this.extraFlags));
      }

      super.update();
      // frameCount is 0 before the first paint and 1 after it, so the start dialog opens once
      // after the first frame; setting it to 1000 keeps it from opening again.
      if(this.frameCount == 1) {
         Panel.showScreen(Dialog.createByType((byte)1));
         this.frameCount = 1000;
      }

   }

   public final boolean paint(Graphics g, int originX, int originY) {
      g.setColor(2494217);
      g.fillRect(0, 0, Gameplay.MainCanvas.screenWidth, Gameplay.MainCanvas.screenHeight);
      if(this.background != null) {
         g.drawImage(this.background, 0, Gameplay.MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         if(this.overlay != null) {
            g.drawImage(this.overlay, 0, Gameplay.MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         }
      }

      // The menu frame animation is drawn at the bottom centre of the screen; all marker positions
      // are measured from this point.
      anim.Sprite.draw(g, this.menuAnim, false, this.centerX, this.baseY, 0L, 0L, false, false);
      if(this.scrollStartTime != -1) {
         // Items slide from their previous slot towards the next one; progress runs 0..1000.
         int progress = gfx.GraphicsUtil.calcDampedPosition(0L, 1000L, 500L, Gameplay.MainCanvas.currentTime - this.scrollStartTime, 20L);
         int width = Gameplay.MainCanvas.screenWidth;
         System.out.println(progress);

         for(int i = 0; i < this.itemSprites.length; ++i) {
            // from is the slot item i held before the scroll and to is the slot it moves into.
            // With 7 items, previousIndex 2 and direction 1, item 3 goes from slot 1 to slot 0,
            // and item 2 goes from slot 0 to wrapIndex(-1, 7) = 6.
            int from = wrapIndex(i - this.previousIndex, this.itemSprites.length);
            int to = wrapIndex(from - this.scrollDirection, this.itemSprites.length);
            // Linear blend between the two slots: at progress 500 the item is halfway, and at 1000
            // it sits on the target slot.
            int itemX = this.itemPositions[from][0] + progress * (this.itemPositions[to][0] - this.itemPositions[from][0]) / 1000;
            int itemY = this.itemPositions[from][1] + progress * (this.itemPositions[to][1] - this.itemPositions[from][1]) / 1000;
            anim.Sprite.draw(g, this.itemSprites[i], false, itemX, itemY, 0L, 0L, false, false);
         }

         // The old label slides from 0 to direction*width, and the new one slides from
         // -direction*width to 0, so they move across the screen side by side.
         this.drawLabel(g, this.itemTexts[this.previousIndex], this.scrollDirection * progress * width / 1000, gfx.Font.getFont((byte)2));
         this.drawLabel(g, this.itemTexts[this.selectedIndex], this.scrollDirection * (-width + progress * width / 1000), gfx.Font.getFont((byte)2));
         // Once 500 ms have passed, the scroll ends: key input is accepted again, the cursor
         // animation restarts, and the wide-label timer is reset.
         if(this.scrollStartTime + 500 < Gameplay.MainCanvas.currentTime) {
            this.lastScrollEnd = Gameplay.MainCanvas.currentTime;
            this.scrollStartTime = -1;
            anim.Sprite.restart(this.cursorSprite);
         }

         anim.Sprite.draw(g, this.cursorSprite, false, this.itemPositions[0][0], this.itemPositions[0][1], 100L, 0L, false, false);
      } else {
         for(int i = 0; i < this.itemSprites.length; ++i) {
            // At rest, item i sits in slot (i - selectedIndex) wrapped, which puts the selected
            // item in slot 0.
            int slot = wrapIndex(i - this.selectedIndex, this.itemSprites.length);
            int itemX = this.itemPositions[slot][0];
            int itemY = this.itemPositions[slot][1];
            anim.Sprite.draw(g, this.itemSprites[i], false, itemX, itemY, 0L, 0L, false, false);
            anim.Sprite.draw(g, this.cursorSprite, false, this.itemPositions[0][0], this.itemPositions[0][1], 0L, 0L, false, false);
            // Space for the label is the screen width minus two widths of frame 51 of winUi.
            int available = Gameplay.MainCanvas.screenWidth - 2 * Gameplay.MainCanvas.winUi.frames[51].width;
            int overflow;
            if((overflow = gfx.Font.getFont((byte)2).stringWidth(this.itemTexts[this.selectedIndex]) - available) <= 0) {
               this.drawLabel(g, this.itemTexts[this.selectedIndex], 0, gfx.Font.getFont((byte)2));
            } else {
               // A label wider than the space scrolls back and forth.
               int step = (Gameplay.MainCanvas.currentTime - this.lastScrollEnd) / 50 % overflow;
               // step moves one pixel every 50 ms, from 0 to overflow-1. phase switches between 0
               // and 1 every overflow*50 ms. The shift is overflow/2 - step in phase 0 and step -
               // overflow/2 in phase 1. For overflow 40 the label moves from 20 down to -19 and
               // then from -20 up to 19.
               int phase = (Gameplay.MainCanvas.currentTime - this.lastScrollEnd) / (overflow * 50) % 2;
               this.drawLabel(g, this.itemTexts[this.selectedIndex], overflow / 2 + ((phase << 1) - 1) * (step - phase * overflow), gfx.Font.getFont((byte)2));
            }
         }
      }

      ++this.frameCount;
      // Requests a redraw on every frame, so the animations and label scrolling keep running
      // without input.
      Gameplay.MainCanvas.needsRedraw = true;
      return super.paint(g, originX, originY);
   }

   /**
    * Draws text centred on the text marker, moved by shift and clipped to the border band, so
    * labels sliding in or out are cut at the borders; each pushClip is matched by a popClip.
    */
   private void drawLabel(Graphics g, String text, int shift, gfx.Font font) {
      gfx.GraphicsUtil.pushClip(g, this.borderLeft, 0, this.borderWidth, Gameplay.MainCanvas.screenHeight, false);
      gfx.GraphicsUtil.drawTextAligned(g, this.textPosition[0] + shift, this.textPosition[1], text, font, Graphics.HCENTER | Graphics.VCENTER);
      gfx.GraphicsUtil.popClip(g);
   }

   /**
    * Wraps an index into 0..count-1 for any index from -count upward. Negative values get count
    * added once, and others are reduced modulo count: wrapIndex(-1, 7) is 6 and wrapIndex(8, 7) is
    * 1.
    */
   private static int wrapIndex(int index, int count) {
      int result;
      if(index < 0) {
         result = index + count;
      } else {
         result = index % count;
      }

      return result;
   }

   /**
    * Returns true when platformRequest returns false or throws any exception other than
    * ConnectionNotFoundException. It returns false for a null or empty url, for
    * ConnectionNotFoundException, or when platformRequest returns true, which in MIDP means the
    * MIDlet must exit before the request is handled.
    */
   private static boolean openUrl(String url) {
      if(url != null && url.length() != 0) {
         try {
            if(!Gameplay.MIDlet.getInstance().platformRequest(url)) {
               return true;
            }
         } catch (javax.microedition.io.ConnectionNotFoundException notFound) {
            return false;
         } catch (Exception failure) {
            return true;
         }
      }

      return false;
   }

   /**
    * The optional entries are checked first because buildMenu assigns their indices at run time.
    * Indices 0 to 5 always map to the fixed base entries. Entry 0 opens dialog type 7 once a level
    * is unlocked, and popup type 1 otherwise.
    */
   public final void activateSelected() {
      if(this.selectedIndex == this.gameIndex) {
         Panel.showScreen(BriefingScreen.getInstance(false));
      } else if(this.selectedIndex == this.moreGamesIndex) {
         openUrl(Gameplay.MIDlet.getInstance().getAppProperty("MoreGames-URL"));
      } else {
         switch(this.selectedIndex) {
         case 0:
            if(Gameplay.MainCanvas.unlockedLevel > 0) {
               Panel.showScreen(Dialog.createByType((byte)7));
            } else {
               Panel.showScreen(PopupScreen.createScreen((byte)1, null));
            }
            break;
         case 1:
            Panel.showScreen(PopupScreen.createScreen((byte)5, null));
            break;
         case 2:
            Panel.showScreen(PopupScreen.createScreen((byte)4, null));
            break;
         case 3:
            Panel.showScreen(PopupScreen.createScreen((byte)2, null));
            break;
         case 4:
            Panel.showScreen(PopupScreen.createScreen((byte)3, null));
            break;
         case 5:
            Panel.showScreen(Dialog.createByType((byte)2));
         }

      }
   }

   static {
      // Evaluated when the class is loaded, so the MIDlet instance has to exist before MainMenu is
      // first used.
      hasMoreGames = Gameplay.MIDlet.getInstance().getAppProperty("MoreGames-URL") != null;
   }

   /**
    * Handles key repeat with the panel's repeatTimer: a held key is ignored until repeatTimer has
    * passed since pressTime. The first wait is repeatDelayFirst and later waits are repeatDelay,
    * and resetRepeat sets the timer back to 0. Key codes 4 and 8 rotate the carousel; codes 1, 2
    * and 512 are consumed with no effect.
    */
   public final void onKey(boolean resetRepeat, int pressTime, int keyCode) {
      if(resetRepeat) {
         this.repeatTimer = 0;
      }

      if(keyCode != 0) {
         if(Gameplay.MainCanvas.currentTime - pressTime < this.repeatTimer) {
            return;
         }

         this.repeatTimer = this.repeatTimer == 0?this.repeatDelayFirst:this.repeatDelay;
      }

      if(keyCode != 0) {
         switch(keyCode) {
         case 1:
            return;
         case 2:
         case 512:
            return;
         case 4:
            // A new scroll starts only when none is running, so presses during the 500 ms
            // animation are dropped.
            if(this.scrollStartTime == -1) {
               this.scrollStartTime = Gameplay.MainCanvas.currentTime;
               this.previousIndex = this.selectedIndex;
               --this.selectedIndex;
               this.scrollDirection = -1;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = this.itemSprites.length - 1;
               }
            }

            return;
         case 8:
            if(this.scrollStartTime == -1) {
               this.scrollStartTime = Gameplay.MainCanvas.currentTime;
               this.previousIndex = this.selectedIndex;
               ++this.selectedIndex;
               this.scrollDirection = 1;
               if(this.selectedIndex >= this.itemSprites.length) {
                  this.selectedIndex = 0;
               }
            }
         }
      }

   }
}
