/*
 * Draws a scrollable room floor with game tables and wandering players, plays background MIDI
 * music, and turns clicks into table joins, watch-list views or whisper targets. The constructor
 * opens the sequencer, builds an off-screen buffer from the owner frame, lays out one Seat per
 * room slot and starts a thread. That thread repaints every half second and restarts the music
 * when it has stopped. paint composes the backdrop, tables and roamers into the buffer and then
 * copies the buffer to the screen. While the player's table is loading, paint instead draws a
 * progress bar straight to the screen.
 */
package client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.swing.JPanel;

import app.Assets;
import app.GameConfig;
import app.GameUtils;

public final class GameRoomFloor extends JPanel implements Runnable {

    GameRoom frame;

    private Graphics bufferGraphics = null;

    private Image buffer = null;

    public static Image backgroundImage;

    private final Color backgroundColor = new Color(128, 16, 16);

    private final Color foregroundColor = new Color(255, 255, 255);

    public Thread thread;

    private volatile boolean running = true;

    private Sequence bgSequence = null;

    private Sequencer sequencer = null;

    private static int firstRowY = 40;

    private static int rowSpacing = 110;

    private static int areaWidth = 500;

    private static int roomHeight = 1440;

    private static Font titleFont = new Font("SansSerif", 1, 14);

    private static Font smallFont = new Font("SansSerif", 0, 9);

    public int hoverIndex = 0;

    public int scrollOffset = 0;

    private int scrollStep = 270;

    private byte loadingFrame = 0;

    public GameRoomFloor(GameRoom frame) {
        try {
            // If any of these steps fails, sequencer or bgSequence stays null; later music calls
            // catch their own exceptions, and run checks for a null sequencer.
            bgSequence = MidiSystem.getSequence(new URL(GameConfig.baseUrl, "audio/bg_" + GameUtils.randomInt(4) + ".mid"));
            sequencer = MidiSystem.getSequencer();
            sequencer.open();
            sequencer.setSequence(bgSequence);
        } catch (Exception e) {
            System.out.println("GameRoomFloor.loadBgMidi:" + e);
        }
        setLayout(null);
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        setBackground(backgroundColor);
        setForeground(foregroundColor);
        // The owner frame must already be displayable, because Component.createImage returns null
        // otherwise and getGraphics would then fail.
        buffer = frame.createImage(getSize().width, getSize().height);
        bufferGraphics = buffer.getGraphics();
        this.frame = frame;
        // layoutFloors reads this.frame, so it must come after the assignment above.
        layoutFloors();
        thread = new Thread(this);
        thread.start();
        addMouseListener(new RoomClickListener(this));
    }

    public final int mapX(int x) {
        return x;
    }

    /**
     * Converts a floor y to a screen y, so with scrollOffset 270 a table at y 300 is drawn at y
     * 30; x needs no mapping.
     */
    public final int mapY(int y) {
        return y - scrollOffset;
    }

    /**
     * After this call the sequencer is null, so run no longer restarts the music, and startMusic
     * only prints the resulting exception.
     */
    public final void releaseMusic() {
        stopMusic();
        try {
            sequencer.close();
        } catch (Exception e) {
        }
        sequencer = null;
        bgSequence = null;
    }

    /**
     * Places three tables per row, 140 pixels apart from x 90, with rows 110 pixels apart from y
     * 40; index 4 lands at (230, 150).
     */
    private void layoutFloors() {
        if(frame.currentRoom == null) {
            return;
        }
        if(frame.currentRoom.capacity() <= 0) {
            return;
        }
        for(int index = 0; index < frame.currentRoom.capacity(); index++) {
            int kindValue = frame.currentRoom.getId();
            // The index takes the low 7 bits, so it stays apart from the room id only below 128.
            // For example, room 2 and index 5 give 261.
            int id = kindValue << 7 | index;
            int pixelX = 90 + 140 * (index % 3);
            int pixelY = firstRowY + rowSpacing * (index / 3);
            frame.currentRoom.setSlot(id, new Seat(this, id, pixelX, pixelY));
        }
    }

    public final void hidePanel() {
        setVisible(false);
        stopMusic();
        frame.repaint();
    }

    public final void showPanel() {
        setVisible(true);
        frame.focusInput();
        frame.setTitle("WeWeWeb: " + frame.currentRoom.getName());
        // Resetting the frame counter makes the loading bar start again from its shortest length.
        loadingFrame = 0;
        startMusic();
        frame.repaint();
    }

    /**
     * Synchronized on this panel, as scrollDown and scrollUp are, so a scroll cannot change the
     * offset in the middle of a paint.
     */
    @Override
    public final synchronized void paint(Graphics graphics) {
        bufferGraphics.setColor(backgroundColor);
        bufferGraphics.fillRect(0, 0, getSize().width, getSize().height);
        Graphics offscreen = bufferGraphics;
        Image backdrop = backgroundImage;
        GameRoomFloor observer = this;
        int height;
        // The backdrop is drawn once if it covers the panel and tiled otherwise; a 200-pixel-wide
        // image on a 640-pixel panel gives tileCol 0 to 3, four copies spanning 800 pixels.
        if(backdrop != null && (height = backdrop.getHeight(observer)) > 0) {
            int width;
            if((width = backdrop.getWidth(observer)) > 0) {
                if(width >= GameConfig.width && height >= GameConfig.height) {
                    offscreen.drawImage(backdrop, 0, 0, observer);
                } else {
                    for(int tileCol = 0; tileCol <= GameConfig.width / width; tileCol++) {
                        for(int tileRow = 0; tileRow <= GameConfig.height / height; tileRow++) {
                            offscreen.drawImage(backdrop, 0 + tileCol * width, 0 + tileRow * height, observer);
                        }
                    }
                }
            }
        }
        // If the player has no table, reading its state throws, the exception is swallowed, and
        // normal drawing follows.
        try {
            byte ownerTableState = frame.currentPlayer.table.state;
            Seat ownerTable = frame.currentPlayer.table;
            if(ownerTableState == 2 && frame.currentPlayer.table.gameKind >= 0) {
                graphics.setColor(Color.black);
                graphics.fillRect(0, 0, getSize().width, getSize().height);
                graphics.setColor(Color.yellow);
                graphics.setFont(titleFont);
                graphics.drawString("Loading data, please wait....", 150, 100);
                // The bar grows 10 pixels per paint, from 10 to 200, and then starts over; frame
                // 127 gives 80 pixels.
                graphics.fillRect(150, 110, 10 * (loadingFrame % 20 + 1), 10);
                graphics.drawRect(130, 80, 250, 50);
                loadingFrame++;
                // The byte counter wraps from 127 to -128 and is put back to 0 here.
                if(loadingFrame < 0) {
                    loadingFrame = 0;
                }
                return;
            }
        } catch (Exception e) {
        }
        try {
            bufferGraphics.setFont(smallFont);
            bufferGraphics.setColor(Assets.textColor);
            for(int slotIndex = 0; slotIndex < frame.currentRoom.capacity(); slotIndex++) {
                if(frame.currentRoom != null && frame.currentRoom.getSlot(slotIndex) != null) {
                    frame.currentRoom.getSlot(slotIndex).draw(bufferGraphics);
                }
            }
            // Locks the room, as onClick does, while its byId entries are walked.
            synchronized(frame.currentRoom) {
                for(Map.Entry mapEntry : (Set<Map.Entry>) frame.currentRoom.byId.entrySet()) {
                    Player roamer;
                    if((roamer = (Player) mapEntry.getValue()) == null) {
                        continue;
                    }
                    // Only players other than the current one who sit at no table wander; each is
                    // drawn before it moves, so the next paint shows the new place.
                    if(roamer != frame.currentPlayer && roamer.table == null) {
                        roamer.draw(bufferGraphics);
                        float roamingChance;
                        // Below 0.05 the heading reverses. From 0.05 to 0.15 each axis toggles
                        // between still and +5, and from 0.15 to 0.25 between still and -5.
                        // Otherwise the heading is kept.
                        if((roamingChance = GameConfig.random.nextFloat()) < 0.05) {
                            roamer.drawX = (byte) (-roamer.drawX);
                            roamer.drawY = (byte) (-roamer.drawY);
                        } else if(roamingChance < 0.15) {
                            roamer.drawX = roamer.drawX != 0 ? (byte) 0 : 5;
                            roamer.drawY = roamer.drawY != 0 ? (byte) 0 : 5;
                        } else if(roamingChance < 0.25) {
                            roamer.drawX = roamer.drawX != 0 ? (byte) 0 : -5;
                            roamer.drawY = roamer.drawY != 0 ? (byte) 0 : -5;
                        }
                        roamer.column += roamer.drawX;
                        roamer.randomY += roamer.drawY;
                        // On leaving the horizontal range 0 to areaWidth or the vertical range 0
                        // to roomHeight, the step is reversed and taken back.
                        if(roamer.column < 0 || roamer.column + Assets.suitImagesAlt[roamer.imageIndex].getWidth(this) > areaWidth) {
                            roamer.drawX = (byte) (-roamer.drawX);
                            roamer.column += roamer.drawX;
                        }
                        if(roamer.randomY < 0 || roamer.randomY + Assets.suitImagesAlt[roamer.imageIndex].getHeight(this) > roomHeight) {
                            roamer.drawY = (byte) (-roamer.drawY);
                            roamer.randomY += roamer.drawY;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        graphics.drawImage(buffer, 0, 0, this);
    }

    final void startMusic() {
        if(GameConfig.soundEnabled && isVisible()) {
            try {
                sequencer.setTickPosition(0L);
                sequencer.start();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    public final void updateHeight() {
        layoutFloors();
        try {
            // The static roomHeight is shared by all floors; a capacity of 12 gives 80 + 440 + 40
            // = 560.
            roomHeight = firstRowY * 2 + rowSpacing * (frame.currentRoom.capacity() / 3) + 40;
        } catch (Exception exception) {
            exception.printStackTrace(System.err);
        }
    }

    /**
     * Loops until stopRunning clears the volatile flag, and ignores interruptions of the
     * half-second sleep.
     */
    @Override
    public final void run() {
        while(running) {
            repaint();
            if(isVisible() && sequencer != null && !sequencer.isRunning()) {
                startMusic();
            }
            try {
                Thread.sleep(500L);
            } catch (Exception e1) {
            }
        }
    }

    final void stopMusic() {
        try {
            sequencer.stop();
        } catch (Exception e1) {
            System.out.println(e1);
        }
    }

    public final void stopRunning() {
        running = false;
    }

    /**
     * Calls paint directly and skips the default clear, since paint covers the whole panel from
     * its buffer.
     */
    @Override
    public final void update(Graphics graphics) {
        paint(graphics);
    }

    /**
     * Clamps the offset so the view stops at the room's bottom; with roomHeight 560 and a
     * 480-pixel panel, scrolling from 0 gives 80 rather than 270.
     */
    public final synchronized void scrollDown() {
        scrollOffset += scrollStep;
        if(scrollOffset + GameConfig.height >= roomHeight) {
            scrollOffset = roomHeight - GameConfig.height;
        }
    }

    public final synchronized void scrollUp() {
        scrollOffset -= scrollStep;
        if(scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    final void onClick(MouseEvent clickEvent) {
        int clickX = clickEvent.getX();
        // Adds the scroll offset so the click is tested in floor coordinates, the same space as
        // the table and roamer positions.
        int clickY = clickEvent.getY() + scrollOffset;
        frame.focusInput();
        if(!frame.playerLoggedIn) {
            return;
        }
        if(frame.currentRoom == null) {
            return;
        }
        synchronized(frame.currentRoom) {
            Seat table;
            // Tables are tested in slot order, and the first hit ends the click. A badge hit opens
            // the watch list only when that table has a badge; otherwise a hit inside the table
            // joins at the seat nearest the click.
            for(int i = 0; i < frame.currentRoom.capacity(); i++) {
                if(GraphicsUtil.rectContains(clickX, clickY, (table = frame.currentRoom.getSlot(i)).badgeBounds) && table.hasBadge) {
                    frame.watchListDialog.setList(table);
                    return;
                }
                if(table.contains(clickX, clickY)) {
                    frame.currentRoom.getSlot(i).join(frame, table.nearestSeat(clickX, clickY));
                    return;
                }
            }
        }
        if(frame.currentRoom == null) {
            return;
        }
        synchronized(frame.currentRoom) {
            // Any player other than the current one whose image rectangle holds the click is added
            // to the recent players and becomes the whisper target.
            for(Map.Entry mapEntry : (Set<Map.Entry>) frame.currentRoom.byId.entrySet()) {
                Player roamer;
                if((roamer = (Player) mapEntry.getValue()) == null) {
                    continue;
                }
                if(roamer != frame.currentPlayer && clickX >= roamer.column && clickX <= roamer.column + Assets.suitImagesAlt[roamer.imageIndex].getWidth(this) && clickY >= roamer.randomY && clickY <= roamer.randomY + Assets.suitImagesAlt[roamer.imageIndex].getHeight(this)) {
                    frame.addRecentPlayer(roamer);
                    frame.setWhisperTarget(roamer);
                    return;
                }
            }
        }
    }

}
