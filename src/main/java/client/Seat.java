/*
 * Models one game table on the room floor: a 40-pixel square at a fixed position with twelve
 * player slots. Slots below seatCount are playing seats and higher slots hold watchers. contains
 * and nearestSeat turn a click into a seat number, and join uses it to send a join, leave or watch
 * request, or to open a game selection dialog when no game is set. draw skips off-screen tables,
 * places each occupied slot around the square for the current game's seat count, and calls each
 * player's own draw. gameKind -1 marks a table with no game, and state 2 marks a started game,
 * which blocks joining and allows watching.
 */
package client;

import app.GameConfig;
import app.GameUtils;
import app.Assets;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

final class Seat
{

    /**
     * Owning floor; it supplies the scroll offset, the mapX/mapY coordinate mapping and the frame
     * used for sending. dispose clears it, so draw and join must not run after that.
     */
    private GameRoomFloor table;
    private int index;
    /**
     * Game type index into GameConfig tables, or -1 while the table has no game; clearIfEmpty puts
     * it back to -1.
     */
    public byte gameKind;
    /**
     * Number of playing slots; slots from this index up to 11 count as watchers in draw, and
     * countPlayers ignores them.
     */
    public byte seatCount;
    public byte playerLimit;
    /**
     * One flag per slot; seatPlayer sets the vacated slot's flag to -1.
     */
    public byte seatFlags[];
    public boolean hasBadge;
    private int posX;
    private int posY;
    /**
     * Twelve slots indexed by seat number; a null entry is an empty seat.
     */
    public Player players[];
    /**
     * seatRoles and seatNames are parallel arrays indexed alike; removePlayer clears matching
     * pairs together.
     */
    byte seatRoles[];
    String seatNames[];
    /**
     * The two values state takes in this class: 0 when open, 2 once the game has started.
     */
    static byte STATE_OPEN = 0;
    static byte STATE_STARTED = 2;
    private static Font badgeFont = new Font("SansSerif", 0, 8);
    /**
     * Watcher-count badge area, 30 pixels left of and 35 above the table corner in floor
     * coordinates, 20 by 20 pixels.
     */
    Rectangle badgeBounds;
    public byte state;
    /**
     * Shared by every table; when null, draw falls back to a plain 40 by 40 felt rectangle.
     */
    public static Image backgroundImage = null;
    public static Image badgeImage = null;

    public Seat(GameRoomFloor floor, int tableIndex, int x, int y)
    {
        // All defaults are set first; the table, index and position are then overwritten from the
        // arguments.
        table = null;
        index = -1;
        gameKind = -1;
        seatCount = 0;
        playerLimit = 0;
        seatFlags = new byte[12];
        hasBadge = false;
        posX = 0;
        posY = 0;
        players = new Player[12];
        seatRoles = new byte[12];
        seatNames = new String[12];
        state = 0;
        table = floor;
        index = tableIndex;
        posX = x;
        posY = y;
        // Badge position is fixed here from the starting x and y.
        badgeBounds = new Rectangle(x - 30, y - 35, 20, 20);
    }

    /**
     * Resets an idle table to no game and open state once every playing seat is empty. Watchers in
     * slots at or above seatCount do not prevent the reset. A table that already has no game is
     * left as is.
     */
    public final void clearIfEmpty()
    {
        if(gameKind == -1)
            return;
        for(byte s = 0; s < seatCount; s++)
            if(players[s] != null)
                return;

        gameKind = -1;
        setState((byte)0);
    }

    /**
     * Clears every entry whose name matches and whose role equals STATE_STARTED, so duplicate
     * entries for one name are all removed. Entries with other roles are kept, and a null name
     * does nothing.
     */
    public final void removePlayer(String name)
    {
        if(name == null)
            return;
        for(int i = 0; i < seatRoles.length; i++)
            if(name.equals(seatNames[i]) && seatRoles[i] == STATE_STARTED)
            {
                seatRoles[i] = 0;
                seatNames[i] = null;
            }

    }

    /**
     * Drops every player reference and the floor link. Any later draw or join would throw a
     * NullPointerException when it reaches table.
     */
    public final void dispose()
    {
        for(int i = 0; i < players.length; i++)
            players[i] = null;

        table = null;
    }

    public final int getIndex()
    {
        return index;
    }

    /**
     * Keeps the low seven bits of the index, so index 130 displays as 2; draw prints this number
     * on the square.
     */
    public final int getId()
    {
        return getIndex() & 0x7f;
    }

    // Returns the seat slot whose edge point is closest (Manhattan distance) to the given position.
    public final byte nearestSeat(int x, int y)
    {
        // Starts from the top-centre point (posX+20, posY) as slot 0, and each later point
        // replaces it only when strictly closer, so on a tie the earlier candidate wins. For
        // example, with the table at (100,200) and four seats, a click at (138,205) starts at
        // 18+5=23; the right point (140,220) gives 2+15=17 and wins as slot 1, while the bottom
        // and left points give 53 each, so 1 is returned.
        byte nearest = 0;
        int best = Math.abs((posX + 20) - x) + Math.abs(posY - y);
        // With no game chosen the table is treated as a four-seat layout: top, right, bottom and
        // left.
        byte seats = 4;
        if(gameKind != -1)
            seats = GameConfig.seatCount(gameKind);
        if(seats == 2)
        {
            if(Math.abs((posX + 20) - x) + Math.abs((posY + 40) - y) < best)
            {
                Math.abs((posX + 20) - x);
                Math.abs((posY + 40) - y);
                nearest = 1;
            }
        } else
        if(seats == 5)
        {
            if(Math.abs((posX + 10) - x) + Math.abs(posY - y) < best)
            {
                best = Math.abs((posX + 10) - x) + Math.abs(posY - y);
                nearest = 0;
            }
            if(Math.abs((posX + 30) - x) + Math.abs(posY - y) < best)
            {
                best = Math.abs((posX + 30) - x) + Math.abs(posY - y);
                nearest = 0;
            }
            if(Math.abs((posX + 40) - x) + Math.abs((posY + 10) - y) < best)
            {
                best = Math.abs((posX + 40) - x) + Math.abs((posY + 10) - y);
                nearest = 1;
            }
            if(Math.abs((posX + 40) - x) + Math.abs((posY + 30) - y) < best)
            {
                best = Math.abs((posX + 40) - x) + Math.abs((posY + 30) - y);
                nearest = 1;
            }
            if(Math.abs((posX + 10) - x) + Math.abs((posY + 40) - y) < best)
            {
                best = Math.abs((posX + 10) - x) + Math.abs((posY + 40) - y);
                nearest = 2;
            }
            if(Math.abs((posX + 30) - x) + Math.abs((posY + 40) - y) < best)
            {
                best = Math.abs((posX + 30) - x) + Math.abs((posY + 40) - y);
                nearest = 2;
            }
            if(Math.abs(posX - x) + Math.abs((posY + 30) - y) < best)
            {
                best = Math.abs(posX - x) + Math.abs((posY + 30) - y);
                nearest = 3;
            }
            if(Math.abs(posX - x) + Math.abs((posY + 10) - y) < best)
            {
                Math.abs(posX - x);
                Math.abs((posY + 10) - y);
                nearest = 4;
            }
        } else
        if(seats == 6)
        {
            if(Math.abs((posX + 10) - x) + Math.abs(posY - y) < best)
            {
                best = Math.abs((posX + 10) - x) + Math.abs(posY - y);
                nearest = 0;
            }
            if(Math.abs((posX + 30) - x) + Math.abs(posY - y) < best)
            {
                best = Math.abs((posX + 30) - x) + Math.abs(posY - y);
                nearest = 0;
            }
            if(Math.abs((posX + 40) - x) + Math.abs((posY + 10) - y) < best)
            {
                best = Math.abs((posX + 40) - x) + Math.abs((posY + 10) - y);
                nearest = 1;
            }
            if(Math.abs((posX + 40) - x) + Math.abs((posY + 30) - y) < best)
            {
                best = Math.abs((posX + 40) - x) + Math.abs((posY + 30) - y);
                nearest = 2;
            }
            if(Math.abs((posX + 10) - x) + Math.abs((posY + 40) - y) < best)
            {
                best = Math.abs((posX + 10) - x) + Math.abs((posY + 40) - y);
                nearest = 3;
            }
            if(Math.abs((posX + 30) - x) + Math.abs((posY + 40) - y) < best)
            {
                best = Math.abs((posX + 30) - x) + Math.abs((posY + 40) - y);
                nearest = 3;
            }
            if(Math.abs(posX - x) + Math.abs((posY + 30) - y) < best)
            {
                best = Math.abs(posX - x) + Math.abs((posY + 30) - y);
                nearest = 4;
            }
            if(Math.abs(posX - x) + Math.abs((posY + 10) - y) < best)
            {
                Math.abs(posX - x);
                Math.abs((posY + 10) - y);
                nearest = 5;
            }
        } else
        if(seats == 8)
        {
            if(Math.abs((posX + 10) - x) + Math.abs(posY - y) < best)
            {
                best = Math.abs((posX + 10) - x) + Math.abs(posY - y);
                nearest = 7;
            }
            if(Math.abs((posX + 30) - x) + Math.abs(posY - y) < best)
            {
                best = Math.abs((posX + 30) - x) + Math.abs(posY - y);
                nearest = 0;
            }
            if(Math.abs((posX + 40) - x) + Math.abs((posY + 10) - y) < best)
            {
                best = Math.abs((posX + 40) - x) + Math.abs((posY + 10) - y);
                nearest = 1;
            }
            if(Math.abs((posX + 40) - x) + Math.abs((posY + 30) - y) < best)
            {
                best = Math.abs((posX + 40) - x) + Math.abs((posY + 30) - y);
                nearest = 2;
            }
            if(Math.abs((posX + 10) - x) + Math.abs((posY + 40) - y) < best)
            {
                best = Math.abs((posX + 10) - x) + Math.abs((posY + 40) - y);
                nearest = 4;
            }
            if(Math.abs((posX + 30) - x) + Math.abs((posY + 40) - y) < best)
            {
                best = Math.abs((posX + 30) - x) + Math.abs((posY + 40) - y);
                nearest = 3;
            }
            if(Math.abs(posX - x) + Math.abs((posY + 30) - y) < best)
            {
                best = Math.abs(posX - x) + Math.abs((posY + 30) - y);
                nearest = 5;
            }
            if(Math.abs(posX - x) + Math.abs((posY + 10) - y) < best)
            {
                Math.abs(posX - x);
                Math.abs((posY + 10) - y);
                nearest = 6;
            }
        } else
        {
            // Four-seat fallback, also used for any seat count not handled above: mid-points of
            // the right, bottom and left edges give slots 1, 2 and 3.
            if(Math.abs((posX + 40) - x) + Math.abs((posY + 20) - y) < best)
            {
                best = Math.abs((posX + 40) - x) + Math.abs((posY + 20) - y);
                nearest = 1;
            }
            if(Math.abs((posX + 20) - x) + Math.abs((posY + 40) - y) < best)
            {
                best = Math.abs((posX + 20) - x) + Math.abs((posY + 40) - y);
                nearest = 2;
            }
            if(Math.abs(posX - x) + Math.abs((posY + 20) - y) < best)
            {
                Math.abs(posX - x);
                Math.abs((posY + 20) - y);
                nearest = 3;
            }
        }
        return nearest;
    }

    /**
     * Compares only occupied playing seats with playerLimit; watchers never make a table full.
     */
    public final boolean isFull()
    {
        return countPlayers() >= playerLimit;
    }

    /**
     * countPlayers never exceeds seatCount, so this is true only when every playing seat is taken,
     * and always true when seatCount is 0.
     */
    public final boolean hasMinPlayers()
    {
        return countPlayers() >= seatCount;
    }

    /**
     * Only the upper bound is checked; a negative byte passes as valid.
     */
    public final boolean isValidSeat(byte seat)
    {
        return seat < seatCount;
    }

    public final boolean isInvalidSeat(byte seat)
    {
        return !isValidSeat(seat);
    }

    /**
     * The clicked slot chooses the action. An empty slot asks to join, the user's own slot asks to
     * leave with mode -1, and another player's slot asks to watch with mode 1, which is only
     * allowed once the game has started.
     */
    public final void join(GameRoom room, byte seat)
    {
        if(players[seat] == null)
        {
            if(state == 2)
            {
                room.appendErrorText("Game started, can't join!");
                return;
            }
            byte kind;
            if(gameKind == -1)
            {
                // When the current room's flag is 1, the game kind comes from the room itself. The
                // clicked side (0 top, 1 right, 2 bottom, 3 left) is then remapped to that game's
                // slot numbering before the request goes out directly.
                if(table.frame.currentRoom != null && table.frame.currentRoom.getFlag() == 1)
                {
                    kind = table.frame.currentRoom.getFirstByte();
                    // Two seats: bottom becomes slot 1 and every other side becomes slot 0.
                    if(GameConfig.seatCount(kind) == 2)
                    {
                        if(seat == 2)
                        {
                            seat = 1;
                        } else
                        {
                            seat = 0;
                        }
                    } else
                    if(GameConfig.seatCount(kind) == 6)
                    {
                        if(seat == 2)
                            seat = 3;
                        else
                        if(seat == 3)
                            seat = 4;
                    } else
                    if(GameConfig.seatCount(kind) == 8)
                    {
                        // For eight seats, bottom (2) maps to slot 3 and left (3) maps to slot 5,
                        // while top and right keep 0 and 1.
                        if(seat == 2)
                            seat = 3;
                        else
                        if(seat == 3)
                            seat = 5;
                    }
                    table.frame.sendBytes(PacketFactory.seatRequest(index, (byte)0, kind, seat));
                    return;
                }
                // Only one selection dialog per room at a time; further clicks are ignored while
                // it is open.
                if(room.gameSelectDialog != null)
                    return;
                room.gameSelectDialog = new GameSelectDialog(room, this, seat);
            } else
            {
                // Games whose name contains "(D)" are only open to players with a status of at
                // least 100.
                if(GameConfig.gameNames[gameKind].indexOf("(D)") >= 0 && room.currentPlayer.status < 100)
                {
                    room.appendChatText(">> Game under development, can't join!!!");
                    return;
                }
                room.sendBytes(PacketFactory.seatRequest(index, (byte)0, gameKind, seat));
            }
        } else
        if(players[seat] == room.currentPlayer)
        {
            room.sendBytes(PacketFactory.seatRequest(index, (byte)-1, (byte)0, (byte)0));
        } else
        {
            if(state == 2)
            {
                if(GameConfig.gameNames[gameKind].indexOf("(D)") >= 0 && room.currentPlayer.status < 100)
                {
                    room.appendChatText(">> Game under development, can't watch!!!");
                    return;
                } else
                {
                    room.sendBytes(PacketFactory.seatRequest(index, (byte)1, gameKind, seat));
                    return;
                }
            }
            room.appendErrorText("Game not yet started, can't watch!");
            return;
        }
    }

    public final void draw(Graphics g)
    {
        // Skips tables outside the visible area, with margins of 32 pixels on the left, 64 above
        // and extra width and height, so partly visible tables are still drawn.
        if(!GameUtils.isInsideRect(posX, posY, -32, table.scrollOffset - 64, GameConfig.width + 64, GameConfig.height + 132))
            return;
        // Reset on every frame, so the flag only reports a badge drawn in this pass.
        hasBadge = false;
        byte watchers = 0;
        if(state == 2)
        {
            // Players beyond the playing seats are counted as watchers.
            for(byte s = seatCount; s < 12; s++)
                if(players[s] != null)
                    watchers++;

            if(watchers > 0)
            {
                g.setColor(Color.black);
                g.fill3DRect(table.mapX(badgeBounds.x), table.mapY(badgeBounds.y), badgeBounds.width, badgeBounds.height, false);
                if(badgeImage != null)
                    g.drawImage(badgeImage, table.mapX(badgeBounds.x), table.mapY(badgeBounds.y), null);
                g.setFont(badgeFont);
                g.setColor(Color.green);
                // Centres the count horizontally in the 20-pixel badge using the font's measured
                // width, with the baseline 19 pixels below the badge top.
                g.drawString(Integer.toString(watchers), table.mapX(badgeBounds.x) + (badgeBounds.width - g.getFontMetrics().stringWidth(Integer.toString(watchers))) / 2, table.mapY(badgeBounds.y) + 19);
                hasBadge = true;
            }
        }
        // Top-side players are drawn before the table square, so the square covers the half of
        // each figure that lies inside it, because randomY puts the image centre on the top edge.
        byte seat = 0;
        g.setFont(Assets.smallFont);
        if(players[seat] != null)
        {
            // With eight seats, slots 0 and 7 sit side by side on the top edge: slot 0 starts at
            // the centre line and slot 7 ends at it.
            if(GameConfig.seatCount(gameKind) == 8)
            {
                players[seat].column = posX + 20;
                players[seat].randomY = posY - Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) / 2;
            } else
            {
                players[seat].column = posX + 20 - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null) / 2;
                players[seat].randomY = posY - Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) / 2;
            }
            players[seat].draw(g);
        }
        seat = 7;
        if(players[seat] != null && GameConfig.seatCount(gameKind) == 8)
        {
            players[seat].column = (posX + 20) - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null);
            players[seat].randomY = posY - Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) / 2;
            players[seat].draw(g);
        }
        g.setColor(Assets.feltColor);
        if(backgroundImage != null)
            g.drawImage(backgroundImage, table.mapX(posX - 1), table.mapY(posY - 1), null);
        else
            g.fillRect(table.mapX(posX), table.mapY(posY), 40, 40);
        g.setColor(Color.white);
        g.drawString(Integer.toString(getId()), table.mapX(posX), table.mapY(posY + 8));
        // A started game shows its rank image scaled to the 40 by 40 square; an unstarted game
        // shows its name text instead.
        if(state == 2 && gameKind >= 0)
            g.drawImage(Assets.rankImages[gameKind], table.mapX(posX), table.mapY(posY), 40, 40, null);
        else
        if(gameKind >= 0)
        {
            g.setColor(Assets.textColor);
            g.drawString(GameConfig.gameNames[gameKind], table.mapX(posX), table.mapY(posY) + 20);
        }
        // The remaining seats depend on a chosen game kind, so a table with no game draws only its
        // top seat.
        if(gameKind == -1)
            return;
        if(GameConfig.seatCount(gameKind) == 2)
        {
            seat = 1;
            if(players[seat] != null)
            {
                players[seat].column = posX + 20 - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null) / 2;
                players[seat].randomY = posY + 30;
                players[seat].draw(g);
            }
        } else
        if(GameConfig.seatCount(gameKind) == 5)
        {
            seat = 1;
            if(players[seat] != null)
            {
                players[seat].column = posX + 40;
                players[seat].randomY = posY + 20 - Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) / 2;
                players[seat].draw(g);
            }
            seat = 4;
            if(players[seat] != null)
            {
                players[seat].column = posX - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null);
                // Two thirds of the image height is taken from posY+10, so a 30-pixel image gives
                // posY-10 and the figure sits high on the side.
                players[seat].randomY = posY + (10 - (Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) << 1) / 3);
                players[seat].draw(g);
            }
            if(players[seat = 3] != null)
            {
                // The lower side seats use a fixed offset of 24 below the table top, and bottom
                // seats use 30, so they hang over the lower edge.
                players[seat].column = posX - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null);
                players[seat].randomY = posY + 24;
                players[seat].draw(g);
            }
            if(players[seat = 2] != null)
            {
                players[seat].column = posX + 20 - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null) / 2;
                players[seat].randomY = posY + 30;
                players[seat].draw(g);
            }
        } else
        if(GameConfig.seatCount(gameKind) == 6)
        {
            seat = 1;
            if(players[seat] != null)
            {
                players[seat].column = posX + 40;
                players[seat].randomY = posY + (10 - (Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) << 1) / 3);
                players[seat].draw(g);
            }
            seat = 5;
            if(players[seat] != null)
            {
                players[seat].column = posX - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null);
                players[seat].randomY = posY + (10 - (Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) << 1) / 3);
                players[seat].draw(g);
            }
            if(players[seat = 2] != null)
            {
                players[seat].column = posX + 40;
                players[seat].randomY = posY + 24;
                players[seat].draw(g);
            }
            if(players[seat = 4] != null)
            {
                players[seat].column = posX - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null);
                players[seat].randomY = posY + 24;
                players[seat].draw(g);
            }
            if(players[seat = 3] != null)
            {
                players[seat].column = posX + 20 - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null) / 2;
                players[seat].randomY = posY + 30;
                players[seat].draw(g);
            }
        } else
        if(GameConfig.seatCount(gameKind) == 8)
        {
            seat = 1;
            if(players[seat] != null)
            {
                players[seat].column = posX + 40;
                players[seat].randomY = posY + (10 - (Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) << 1) / 3);
                players[seat].draw(g);
            }
            seat = 6;
            if(players[seat] != null)
            {
                players[seat].column = posX - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null);
                players[seat].randomY = posY + (10 - (Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) << 1) / 3);
                players[seat].draw(g);
            }
            if(players[seat = 2] != null)
            {
                players[seat].column = posX + 40;
                players[seat].randomY = posY + 24;
                players[seat].draw(g);
            }
            if(players[seat = 5] != null)
            {
                players[seat].column = posX - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null);
                players[seat].randomY = posY + 24;
                players[seat].draw(g);
            }
            if(players[seat = 3] != null)
            {
                // As on the top edge, slot 3 starts at the centre line and slot 4 ends at it, so
                // the two bottom figures meet in the middle.
                players[seat].column = posX + 20;
                players[seat].randomY = posY + 30;
                players[seat].draw(g);
            }
            if(players[seat = 4] != null)
            {
                players[seat].column = posX + 20 - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null);
                players[seat].randomY = posY + 30;
                players[seat].draw(g);
            }
        } else
        {
            // Four-seat layout, also used for unhandled seat counts: right, left and bottom
            // figures are centred on their edge.
            seat = 1;
            if(players[seat] != null)
            {
                players[seat].column = posX + 40;
                players[seat].randomY = posY + 20 - Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) / 2;
                players[seat].draw(g);
            }
            seat = 3;
            if(players[seat] != null)
            {
                players[seat].column = posX - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null);
                players[seat].randomY = posY + 20 - Assets.suitImagesAlt[players[seat].imageIndex].getHeight(null) / 2;
                players[seat].draw(g);
            }
            seat = 2;
            if(players[seat] != null)
            {
                players[seat].column = posX + 20 - Assets.suitImagesAlt[players[seat].imageIndex].getWidth(null) / 2;
                players[seat].randomY = posY + 30;
                players[seat].draw(g);
            }
        }
    }

    /**
     * Counts only slots below seatCount and holds the players array's monitor while it counts; the
     * result is at most 12.
     */
    public final byte countPlayers()
    {
        byte count = 0;
        synchronized(players)
        {
            for(byte s = 0; s < seatCount; s++)
                if(players[s] != null)
                    count++;

        }
        return count;
    }

    public final boolean contains(int x, int y)
    {
        // Bounds are inclusive, so the clickable area is 41 pixels wide and tall, one more than
        // the drawn square.
        return x >= posX && x <= posX + 40 && y >= posY && y <= posY + 40;
    }

    public final void setState(byte newState)
    {
        state = newState;
    }

    /**
     * Moves a player between slots: the target is filled before the source is cleared, the old
     * slot's flag becomes -1, and the player's turnIndex follows the new slot. A null player
     * changes nothing.
     */
    public final void seatPlayer(Player player, byte from, byte to)
    {
        if(player == null)
            return;
        players[to] = player;
        players[from] = null;
        seatFlags[from] = -1;
        player.turnIndex = to;
    }

}
