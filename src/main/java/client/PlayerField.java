/*
 * Holds one player's playfield on the client: a 10-column grid with rows counted up from the
 * bottom, the falling piece, the next piece, the score, and a charge from 0 to 100 that pays for
 * skills. lockPiece is the core step: it merges the active piece into the grid, clears full rows,
 * updates score, charge and the panel's drop interval, then either ends the field with a game-over
 * packet or spawns the next piece. The skill methods take charge and score, change the grid, and
 * may report the use in a packet of type 29 whose subtype names the skill. syncGrid also applies
 * cell lists held in the panel's shared packet buffer, game.packet. paint draws the field, piece,
 * preview, charge bar, portrait and score, with a larger layout for the local player at index 0.
 */
package client;

import app.Assets;
import app.GameUtils;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Each instance keeps a back reference to its panel. From it, the field reads skill costs,
 * cooldowns, images and the outgoing packet buffer, and to it, the field writes the drop interval.
 */
final class PlayerField {
    private GameBoardPanel game;

    /**
     * Position of this field on the panel. 0 marks the local player, and game.nextSeats maps the
     * index to a table seat for packets and portraits.
     */
    byte playerIndex;
    private Point origin;
    byte columns;
    byte rows;
    private byte cellSize;
    /**
     * Indexed [column][row] with row 0 at the bottom. Value 0 is empty, 1 to 7 are colored blocks,
     * and 10 is a special block that gives charge when its row is cleared.
     */
    byte[][] cells;
    /**
     * 0 shows "Ready..." and 2 shows "GAME OVER", set when a lock leaves a block in row 20. The
     * constructor sets 1, which paint draws with no label.
     */
    byte state;
    private boolean local;
    private boolean showPreview;
    /**
     * Skill energy, capped at 100 by lockPiece. The skills subtract their cost, taken from
     * game.magicCosts.
     */
    byte charge;
    /**
     * Extra points added to score on the next lock, then reset to 0.
     */
    byte pendingBonus;
    int score;
    private int linesCleared;
    /**
     * A single Piece object, refilled by spawnPiece for each new piece instead of being replaced.
     */
    Piece activePiece;
    /**
     * Index into GameBoardPanel.pieceShapes. Both spawnPiece and the preview in paint read it.
     */
    private byte nextPiece;
    boolean finished;

    public PlayerField(GameBoardPanel game, byte playerIndex, int x, int y, byte columnCount, byte rowCount, byte cellSize) {
        this.game = game;
        this.origin = new Point();
        this.state = 0;
        this.showPreview = true;
        this.finished = false;
        this.playerIndex = playerIndex;

        // Only playerIndex 0 is local; only the local field shows the next-piece preview and its
        // own falling piece.
        if (playerIndex == 0) {
            this.local = true;
            this.showPreview = true;
        } else {
            this.local = false;
            this.showPreview = false;
        }

        this.state = 1;
        this.origin.setLocation(x, y);
        this.columns = 10;
        this.rows = 20;
        this.cellSize = cellSize;
        // Two rows more than the 20 drawn. Row 20 is the game-over row checked in lockPiece, and
        // row 21 is the top that removeRow leaves empty.
        this.cells = new byte[10][22];

        for (byte col = 0; col < this.cells.length; col++)
            for (byte row = 0; row < this.cells[0].length; row++)
                this.cells[col][row] = 0;

        this.charge = 0;
        this.pendingBonus = 0;
        this.score = 0;
        this.activePiece = new Piece(game, this);
        // nextPiece is rolled before spawnPiece so that the call turns it into the active piece
        // and rolls a fresh one, keeping the preview one piece ahead.
        this.nextPiece = (byte) (GameUtils.randomInt(GameBoardPanel.maxPieceIndex) + 1);
        this.spawnPiece();
    }

    /**
     * Takes magicCosts[0] from charge and ten times that from score, so a cost of 20 removes 200
     * points. It then drops the bottom row three times. Nothing happens when charge is below the
     * cost.
     */
    final synchronized void skillRemoveRows() {
        if (this.charge < this.game.magicCosts[0])
            return;

        this.charge -= this.game.magicCosts[0];
        this.score -= this.game.magicCosts[0] * 10;

        // Row 0 is removed each time because removeRow pulls every higher row down one step, so
        // three calls clear the three lowest rows.
        for (byte i = 0; i < 3; i++)
            this.removeRow((byte) 0);

        // Only the local field reports the skill, and not in partner mode. The packet goes to this
        // field's seat with subtype 2 and no parameters written after clear().
        if (this.local && !this.game.partnerMode) {
            this.game.packet.clear();
            ((GameBoardPanel) this.game).game.sendBytes(PacketFactory.build(29, (byte) 0x02, this.game.nextSeats[this.playerIndex], this.game.packet.count, this.game.packet.byteParams, this.game.packet.intCount, this.game.packet.intParams));
        }

        this.game.repaint();
    }

    /**
     * Takes magicCosts[2] of charge and ten times that in score. For the local field outside
     * partner mode, it sends subtype 4 carrying one byte -1. The grid is not changed here.
     */
    final synchronized void useSkillTwo() {
        if (this.charge < this.game.magicCosts[2])
            return;

        this.charge -= this.game.magicCosts[2];
        this.score -= this.game.magicCosts[2] * 10;

        if (this.local && !this.game.partnerMode) {
            this.game.packet.clear();
            this.game.packet.writeByte((byte) -1);
            ((GameBoardPanel) this.game).game.sendBytes(PacketFactory.build(29, (byte) 0x04, this.game.nextSeats[this.playerIndex], this.game.packet.count, this.game.packet.byteParams, this.game.packet.intCount, this.game.packet.intParams));
        }

        this.game.repaint();
    }

    /**
     * Follows the same pattern as useSkillTwo, with magicCosts[3] and subtype 5.
     */
    final synchronized void useSkillThree() {
        if (this.charge < this.game.magicCosts[3])
            return;

        this.charge -= this.game.magicCosts[3];
        this.score -= this.game.magicCosts[3] * 10;

        if (this.local && !this.game.partnerMode) {
            this.game.packet.clear();
            this.game.packet.writeByte((byte) -1);
            ((GameBoardPanel) this.game).game.sendBytes(PacketFactory.build(29, (byte) 0x05, this.game.nextSeats[this.playerIndex], this.game.packet.count, this.game.packet.byteParams, this.game.packet.intCount, this.game.packet.intParams));
        }

        this.game.repaint();
    }

    final synchronized void syncGrid(byte mode) {
        byte row = 0;
        byte count = 0;

        // Mode 0 casts the skill on this field. Every special cell (10) becomes a plain block (1),
        // and its coordinates are listed in game.packet: byte 0 is 0, byte 1 is the pair count,
        // then come column,row pairs. Specials at (3,5) and (7,0) give the bytes 0,2,3,5,7,0 and a
        // count of 6.
        if (mode == 0) {
            if (this.charge < this.game.magicCosts[4])
                return;

            this.charge -= this.game.magicCosts[4];
            this.score -= this.game.magicCosts[4] * 10;
            // Counting starts at 2 to reserve the two header bytes for the pairs that follow.
            this.game.packet.count = 2;
            this.game.packet.byteParams[0] = 0x00;

            for (byte col = 0; col < this.cells.length; col++) {
                for (row = 0; row < this.cells[0].length; row++) {
                    if (this.cells[col][row] == 10) {
                        count++;
                        this.cells[col][row] = 1;
                        this.game.packet.byteParams[this.game.packet.count] = col;
                        this.game.packet.byteParams[this.game.packet.count + 1] = row;
                        this.game.packet.count += 2;
                    }
                }
            }

            // The pair count is written last, once the scan has found it.
            this.game.packet.byteParams[1] = count;
            this.game.packet.intCount = 0;
            ((GameBoardPanel) this.game).game.sendBytes(PacketFactory.build(29, (byte) 0x06, this.game.nextSeats[this.playerIndex], this.game.packet.count, this.game.packet.byteParams, this.game.packet.intCount, this.game.packet.intParams));
        } else if (mode == 1) {
            // Mode 1 applies the cell list now in game.packet, turning the listed cells into plain
            // blocks. Outside partner mode, it then clears this field's own special cells to 0 and
            // lists them back with header byte 2, addressed to game.currentPlayer.
            this.charge -= this.game.magicCosts[4];
            this.score -= this.game.magicCosts[4] * 10;

            // This must run before the buffer is refilled below, since the same byteParams array
            // is read here and then overwritten.
            this.applyPacketCells((byte) 1);

            if (this.game.partnerMode)
                return;

            this.game.packet.count = 2;
            this.game.packet.byteParams[0] = 0x02;

            for (byte col = 0; col < this.cells.length; col++) {
                for (row = 0; row < this.cells[0].length; row++) {
                    if (this.cells[col][row] == 10) {
                        count++;
                        this.cells[col][row] = 0;
                        this.game.packet.byteParams[this.game.packet.count] = col;
                        this.game.packet.byteParams[this.game.packet.count + 1] = row;
                        this.game.packet.count += 2;
                    }
                }
            }

            this.game.packet.byteParams[1] = count;
            this.game.packet.intCount = 0;
            ((GameBoardPanel) this.game).game.sendBytes(PacketFactory.build(29, (byte) 0x06, ((GameBoardPanel) this.game).currentPlayer, this.game.packet.count, this.game.packet.byteParams, this.game.packet.intCount, this.game.packet.intParams));
        } else if (mode == 3) {
            // Mode 3 empties the cells listed in game.packet, with no cost and no reply.
            this.applyPacketCells((byte) 0);
        }
    }

    /**
     * Reads byte 1 as the pair count and the pairs from byte 2 on. A pair running past the array
     * end stops the loop, and coordinates outside the grid are skipped, so a short or bad list
     * changes only valid cells. A count of zero or less applies nothing.
     */
    private void applyPacketCells(byte value) {
        byte[] data = this.game.packet.byteParams;

        for (byte i = 0; i < data[1]; i++) {
            if (2 * i + 3 >= data.length)
                break;

            int col = data[2 * i + 2];
            int row = data[2 * i + 3];

            if (col >= 0 && col < this.cells.length && row >= 0 && row < this.cells[col].length)
                this.cells[col][row] = value;
        }
    }

    /**
     * Loads pieceShapes[nextPiece] into the Piece: slot 0 is state, slots 1 and 2 the position,
     * slot 3 the rotation, and slots 4 to 7 the four rows from the top. Each row is a 16-bit value
     * of four 4-bit cells, with the leftmost column in the highest nibble.
     */
    private void spawnPiece() {
        this.activePiece.state = (byte) GameBoardPanel.pieceShapes[this.nextPiece][0];
        this.activePiece.position.x = GameBoardPanel.pieceShapes[this.nextPiece][1];
        this.activePiece.position.y = GameBoardPanel.pieceShapes[this.nextPiece][2];
        this.activePiece.rotation = (byte) GameBoardPanel.pieceShapes[this.nextPiece][3];
        this.activePiece.cells[0] = GameBoardPanel.pieceShapes[this.nextPiece][4];
        this.activePiece.cells[1] = GameBoardPanel.pieceShapes[this.nextPiece][5];
        this.activePiece.cells[2] = GameBoardPanel.pieceShapes[this.nextPiece][6];
        this.activePiece.cells[3] = GameBoardPanel.pieceShapes[this.nextPiece][7];

        // 50%機率將方塊中的一格換成特殊方塊(10)
        if (GameUtils.randomByte((byte) 100) < 50) {
            // Counts filled nibbles in row-major order and turns the one at position skip, counted
            // from zero, into 10. If skip is not below the number of filled cells, the piece stays
            // unchanged.
            byte skip = GameUtils.randomByte((byte) 4);

            for (byte row = 0; row < 4; row++) {
                for (byte col = 0; col < 4; col++) {
                    if (GameBoardPanel.extractNibble(this.activePiece.cells[row], col) > 0) {
                        if (skip <= 0) {
                            // The mask clears one nibble before the OR writes 10 into it. The
                            // shift is 12 - 4*col, so col 1 gives the mask 0xFFFF ^ 0x0F00 =
                            // 0xF0FF and the value 0x0A00.
                            this.activePiece.cells[row] = (this.activePiece.cells[row] & (0xFFFF ^ 0x0F << 12 - (col << 2))) | (10 << 12 - (col << 2));
                            // Setting row to 4 and breaking leaves both loops after the one
                            // replacement.
                            row = 4;
                            break;
                        } else {
                            skip--;
                        }
                    }
                }
            }
        }

        this.nextPiece = (byte) (GameUtils.randomInt(GameBoardPanel.maxPieceIndex) + 1);
    }

    /**
     * Draws in layers: frame, background, settled cells, the local falling piece, state text,
     * preview, charge bar, then portrait, skill icons and score. Later layers cover earlier ones.
     */
    final void paint(Graphics graphics) {
        int i = 0;
        int j = 0;
        byte k = 0;

        graphics.setColor(Color.lightGray);
        graphics.fill3DRect(this.origin.x - 3, this.origin.y - 3, this.columns * this.cellSize + 6, this.rows * this.cellSize + 6, true);

        if (this.local) {
            // The background changes every 10 cleared lines and wraps: 35 lines picks image 3,
            // taken modulo the number of images.
            i = (byte) ((this.linesCleared / 10) % this.game.backgroundImages.length);
            graphics.drawImage(this.game.backgroundImages[i],
                    this.origin.x, this.origin.y,
                    this.columns * this.cellSize, this.rows * this.cellSize, null);
        } else {
            graphics.setColor(Color.black);
            graphics.fill3DRect(this.origin.x, this.origin.y, this.columns * this.cellSize, this.rows * this.cellSize, false);
        }

        // Only rows 0 to 19 are drawn; rows 20 and 21 stay hidden.
        for (j = 0; j < this.cells[0].length - 2; j++) {
            // While game.magicCooldowns[3] is positive, the local field outside partner mode hides
            // the rows more than five below the piece's top row. With the piece at y 12, rows 0 to
            // 6 are hidden.
            if (this.game.magicCooldowns[3] > 0 && this.local && !this.game.partnerMode && j < this.activePiece.position.y - 5)
                continue;

            for (i = 0; i < this.cells.length; i++)
                this.drawCell(graphics, this.cells[i][j], (byte) i, (byte) j);
        }

        // Row k of the piece sits at position.y - k, so position.y is its top row, and rows at 20
        // or above are skipped. Zero nibbles draw nothing in drawBlock.
        if (this.local) {
            Piece piece = this.activePiece;

            for (k = 0; k < 4; k++) {
                if (piece.position.y - k < this.rows) {
                    this.drawCell(graphics, (byte) ((piece.cells[k] & 0xF000) >> 12), (byte) piece.position.x, (byte) (piece.position.y - k));
                    this.drawCell(graphics, (byte) ((piece.cells[k] & 0x0F00) >> 8), (byte) (piece.position.x + 1), (byte) (piece.position.y - k));
                    this.drawCell(graphics, (byte) ((piece.cells[k] & 0x00F0) >> 4), (byte) (piece.position.x + 2), (byte) (piece.position.y - k));
                    this.drawCell(graphics, (byte) (piece.cells[k] & 0x0F), (byte) (piece.position.x + 3), (byte) (piece.position.y - k));
                }
            }
        }

        // State 1, used during play, falls through with no text.
        switch (this.state) {
            case 0:
                graphics.setColor(Color.white);

                if (this.local)
                    graphics.setFont(GameBoardPanel.titleFont3);
                else
                    graphics.setFont(GameBoardPanel.labelFont);

                graphics.drawString("Ready...", this.origin.x + 10, this.origin.y + this.cellSize * this.rows / 2);
                break;
            case 2:
                graphics.setColor(Color.white);

                if (this.local)
                    graphics.setFont(GameBoardPanel.titleFont3);
                else
                    graphics.setFont(GameBoardPanel.labelFont);

                graphics.drawString("GAME OVER", this.origin.x + 10, this.origin.y + this.cellSize * this.rows / 2);
                break;
        }

        if (this.showPreview) {
            int blockY = 0;
            int blockX = 0;

            // The preview is drawn only for an index within 1 to maxPieceIndex. Rows start 2.5
            // cells above the field top and step down one cell each. Piece 2 is raised one more
            // cell, and every piece except 1 is moved one cell right, so the preview starts at
            // column 6 or 7.
            if ((this.nextPiece > 0) && (this.nextPiece <= GameBoardPanel.maxPieceIndex))
                for (k = 0; k < 4; k++) {
                    blockY = (int) (this.origin.y - this.cellSize * (2.5 - k));

                    if (this.nextPiece == 2)
                        blockY -= this.cellSize;

                    for (byte col = 0; col < 4; col++) {
                        blockX = this.origin.x + this.cellSize * (col + 6);

                        if (this.nextPiece != 1)
                            blockX += this.cellSize;

                        drawBlock(graphics, GameBoardPanel.extractNibble(GameBoardPanel.pieceShapes[this.nextPiece][k + 4], col), this.cellSize, blockX, blockY);
                    }
                }
        }

        if (this.local) {
            graphics.setColor(Color.blue);
            graphics.fill3DRect(this.origin.x + this.columns * this.cellSize + 3, this.origin.y - 3, 12, this.rows * this.cellSize + 6, true);
            graphics.setColor(Color.lightGray);
            graphics.fillRect(this.origin.x + this.columns * this.cellSize + 5, this.origin.y, 8, this.rows * this.cellSize);
            graphics.setColor(Color.magenta);

            // The bar fills up from the bottom in proportion to charge. With a 400-pixel field and
            // charge 25, its top is 301 pixels below origin and its height is 101.
            if (this.charge > 0)
                graphics.fill3DRect(this.origin.x + this.columns * this.cellSize + 5, this.origin.y + this.rows * this.cellSize * (100 - this.charge) / 100 + 1, 8, this.charge * this.rows * this.cellSize / 100 + 1, true);

            graphics.setColor(Color.blue);
            // Four dividers split the bar into fifths, one for each 20 charge.
            int segment = this.rows * this.cellSize / 5;

            for (k = 1; k < 5; k++)
                graphics.fillRect(this.origin.x + this.columns * this.cellSize + 5, this.origin.y + segment * k, 8, 2);
        } else {
            graphics.setColor(Color.blue);
            graphics.fill3DRect(this.origin.x - 3, this.origin.y + this.rows * this.cellSize + 3, this.columns * this.cellSize + 6, 10, true);
            graphics.setColor(Color.lightGray);
            graphics.fillRect(this.origin.x, this.origin.y + this.rows * this.cellSize + 5, this.columns * this.cellSize, 6);

            // For other players, the bar runs along the bottom edge, and its width is charge
            // percent of the field width.
            if (this.charge > 0) {
                graphics.setColor(Color.magenta);
                graphics.fillRect(this.origin.x, this.origin.y + this.rows * this.cellSize + 5, this.charge * this.columns * this.cellSize / 100, 6);
            }

            graphics.setColor(Color.blue);
            int segment = this.columns * this.cellSize / 5;

            for (k = 1; k < 5; k++)
                graphics.fillRect(this.origin.x + segment * k, this.origin.y + this.rows * this.cellSize + 5, 2, 6);
        }

        // Portrait and name come from the table seat game.nextSeats[playerIndex]. An empty seat
        // gets a crossed box and no name.
        if (((GameBoardPanel) this.game).table != null) {
            graphics.setColor(Color.white);
            graphics.fill3DRect(this.origin.x - 3, this.origin.y - 59, 46, 56, true);

            if (((GameBoardPanel) this.game).table.players[this.game.nextSeats[this.playerIndex]] != null)
                graphics.drawImage(Assets.suitImages[((GameBoardPanel) this.game).table.players[this.game.nextSeats[this.playerIndex]].imageIndex], this.origin.x, this.origin.y - 56, 40, 50, null);
            else
                GraphicsUtil.drawCrossedBox(graphics, this.origin.x, this.origin.y - 56, 40, 50);

            if (this.local) {
                graphics.setFont(GameBoardPanel.smallBoldFont);
                graphics.setColor(Color.black);

                if (((GameBoardPanel) this.game).table.players[this.game.nextSeats[this.playerIndex]] != null)
                    graphics.drawString(((GameBoardPanel) this.game).table.players[this.game.nextSeats[this.playerIndex]].label, this.origin.x + 55, this.origin.y - 56);
            } else {
                graphics.setFont(GameBoardPanel.tinyFont3);
                graphics.setColor(Color.black);

                if (((GameBoardPanel) this.game).table.players[this.game.nextSeats[this.playerIndex]] != null)
                    graphics.drawString(((GameBoardPanel) this.game).table.players[this.game.nextSeats[this.playerIndex]].label, this.origin.x + 50, this.origin.y - 56);
            }
        }

        // Other players show a 2 by 3 grid of skill slots. Slot i*3+j shows its icon only when
        // that skill index is within magicCosts, has an image, and the field has enough charge for
        // it.
        if (!this.local) {
            graphics.setColor(Color.white);

            for (i = 0; i < 2; i++)
                for (j = 0; j < 3; j++) {
                    graphics.fill3DRect(this.origin.x + 51 + j * 17, this.origin.y - 37 + i * 17, 17, 17, false);

                    if (((i * 3) + j < this.game.magicCosts.length) && (this.game.magicImages[i * 3 + j] != null) && (this.charge >= this.game.magicCosts[i * 3 + j]))
                        graphics.drawImage(this.game.magicImages[i * 3 + j], this.origin.x + 52 + j * 17, this.origin.y - 36 + i * 17, 15, 15, null);
                }
        }

        graphics.setColor(Color.black);

        if (this.local) {
            graphics.setFont(GameBoardPanel.smallBoldFont);
            graphics.drawString("Score: " + Integer.toString(this.score), this.origin.x + 55, this.origin.y - 41);
        } else {
            graphics.setFont(GameBoardPanel.tinyFont3);
            graphics.drawString(Integer.toString(this.score), this.origin.x + 50, this.origin.y - 41);
        }
    }

    /**
     * Turns grid coordinates into pixels with row 0 at the bottom: y = origin.y + (19 - gridY) *
     * cellSize, so row 19 is drawn at origin.y.
     */
    private void drawCell(Graphics graphics, byte type, byte gridX, byte gridY) {
        this.drawBlock(graphics, type, this.cellSize, this.origin.x + gridX * this.cellSize, this.origin.y + (this.cells[0].length - 2 - gridY - 1) * this.cellSize);
    }

    /**
     * Values 1 to 7 draw a colored square with dark lower-right and white upper-left edges. Value
     * 10 draws a light gray square with a small raised center. 0 and any other value draw nothing.
     */
    private static void drawBlock(Graphics graphics, byte type, byte size, int x, int y) {
        switch (type) {
            case 1:
                graphics.setColor(Color.blue);
                graphics.fillRect(x, y, size, size);
                graphics.setColor(Color.black);
                graphics.drawLine(x + size - 1, y, x + size - 1, y + size - 1);
                graphics.drawLine(x, y + size - 1, x + size - 1, y + size - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(x, y, x + size - 2, y);
                graphics.drawLine(x, y, x, y + size - 2);
                break;
            case 2:
                graphics.setColor(Color.red);
                graphics.fillRect(x, y, size, size);
                graphics.setColor(Color.black);
                graphics.drawLine(x + size - 1, y, x + size - 1, y + size - 1);
                graphics.drawLine(x, y + size - 1, x + size - 1, y + size - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(x, y, x + size - 2, y);
                graphics.drawLine(x, y, x, y + size - 2);
                break;
            case 3:
                graphics.setColor(Color.yellow);
                graphics.fillRect(x, y, size, size);
                graphics.setColor(Color.black);
                graphics.drawLine(x + size - 1, y, x + size - 1, y + size - 1);
                graphics.drawLine(x, y + size - 1, x + size - 1, y + size - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(x, y, x + size - 2, y);
                graphics.drawLine(x, y, x, y + size - 2);
                break;
            case 4:
                graphics.setColor(Color.green);
                graphics.fillRect(x, y, size, size);
                graphics.setColor(Color.black);
                graphics.drawLine(x + size - 1, y, x + size - 1, y + size - 1);
                graphics.drawLine(x, y + size - 1, x + size - 1, y + size - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(x, y, x + size - 2, y);
                graphics.drawLine(x, y, x, y + size - 2);
                break;
            case 5:
                graphics.setColor(Color.cyan);
                graphics.fillRect(x, y, size, size);
                graphics.setColor(Color.black);
                graphics.drawLine(x + size - 1, y, x + size - 1, y + size - 1);
                graphics.drawLine(x, y + size - 1, x + size - 1, y + size - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(x, y, x + size - 2, y);
                graphics.drawLine(x, y, x, y + size - 2);
                break;
            case 6:
                graphics.setColor(Color.orange);
                graphics.fillRect(x, y, size, size);
                graphics.setColor(Color.black);
                graphics.drawLine(x + size - 1, y, x + size - 1, y + size - 1);
                graphics.drawLine(x, y + size - 1, x + size - 1, y + size - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(x, y, x + size - 2, y);
                graphics.drawLine(x, y, x, y + size - 2);
                break;
            case 7:
                graphics.setColor(Color.pink);
                graphics.fillRect(x, y, size, size);
                graphics.setColor(Color.black);
                graphics.drawLine(x + size - 1, y, x + size - 1, y + size - 1);
                graphics.drawLine(x, y + size - 1, x + size - 1, y + size - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(x, y, x + size - 2, y);
                graphics.drawLine(x, y, x, y + size - 2);
                break;
            case 10:
                graphics.setColor(Color.lightGray);
                graphics.fillRect(x, y, size, size);
                graphics.setColor(Color.lightGray);
                graphics.fill3DRect(x + size / 2 - 2, y + size / 2 - 2, 4, 4, true);
                graphics.setColor(Color.black);
                graphics.drawLine(x + size - 1, y, x + size - 1, y + size - 1);
                graphics.drawLine(x, y + size - 1, x + size - 1, y + size - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(x, y, x + size - 2, y);
                graphics.drawLine(x, y, x, y + size - 2);
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * Clears row gridY, then copies each higher row down one step up to row 21, zeroing each
     * source row as it goes, so the top row ends empty. Any gridY from 0 to 21 works, and 21 only
     * clears that row.
     */
    private void removeRow(byte gridY) {
        for (byte col = 0; col < this.columns; col++)
            this.cells[col][gridY] = 0;

        for (byte row = (byte) (gridY + 1); row < this.rows + 2; row++) {
            for (byte col = 0; col < this.columns; col++) {
                this.cells[col][row - 1] = this.cells[col][row];
                this.cells[col][row] = 0;
            }
        }
    }

    final void lockPiece() {
        // When this field's seat is the current player and partner mode is off, the piece state is
        // sent before the piece is merged into the grid.
        if ((this.game.nextSeats[this.playerIndex] == ((GameBoardPanel) this.game).currentPlayer) && !this.game.partnerMode)
            this.activePiece.sendState();

        int gridY = 0;
        int gridX = 0;

        for (byte i = 0; i < 4; i++) {
            // Only rows 0 to 20 and columns 0 to 9 are written, and only into empty cells, so a
            // lock never overwrites a settled block. Empty nibbles write 0 into empty cells, which
            // changes nothing.
            if (((gridY = this.activePiece.position.y - i) >= 0) && (gridY <= this.rows))
                for (byte j = 0; j < 4; j++) {
                    if (((gridX = this.activePiece.position.x + j) >= 0) && (gridX <= (this.columns - 1)) && (this.cells[gridX][gridY] == 0))
                        this.cells[gridX][gridY] = GameBoardPanel.extractNibble(this.activePiece.cells[i], j);
                }
        }

        byte filled = 0;
        byte linesRemoved = 0;
        byte bonusCount = 0;
        byte col = 0;

        // Scans from row 20 down. A removed row pulls down only rows already checked and found not
        // full, so each full row is found once without rechecking an index.
        for (byte row = this.rows; row >= 0; row--) {
            filled = 0;
            bonusCount = 0;

            for (col = 0; col < this.columns; col++) {
                if (this.cells[col][row] > 0)
                    filled = (byte) (filled + 1);

                if (this.cells[col][row] == 10)
                    bonusCount = (byte) (bonusCount + 1);
            }

            if (filled == this.columns) {
                linesRemoved = (byte) (linesRemoved + 1);

                // Each special block in a cleared row adds 2 charge, capped at 100; two specials
                // add 4.
                this.charge += bonusCount << 1;

                if (this.charge > 100)
                    this.charge = 100;

                this.removeRow(row);
            }
        }

        // The reward doubles with each extra line: 1 to 4 rows give 100, 200, 400 or 800 points,
        // and any other count gives nothing.
        switch (linesRemoved) {
            case 0:
                break;
            case 1:
                this.score += 100;
                break;
            case 2:
                this.score += 200;
                break;
            case 3:
                this.score += 400;
                break;
            case 4:
                this.score += 800;
                break;
            default:
                break;
        }

        this.score += this.pendingBonus;
        this.linesCleared += linesRemoved;
        // The drop interval falls by one every 10 lines and resets every 100: 37 lines gives 15 -
        // 3 = 12, and 100 lines gives 15 again.
        this.game.dropInterval = (byte) (15 - this.linesCleared % 100 / 10);
        this.pendingBonus = 0;

        // A block left in row 20 after clearing ends this field: state becomes 2, the score is
        // sent with subtype 8, and no new piece spawns.
        for (col = 0; col < this.columns; col++) {
            if (this.cells[col][this.rows] != 0) {
                this.state = 2;
                this.game.packet.clear();
                this.game.packet.writeInt(score);
                ((GameBoardPanel) this.game).game.sendBytes(PacketFactory.build(29, (byte) 0x08, this.game.nextSeats[this.playerIndex], this.game.packet.count, this.game.packet.byteParams, this.game.packet.intCount, this.game.packet.intParams));
                return;
            }
        }

        // Only reached when the field is still alive. This turns the previewed piece into the
        // active one.
        this.spawnPiece();
    }
}
