/*
 * Shows a non-modal grid of game icons for a table and sends a seat request for the game that is
 * clicked, then closes itself. The grid holds 15 icons per page in 5 columns and 3 rows. The
 * public constructor chains to a private one that sizes, centers and shows the dialog. That
 * constructor uses GameConfig.gameIds when the current room is null or empty, and the room's own
 * bytes otherwise. The paging buttons under the grid move firstIndex by 15. Closing or choosing a
 * game clears the owner's gameSelectDialog reference and disposes the window.
 */
package client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;

public final class GameSelectDialog extends Dialog {

    private GameRoom frame;

    private Seat room;

    private byte variant;

    private byte firstIndex = (byte) 0;

    private int cellWidth = 50;

    private int cellHeight = 50;

    private int gameCount = 0;

    private byte gameIds[] = null;

    private int gridWidth;

    private int gridHeight;

    private static Font labelFont = new Font("SansSerif", 0, 9);

    private boolean laidOut = false;

    public GameSelectDialog(GameRoom frame, Seat room, byte variant) {
        // The chained constructor already shows the dialog and adds its listeners before room and
        // variant are assigned on the lines below.
        this(frame, false);
        this.frame = frame;
        this.room = room;
        this.variant = variant;
    }

    private GameSelectDialog(Frame owner, boolean modal) {
        super(owner, false);
        setLayout(null);
        setVisible(false);
        setSize(243, 108);
        setFont(new Font("Dialog", 0, 10));
        setForeground(new Color(0xffffff));
        setBackground(new Color(0));
        setTitle("Select Game");
        laidOut = false;
        // Called while laidOut is false so the insets are known; the size is set again from the
        // insets and grid right after.
        addNotify();
        frame = (GameRoom) owner;
        // Cells are 52 by 68 pixels with gaps, so the grid is 259 by 233 pixels, including 30
        // pixels for the paging buttons.
        gridWidth = 5 * (cellWidth + 2) - 1;
        gridHeight = ((cellHeight + 15) + 3) * 3 - 1 + 30;
        setSize(getInsets().left + getInsets().right + gridWidth, getInsets().top + getInsets().bottom + gridHeight);
        centerOnOwner();
        if(frame.currentRoom == null || frame.currentRoom.size() == 0) {
            gameIds = GameConfig.gameIds;
            gameCount = gameIds.length;
        } else {
            gameIds = frame.currentRoom.toByteArray();
            gameCount = gameIds.length;
        }
        setVisible(true);
        addWindowListener(new DialogCloseListener(this));
        addMouseListener(new DialogClickListener(this));
    }

    /**
     * Reads the size before the peer exists, then, only the first time, widens it by the insets
     * and shifts each child component by the left and top insets.
     */
    @Override
    public final void addNotify() {
        Dimension pane = getSize();
        super.addNotify();
        if(laidOut) {
            return;
        }
        setSize(getInsets().left + getInsets().right + pane.width, getInsets().top + getInsets().bottom + pane.height);
        Component components[] = getComponents();
        for(int comp = 0; comp < components.length; comp++) {
            Point pos;
            (pos = components[comp].getLocation()).translate(getInsets().left, getInsets().top);
            components[comp].setLocation(pos);
        }
        laidOut = true;
    }

    private void closeDialog() {
        room = null;
        // Clears the owner's gameSelectDialog reference as well as this dialog's own references.
        frame.gameSelectDialog = null;
        // The frame reference is dropped only after the line above has used it to reach the owner.
        frame = null;
        setVisible(false);
        dispose();
    }

    private synchronized void centerOnOwner() {
        Rectangle ownerBounds = frame.getBounds();
        Rectangle box = getBounds();
        // With an owner at x 100 that is 800 wide and a dialog 300 wide, the dialog's x is 100 +
        // 250 = 350.
        setLocation(ownerBounds.x + (ownerBounds.width - box.width) / 2, ownerBounds.y + (ownerBounds.height - box.height) / 2);
    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.setFont(labelFont);
        for(byte visible = firstIndex; visible < firstIndex + 15 && visible < gameCount; visible++) {
            graphics.setColor(Color.gray);
            // The slot within the page gives column p % 5 and row p / 5; with firstIndex 15,
            // visible 22 is slot 7, which is drawn at left + 104, top + 68.
            int fillX = getInsets().left + (visible - firstIndex) % 5 * (cellWidth + 2);
            int fillY = getInsets().top + (byte) ((visible - firstIndex) / 5) * (cellHeight + 15 + 3);
            graphics.fillRect(fillX, fillY, cellWidth + 2, cellHeight + 15 + 3);
            graphics.drawImage(Assets.rankImages[gameIds[visible]], fillX + 1, fillY + 1, cellWidth, cellHeight, this);
            graphics.setColor(Color.black);
            graphics.fillRect(fillX + 1, fillY + cellHeight + 2, cellWidth, 15);
            graphics.setColor(Color.gray);
            graphics.drawLine(fillX + 1, fillY + cellHeight + 15 + 2, fillX + 1 + cellWidth, fillY + cellHeight + 15 + 2);
            // The name baseline sits 64 pixels below the cell top, inside the black 15-pixel strip
            // under the 50-pixel icon.
            int labelY = fillY + (cellHeight + 2 + 12);
            graphics.setColor(Color.green);
            graphics.drawString(GameConfig.gameNames[gameIds[visible]], fillX + 3, labelY);
        }

        graphics.setColor(Color.white);
        // Each arrow box is drawn only when that direction has another page; onClick tests the
        // same rectangles and applies its own range checks.
        if(firstIndex > 0) {
            graphics.drawRect(10, getSize().height - 25 - getInsets().bottom, 80, 20);
            graphics.drawString("<<", 45, getSize().height - 11 - getInsets().bottom);
        }
        if(firstIndex + 15 < gameCount) {
            graphics.drawRect(getSize().width - 90, getSize().height - 25 - getInsets().bottom, 80, 20);
            graphics.drawString(">>", getSize().width - 52, getSize().height - 11 - getInsets().bottom);
        }
    }

    final void onClose() {
        closeDialog();
    }

    final void onClick(MouseEvent clickEvent) {
        int clickX = clickEvent.getX();
        int clickY = clickEvent.getY();
        byte index;
        if(GameUtils.isInsideRect(clickX, clickY, 10, getSize().height - 25 - getInsets().bottom, 80, 20)) {
            // firstIndex only moves in steps of 15 from 0, so it stays a multiple of 15 and never
            // goes below 0.
            if(firstIndex - 15 < 0) {
                return;
            }
            firstIndex -= 15;
            repaint();
            return;
        }
        if(GameUtils.isInsideRect(clickX, clickY, getSize().width - 90, getSize().height - 25 - getInsets().bottom, 80, 20)) {
            if(firstIndex + 15 >= gameCount) {
                return;
            }
            firstIndex += 15;
            repaint();
            return;
        }
        // The column is 5 * x / 261 and the row is (y * 3) / 204, both measured from the insets. A
        // click at x 120, y 80 gives column 2, row 1 and slot firstIndex + 7. Clicks below the
        // third row or past the end of the list are ignored.
        if((index = (byte) (firstIndex + (byte) (5 * (clickX - getInsets().left) / (5 * (cellHeight + 2) + 1)) + 5 * (byte) (3 * (clickY - getInsets().top) / (3 * (cellHeight + 15 + 3))))) < 0 || index >= gameCount || clickY - getInsets().top >= 3 * (cellHeight + 15 + 3)) {
            return;
        }
        byte gameCode;
        // Games whose name contains "(D)" need a player status of at least 100; below that a chat
        // notice is shown and the dialog stays open.
        if(GameConfig.gameNames[gameCode = gameIds[index]].indexOf("(D)") >= 0 && frame.currentPlayer.status < 100) {
            frame.appendChatText(">> Game under development, can't create!!!");
            return;
        }
        // Two-seat games turn variant 2 into 1 and every other variant into 0. Six-seat games turn
        // 2 into 3 and 3 into 4. Other seat counts keep the variant as given.
        if(GameConfig.seatCount(gameCode) == 2) {
            if(variant == 2) {
                variant = (byte) 1;
            } else {
                variant = (byte) 0;
            }
        } else if(GameConfig.seatCount(gameCode) == 6) {
            if(variant == 2) {
                variant = (byte) 3;
            } else if(variant == 3) {
                variant = (byte) 4;
            }
        }
        frame.sendBytes(PacketFactory.seatRequest(room.getIndex(), (byte) 0, gameCode, variant));
        closeDialog();
    }

}
