/*
 * Shows a level-briefing map: markers for every unlocked level, a cursor that slides between them,
 * a preview picture beside the cursor, and a scrolling briefing text for the selected level. A
 * single shared panel comes from getInstance; the constructor reads every layout position from
 * sprite anchors. onKey only changes MainCanvas.currentLevel. Each update() call notices that
 * change, animates the cursor from currentPage toward the new level, and when the transition time
 * has passed, commits the page, rebuilds the text through createForLevel and loads the preview.
 * paint draws the layers back to front and hides the preview while the cursor is moving.
 */
package Gameplay.briefing;

import Gameplay.FocusAnimator;
import Gameplay.MainCanvas;
import Gameplay.level.GameScene;

import app.ScrollingText;

import app.ui.Command;
import app.ui.Panel;

import anim.Sprite;

import gfx.Font;
import gfx.GraphicsUtil;
import gfx.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BriefingScreen
  extends Panel
{
  /**
   * Shared panel handed out by getInstance; dispose clears it so the next call builds a fresh one.
   */
  private static BriefingScreen instance = null;
  /**
   * Static so the static buildMenu can place the briefing text; the constructor sets it, so it
   * must run first.
   */
  private static Rect mapRect;
  private int state;
  private Sprite briefingSprite;
  private Sprite cursorAnim;
  private Sprite headerSprite;
  private Sprite footerSprite;
  private Rect sliderRect;
  /**
   * One row per level 0..maxLevel: [0] is the x and [1] the y of that level's marker, relative to
   * the background image, not the screen.
   */
  private int[][] pageCoords = new int[MainCanvas.maxLevel + 1][2];
  private Sprite[] pageSpritesA = new Sprite[MainCanvas.maxLevel + 1];
  private Sprite[] pageSpritesC = new Sprite[MainCanvas.maxLevel + 1];
  /**
   * -1 means nothing shown yet; update treats it as the first call.
   */
  private int currentPage = -1;
  private int[] briefingOffset;
  private Image backgroundImage;
  private Image previewImage;
  private int scr1X;
  private int scr2X;
  private int scr3Y;
  private int scr2Y;
  private int centerOffsetX;
  private int midY;
  private int cursorFrame;
  private int cursorX;
  private int cursorY;
  private int transitionTime = 600;
  /**
   * -1 means no transition is running; otherwise it holds the MainCanvas.currentTime at which the
   * cursor started moving.
   */
  private int startTime = -1;
  /**
   * True while the cursor is between markers; paint skips the preview during that time.
   */
  private boolean moving;
  
  /**
   * handleCommands adds a second command decoration.
   */
  private BriefingScreen(Rect rect, boolean handleCommands)
  {
    super(rect, false);
    this.briefingSprite = Sprite.load("interface_win.anm3", "briefing");
    this.cursorAnim = Sprite.load("interface_win.anm3", "cursor_br");
    this.cursorFrame = 4;
    this.transitionTime = 600;
    this.backgroundImage = GraphicsUtil.loadImage("/back.jpg");
    Sprite.load("interface_win.anm3", "cursor_br_1");
    
    this.footerSprite = Sprite.load("interface.anm3", "4");
    this.headerSprite = Sprite.load("interface.anm3", "3");
    
    // The header is drawn at the bottom of the screen, so its height is taken off the text area
    // below.
    int btnHeight = Sprite.getFrameHeight(this.headerSprite);
    
    int mapStartY;
    // midY is half the background height; paint compares the cursor to it to pick above or below
    // for the preview.
    if (this.backgroundImage != null)
    {
      this.midY = (this.backgroundImage.getHeight() / 2);
      this.backgroundImage.getWidth();
      
      mapStartY = this.backgroundImage.getHeight() + Sprite.getFrameHeight(this.footerSprite);
    }
    else
    {
      this.midY = (Sprite.getFrameHeight(this.briefingSprite) / 2);
      Sprite.restart(this.briefingSprite);
      mapStartY = Sprite.getFrameHeight(this.briefingSprite) + Sprite.getFrameHeight(this.footerSprite);
    }
    this.scr2X = Sprite.getAnchor(this.briefingSprite, "scr2", true);
    this.scr2Y = Sprite.getAnchor(this.briefingSprite, "scr2", false);
    this.scr1X = Sprite.getAnchor(this.briefingSprite, "scr1", true);
    this.scr3Y = Sprite.getAnchor(this.briefingSprite, "scr3", false);
    
    // Clip area for the cursor sprite: it starts at marker s0 and its size comes from the distance
    // and offset between s0 and s1.
    this.sliderRect = new Rect(Sprite.getAnchor(this.briefingSprite, "s0", true), Sprite.getAnchor(this.briefingSprite, "s0", false), Sprite.getMarkerDistance(this.briefingSprite, "s0", "s1"), Sprite.getOffset(this.briefingSprite, "s0", "s1"));
    
    int index = 0;
    // Marker and sprite names are 1-based: slot 0 reads anchor "1" and sprites "a1" and "c1".
    for (;;) { if (index >= this.pageCoords.length) {
            break;
          }
          this.pageCoords[index][0] = Sprite.getAnchor(this.briefingSprite, "" + (index + 1), true);
          this.pageCoords[index][1] = Sprite.getAnchor(this.briefingSprite, "" + (index + 1), false);
          this.pageSpritesA[index] = Sprite.load("interface_win.anm3", new StringBuffer().append("a").append(index + 1).toString());
          this.pageSpritesC[index] = Sprite.load("interface_win.anm3", new StringBuffer().append("c").append(index + 1).toString());index++;
    }
    // Position of the "briefing" title, relative to the point where the footer is drawn.
    this.briefingOffset = new int[] { Sprite.getAnchor(this.footerSprite, "briefing", true), Sprite.getAnchor(this.footerSprite, "briefing", false) };
    
    // Text width is the gap between header markers "width" and "width_2"; for example, -50 and 50
    // give a width of 100.
    int mapX = Sprite.getMarkerOffset(this.headerSprite, true, 0, "width", true);
    int mapWidth = Sprite.getMarkerOffset(this.headerSprite, true, 0, "width_2", true) - mapX;
    
    // Moves x from header-relative to screen space: with "width" at -50, a 240-wide screen and
    // LOCATOR 0, mapX becomes 70.
    mapX += (MainCanvas.screenWidth / 2 + Sprite.getMarkerOffset(this.headerSprite, true, 0, "LOCATOR", true));
    
    this.state = 0;
    
    // The text area runs from the bottom of the footer down to the top of the header.
    mapRect = new Rect(mapX, mapStartY, mapWidth, MainCanvas.screenHeight - mapStartY - btnHeight);
    
    addDecoration(new Command((short)60, 53));
    if (handleCommands) {
      addDecoration(new Command(this, (short)77, 51, 1024));
    }
    if (this.backgroundImage != null) {
      // Centres the background: (240 - 176) >> 1 = 32, because the minus is applied before the
      // shift.
      this.centerOffsetX = (MainCanvas.screenWidth - this.backgroundImage.getWidth() >> 1);
    }
    // With currentPage at -1, this call sets startTime back by more than transitionTime, so the
    // transition finishes at once: the cursor lands on the current level with no slide.
    update();
  }
  
  /**
   * Does nothing unless a GameScene is the current panel; otherwise the cached instance and its
   * images stay loaded for reuse.
   */
  public final void dispose()
  {
    if (!(Panel.current() instanceof GameScene)) {
      return;
    }
    super.dispose();
    instance = null;
    this.backgroundImage = null;
    this.previewImage = null;
    this.footerSprite = null;
    this.headerSprite = null;
    this.briefingSprite = null;
    this.cursorAnim = null;
    this.pageCoords = null;
    this.pageSpritesA = null;
    this.pageSpritesC = null;
  }
  
  public final boolean paint(Graphics g, int x, int y)
  {
    g.setColor(2494217);
    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    
    GraphicsUtil.drawTiledArea(g, MainCanvas.ui, 110, mapRect.x, mapRect.y, mapRect.width, mapRect.height, true, false, false);
    if (this.backgroundImage != null) {
      g.drawImage(this.backgroundImage, this.centerOffsetX, 0, Graphics.TOP | Graphics.LEFT);
    }
    // Markers are drawn for levels 0 through unlockedLevel inclusive, so unlockedLevel must stay
    // within maxLevel or pageCoords overflows.
    for (int index = 0; index <= MainCanvas.unlockedLevel; index++) {
      // level slot 10 gets no marker on the map
      if (index != 10) {
        // Subtracting half the frame size centres the marker on its anchor.
        GraphicsUtil.drawTile(g, MainCanvas.winUi, this.cursorFrame, false, this.centerOffsetX + this.pageCoords[index][0] - MainCanvas.winUi.frames[this.cursorFrame].width / 2, this.pageCoords[index][1] - MainCanvas.winUi.frames[this.cursorFrame].height / 2);
      }
    }
    // The cursor is clipped to the slider area; popClip must follow so later drawing is not
    // clipped.
    GraphicsUtil.pushClip(g, this.sliderRect.x + this.centerOffsetX, this.sliderRect.y, this.sliderRect.width, this.sliderRect.height, false);
    Sprite.draw(g, this.cursorAnim, false, this.centerOffsetX + this.cursorX, this.cursorY, GameScene.elapsedTime, 0L, false, false);
    GraphicsUtil.popClip(g);
    // The horizontal side comes from comparing cursorX with half the screen width, the vertical
    // side from midY. The outline rectangle sits one pixel outside the image on each side.
    if ((this.previewImage != null) && (!this.moving)) {
      g.setColor(14868736);
      if ((this.cursorX < MainCanvas.screenWidth / 2) && (this.cursorY > this.midY)) {
        g.drawImage(this.previewImage, this.scr2X + this.centerOffsetX, this.scr3Y, Graphics.TOP | Graphics.RIGHT);
        g.drawRect(this.scr2X - this.previewImage.getWidth() - 1 + this.centerOffsetX, this.scr3Y - 1, this.previewImage.getWidth() + 1, this.previewImage.getHeight() + 1);
      } else if ((this.cursorX < MainCanvas.screenWidth / 2) && (this.cursorY <= this.midY)) {
        g.drawImage(this.previewImage, this.scr2X + this.centerOffsetX, this.scr2Y, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawRect(this.scr2X - this.previewImage.getWidth() - 1 + this.centerOffsetX, this.scr2Y - this.previewImage.getHeight() - 1, this.previewImage.getWidth() + 1, this.previewImage.getHeight() + 1);
      } else if ((this.cursorX >= MainCanvas.screenWidth / 2) && (this.cursorY <= this.midY)) {
        g.drawImage(this.previewImage, this.scr1X + this.centerOffsetX, this.scr2Y, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRect(this.scr1X - 1 + this.centerOffsetX, this.scr2Y - this.previewImage.getHeight() - 1, this.previewImage.getWidth() + 1, this.previewImage.getHeight() + 1);
      } else {
        g.drawImage(this.previewImage, this.scr1X + this.centerOffsetX, this.scr3Y, Graphics.TOP | Graphics.LEFT);
        g.drawRect(this.scr1X - 1 + this.centerOffsetX, this.scr3Y - 1, this.previewImage.getWidth() + 1, this.previewImage.getHeight() + 1);
      }
    }
    // Border columns at the left and right edges of the text area.
    GraphicsUtil.drawFrameColumn(g, 0, mapRect.y, mapRect.height, 80, 80, 80);
    GraphicsUtil.drawFrameColumn(g, MainCanvas.screenWidth - MainCanvas.ui.frames[83].width, mapRect.y, mapRect.height, 83, 83, 83);
    
    // The footer hangs at the top of the text area, and the header is anchored at the bottom of
    // the screen.
    Sprite.draw(g, this.footerSprite, false, MainCanvas.screenWidth / 2, mapRect.y, 0L, 0L, false, false);
    Sprite.draw(g, this.headerSprite, false, MainCanvas.screenWidth / 2, MainCanvas.screenHeight, 0L, 0L, false, false);
    
    GraphicsUtil.drawTextAligned(g, MainCanvas.screenWidth / 2 + this.briefingOffset[0], mapRect.y + this.briefingOffset[1], GraphicsUtil.getString(113), Font.getFont((byte)2), Graphics.HCENTER | Graphics.VCENTER);
    
    // Children such as the scrolling text are drawn by Panel.paint, after all of the above.
    return super.paint(g, x, y);
  }
  
  /**
   * Called every frame. It returns early once the shown page matches currentLevel. If currentLevel
   * changes mid-slide, the target changes but the start point stays at currentPage.
   */
  public final void update()
  {
    super.update();
    if ((this.currentPage != -1) && (this.currentPage == MainCanvas.currentLevel)) {
      return;
    }
    if (this.currentPage == -1)
    {
      this.currentPage = 0;
      this.startTime = (MainCanvas.currentTime - this.transitionTime - 1);
    }
    if (this.startTime == -1) {
      this.startTime = MainCanvas.currentTime;
    } else if (this.transitionTime < MainCanvas.currentTime - this.startTime) {
      // Clearing startTime lets the next level change start a new timed slide.
      this.startTime = -1;
      this.currentPage = MainCanvas.currentLevel;
      createForLevel(this);
      // The preview file is "scr" + mapLevelId(page) + ".jpg".
      this.previewImage = GraphicsUtil.loadImage(new StringBuffer().append("scr").append(GameScene.mapLevelId(this.currentPage)).append(".jpg").toString());
      MainCanvas.needsRedraw = true;
      this.cursorX = this.pageCoords[this.currentPage][0];
      this.cursorY = this.pageCoords[this.currentPage][1];
      this.moving = false;
      return;
    }
    // cursor glides from the old level marker to the new one
    int progress = GraphicsUtil.accelerate(0, 1000, this.transitionTime, MainCanvas.currentTime - this.startTime);
    
    this.cursorX = (this.pageCoords[this.currentPage][0] + progress * (this.pageCoords[MainCanvas.currentLevel][0] - this.pageCoords[this.currentPage][0]) / 1000);
    this.cursorY = (this.pageCoords[this.currentPage][1] + progress * (this.pageCoords[MainCanvas.currentLevel][1] - this.pageCoords[this.currentPage][1]) / 1000);
    
    MainCanvas.needsRedraw = true;
    this.moving = true;
  }
  
  /**
   * handleCommands only matters on the first call, which builds the panel; later calls return the
   * cached one unchanged.
   */
  public static BriefingScreen getInstance(boolean handleCommands)
  {
    if (instance == null) {
      instance = new BriefingScreen(MainCanvas.gameArea, handleCommands);
      createForLevel(instance);
    }
    return instance;
  }
  
  /**
   * Level n (0..11) takes string id 77 + n. Any other level returns null and leaves the panel's
   * children as they were.
   */
  public static BriefingScreen createForLevel(BriefingScreen panel)
  {
    switch (MainCanvas.currentLevel + 1)
    {
    case 1: 
      return buildMenu(panel, GraphicsUtil.getString(77));
    case 2: 
      return buildMenu(panel, GraphicsUtil.getString(78));
    case 3: 
      return buildMenu(panel, GraphicsUtil.getString(79));
    case 4: 
      return buildMenu(panel, GraphicsUtil.getString(80));
    case 5: 
      return buildMenu(panel, GraphicsUtil.getString(81));
    case 6: 
      return buildMenu(panel, GraphicsUtil.getString(82));
    case 7: 
      return buildMenu(panel, GraphicsUtil.getString(83));
    case 8: 
      return buildMenu(panel, GraphicsUtil.getString(84));
    case 9: 
      return buildMenu(panel, GraphicsUtil.getString(85));
    case 10: 
      return buildMenu(panel, GraphicsUtil.getString(86));
    case 11: 
      return buildMenu(panel, GraphicsUtil.getString(87));
    case 12: 
      return buildMenu(panel, GraphicsUtil.getString(88));
    }
    return null;
  }
  
  /**
   * Replaces every child with one locked, vertically centred ScrollingText that fills mapRect. The
   * panel is laid out first, then the text is stretched to its full height and laid out again.
   * Focus is cleared, since the text is set as an overlay, not focused.
   */
  private static BriefingScreen buildMenu(BriefingScreen panel, String title)
  {
    panel.getChildren().removeAllElements();
    
    ScrollingText scrollText = new ScrollingText(title, Font.getFont((byte)0));
    scrollText.setMaxHeight(mapRect.height);
    scrollText.setWidth(mapRect.width);
    scrollText.setOffsetX(mapRect.x);
    scrollText.setOffsetY(mapRect.y);
    scrollText.lock(true);
    scrollText.setCenterVertical(true);
    panel.getChildren().add(scrollText);
    
    panel.layout();
    scrollText.setHeight(scrollText.getMaxHeight());
    scrollText.layout();
    
    panel.setOverlay(scrollText);
    FocusAnimator.getInstance().setFocus(null);
    
    return panel;
  }
  
  /**
   * Key repeat: after a reset, repeatTimer is 0, so the first press passes and arms
   * repeatDelayFirst. Later repeats pass only once currentTime - time reaches repeatDelay.
   */
  public final void onKey(boolean reset, int time, int key)
  {
    if (reset) {
      this.repeatTimer = 0;
    }
    if ((key != 0) && (MainCanvas.currentTime - time >= this.repeatTimer))
    {
      this.repeatTimer = (this.repeatTimer == 0 ? this.repeatDelayFirst : this.repeatDelay);
      
      // Keys 2 and 1 go to the focused child, which is how the briefing text is scrolled.
      if (key == 2)
      {
        if (this.focused != null) {
          this.focused.onKey(reset, time, key);
        }
      } else if (key == 1)
      {
        if (this.focused != null) {
          this.focused.onKey(reset, time, key);
        }
      } else if (key == 8) {
        // Steps forward, then undoes the step if it passes unlockedLevel or maxLevel: with 3
        // unlocked and 3 current, 4 becomes 3 again. advanceLevel runs either way.
        MainCanvas.currentLevel += 1;
        if ((MainCanvas.currentLevel > MainCanvas.unlockedLevel) || (MainCanvas.currentLevel > MainCanvas.maxLevel)) {
          MainCanvas.currentLevel -= 1;
        }
        MainCanvas.advanceLevel();
      } else if (key == 4) {
        // Steps back, clamped at 0.
        MainCanvas.currentLevel -= 1;
        if (MainCanvas.currentLevel < 0) {
          MainCanvas.currentLevel = 0;
        }
        // stepping back skips level slot 10
        if (MainCanvas.currentLevel == 10) {
          MainCanvas.currentLevel = 9;
        }
      }
    }
  }
}
