/*
 * Builds full-screen popups framed by header and footer artwork, each holding a button list, a
 * text list or scrolling text inside a shared content rectangle. The constructor measures both
 * animations and stores that rectangle in the static textArea. The factory helpers read textArea
 * to size and place their Form or ScrollingText, createScreen picks the layout from a type byte,
 * and showMessage adds a centred title box in the header. paint draws the background, the tiled
 * content area, the side columns, both animations and the texts, then the children.
 */
package Gameplay.briefing;

import app.Item;
import app.ScrollingText;
import app.TextBox;

import app.ui.Command;
import app.ui.Form;
import app.ui.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PopupScreen extends app.ui.Panel {
   anim.Sprite headerAnim;
   anim.Sprite footerAnim;
   /**
    * Shared by all instances and replaced by each constructor; getTextArea returns whatever the
    * most recent constructor computed.
    */
   private static gfx.Rect textArea;
   private int margin;
   /**
    * Marker positions in screen coordinates, worked out once in the constructor for paint and
    * showMessage.
    */
   int[] protagonistPos;
   private int[] textPos;
   private int[] text2Pos;
   private int[] amountPos;
   /**
    * Drawn by paint at the text_2 marker, and amountText at the amount money marker,
    * right-aligned.
    */
   String title;
   String amountText;
   anim.Sprite iconProtagonist2;
   anim.Sprite iconProtagonist1;
   /**
    * Lets a screen hide the protagonist icon even when it has been loaded.
    */
   public boolean showIcon = true;
   private TextBox textBox;

   PopupScreen(gfx.Rect area) {
      super(area, false);
      this.footerAnim = anim.Sprite.load("interface.anm3", "3");
      // The footer is anchored at the bottom centre of the screen and the header at the top
      // centre, matching where paint draws them.
      int footerX = Gameplay.MainCanvas.screenWidth / 2 + anim.Sprite.getMarkerOffset(this.footerAnim, true, 0, "LOCATOR", true);
      int footerY = Gameplay.MainCanvas.screenHeight + anim.Sprite.getMarkerOffset(this.footerAnim, false, 0, "LOCATOR", true);
      int footerHeight = anim.Sprite.getFrameHeight(this.footerAnim);
      int textLeft = anim.Sprite.getMarkerOffset(this.footerAnim, true, 0, "width", true);
      // Width of the content column, from the "width" marker to the "width_2" marker of the
      // footer.
      int textWidth = anim.Sprite.getMarkerOffset(this.footerAnim, true, 0, "width_2", true) - textLeft;
      this.headerAnim = anim.Sprite.load("interface.anm3", "2");
      int headerX = Gameplay.MainCanvas.screenWidth / 2 + anim.Sprite.getMarkerOffset(this.headerAnim, true, 0, "LOCATOR", true);
      int headerY = anim.Sprite.getMarkerOffset(this.headerAnim, false, 0, "LOCATOR", true);
      int headerHeight = anim.Sprite.getFrameHeight(this.headerAnim);
      this.protagonistPos = new int[]{headerX + anim.Sprite.getMarkerOffset(this.headerAnim, true, 0, "protagonist", true), headerY + anim.Sprite.getMarkerOffset(this.headerAnim, false, 0, "protagonist", true)};
      this.textPos = new int[]{headerX + anim.Sprite.getMarkerOffset(this.headerAnim, true, 0, "text", true), headerY + anim.Sprite.getMarkerOffset(this.headerAnim, false, 0, "text", true)};
      this.text2Pos = new int[]{headerX + anim.Sprite.getMarkerOffset(this.headerAnim, true, 0, "text_2", true), headerY + anim.Sprite.getMarkerOffset(this.headerAnim, false, 0, "text_2", true)};
      this.amountPos = new int[]{footerX + anim.Sprite.getMarkerOffset(this.footerAnim, true, 0, "amount money", true), footerY + anim.Sprite.getMarkerOffset(this.footerAnim, false, 0, "amount money", true)};
      this.margin = 3;
      // Content area between the header and footer artwork.
      textArea = new gfx.Rect(textLeft + headerX, headerHeight + this.margin, textWidth, Gameplay.MainCanvas.screenHeight - headerHeight - footerHeight - this.margin);
      // The icons are loaded only when winUi exists, and paint checks the same condition before
      // drawing.
      if(Gameplay.MainCanvas.winUi != null) {
         this.iconProtagonist2 = anim.Sprite.load("interface_win.anm3", "ico_protagonist_2");
         this.iconProtagonist1 = anim.Sprite.load("interface_win.anm3", "ico_protagonist_1");
      }

      anim.Sprite.getMarkerDistance(this.footerAnim, "s0", "s1");
   }

   public static gfx.Rect getTextArea() {
      return textArea;
   }

   public boolean paint(Graphics g, int originX, int originY) {
      g.setColor(2494217);
      g.fillRect(0, 0, Gameplay.MainCanvas.screenWidth, Gameplay.MainCanvas.screenHeight);
      // Fills the content rectangle with tile 110, then draws tiles 86 and 89 in its top-left and
      // top-right corners.
      gfx.GraphicsUtil.drawTiledArea(g, Gameplay.MainCanvas.ui, 110, textArea.x, textArea.y, textArea.width, textArea.height, true, false, false);
      gfx.GraphicsUtil.drawTile(g, Gameplay.MainCanvas.ui, 86, false, textArea.x, textArea.y);
      gfx.GraphicsUtil.drawTile(g, Gameplay.MainCanvas.ui, 89, false, textArea.x + textArea.width - Gameplay.MainCanvas.ui.frames[89].width, textArea.y);
      // The side columns start margin pixels above the content area, so they meet the bottom of
      // the header.
      gfx.GraphicsUtil.drawFrameColumn(g, 0, textArea.y - this.margin, textArea.height + this.margin, 80, 80, 80);
      gfx.GraphicsUtil.drawFrameColumn(g, Gameplay.MainCanvas.screenWidth - Gameplay.MainCanvas.ui.frames[83].width, textArea.y - this.margin, textArea.height + this.margin, 83, 83, 83);
      anim.Sprite.draw(g, this.headerAnim, false, Gameplay.MainCanvas.screenWidth / 2, 0, 0L, 0L, false, false);
      anim.Sprite.draw(g, this.footerAnim, false, Gameplay.MainCanvas.screenWidth / 2, Gameplay.MainCanvas.screenHeight, 0L, 0L, false, false);
      gfx.GraphicsUtil.drawTextAligned(g, this.text2Pos[0], this.text2Pos[1], this.title, gfx.Font.getFont((byte)0), Graphics.HCENTER | Graphics.VCENTER);
      gfx.GraphicsUtil.drawTextAligned(g, this.amountPos[0], this.amountPos[1], this.amountText, gfx.Font.getFont((byte)0), Graphics.TOP | Graphics.RIGHT);
      if(Gameplay.MainCanvas.winUi != null && this.showIcon && this.iconProtagonist1 != null) {
         anim.Sprite.draw(g, this.iconProtagonist1, false, this.protagonistPos[0], this.protagonistPos[1], 0L, 0L, false, false);
      }

      return super.paint(g, originX, originY);
   }

   /**
    * Maps a type byte to a popup layout. lines is used only by type 7, and any unlisted type
    * returns null, which callers have to handle. Each button screen gets parallel label and
    * command-id arrays, and most get a title through showMessage.
    */
   public static PopupScreen createScreen(byte type, String[] lines) {
      PopupScreen screen;
      switch(type) {
      case 1:
         // Four buttons plus a back command, with the second button focused at the start.
         screen = createButtonScreen(new String[]{gfx.GraphicsUtil.getString(94), gfx.GraphicsUtil.getString(95), gfx.GraphicsUtil.getString(96), gfx.GraphicsUtil.getString(97)}, new byte[]{56, 57, 58, 59}, true, true);
         screen.showMessage(gfx.GraphicsUtil.getString(98));
         return screen;
      case 2:
         screen = createTextScreen(gfx.GraphicsUtil.getString(100));
         screen.showMessage(gfx.GraphicsUtil.getString(104));
         return screen;
      case 3:
         return createListScreen(gfx.GraphicsUtil.getString(92), Gameplay.MainCanvas.highScoreNames, Gameplay.MainCanvas.highScores, null);
      case 4:
         // Text screen listing the MIDlet-Vendor and MIDlet-Version attributes under their
         // captions, separated by CRLF.
         String about = gfx.GraphicsUtil.getString(17) + " :\r\n";
         about = about + Gameplay.MIDlet.getInstance().getAppProperty("MIDlet-Vendor") + "\r\n";
         about = about + gfx.GraphicsUtil.getString(18) + ":\r\n";
         about = about + Gameplay.MIDlet.getInstance().getAppProperty("MIDlet-Version");
         screen = createTextScreen(about);
         screen.showMessage(gfx.GraphicsUtil.getString(1));
         return screen;
      case 5:
         screen = createButtonScreen(new String[]{gfx.GraphicsUtil.getString(99)}, new byte[]{55}, false, false);
         screen.showMessage(gfx.GraphicsUtil.getString(90));
         return screen;
      case 6:
         // Pauses the game before building the screen.
         Gameplay.MainCanvas.setPaused(true, true);
         screen = createButtonScreen(new String[]{gfx.GraphicsUtil.getString(101), gfx.GraphicsUtil.getString(103), gfx.GraphicsUtil.getString(90), gfx.GraphicsUtil.getString(104), gfx.GraphicsUtil.getString(102)}, new byte[]{3, 70, 61, 62, 71}, false, false);
         screen.showMessage(gfx.GraphicsUtil.getString(114));
         return screen;
      case 7:
         return createListScreen(gfx.GraphicsUtil.getString(112), null, null, lines);
      case 8:
         screen = createButtonScreen(new String[]{gfx.GraphicsUtil.getString(101), gfx.GraphicsUtil.getString(107), gfx.GraphicsUtil.getString(102)}, new byte[]{67, 75, 77}, false, true);
         // The second button is focused again through the form's focusChild after dropFinished.
         screen.dropFinished();
         ((Form)screen.getChildren().elementAt(0)).focusChild(1);
         screen.showMessage(gfx.GraphicsUtil.getString(108));
         return screen;
      default:
         return null;
      }
   }

   /**
    * names and values are read in pairs by index, so values needs at least as many elements as
    * names. Each entry reads as "1. name}}value", using the "}}" marker that createItem also
    * passes for plain items. When either vector is null, lines is used instead.
    */
   private static PopupScreen createListScreen(String title, Vector names, Vector values, String[] lines) {
      PopupScreen screen = new PopupScreen(Gameplay.MainCanvas.gameArea);
      Form form = new Form();
      form.setMaxHeight(textArea.height);
      form.setWidth(textArea.width);
      form.setOffsetY(textArea.y);
      form.setOffsetX(textArea.x);
      form.lock(true);
      gfx.Font font = gfx.Font.getFont((byte)1);
      int i;
      if(names != null && values != null) {
         for(i = 0; i < names.size(); ++i) {
            // Rank numbers start at 1 while vector indices start at 0.
            form.getChildren().add(createItem(i + 1 + ". " + names.elementAt(i) + "}}" + values.elementAt(i), (byte)0, true, font));
         }
      } else if(lines != null) {
         for(i = 0; i < lines.length; ++i) {
            form.getChildren().add(createItem(lines[i], (byte)0, true, font));
         }
      }

      // Entries can't be selected; the form is only focused, and the title is set at the end
      // through showMessage.
      form.selectable = false;
      screen.getChildren().add(form);
      screen.layout();
      screen.focus(form);
      screen.showMessage(title);
      return screen;
   }

   /**
    * Fills the content area with one ScrollingText and sets no title; callers add one with
    * showMessage.
    */
   private static PopupScreen createTextScreen(String text) {
      PopupScreen screen = new PopupScreen(Gameplay.MainCanvas.gameArea);
      ScrollingText scroller;
      (scroller = new ScrollingText(text)).setMaxHeight(textArea.height);
      scroller.setWidth(textArea.width);
      scroller.setOffsetY(textArea.y);
      scroller.setOffsetX(textArea.x);
      scroller.lock(true);
      screen.getChildren().add(scroller);
      screen.layout();
      // The height is set to its maximum after the screen layout, and the scroller is laid out
      // again so it uses the whole area.
      scroller.setHeight(scroller.getMaxHeight());
      scroller.layout();
      return screen;
   }

   /**
    * labels and commandIds are parallel arrays, and commandIds must be at least as long as labels.
    * A back command is added only when withBackCommand is set. Focus goes to the first item, or to
    * the second when selectSecond is set, which then needs at least two labels.
    */
   private static PopupScreen createButtonScreen(String[] labels, byte[] commandIds, boolean withBackCommand, boolean selectSecond) {
      PopupScreen screen = new PopupScreen(Gameplay.MainCanvas.gameArea);
      if(withBackCommand) {
         screen.addDecoration(new Command(screen, (short)7, 51, 1024));
      }

      Form form;
      (form = new Form()).setMaxHeight(textArea.height);
      form.setWidth(textArea.width);
      form.setOffsetX(textArea.x);
      form.setOffsetY(textArea.y);
      form.lock(true);
      Item first = null;
      Item second = null;

      for(int i = 0; i < labels.length; ++i) {
         Item item = (Item)createItem(labels[i], commandIds[i], false, gfx.Font.getFont((byte)1));
         form.getChildren().add(item);
         if(i == 0) {
            first = item;
         } else if(i == 1) {
            second = item;
         }
      }

      screen.getChildren().add(form);
      screen.layout();
      // After layout, the form is stretched to its maximum height so it fills the content area.
      form.setHeight(form.getMaxHeight());
      if(selectSecond) {
         form.focus(second);
      } else {
         form.focus(first);
      }

      return screen;
   }

   /**
    * Plain items are display-only text built with the "}}" marker. Other items carry a Command
    * with the given id and get padding 4, and they are measured before vertical centring is set.
    */
   private static Widget createItem(String text, byte commandId, boolean plain, gfx.Font font) {
      if(plain) {
         return new Item(text, "}}", font);
      } else {
         Item item = new Item((byte)0, text, font, true, true, true);
         item.setCommand(new Command((short)commandId, 53));
         item.setPadding(4);
         item.measure();
         item.setCenterVertical(true);
         return item;
      }
   }

   /**
    * The title box is one line of font 1 high and as wide as the distance between the header
    * markers st_0 and st_1. Its offset is half its size up and left of the text marker, so it is
    * centred there.
    */
   public final void showMessage(String text) {
      this.textBox = new TextBox(text, gfx.Font.getFont((byte)1), 10, true);
      this.textBox.setInnerHeight(gfx.Font.getFont((byte)1).getHeight());
      this.textBox.setInnerWidth(anim.Sprite.getMarkerDistance(this.headerAnim, "st_0", "st_1"));
      this.textBox.setCenterVertical(true);
      this.getChildren().add(this.textBox);
      this.textBox.setOffsetX(this.textPos[0] - this.textBox.getWidth() / 2);
      this.textBox.setOffsetY(this.textPos[1] - this.textBox.getHeight() / 2);
      this.textBox.lock(true);
   }

   public void update() {
      super.update();
      // Requests a redraw on every update, so the popup keeps repainting while it is shown.
      Gameplay.MainCanvas.needsRedraw = true;
   }
}
