/*
 * Runs a two-player chess table in the client: the position lives in a MoveGenerator, moves come
 * from mouse clicks or from packets the server relays, and each move is sent out as a packet. A
 * new game from nextTurn resets the generator and calls startTurn, which lists the legal moves,
 * decides whether this client may move, and detects checkmate or stalemate when the list is empty.
 * A click plays the move locally at once and sends it; endRound then handles the echo, replaying
 * only other seats' moves, and calls startTurn again. paint draws everything into the room's
 * offscreen image and copies it to the screen in one step.
 */
package client;

import app.Assets;
import app.GameConfig;
import app.PacketFactory;
import app.ParamBuffer;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Chess table (game kind 17). The start packet (server type 69) names the seat that plays white
 * and the two ratings; each move goes out as client packet 32 and comes back, the mover's own
 * included, as server type 70.
 */
final class ChessGame extends AbstractGamePanel
{
    /**
     * Action code carried in each move packet; endRound ignores relayed packets with any other
     * action.
     */
    private static final byte MOVE = 1;
    /**
     * Cell size in pixels and screen offsets: the board spans 400 by 400 pixels from (20, 40), and
     * the seat boxes and status text start at x 440.
     */
    private static final int SQUARE = 50, BOARD_X = 20, BOARD_Y = 40, INFO_X = 440;
    private static final Color BACKGROUND = new Color(166, 202, 240);
    private static final Color LIGHT_SQUARE = new Color(240, 217, 181);
    private static final Color DARK_SQUARE = new Color(181, 136, 99);
    private static final Font pieceFont = new Font("Serif", Font.PLAIN, 40);
    /** Column 0 is the h-file (the kings start on column 3, the e-file). */
    private static final String FILES = "hgfedcba";

    /**
     * Checked once per table: when the serif font lacks the chess king glyph, drawPiece falls back
     * to lettered discs.
     */
    private final boolean hasSymbols = pieceFont.canDisplay('\u265A');
    private final MoveGenerator generator = new MoveGenerator();
    private final ParamBuffer packet = new ParamBuffer();
    /**
     * Moves allowed for the side to move, refreshed by each startTurn; clicks and relayed moves
     * both go through findMove on this list, so only moves in it are made.
     */
    private ArrayList<ChessMove> legalMoves = new ArrayList<>();
    /**
     * Highlighted on the board and printed as text; null until the first move of a game.
     */
    private ChessMove lastMove;
    private byte whiteSeat = 0;
    /**
     * Square of the picked piece, or -1 when nothing is picked.
     */
    private byte selected = -1;
    /**
     * Cleared as soon as a move is sent, so a second click cannot play again before the echo
     * arrives.
     */
    private boolean myTurn = false;
    private boolean gameOver = false;
    /** The winning seat, or -1 for a draw. */
    private byte winner = -1;
    /**
     * Games won per seat since the panel was created; nextTurn does not reset it, and draws add to
     * neither seat.
     */
    private int[] wins = new int[2];

    public ChessGame(GameRoom room)
    {
        super(room);
        setLayout(null);
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        setBackground(BACKGROUND);
        room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
        // The offscreen image takes the panel's size, so it must be made after setSize; paint
        // draws into it and copies it out whole.
        room.logStream = room.createImage(getSize().width, getSize().height);
        room.offscreenGraphics = room.logStream.getGraphics();
        room.topPanel.add(this);
        // seats 0 and 1 play; any other index only watches (partnerMode)
        updateCurrentPlayer();
        generator.reset();
        room.lobbyPanel.hidePanel();
        setVisible(true);
        room.focusInput();
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                handleClick(e);
            }
        });
    }

    /** The row of a square (squares are row * 8 + column). */
    static byte rowOf(byte square)
    {
        return (byte) (square >> 3);
    }

    private byte seatOf(int side)
    {
        // Side 0 is white and sits at whiteSeat, side 1 at the other seat; with whiteSeat 1, side
        // 0 maps to seat 1 and side 1 to seat 0.
        return (byte) (side == 0 ? whiteSeat : 1 - whiteSeat);
    }

    /** Square to screen cell and back: the own side is drawn at the bottom. */
    private byte view(int index)
    {
        // Mapping by 63 - index is its own inverse, so the same call works both ways. For the
        // white seat, screen cell 0 (top left) becomes square 63, row 7 and column 7, which is a8;
        // for every other seat cell 0 is square 0, h1.
        return (byte) (currentPlayer == whiteSeat ? 63 - index : index);
    }

    private ChessMove findMove(byte from, byte to)
    {
        // Returns the first listed move with these squares, so if several share from and to, the
        // earliest in the generator's list is used.
        for (ChessMove move : legalMoves)
            if (move.from == from && move.to == to)
                return move;
        return null;
    }

    /** Lists the moves of the side to move; with none the game is over by checkmate or stalemate. */
    private void startTurn()
    {
        legalMoves = generator.legalMoves(this);
        byte seatToMove = seatOf(generator.side);
        if (legalMoves.isEmpty())
        {
            gameOver = true;
            // An empty list with the mover in check is a checkmate and the other seat wins;
            // without check it is a stalemate and winner stays -1.
            winner = generator.inCheck(generator.side) ? (byte) (1 - seatToMove) : -1;
            if (winner >= 0)
                wins[winner]++;
            myTurn = false;
        }
        else
        {
            // The move list is kept even when this client may not move, because endRound checks
            // relayed moves against it.
            myTurn = seatToMove == currentPlayer && !partnerMode;
        }
        repaint();
    }

    /** A new game: who plays white, then both ratings. */
    @Override
    public final synchronized void nextTurn() throws IOException
    {
        // Only the lowest bit is kept, so whiteSeat is always 0 or 1.
        whiteSeat = (byte) (game.inputStream.readByte() & 1);
        for (byte i = 0; i < 2; i++)
            seatScores[i] = game.inputStream.readInt();
        generator.reset();
        lastMove = null;
        selected = -1;
        gameOver = false;
        winner = -1;
        startTurn();
    }

    /** A relayed move: the action, the mover's seat, then bytes {from, to} and no ints. */
    @Override
    public final synchronized void endRound() throws IOException
    {
        game.focusInput();
        byte action = game.inputStream.readByte();
        byte seat = game.inputStream.readByte();
        packet.readFrom(game.inputStream);
        // A packet with another action, fewer than two byte values, or arriving after the game
        // ended is read in full but changes nothing.
        if (action != MOVE || packet.count < 2 || gameOver)
            return;
        // The own move was played on the click already; only other seats' moves are replayed,
        // plus every move when only watching.
        if (seat != currentPlayer || partnerMode)
        {
            ChessMove move = findMove(packet.byteParams[0], packet.byteParams[1]);
            // A relayed move that is not legal here is dropped without running startTurn, so the
            // turn state stays as it was.
            if (move == null)
                return;
            generator.make(move);
            lastMove = move;
            GraphicsUtil.playSound((byte) 1);
        }
        // For the own echo this is the first recompute after the click: it lists the opponent's
        // replies and detects a mate the own move gave.
        startTurn();
    }

    @Override
    public final void startRound()
    {
    }

    /** A player sat down or stood up: the seat pictures and names change. */
    @Override
    public final void playCard(byte seatFrom, byte seatTo)
    {
        repaint();
    }

    @Override
    public final void refresh()
    {
        selected = -1;
        repaint();
    }

    @Override
    public final void onSeatChanged(byte seat)
    {
        repaint();
    }

    /** The first click picks an own piece, the second its target; a pawn always promotes to a queen. */
    final synchronized void handleClick(MouseEvent e)
    {
        // Example: a press at (145, 90) gives x 125 and y 50, so column 2 and row 1, cell 10; for
        // the white seat that is square 53, c7, and otherwise square 10, f2.
        int x = e.getX() - BOARD_X, y = e.getY() - BOARD_Y;
        if (!myTurn || x < 0 || y < 0 || x >= 8 * SQUARE || y >= 8 * SQUARE)
            return;
        byte square = view(y / SQUARE * 8 + x / SQUARE);
        byte piece = generator.pieces[square];
        // piece / 6 gives the owning side, as drawPiece treats pieces below 6 as white; clicking
        // any own piece picks it even when another is already picked, so the choice can change.
        if (piece != MoveGenerator.EMPTY && piece / 6 == generator.side)
        {
            selected = square;
            repaint();
            return;
        }
        if (selected == -1)
            return;
        // With a piece picked, a click on an empty square or an enemy piece tries that move.
        ChessMove move = findMove(selected, square);
        if (move == null)
        {
            game.appendChatText("Error> Invalid move!");
            GraphicsUtil.playSound((byte) 0);
            return;
        }
        // The move is made locally before it is sent; endRound later skips replaying this seat's
        // echo.
        myTurn = false;
        selected = -1;
        generator.make(move);
        lastMove = move;
        repaint();
        // Packet 32 carries the action, this seat, a count of 2 bytes holding from and to, then a
        // count of 0 ints.
        game.sendBytes(PacketFactory.build(32, MOVE, currentPlayer, (short) 2, new byte[] { move.from, move.to },
                (short) 0, new int[0]));
    }

    private static String squareName(byte square)
    {
        // File from the low three bits, rank from the row plus one: square 3 is column 3, row 0,
        // so e1.
        return FILES.charAt(square & 7) + Integer.toString(rowOf(square) + 1);
    }

    @Override
    public final void update(Graphics g)
    {
        // Calls paint without clearing first; paint covers the whole panel from the offscreen
        // image anyway.
        paint(g);
    }

    @Override
    public final void paint(Graphics graphics)
    {
        Graphics g = game.offscreenGraphics;
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, getSize().width, getSize().height);
        g.setFont(smallFont);
        for (int cell = 0; cell < 64; cell++)
        {
            byte square = view(cell);
            int cx = BOARD_X + cell % 8 * SQUARE, cy = BOARD_Y + cell / 8 * SQUARE;
            // Odd row plus column is dark, so square 0 (h1) is light, as on a real board.
            g.setColor((rowOf(square) + (square & 7)) % 2 == 1 ? DARK_SQUARE : LIGHT_SQUARE);
            // The picked square and the last move override the square colors, the picked one
            // taking precedence.
            if (square == selected)
                g.setColor(Color.orange);
            else if (lastMove != null && (square == lastMove.from || square == lastMove.to))
                g.setColor(Color.yellow.darker());
            g.fillRect(cx, cy, SQUARE, SQUARE);
            if (generator.pieces[square] != MoveGenerator.EMPTY)
                drawPiece(g, generator.pieces[square], cx, cy);
            // Reset here because drawPiece switches to a larger font.
            g.setFont(smallFont);
            g.setColor(Color.black);
            // Ranks label the first screen column and files the last screen row, read from the
            // squares so they follow the flip.
            if (cell % 8 == 0)
                g.drawString(Integer.toString(rowOf(square) + 1), BOARD_X - 12, cy + 30);
            if (cell / 8 == 7)
                g.drawString(String.valueOf(FILES.charAt(square & 7)), cx + 21, BOARD_Y + 8 * SQUARE + 15);
        }
        g.drawRect(BOARD_X, BOARD_Y, 8 * SQUARE, 8 * SQUARE);

        Seat seat = game.currentPlayer.table;
        if (seat != null)
        {
            // the opponent at the top, the own seat at the bottom
            for (byte slot = 0; slot < 2; slot++)
            {
                byte k = (byte) (slot == 0 ? (currentPlayer + 1) % 2 : currentPlayer);
                int top = slot == 0 ? BOARD_Y : BOARD_Y + 8 * SQUARE - 60;
                // The box of the seat to move is white while the game runs; the other box, and
                // both after the end, are light gray.
                g.setColor(k == seatOf(generator.side) && !gameOver ? Color.white : Color.lightGray);
                g.fill3DRect(INFO_X, top, 190, 60, true);
                if (seat.players[k] != null)
                    g.drawImage(Assets.suitImages[seat.players[k].imageIndex], INFO_X + 5, top + 5, 40, 50, this);
                else
                    GraphicsUtil.drawCrossedBox(g, INFO_X + 5, top + 5, 40, 50);
                g.setColor(Color.black);
                g.setFont(boldFont12);
                g.drawString(getSeatName(k) + (k == whiteSeat ? " (White)" : " (Black)"), INFO_X + 50, top + 15);
                g.setFont(smallFont);
                g.drawString("Rating: " + seatScores[k], INFO_X + 50, top + 32);
                // A seat's losses are shown as the other seat's wins.
                g.drawString("Win: " + wins[k] + "   Lost: " + wins[1 - k], INFO_X + 50, top + 49);
            }
        }
        g.setColor(Color.black);
        g.setFont(font14);
        int line = BOARD_Y + 110;
        if (!gameOver)
        {
            // "Your move" replaces the side name only when this client may move.
            g.drawString(myTurn ? "Your move" : (generator.side == 0 ? "White" : "Black") + " to move", INFO_X, line);
            if (generator.inCheck(generator.side))
                g.drawString("Check!", INFO_X, line + 20);
        }
        else
        {
            // A winner means the mover had no moves while in check; otherwise the game ended in
            // stalemate.
            g.drawString(winner >= 0 ? "Checkmate" : "Stalemate", INFO_X, line);
        }
        if (lastMove != null)
            g.drawString("Last move: " + squareName(lastMove.from) + "-" + squareName(lastMove.to), INFO_X, line + 40);
        if (gameOver)
            drawResult(g, winner >= 0 ? getSeatName(winner) : "");
        // The finished frame is copied in one call, so the screen never shows a half-drawn board.
        graphics.drawImage(game.logStream, 0, 0, this);
    }

    /** Unicode chess symbols where the font has them, else letters on a disc. */
    private void drawPiece(Graphics g, byte piece, int x, int y)
    {
        // Kinds 0 to 5 are king, queen, rook, bishop, knight, pawn, the order of both the Unicode
        // chess glyphs and the letters in "KQRBNP".
        int kind = piece % 6;
        boolean white = piece < 6;
        if (hasSymbols)
        {
            g.setFont(pieceFont);
            FontMetrics metrics = g.getFontMetrics();
            String solid = String.valueOf((char) ('\u265A' + kind));
            // Centers the glyph: horizontally by its width, vertically by putting the baseline
            // half of ascent minus descent below the square's middle.
            int px = x + (SQUARE - metrics.stringWidth(solid)) / 2;
            int py = y + (SQUARE + metrics.getAscent() - metrics.getDescent()) / 2;
            g.setColor(white ? Color.white : Color.black);
            g.drawString(solid, px, py);
            // White pieces are the filled glyph drawn in white with the outlined glyph drawn over
            // it in black, so they keep an edge on light squares.
            if (white)
            {
                g.setColor(Color.black);
                g.drawString(String.valueOf((char) ('\u2654' + kind)), px, py);
            }
        }
        else
        {
            g.setColor(white ? Color.white : Color.black);
            // A 36-pixel disc inset 7 pixels, outlined and lettered in the opposite color.
            g.fillOval(x + 7, y + 7, SQUARE - 14, SQUARE - 14);
            g.setColor(white ? Color.black : Color.white);
            g.drawOval(x + 7, y + 7, SQUARE - 14, SQUARE - 14);
            g.setFont(boldFont16);
            g.drawString("KQRBNP".substring(kind, kind + 1), x + 20, y + 31);
        }
    }
}
