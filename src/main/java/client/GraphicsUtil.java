package client;

import app.cards.LocaleManager;
import app.Assets;
import app.GameConfig;
import app.GameUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Graphics Utilities
 */
public class GraphicsUtil { 

  byte row;
  byte col;

  public GraphicsUtil(ArmySetupBoard game, byte row,  byte numClues,  byte col, byte numLetters) {
    this.row = row;
    this.col = col;
  }
  
  public static void debugPrint(int debugLevel, String msg) {
    if (debugLevel <= 0) {
      System.err.println(msg);
    }
  } /* end debugPrint */

  public static void centerOn(Component component, Component parent) {
    Rectangle b = parent.getBounds();
    Rectangle c = component.getBounds();
    
    component.setLocation(b.x + (b.width - c.width)/2, b.y + (b.height - c.height)/2);
  } /* end centerOn */

  public static void drawCenteredText(java.awt.Graphics g, Rectangle rect, 
    String text) 
  {
    drawCenteredString(g, rect.x, rect.y, rect.width, rect.height, text);
  } /* end drawCenteredText */

  public static void drawCenteredString(java.awt.Graphics g, int x, int y, int w, int h, String text) {
    int x1;
    int baseline;

    x1 = (w - g.getFontMetrics().stringWidth(text))/2;
    baseline = textBaseline(g, h);
    g.drawString(text, x + x1, y + baseline);
  } /* end drawCenteredString */

  public static int textBaseline(java.awt.Graphics g, int h) {
    return (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
  } /* end textBaseline */

  public static int centeredTextX(java.awt.Graphics g, String text, int width) {
    return (width - g.getFontMetrics(g.getFont()).stringWidth(text))/2 + 1;
  } /* end centeredTextX */

  public static void fillBorderedRect(
    java.awt.Graphics g, 
    int x, 
    int y, 
    int width, 
    int height, 
    int b, // border size 
    Color fill, 
    Color borderColor) 
  {
    g.setColor(borderColor);
    g.fillRect(x-b, y-b, width+2*b, height+2*b);
    g.setColor(fill);
    g.fillRect(x, y, width, height);  
  } /* end fillBorderedRect */
  
  /**
   * Convenience method to draw a label enclosed in a bordered rectangle.
   *
   * @g           Graphics object for the text to be written on.
   * @x           X-coord startpoint for drawing.
   * @y           Y-coord startpoint for drawing.
   * @width       Width of the box in pixels.
   * @height      Height of the box in pixels.
   * @border      Border in pixels that surrounds the box.
   * @fill        Background color to be filled in.
   * @borderColor Border color to be drawn around the box.
   * @labelColor  Label color to be drawn over the box.
   * @text        The label text to be drawn.
   * @font        Font of the label text.
   */
  public static void drawLabelBox(java.awt.Graphics g, int x, int y, int width, int height, int border, Color fill, Color borderColor, Color labelColor, String text, Font font) {
    GraphicsUtil.fillBorderedRect(g, x, y, width, height, border, fill, borderColor);
    g.setColor(labelColor);
    g.setFont(font);
    GraphicsUtil.drawCenteredString(g, x, y, width, height, text);
  } /* end drawLabelBox */

  public static void fillDotGrid(java.awt.Graphics g, int x, int y, int w, int h,
    int spacing, Color color)
  {
    if (color == null) {
      color = Color.lightGray;
    }
    g.setColor(color);
    // i steps across the width, j down the height
    for (int i=0; i < w; i+=spacing) {
      for (int j=0; j < h; j+=spacing) {
        g.drawLine(x+i, y+j, x+i, y+j);
      }
    }
  } /* end fillDotGrid */

  /**
   * Fills a triangle whose second and third corners are given as offsets
   * from the first one.
   */
  public static void fillTriangle(java.awt.Graphics g, int x, int y, int dx1, int dy1,
    int dx2, int dy2, Color color) 
  {
    final int[] xcoords = {x, x + dx1, x + dx2};
    final int[] ycoords = {y, y + dy1, y + dy2};

    g.setColor(color);
    g.fillPolygon(xcoords, ycoords, 3);
  } /* end fillTriangle */

  /**
   * Draws a string and then a second copy offset by the given distance.
   *
   * @g               Graphics context to draw on.
   * @shadowX         Horizontal offset of the second copy.
   * @shadowY         Vertical offset of the second copy.
   * @stringColor     Color of the string.
   * @shadowColor     Color of the offset copy.
   */
  public static void drawShadowedString(java.awt.Graphics g, String text, int x, int y,
    int shadowX, int shadowY, Color stringColor, Color shadowColor)
  {
    g.setColor(stringColor);
    g.drawString(text, x, y);
    g.setColor(shadowColor);
    g.drawString(text, x+shadowX, y+shadowY);
  } /* end drawShadowedString */

  public static void drawCrossedBox(java.awt.Graphics g, int x, int y, int width, int height) {
      g.setColor(Color.gray);
      g.fillRect(x, y, width, height);
      g.setColor(Color.black);
      g.drawLine(x, y, x+width-1, y+height-1);
      g.drawLine(x+width-1, y, x, y+height-1);
  } /* end drawCrossedBox */

  /**
   * @return 1 if the locale is Chinese, otherwise 0
   */
  public static int chineseLocaleIndex() {
    if (LocaleManager.locale.toString().indexOf("zh") >= 0) {
      return 1;
    }
    return 0;
  } /* end chineseLocaleIndex */

  public static void playClip(java.applet.AudioClip clip) {
    if (clip != null) {
      clip.play();
    }
    else {
      java.awt.Toolkit.getDefaultToolkit().beep();
    }
  } /* end playClip */

  public static void playSound(byte sfx) {
    if (!GameConfig.soundEnabled) {
      return;
    }
    switch (sfx) {
      case 0:
        if (Assets.ambientClip != null) {
          Assets.ambientClip.play();
        }
        else {
          java.awt.Toolkit.getDefaultToolkit().beep();
        }
        break;
      case 1:
        if (Assets.clickClip != null) {
          Assets.clickClip.play();
        }
        else {
          java.awt.Toolkit.getDefaultToolkit().beep();
        }
        break;
      case 2:
        java.awt.Toolkit.getDefaultToolkit().beep();
        break;
      default:
        break;
    }
  } /* end playSound */

  /**
   * Convenience method to scale an image to 50x60 pixels.
   *
   * @image         Image object ref. to scale.
   * @sx            Unused.
   * @sy            Unused.
   * @return        Scaled copy of the original image.
   */
  public static Image scaleImage(Image image, int sx, int sy) {
    javax.swing.ImageIcon icon = new javax.swing.ImageIcon(image);
    BufferedImage newImage = new BufferedImage(50,60, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = newImage.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
      RenderingHints.VALUE_INTERPOLATION_BILINEAR); 
    g.drawImage(icon.getImage(), 0, 0, 50, 60, null);
    g.dispose();
    return newImage; 
  } /* end scaleImage */

  public static int fontAscent(java.awt.Graphics g, Font font) {
    try {
      return g.getFontMetrics(font).getAscent();
    }
    catch (Exception ex) {
      return 0;
    }
  } /* end fontAscent */

  public static int stringWidth2(java.awt.Graphics g, String s) {
    try {
      return g.getFontMetrics().stringWidth(s);
    }
    catch (Exception ex) {
      return 0;
    }
  } /* end stringWidth2 */

  /**
   * Converts a string representation to a Color object.
   * Uses the first char (#) as a type flag.
   * @param color       The color string in hex value format (ex. "#AA00BB").
   * @return            A Color object, or null if the string cannot be parsed.
  */
  public static Color parseHexColor(String color) {
    try {
      int r = Integer.parseInt(color.substring(1,3),16);
      int g = Integer.parseInt(color.substring(3,5),16);
      int b = Integer.parseInt(color.substring(5,7),16);
      return new Color(r,g,b);
    }
    catch (Exception ex) {
      return null;
    }
  } /* end parseHexColor */

  /**
  * Converts a Color object to a String representation.
  * Uses the first char (#) as a type flag.
  * @return     The color in hex value format (ex. "#AA00BB");
  */
  public static String toHexColor(Color color) {
    String r = Integer.toHexString(color.getRed());
    String g = Integer.toHexString(color.getGreen());
    String b = Integer.toHexString(color.getBlue());
    // toHexString does not pad
    if (r.length() == 1)
      r = "0" + r;
    if (g.length() == 1)
      g = "0" + g;
    if (b.length() == 1)
      b = "0" + b;
    return "#" + r + g + b;
  } /* end toHexColor */

  public static String toXml(Object xmlObj) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    XMLEncoder encoder = new XMLEncoder(baos);
    encoder.writeObject(xmlObj);
    encoder.close();
    return baos.toString();
  } /* end toXml */
  
  public static void drawCenteredLabel(java.awt.Graphics g, Rectangle rect, String text, Font font, boolean flash) {
    GraphicsUtil.drawButton(g, rect, text, font, null, null, null, flash);
  } /* end drawCenteredLabel */

  public static void drawButton(java.awt.Graphics g, Rectangle rect, String text,
    Font font, Color buttonBg, Color buttonBorder, Color buttonText, boolean flash) 
  {
    if (g == null || rect == null) return;

    final Color lightGray = Color.lightGray;
    final Color black = Color.black;
    final Color white = Color.white; 

    if (buttonText == null) {
      buttonText = white;
    } 
    
    g.setFont(font);
    g.setColor(buttonBg != null ? buttonBg : lightGray);
    g.fill3DRect(rect.x, rect.y, rect.width, rect.height, true);
    if (buttonBorder != null) {
      g.setColor(buttonBorder);
      g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
    }

    if (flash)
      g.setColor(black);
    else
      g.setColor(buttonText);

    g.drawString(text, rect.x + GraphicsUtil.centeredTextX(g, text, rect.width), rect.y + GraphicsUtil.textBaseline(g, rect.height));

  } /* end drawButton */

  public static Image rotateImage(Image image, double radians) {
    ImageIcon icon = new ImageIcon(image);

    // Create a buffered image with transparency 
    Image bufferedImage = new BufferedImage(icon.getIconHeight(), icon.getIconWidth(), 
      BufferedImage.TYPE_INT_ARGB);

    // Draw the image rotated by 90 degrees on to the buffered image 
    Graphics2D b2d = (Graphics2D) bufferedImage.getGraphics(); 
    b2d.rotate(Math.toRadians(90));
    b2d.drawImage(image, 0, -bufferedImage.getWidth(null), null);
    b2d.dispose();

    // Return the buffered image 
    return bufferedImage; 
  } /* end rotateImage */

  public static Object fromXml(String xmlData) {
    ByteArrayInputStream bais = new ByteArrayInputStream(xmlData.getBytes());
    XMLDecoder decoder = new XMLDecoder(bais);
    Object object = decoder.readObject();
    decoder.close();
    return object;
  } /* end fromXml */

  /**
  * Selects the first item whose text starts with |prefix|.
  */
  public static void selectItemByPrefix(JComboBox combo, String prefix, boolean localized) {
    if (combo == null) {
      return;
    }
    if (prefix == null) {
      return;
    }
    for (int i=0; i < combo.getItemCount(); i++) {
      if (combo.getItemAt(i).toString().startsWith(prefix)) {
        combo.setSelectedIndex(i);
        return;
      }
    }
  } /* end selectItemByPrefix */

  /**
  * Looks up a locale message.
  */
  public static String getMessage(String key) {
    try {
      return LocaleManager.bundle.getString(key);
    }
    catch (Exception ex) {
      return ex.toString();
    }
  } /* end getMessage */

  public static String formatMessage(String key, String param1) {
    try {
      return getMessage(key).replace("%1%", param1);
    }
    catch (Exception ex) {
      return ex.toString();
    }
  } /* end formatMessage */

  public static String formatMessage2(String key, String param1, String param2) {
    try {
      return formatMessage(key, param1).replace("%2%", param2);
    }
    catch (Exception ex) {
      return ex.toString();
    }
  } /* end formatMessage2 */
  
  public static boolean rectContains(int px, int py, Rectangle rect) {
    if (rect == null) {
      return false;
    }
    return GameUtils.isInsideRect(px, py, rect.x, rect.y, rect.width, rect.height);
  } /* end rectContains */
  
} /* end GraphicsUtil */
