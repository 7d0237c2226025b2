/*
 * Shows a non-modal window that lists a table's seats. Each seat gets a 55-pixel column holding a
 * player image, or a crossed box when empty, with the name below. Beneath that, in green, come the
 * names of extra entries whose seatFlags value points to that column. setList supplies the data,
 * sizes the window, centers it over the owning GameRoom and shows it; paint needs setList to have
 * run first, since list starts null.
 */
package client;

import app.Assets;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public final class WatchListDialog extends Dialog {

    private GameRoom parent;
    private Seat list;
    private int windowWidth;
    private int windowHeight;
    private static Font font = new Font("SansSerif", Font.PLAIN, 9);
    private boolean isPositioned = false;

    /**
     * The modal argument is ignored, so the dialog is always non-modal. The owner frame must be a
     * GameRoom, because it is cast to one for centering.
     */
    public WatchListDialog(Frame f, boolean modal) {

        super(f, false);
        setLayout(null);
        setVisible(false);
        setSize(400, 300);
        setFont(new Font("Dialog", Font.PLAIN, 10));
        setForeground(new Color(0xffffff));
        setBackground(new Color(0x000000));
        setTitle("Watcher List");
        isPositioned = false;
        addNotify();
        parent = (GameRoom)f;
        addWindowListener(new WatchListCloseHandler(this));
    }

    @Override
    public final void addNotify() {

        // The size is read before the peer exists so the insets can be added to the requested
        // client size. isPositioned keeps repeated calls from growing the window or shifting the
        // children again.
        Dimension size = getSize();
        super.addNotify();
        if (isPositioned){
            return;
        }
        setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
        Component[] children = getComponents();
        for (int i = 0; i < children.length; i++) {
            Point p = children[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            children[i].setLocation(p);
        }
        isPositioned = true;
    }

    public final void setList(Seat t) {

        if (t == null){
            return;
        }
        list = t;
        // Each seat takes 55 pixels, less 2 overall. For example, 4 seats give 218 pixels of
        // client width, plus the insets.
        windowWidth = list.seatCount * 55 - 2;
        windowHeight = 256;
        setSize(getInsets().left + getInsets().right + windowWidth, getInsets().top + getInsets().bottom + windowHeight);
        centerOnOwner();
        setVisible(true);
    }

    private synchronized void centerOnOwner() {

        Rectangle parentBounds = parent.getBounds();
        Rectangle ownBounds = getBounds();
        // A dialog larger than the parent gets a negative offset and extends past it on both
        // sides.
        setLocation(parentBounds.x + (parentBounds.width - ownBounds.width) / 2,
                    parentBounds.y + (parentBounds.height - ownBounds.height) / 2);
    }

    @Override
    public final void paint(Graphics g) {

        int px = 0;
        int py = 0;

        g.setFont(font);
        for (byte i = (byte)0; i < list.seatCount; i++) {
            px = getInsets().left + i * 55;
            py = getInsets().top;
            if (list.players[i] != null){
                g.drawImage(Assets.suitImages[list.players[i].imageIndex], px, py, 54, 64, this);
            }
            else {
                GraphicsUtil.drawCrossedBox(g, px, py, 54, 64);
            }
            g.setColor(Color.white);
            // A divider runs down the pixel just left of every column except the first.
            if (i > 0){
                g.drawLine(px - 1, getInsets().top, px - 1, getInsets().top + windowHeight);
            }
            py += 65;
            if (list.players[i] != null){
                g.drawString(list.players[i].label, px + 3, py + 10);
            }
            g.setColor(Color.green);
            // Entries from index seatCount onward are not seated. Each one is listed under the
            // column whose index equals its seatFlags value, one 16-pixel line apiece.
            for (byte j = list.seatCount; j < list.players.length; j++) {
                if (list.players[j] != null && list.seatFlags[j] == i){
                    py += 16;
                    g.drawString(list.players[j].label, px + 3, py + 10);
                }
            }
        }
        g.setColor(Color.white);
        py = getInsets().top + 64;
        // Thirteen rules start at the bottom of the 64-pixel image row and repeat every 16 pixels,
        // matching the name spacing. The last falls at 64 + 12 * 16 = 256, the window height.
        for (byte i = (byte)0; i <= (byte)12; i++) {
            g.drawLine(getInsets().left, py, getInsets().left + windowWidth, py);
            py += 16;
        }
    }

    final void hideDialog() {

        setVisible(false);
    }
}
