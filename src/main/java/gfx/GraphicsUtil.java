/*
 * Static helpers for a MIDP game: bitmap-font text drawing and word wrapping, clipped drawing of
 * tile-sheet frames, per-Graphics clip stacks, image and resource loading, little-endian and UTF-8
 * decoding of packed data, a string table, easing curves, a lookup sine, and record-store save and
 * load. All state is static. Clip stacks are kept for up to three Graphics objects, and
 * drawImageClipped reads the top of the matching stack through currentClip. Saving needs
 * beginWrite, then write calls, then saveRecord. Loading needs loadRecord, then read calls in the
 * order the values were written, then closeRead; loadStringTable must run before getString.
 */
package gfx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import Gameplay.MainCanvas;

public final class GraphicsUtil
{
  /**
   * Set by loadRecord over the bytes of record 1 and cleared by closeRead; readInt, readByte,
   * readBoolean and readUTF all read from it.
   */
  private static DataInputStream inputStream;
  /**
   * Collects everything written through outputStream between beginWrite and saveRecord, which
   * stores its whole content.
   */
  private static ByteArrayOutputStream outputBuffer;
  private static DataOutputStream outputStream;
  private static boolean initialized = false;
  // sine values scaled by 1024 for 0..90 degrees
  private static int[] sineTable = new int[]{0, 17, 36, 53, 72, 89, 107, 125, 142, 160, 178, 195, 213, 230, 248, 265, 283, 299, 316, 334, 350,
      367, 384, 400, 417, 433, 448, 465, 480, 497, 512, 527, 543, 558, 572, 588, 602, 616, 630, 644, 658, 672,
      685, 698, 712, 724, 736, 748, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 877, 887, 896, 904,
      912, 920, 928, 936, 943, 949, 956, 962, 969, 974, 979, 984, 989, 993, 997, 1001, 1004, 1008, 1012, 1014,
      1017, 1019, 1020, 1022, 1023, 1023, 1024, 1024};
  /**
   * Filled by loadStringTable in file order; getString indexes it directly.
   */
  private static String[] strings;
  /**
   * Allocated together with stringIds only when the table's format byte is 1; otherwise left as
   * they were.
   */
  private static byte[] stringFlags;
  private static short[] stringIds;
  /**
   * Clip stacks: the first index is the slot findClipSlot gives a Graphics, the second is depth
   * 0..9. Depth 0 holds the full screen set by initClipStacks.
   */
  private static int[][] clipX = new int[3][10];
  private static int[][] clipY = new int[3][10];
  private static int[][] clipWidth = new int[3][10];
  private static int[][] clipHeight = new int[3][10];
  /**
   * Owner of each slot, matched by reference identity, not equals.
   */
  private static Graphics[] clipTargets = new Graphics[3];
  /**
   * Index of the current top rectangle in each slot's stack.
   */
  private static int[] clipDepth = new int[3];
  private static int currentSlot;
  /**
   * One instance reused by currentClip, so each call overwrites the Rect handed out before.
   */
  private static Rect cachedRect;
  /**
   * Returned by every drawTiledArea call; callers must copy its fields before the next call.
   */
  private static Rect sharedRect = new Rect();

  public GraphicsUtil()
  {
  }

  public static final void drawText(Graphics graphics, int x, int y, String text, Font font)
  {
    // TOP|LEFT is a non-zero flag set, so the aligned branch still runs: x stays put, but y is
    // moved down by half the font's line height.
    drawTextAligned(graphics, x, y, text, font, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * RIGHT subtracts the full width and HCENTER half of it; LEFT or no flag keeps x. Example:
   * x=100, width=40, HCENTER gives 80. If both bits are set, both subtractions apply.
   */
  public static final int alignX(int x, int width, int flags)
  {
    int result = x;
    if ((flags & Graphics.RIGHT) != 0)
    {
      result -= width;
    }
    if ((flags & Graphics.HCENTER) != 0)
    {
      result -= width / 2;
    }
    return result;
  }

  /**
   * Same scheme vertically: BOTTOM subtracts the whole height, VCENTER half, TOP nothing.
   */
  public static final int alignY(int y, int height, int flags)
  {
    int result = y;
    if ((flags & Graphics.BOTTOM) != 0)
    {
      result -= height;
    }
    if ((flags & Graphics.VCENTER) != 0)
    {
      result -= height / 2;
    }
    return result;
  }

  public static final void drawTextAligned(Graphics graphics, int x, int y, String text, Font font, int flags)
  {
    if (text == null)
    {
      return;
    }
    int cursor = x;
    // With flags 0, x and y reach drawChar unchanged. Otherwise y is aligned against font.height()
    // and then moved down half a line height, and x is aligned against the measured string width.
    if (flags != 0)
    {
      y = alignY(y, font.height(), flags) + font.lineHeight() / 2;
      cursor = alignX(x, font.stringWidth(text), flags);
    }
    for (int i = 0; i != text.length(); ++i)
    {
      int charWidth = font.drawChar(graphics, cursor, y, text.charAt(i));
      // Each glyph advances the cursor by its returned width plus one pixel of spacing.
      cursor += charWidth + 1;
    }
  }

  /**
   * Greedy wrapper. Each line takes characters while the width so far, plus the next char's width
   * and a one-pixel gap, fits maxWidth, and always takes at least one. If starts is given, it
   * receives each line's start offset and must be long enough for every line. Empty text returns a
   * one-element array holding the text itself.
   */
  public static String[] wrapText(String text, Font font, int maxWidth, int[] starts)
  {
    if (text == null)
    {
      return null;
    }
    String[] result = new String[1];
    result[0] = text;
    Vector lines = new Vector();
    char[] chars = text.toCharArray();
    int lineCount = 0;
    int index = 0;
    int maxLineWidth = 0;
    for (int lineIdx = 0; index < chars.length; ++lineCount)
    {
      int lineStart = index;
      int lineWidth = 0;
      int lineWidthAtSplit = 0;
      // Last space or newline seen: the line ends before it and the character is skipped.
      int wordBreakAtSplit = -1;
      // Last '.', '-', '\' or '/': the line may end just after it, keeping the character.
      int wordSplitAtSplit = -1;
      // The index == lineStart test forces one character onto every line, even one wider than
      // maxWidth, so the loop always advances.
      while (index == lineStart || lineWidth + font.charWidth(chars[index]) + 1 <= maxWidth)
      {
        lineWidthAtSplit = lineWidth;
        lineWidth += font.charWidth(chars[index]) + 1;
        if (chars[index] == ' ')
        {
          wordBreakAtSplit = index;
        }
        else if (".-\\/".indexOf(chars[index]) >= 0)
        {
          wordSplitAtSplit = index;
        }
        else if (chars[index] == '\n')
        {
          // The newline is recorded as the break and the loop exits before index moves, so the
          // newline is left out of the line and skipped below.
          wordBreakAtSplit = index;
          break;
        }
        ++index;
        if (index >= chars.length)
        {
          // The end of the text counts as a break at the end, so the whole tail is kept as the
          // last line.
          wordBreakAtSplit = index;
          lineWidthAtSplit = lineWidth;
          break;
        }
      }
      // A space or newline break wins, then a splitter character, then a hard cut. Example: "ab
      // cd" with 5-pixel glyphs and maxWidth 20: a=6, b=12, space=18, and 'c' would make 24. The
      // break at 2 gives "ab", index skips to 3, and the tail gives "cd".
      int lineEnd = wordBreakAtSplit >= 0 ?
          wordBreakAtSplit : wordSplitAtSplit >= 0 ? wordSplitAtSplit + 1 : index;
      int lineLength = lineEnd - lineStart;
      lines.addElement(lineLength != 0 ? String.valueOf(chars, lineStart, lineLength) : "");
      maxLineWidth = Math.max(maxLineWidth, lineWidthAtSplit);
      if (starts != null)
      {
        starts[lineIdx] = lineStart;
      }
      ++lineIdx;
      // Resumes right after the emitted text; the extra step skips the space or newline that ended
      // it.
      index = lineStart + lineLength;
      if (wordBreakAtSplit >= 0)
      {
        ++index;
      }
    }
    if (lineCount > 0)
    {
      result = new String[lineCount];
      for (int i = 0; i < lineCount; ++i)
      {
        result[i] = (String) lines.elementAt(i);
      }
    }
    return (result);
  }

  public static final void drawTile(Graphics g, TileSheet ts, int frame, boolean flip, int x, int y)
  {
    // The frame's Rect in ts.frames selects the source region. Drawing goes through
    // drawImageClipped, which honours the clip stack kept for g.
    drawImageClipped(g, ts.image, false, x, y, ts.frames[frame]);
  }

  /**
   * Trims the destination rectangle to the top clip of g's stack, or to the full screen when g has
   * no slot. It sets that trimmed area as the device clip, draws, then sets the stack clip back.
   */
  private static void drawImageClipped(Graphics g, Image img, boolean flip, int x, int y, Rect region)
  {
    int origX = x;
    int origY = y;
    int w = region.width;
    int h = region.height;
    int clipX;
    int clipY;
    int clipW;
    int clipH;
    Rect clip = currentClip(g);
    if (clip == null)
    {
      clipX = 0;
      clipY = 0;
      clipW = MainCanvas.screenWidth;
      clipH = MainCanvas.screenHeight;
    }
    else
    {
      clipX = clip.x;
      clipY = clip.y;
      clipW = clip.width;
      clipH = clip.height;
    }
    // Left overhang: keep only the visible part. Example: clip x 0, x=-10, w=30 gives overflow 20,
    // so w=20 and x=0. An image entirely left of the clip is skipped.
    if (x < clipX)
    {
      int overflow = x + w - clipX;
      if (overflow <= 0)
      {
        return;
      }
      w = overflow;
      x = clipX;
    }
    if (y < clipY)
    {
      int overflow = y + h - clipY;
      if (overflow <= 0)
      {
        return;
      }
      h = overflow;
      y = clipY;
    }
    // Right and bottom overhang are cut so the rectangle ends at the clip edge.
    if (y + h >= clipY + clipH)
    {
      h = clipY + clipH - y;
    }
    if (x + w >= clipX + clipW)
    {
      w = clipX + clipW - x;
    }
    // Skips images that start at or beyond the clip's right or bottom edge.
    if (x >= clipX + clipW)
    {
      return;
    }
    if (y >= clipY + clipH)
    {
      return;
    }
    if (x < clipX)
    {
      w = w - clipX - x;
      x = clipX;
    }
    if (x + w > clipX + clipW)
    {
      w = clipX - clipW;
    }
    if (w <= 0)
    {
      return;
    }
    if (y < clipY)
    {
      h -= clipY - y;
      y = clipY;
    }
    if (y + h > clipY + clipH)
    {
      h = clipY - clipH;
    }
    if (h <= 0)
    {
      return;
    }
    if (w > 0 && h > 0)
    {
      if (flip)
      {
        g.setClip(x, y, w, h);
        g.drawRegion(img, region.x, region.y, region.width, region.height, Sprite.TRANS_MIRROR, origX, origY, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.setClip(x, y, w, h);
        // Drawing the whole sheet shifted by -region.x and -region.y puts the wanted frame at
        // origX, origY; the device clip hides the rest of the sheet.
        g.drawImage(img, origX - region.x, origY - region.y, Graphics.TOP | Graphics.LEFT);
      }
      // Restores the stack clip so later drawing on g is not confined to this tile.
      g.setClip(clipX, clipY, clipW, clipH);
    }
  }

  /**
   * Splits the extension, including the dot, from the path and lower-cases only the extension.
   * Example: "ui/Btn.PNG" becomes path "/ui/Btn" and type ".png". If loading fails, it retries
   * once with the other of .png and .jpg.
   */
  public static final Image loadImage(String path)
  {
    if (path.charAt(0) != '/')
    {
      path = new StringBuffer().append('/').append(path).toString();
    }
    Image img = null;
    StringBuffer typeBuffer = new StringBuffer();
    int i = path.length() - 1;
    while (i >= 0)
    {
      char c = path.charAt(i);
      typeBuffer.append(c);
      if (c == '.')
      {
        path = path.substring(0, i);
        break;
      }
      --i;
    }
    // Characters were appended from the end backwards, so the buffer is reversed to read normally.
    String type = typeBuffer.reverse().toString().toLowerCase();
    try
    {
      img = Image.createImage(new StringBuffer().append(path).append(type).toString());
    }
    catch (Exception ex)
    {
      img = null;
      // fall back to the other image format
      try
      {
        if (type.equals(".png"))
        {
          img = Image.createImage(new StringBuffer().append(path).append(".jpg").toString());
        }
        if (img == null || img.getWidth() == 0 || img.getHeight() == 0)
        {
          if (type.equals(".jpg"))
          {
            img = Image.createImage(new StringBuffer().append(path).append(".png").toString());
          }
        }
      }
      catch (Exception ex2)
      {
      }
    }
    // A failed load or a zero-sized image yields null, after a 200 ms pause.
    if (img == null || img.getWidth() == 0 || img.getHeight() == 0)
    {
      img = null;
      try
      {
        Thread.sleep(200L);
      }
      catch (Exception ex)
      {
      }
    }
    return (img);
  }

  /**
   * Quadratic ease-in: from + (to-from)*elapsed²/duration² (the factors of 2 cancel), and exactly
   * to once elapsed passes duration. Example: 0 to 100 over 10 at elapsed 5 gives 200*25/200 = 25.
   */
  public static final int accelerate(int from, int to, int duration, int elapsed)
  {
    return (elapsed <= duration ?
            from + 2 * (to - from) * elapsed * elapsed / (2 * (duration * duration)) : to);
  }

  /**
   * Positions are shifted into 20-bit fixed point so the integer divisions below keep precision;
   * the result is shifted back.
   */
  public static final int calcDampedPosition(long from, long to, long duration, long elapsed, long damping) {
    from <<= 20;
    to <<= 20;
    if (elapsed >= duration)
    {
      return ((int) (to >> 20));
    }
    // Three phases: accelerate by k0 until c0, cruise at speed k1 until c1, then decelerate by k0.
    // Example: duration 1000, damping 20 gives c=500, c0=250, c1=750.
    long c = duration * damping / (damping + 20L);
    long k0 = (to - from) * damping * damping / (c * c * 100L + c * c * 10L * damping);
    // k1 = k0*c0, so the cruise speed equals the speed reached at the end of acceleration and the
    // motion has no jump in speed.
    long k1 = k0 * c * 10L / damping;
    long c0 = c * 10L / damping;
    long c1 = c + c0;
    long result = from;
    if (elapsed > c0)
    {
      // After c0 the acceleration phase contributes its full distance; before it, only the part
      // covered so far.
      result += k0 * c0 * c0 / 2L;
    }
    else
    {
      result += k0 * elapsed * elapsed / 2L;
    }
    if (elapsed > c0 && elapsed <= c1)
    {
      result += k1 * (elapsed - c0);
    }
    if (elapsed > c0 && elapsed > c1)
    {
      result += k1 * (c1 - c0);
    }
    if (elapsed > c1)
    {
      // Distance added after c1: cruise speed minus the deceleration, k1*t - k0*t²/2, with t
      // measured from c1.
      result += k1 * (elapsed - c1) +
          -k0 * (elapsed - c1) * (elapsed - c1) / 2L;
    }
    return ((int) (result >> 20));
  }

  // reads a length-prefixed single-byte string, mapping Cyrillic codes to Unicode
  public static final String readString(DataInputStream in) throws IOException
  {
    // The 4-byte length prefix is little-endian; one byte per character follows.
    int stringLength = readLittleEndianInt(in);
    char[] chars = new char[stringLength];
    for (int i = 0; i != stringLength; ++i)
    {
      int ch = in.read();
      // Bytes 192..255 map to code points 1040..1103 by adding 848.
      if (ch >= 192 && ch <= 255)
      {
        ch += 848;
      }
      else
      {
        // Three other codes are remapped one by one; every other byte, including plain ASCII, is
        // used as its code point.
        switch (ch)
        {
          case 168:
            ch = 1045;
            break;
          case 184:
            ch = 1077;
            break;
          case 185:
            ch = 8470;
            break;
        }
      }
      chars[i] = (char) ch;
    }
    return (new String(chars));
  }

  /**
   * readInt reads big-endian, so its four bytes are reversed. Example: bytes 01 00 00 00 give
   * 0x01000000 from readInt and 1 here. The >>> keeps the top byte from being sign-extended.
   */
  public static final int readLittleEndianInt(DataInputStream in) throws IOException
  {
    int val = in.readInt();
    return ((val & 255) << 24 | (val >> 8 & 255) << 16 | (val >> 16 & 255) << 8 | val >>>
            24);
  }

  /**
   * Swaps the two bytes: 01 00 reads as 0x0100 and returns 1. The & 255 drops sign bits shifted
   * down from a negative value.
   */
  public static final short readLittleEndianShort(DataInputStream in) throws IOException
  {
    short val = in.readShort();
    return ((short) ((val & 255) << 8 | val >> 8 & 255));
  }

  /**
   * Returns an empty array, not null, when the resource is missing or a read error happens before
   * the bytes are collected. The stream is always closed.
   */
  public static byte[]  readResourceBytes(String name)
  {
    InputStream resourceStream = openResource(name);
    byte data[] = new byte[0];
    if (resourceStream != null)
    {
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      byte[] buffer = new byte[512];
      int read;
      try
      {
        do
        {
          // Copies 512-byte chunks until read reports the end of the stream with -1.
          if ((read = resourceStream.read(buffer)) > -1)
          {  output.write(buffer, 0, read);  }
        } while (read > -1);
        data = output.toByteArray();
      }
      catch (IOException e)
      {
      }
      finally
      {
        try
        {
            resourceStream.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    return data;
  }

  /**
   * Adds a leading '/' so the path is absolute, then resolves it against MainCanvas's class. A
   * missing resource or any exception, such as an empty path, returns null.
   */
  public static final DataInputStream openResource(String path)
  {
    try
    {
      if (path.charAt(0) != '/')
      {
        path = new StringBuffer().append('/').append(path).toString();
      }
      InputStream stream = MainCanvas.class.getResourceAsStream(path);
      if (stream == null)
      {
        return (null);
      }
      return (new DataInputStream(stream));
    }
    catch (Exception ex)
    {
      return (null);
    }
  }

  /**
   * Maps a signed byte to 0..255, so -1 becomes 255.
   */
  public static final int unsignedByte(byte b)
  {
    int val = b;
    if (b < 0)
    {
      val += 256;
    }
    return (val);
  }

  public static final short readShortFromBuffer(byte[] buf, int pos)
  {
    short value = 0;
    for (int i = 0; i < 2; ++i)
    {
      // (1 - i) << 3 gives shifts of 8 then 0, so buf[pos] is the high byte: {0x12, 0x34} gives
      // 0x1234. Values over 0x7FFF wrap to negative in the short.
      value += ((buf[i + pos] & 255) << (1 - i << 3));
    }
    return (value);
  }

  /**
   * Repeats reads until the buffer is full or the stream ends. Returns the bytes read, so a count
   * below buf.length means the data ran out.
   */
  public static final int readFully(byte[] buf, InputStream in) throws IOException
  {
    int startpos = 0;
    do
    {
      int nb = in.read(buf, startpos, buf.length - startpos);
      startpos += Math.max(nb, 0);
      if (nb <= -1 || startpos >= buf.length)
      {
        return (startpos);
      }
    } while (true);
  }

  /**
   * Layout: a version byte that must be 2, a format byte, a big-endian string count, then for each
   * string an optional 2-byte id and 1-byte flag (format 1 only), a big-endian byte length and
   * that many UTF-8 bytes.
   */
  public static void loadStringTable(MIDlet midlet, String resName)
  {
    try
    {
      byte data[] = readResourceFully(midlet, resName);
      int offset = 0;
      int version = data[offset++];
      if (version != 2)
      {
        // A wrong version leaves the previous table in place.
        System.out.println("Некорректная версия экспортера");
        return;
      }
      boolean extendedFormat = (data[offset++] == 1);
      int stringCount = readUnsignedShort(data, offset);
      offset += 2;
      strings = new String[stringCount];
      if (extendedFormat)
      {
        stringFlags = new byte[stringCount];
        stringIds = new short[stringCount];
      }
      for (int i = 0; i < stringCount; ++i)
      {
        if (extendedFormat)
        {
          stringIds[i] = (short) readUnsignedShort(data, offset);
          offset += 2;
          stringFlags[i] = data[offset++];
        }
        int stringLength = readUnsignedShort(data, offset);
        offset += 2;
        strings[i] = utf8ToString(data, offset, stringLength);
        offset += stringLength;
      }
    }
    finally
    {
    }
  }

  /**
   * Big-endian and unsigned, 0..65535; the masks stop sign extension of each byte.
   */
  private static int readUnsignedShort(byte[] data, int offset)
  {
    return ((data[offset + 1] & 255) + ((data[offset] & 255) << 8));
  }

  public static final String getString(int index)
  {
    return strings[index];
  }

  /**
   * Reads one byte at a time. The name is passed as given, so without a leading '/' it resolves
   * relative to the MIDlet class's package. Any exception, including a missing resource, returns
   * null.
   */
  private static byte[] readResourceFully(MIDlet midlet, String resourceName)
  {
    InputStream in = null;
    try
    {
      in = midlet.getClass().getResourceAsStream(resourceName);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int b = in.read();
      do
      {
        if (b < 0)
        {
          break;
        }
        out.write(b);
        b = in.read();
      }
      while (true);
      byte ret[] = out.toByteArray();
      return ret;
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      try
      {
        if (in != null)
        {
          in.close();
        }
      }
      catch (Throwable ignore)
      {
      }
    }
  }

  /**
   * Decodes 1-, 2-, 3- and 4-byte UTF-8 sequences, but only when the continuation bytes lie within
   * length; any other byte is appended as it stands. Example: D0 90 gives (16 << 6) | 16 = 1040.
   */
  private static String utf8ToString(byte data[], int offset, int length)
  {
    StringBuffer str = new StringBuffer();
    for (int i = 0; i < length; ++i)
    {
      int ch = data[offset + i];
      if ((ch & 224) == 192 && i < length - 1)
      {
        ch = (ch & 31) << 6 | data[offset + ++i] & 63;
      }
      else
      if ((ch & 240) == 224 && i < length - 2)
      {
        ch = (ch & 15) << 12 | (data[offset + ++i] & 63) << 6 | data[offset + ++i]
            & 63;
      }
      else
      if ((ch & 248) == 240 && i < length - 3)
      {
        ch = (ch & 7) << 18 | (data[offset + ++i] & 63) << 12 | (data[offset + ++i] & 63) <<
            6 | data[offset + ++i] & 63;
      }
      str.append((char) ch);
    }

    return str.toString();
  }

  /**
   * Stacks frame `slot` of MainCanvas.ui downward from y over length pixels, stepping by frame
   * height. The last tile is pulled back so it ends exactly at y+length, overlapping the one
   * before. Example: length 50, height 20 draws at 0, 20 and 30.
   */
  public static void drawTiledHorizontal(Graphics g, int x, int y, int length, int slot)
  {
    int frameHeight = MainCanvas.ui.frames[slot].height;
    for (int dy = 0; dy < length; dy += frameHeight)
    {
      if (dy + frameHeight > length)
      {
        dy = length - frameHeight;
      }
      GraphicsUtil.drawTile(g, MainCanvas.ui, slot, false, x, y + dy);
    }
  }

  /**
   * Same as drawTiledHorizontal but lays tiles left to right, stepping by frame width.
   */
  public static void drawTiledVertical(Graphics g, int x, int y, int length, int slot)
  {
    int frameWidth = MainCanvas.ui.frames[slot].width;
    for (int dx = 0; dx < length; dx += frameWidth)
    {
      if (dx + frameWidth > length)
      {
        dx = length - frameWidth;
      }
      GraphicsUtil.drawTile(g, MainCanvas.ui, slot, false, x + dx, y);
    }
  }

  /**
   * Draws a start cap at x, an end cap ending at x+length, and repeated middle pieces between
   * them. A middle piece that would overrun is placed to end at the end cap. Example: length 50
   * with widths 10/15/10 draws the start at 0, middles at 10 and 25, and the end at 40.
   */
  public static void drawFrameRow(Graphics graphics, int x, int y, int length, int startSlot, int middleSlot,
      int endSlot)
  {
    drawImageClipped(graphics, MainCanvas.ui.image, false, x, y, MainCanvas.ui.frames[startSlot]);
    int cursor = x + MainCanvas.ui.frames[startSlot].width;
    // When the start cap alone covers length, only the start cap is drawn.
    if (MainCanvas.ui.frames[startSlot].width >= length)
    {
      return;
    }
    int endX = x + length - MainCanvas.ui.frames[endSlot].width;
    while (cursor < endX)
    {
      if (cursor + MainCanvas.ui.frames[middleSlot].width > endX)
      {
        drawImageClipped(graphics, MainCanvas.ui.image, false, endX - MainCanvas.ui.frames[middleSlot].width, y, MainCanvas.ui.frames[middleSlot]);
      }
      else
      {
        drawImageClipped(graphics, MainCanvas.ui.image, false, cursor, y, MainCanvas.ui.frames[middleSlot]);
      }
      cursor += MainCanvas.ui.frames[middleSlot].width;
    }
    drawImageClipped(graphics, MainCanvas.ui.image, false, endX, y, MainCanvas.ui.frames[endSlot]);
  }

  /**
   * Vertical version of drawFrameRow, without its early return, so the end cap is still drawn when
   * length is shorter than the caps.
   */
  public static void drawFrameColumn(Graphics graphics, int x, int y, int length, int startSlot, int middleSlot,
      int endSlot)
  {
    drawImageClipped(graphics, MainCanvas.ui.image, false, x, y, MainCanvas.ui.frames[startSlot]);
    int cursor = y + MainCanvas.ui.frames[startSlot].height;
    int endY = y + length - MainCanvas.ui.frames[endSlot].height;
    while (cursor < endY)
    {
      if (cursor + MainCanvas.ui.frames[middleSlot].height > endY)
      {
        drawImageClipped(graphics, MainCanvas.ui.image, false, x, endY - MainCanvas.ui.frames[middleSlot].height, MainCanvas.ui.frames[middleSlot]);
      }
      else
      {
        drawImageClipped(graphics, MainCanvas.ui.image, false, x, cursor, MainCanvas.ui.frames[middleSlot]);
      }
      cursor += MainCanvas.ui.frames[middleSlot].height;
    }
    drawImageClipped(graphics, MainCanvas.ui.image, false, x, endY, MainCanvas.ui.frames[endSlot]);
  }

  /**
   * Must run before any write call; a new buffer replaces any earlier unsaved data.
   */
  public static void beginWrite()
  {
    outputBuffer = new ByteArrayOutputStream();
    outputStream = new DataOutputStream(outputBuffer);
  }

  /**
   * Stores the whole write buffer as record 1 of the named store, creating the store if needed.
   * Returns 1 on success and -1 on a RecordStoreException.
   */
  public static int saveRecord(String name, int slot)
  {
    int result = 0;
    try
    {
      RecordStore store = null;
      try
      {
        store = RecordStore.openRecordStore(name, true);
        byte[] data = outputBuffer.toByteArray();
        // Record ids start at 1, so a placeholder record is added first, letting setRecord(1, ...)
        // work on a new store.
        while (store.getNumRecords() < 1)
        {
          store.addRecord(new byte[]{1}, 0, 1);
        }
        store.setRecord(1, data, 0, data.length);
        result = 1;
      }
      finally
      {
        if (store != null)
        {
          store.closeRecordStore();
        }
      }
    }
    catch (RecordStoreException e)
    {
      result = -1;
    }
    return (result);
  }

  public static void closeRead()
  {
    if (inputStream != null)
    {
      try
      {
        inputStream.close();
      }
      catch (IOException ex)
      {
      }
      inputStream = null;
    }
  }

  /**
   * Errors, such as the store not existing, are ignored.
   */
  public static void deleteStore(String name)
  {
    try
    {
      RecordStore.deleteRecordStore(name);
    }
    catch (RecordStoreException e)
    {
    }
  }

  public static void writeInt(int val) throws IOException
  {
    outputStream.writeInt(val);
  }

  public static void writeByte(int val) throws IOException
  {
    outputStream.writeByte(val);
  }

  public static void writeBoolean(boolean val) throws IOException
  {
    outputStream.writeBoolean(val);
  }

  /**
   * writeUTF writes a 2-byte length and modified UTF-8, which readUTF reads back.
   */
  public static void writeString(String str) throws IOException
  {
    outputStream.writeUTF(str);
  }

  public static int readInt() throws IOException
  {
    return (inputStream.readInt());
  }

  public static byte readByte() throws IOException
  {
    return (inputStream.readByte());
  }

  public static boolean readBoolean() throws IOException
  {
    return (inputStream.readBoolean());
  }

  public static String readUTF() throws IOException
  {
    return (inputStream.readUTF());
  }

  /**
   * Opens the store without creating it, so a store that does not exist returns false. On success,
   * later read calls draw from record 1.
   */
  public static boolean loadRecord(String name, int slot)
  {
    boolean result = true;
    try
    {
      RecordStore store = null;
      store = RecordStore.openRecordStore(name, false);
      byte buffer[] = store.getRecord(1);
      if (buffer != null)
      {
        inputStream = new DataInputStream(new ByteArrayInputStream(buffer));
      }
      else
      {
        result = false;
      }
      if (store != null)
      {
        store.closeRecordStore();
      }
    }
    catch (RecordStoreException e)
    {
      result = false;
    }
    return (result);
  }

  /**
   * Resolves the path through Object's class, then runs System.gc() before returning the stream.
   */
  public static DataInputStream openResourceCollecting(String path)
  {
    try
    {
      if (path.charAt(0) != '/')
      {
        path = new StringBuffer().append('/').append(path).toString();
      }
      InputStream stream = Class.forName("java.lang.Object").getResourceAsStream(path);
      System.gc();
      if (stream == null)
      {
        return (null);
      }
      return (new DataInputStream(stream));
    }
    catch (Exception ex)
    {
      return (null);
    }
  }

  /**
   * Returns the slot already owned by g, otherwise claims the first free slot for g, or -1 when
   * all three are taken.
   */
  private static int findClipSlot(Graphics g)
  {
    for (int i = 0; i < 3; ++i)
    {
      if (clipTargets[i] == g)
      {
        return i;
      }
    }
    for (int i = 0; i < 3; ++i)
    {
      if (clipTargets[i] == null)
      {
        clipTargets[i] = g;
        return i;
      }
    }
    return -1;
  }

  /**
   * A non-zero depth-0 width marks the stacks as set up; until then, depth 0 of each slot is set
   * to the full screen.
   */
  private static void initClipStacks()
  {
    if (clipWidth[0][0] != 0)
    {
      return;
    }
    for (int i = 0; i < 3; ++i)
    {
      clipWidth[i][0] = MainCanvas.screenWidth;
      clipHeight[i][0] = MainCanvas.screenHeight;
    }
  }

  /**
   * With intersect, the new rectangle is the overlap with the current top. Example: top
   * 0,0,240,320 and a push of 200,10,100,50 give 200,10,40,50, with sizes clamped at 0. Without
   * intersect, the given rectangle is used as is. Once depth reaches 9, pushes are ignored.
   */
  public static void pushClip(Graphics g, int x, int y, int w, int h, boolean intersect)
  {
    initClipStacks();
    currentSlot = findClipSlot(g);
    int depth = clipDepth[currentSlot];
    if (depth >= 9)
    {
      return;
    }
    ++clipDepth[currentSlot];
    depth = clipDepth[currentSlot];
    if (intersect)
    {
      clipX[currentSlot][depth] = Math.max(clipX[currentSlot][depth - 1], x);
      clipY[currentSlot][depth] = Math.max(clipY[currentSlot][depth - 1], y);
      clipWidth[currentSlot][depth] = Math.min(clipX[currentSlot][depth - 1] +
                                         clipWidth[currentSlot][depth - 1], x +
                                         w) - clipX[currentSlot][depth];
      clipWidth[currentSlot][depth] = Math.max(clipWidth[currentSlot][depth], 0);
      clipHeight[currentSlot][depth] = Math.min(clipY[currentSlot][depth - 1] +
                                          clipHeight[currentSlot][depth - 1], y +
                                          h) - clipY[currentSlot][depth];
      clipHeight[currentSlot][depth] = Math.max(clipHeight[currentSlot][depth], 0);
    }
    else
    {
      clipX[currentSlot][depth] = x;
      clipY[currentSlot][depth] = y;
      clipWidth[currentSlot][depth] = w;
      clipHeight[currentSlot][depth] = h;
    }
    g.setClip(clipX[currentSlot][depth], clipY[currentSlot][depth],
              clipWidth[currentSlot][depth], clipHeight[currentSlot][depth]);
    return;
  }

  public static void popClip(Graphics g)
  {
    initClipStacks();
    currentSlot = findClipSlot(g);
    if (currentSlot == -1)
    {
      return;
    }
    // Depth never drops below 0, so extra pops keep re-applying the full-screen base rectangle.
    --clipDepth[currentSlot];
    if (clipDepth[currentSlot] < 0)
    {
      clipDepth[currentSlot] = 0;
    }
    g.setClip(clipX[currentSlot][clipDepth[currentSlot]], clipY[currentSlot][clipDepth[currentSlot]],
              clipWidth[currentSlot][clipDepth[currentSlot]], clipHeight[currentSlot][clipDepth[currentSlot]]);
  }

  /**
   * Returns the shared cachedRect holding the top of g's stack, or null if no slot is free.
   * Calling it claims a free slot for g as a side effect.
   */
  public static Rect currentClip(Graphics g)
  {
    initClipStacks();
    currentSlot = findClipSlot(g);
    if (currentSlot == -1)
    {
      return (null);
    }
    if (cachedRect == null)
    {
      cachedRect = new Rect();
    }
    cachedRect.x = clipX[currentSlot][clipDepth[currentSlot]];
    cachedRect.y = clipY[currentSlot][clipDepth[currentSlot]];
    cachedRect.width = clipWidth[currentSlot][clipDepth[currentSlot]];
    cachedRect.height = clipHeight[currentSlot][clipDepth[currentSlot]];
    return (cachedRect);
  }

  /**
   * Only the owner is cleared. The slot's depth and stored rectangles remain and are seen by
   * whichever Graphics takes the slot next.
   */
  public static void releaseClipTarget(Graphics g)
  {
    initClipStacks();
    for (int i = 0; i < 3; ++i)
    {
      if (clipTargets[i] == g)
      {
        clipTargets[i] = null;
      }
    }
  }

  /**
   * Returns the sine scaled by 1024 for whole degrees of any sign. Example: -30 becomes 330, which
   * gives -sineTable[30]; 200 gives -sineTable[20].
   */
  public static int sine(int angle)
  {
    if (angle >= 360 || angle <= -360)
    {
      angle = angle % 360;
    }
    if (angle < 0)
    {
      angle += 360;
    }
    if (angle < 90)
    {
      return sineTable[angle];
    }
    if (angle < 180)
    {
      return sineTable[180 - angle];
    }
    if (angle < 270)
    {
      return -sineTable[angle - 180];
    }
    return -sineTable[360 - angle];
  }

  /**
   * Splits on every comma and keeps empty fields: "a,,b" gives ["a", "", "b"] and "a," gives ["a",
   * ""]. Text without a comma comes back as a single element.
   */
  public static String[] splitOnComma(String str, char defaultChar)
  {
    Vector parts = new Vector();
    int prev = 0;
    int i = str.indexOf(',');
    if (i == -1)
    {
      return new String[]
          { str };
    }
    parts.addElement(str.substring(0, i));
    prev = i + 1;
    do
    {
      if (prev == -1)
      {
        break;
      }
      i = str.indexOf(',', prev);
      if (i == -1)
      {
        parts.addElement(str.substring(prev, str.length()));
        break;
      }
      parts.addElement(str.substring(prev, i));
      prev = i + 1;
    }
    while (true);
    String ret[] = new String[parts.size()];
    parts.copyInto(ret);
    return ret;
  }

  /**
   * In tiled mode, fills w×h with a grid of the frame. It returns the grid's offset relative to
   * x,y and its size rounded up to whole frames. Otherwise it draws rows through drawFrameRow and
   * returns the absolute x, y, w, h. Both return the shared sharedRect.
   */
  public static final Rect drawTiledArea(Graphics g, TileSheet ts, int slot, int x, int y, int w, int h,
      boolean tiled, boolean centerHorizontally, boolean centerVertically)
  {
    int offsetX;
    int offsetY;
    if (tiled)
    {
      offsetX = 0;
      offsetY = 0;
      int frameWidth = ts.frames[slot].width;
      int frameHeight = ts.frames[slot].height;
      if (centerHorizontally && w % frameWidth != 0)
      {
        // The offset is negative, centring a grid one tile wider than w. Example: w=50, frame 20
        // gives (50-60)/2 = -5, with tiles at -5, 15 and 35.
        offsetX = (w - frameWidth * (w / frameWidth + 1)) / 2;
      }
      if (centerVertically && h % frameHeight != 0)
      {
        offsetY = (h - frameHeight * (h / frameHeight + 1)) / 2;
      }
      int dy = offsetY;
      int dx = offsetX;
      for (; dy < h; dy += frameHeight)
      {
        while (dx < w)
        {
          GraphicsUtil.drawTile(g, ts, slot, false, x + dx, y + dy);
          dx += frameWidth;
        }
        dx = offsetX;
      }
      int finalW = (w % frameWidth != 0)
          ? (frameWidth * (w / frameWidth + 1)) : frameWidth * (w / frameWidth);
      int finalH = (h % frameHeight != 0)
          ? (frameHeight * (h / frameHeight + 1)) : frameHeight * (h / frameHeight);
      sharedRect.x = offsetX;
      sharedRect.y = offsetY;
      sharedRect.width = finalW;
      sharedRect.height = finalH;
      return sharedRect;
    }
    int frameHeight = ts.frames[slot].height;
    for (offsetY = 0; offsetY < h; offsetY += frameHeight)
    {
      if (offsetY + frameHeight > h)
      {
        // As in drawTiledHorizontal, the last row is pulled up to end exactly at y+h.
        offsetY = h - frameHeight;
      }
      GraphicsUtil.drawFrameRow(g, x, y + offsetY, w, slot, slot, slot);
    }
    sharedRect.x = x;
    sharedRect.y = y;
    sharedRect.width = w;
    sharedRect.height = h;
    return sharedRect;
  }
}
