/*
 * Runs the client side of a draw-and-guess table, in which one seated player draws and the others
 * type guesses. The constructor lays out the canvas, color buttons, guess table, word controls and
 * one panel per seat with absolute positions. It then wires the mouse, key and timer listeners,
 * which call back into the on* methods here. The drawer's own actions update the canvas locally
 * and are sent as code-40 messages. Every incoming message, including the drawer's strokes echoed
 * to the other players, is read in endRound, which switches on a type byte to update the words,
 * scores and phase. The phase field decides which controls updateControls shows, and the single
 * packet buffer is shared by every send and receive, so each send clears it first.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import app.ParamBuffer;

final class DrawAndGuessPanel extends AbstractGamePanel {
    /**
     * Server round counter; updateRoundLabel folds it into a 1-to-6 display.
     */
    private int round;

    
    /**
     * Current state, compared against stateInit, stateStart, stateChooseSet and stateEnded; a type
     * 14 message can also set it to any byte.
     */
    byte phase;
    /**
     * Seat index of the player who draws this round; isDrawer compares it with this client's
     * turnIndex.
     */
    byte drawerIndex;

    // scores[0] is reset every round, scores[1] only when a new game starts
    private int scores[][] = new int[2][6];
    /**
     * One rating per seat, filled from server messages and shown by updateScores.
     */
    private int ratings[] = new int[6];

    private final static Color BACKGROUND = new Color(166, 202, 240);

    
    /**
     * Index of the chosen word list; it uses the same numbering as languageName and the setCombo
     * items, so the combo's selected index can be sent as is.
     */
    private int wordSet = 0;

    
    /**
     * Drawing surface; it stays hidden while the option panel is shown during set selection.
     */
    DrawPanel canvas = new DrawPanel(this);
    private JPanel colorPanel;
    JButton blackButton, blueButton, redButton, greenButton;
    JButton yellowButton, orangeButton, magentaButton, whiteButton;
    JButton smallStrokeButton, eraseButton;
    /**
     * Images for the two stroke sizes; if loading them throws, the stroke button shows the text
     * "S" instead.
     */
    ImageIcon strokeIcons[] = new ImageIcon[2];

    
    private JLabel setLabel, drawerLabel, wordLabel, wordCounterLabel, 
            leftLabel, roundLabel, answerLabel;
    JLabel timerLabel;
    JButton skipButton;
    JTextField answerField;
    private JButton complainButton;
    JButton playNowButton;
  
    private JPanel playerPanels[];
    private JLabel playerAvatars[], playerNames[], playerScores[], playerRatings[];

    
    private JPanel optionPanel;
    private JComboBox setCombo;
    JButton startButton;

    
    GuessTableModel playerTableModel;
    JTable playerTable;
    private JScrollPane playerScroll;
    /**
     * Texts already shown in the guess table, used by addRow and submitAnswer to drop repeats;
     * resetRound replaces it with a new list.
     */
    private LinkedList guessedAnswers = new LinkedList();

    /**
     * Guesses the drawer has marked through a type 8 message; a word is added at most once.
     */
    LinkedList blockedWords = new LinkedList();

    /**
     * The ten words of the round; they are filled from the string parameters of type 7, 9 and 10
     * messages.
     */
    String words[] = new String[10];
    /**
     * Each word with its spaces removed and in lower case, e.g. "Red Apple" becomes "redapple", so
     * onTableDoubleClick can compare guesses loosely.
     */
    String normalWords[] = new String[10];
    /**
     * solved[i] is true once word i has been found; revealNextWord skips solved words.
     */
    boolean solved[] = new boolean[10];

    /**
     * Count of unsolved words; when it reaches 0 the drawer's client asks for the next set.
     */
    private int wordsLeft = 0;
    /**
     * Position in words of the word currently being drawn.
     */
    private int wordIndex = 0;

    
    /**
     * One reusable buffer for all outgoing and incoming messages, so every send starts with
     * clear() and every read overwrites it.
     */
    ParamBuffer packet = new ParamBuffer(1, 80, 80);

    /**
     * The stroke being drawn, built as "POLYLINE:x,y,x,y,..." from mouse events and sent when the
     * mouse is released.
     */
    StringBuffer pendingStroke = new StringBuffer();

    /**
     * Drawing is under way; this is the only phase in which the word, skip, answer and complain
     * controls can appear.
     */
    private byte stateInit = 0;
    byte stateStart = 1;

    /**
     * This client must pick the next word set, so updateControls shows the option panel instead of
     * the canvas.
     */
    private byte stateChooseSet = 3;
    byte stateEnded = 4;

    
    CountdownTimer countdown;

    /**
     * No work is done here; new rounds and games arrive as type 7 and type 9 messages in endRound.
     */
    @Override
    public final void startRound() { } 

    public DrawAndGuessPanel(GameRoom gameRoom) {
        super(gameRoom);
        int i=0;
        // A null layout means every child below is placed with explicit setLocation and setSize
        // calls.
        setLayout(null);
             
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        setBackground(BACKGROUND);

        gameRoom.setTitle(GameConfig.titles[gameRoom.currentPlayer.table.gameKind]);
        
        // The panel is placed in the room's top panel before its children are built; the lobby
        // panel is hidden further down.
        gameRoom.topPanel.add(this); 

        optionPanel=new JPanel();
        optionPanel.setLayout(new BorderLayout());
        optionPanel.setLocation(150,80);
        optionPanel.setSize(290,200);
        optionPanel.setBackground(Color.lightGray);
        // The option panel starts hidden and is shown by updateControls only in the stateChooseSet
        // phase.
        optionPanel.setVisible(false);
        optionPanel.add(new JLabel("Game Option"),BorderLayout.PAGE_START);
        
        JPanel pnlTemp=new JPanel(new GridLayout(0,2));
        // The blank labels only pad the two-column grid, so the "Draw Set" label and its combo sit
        // on the second row.
        pnlTemp.add(new JLabel());
        pnlTemp.add(new JLabel());
        pnlTemp.add(new JLabel("Draw Set"));
        setCombo=new JComboBox();
        // The items are added in languageName order, so the selected index is the wordSet value.
        setCombo.addItem(languageName(0));
        setCombo.addItem(languageName(1));
        setCombo.addItem(languageName(2));
        pnlTemp.add(setCombo);
        pnlTemp.add(new JLabel());
        pnlTemp.add(new JLabel());
        pnlTemp.add(new JLabel());
        pnlTemp.add(new JLabel());
        pnlTemp.add(new JLabel());
        pnlTemp.add(new JLabel());
        optionPanel.add(pnlTemp,BorderLayout.CENTER);
        
        startButton=new JButton("Start Game");
        optionPanel.add(startButton,BorderLayout.PAGE_END);
        add(optionPanel);

        add(canvas);

        colorPanel = new JPanel();
        // A 5 by 2 grid holds the eight color buttons plus the stroke and erase buttons; a color
        // button's background is the color that onColorClicked sends.
        colorPanel.setLayout(new GridLayout(5, 2));
        colorPanel.setBackground(new Color(0, 0, 0));
        colorPanel.setSize(60, 150);
        colorPanel.setLocation(440, 80);
        add(colorPanel);
        
        blackButton = new JButton();
        blackButton.setBackground(Color.BLACK);
        blackButton.setForeground(Color.WHITE);
        colorPanel.add(blackButton);
        blueButton = new JButton();
        blueButton.setBackground(Color.BLUE);
        blueButton.setForeground(Color.WHITE);
        colorPanel.add(blueButton);
        redButton = new JButton();
        redButton.setBackground(Color.RED);
        redButton.setForeground(Color.WHITE);
        colorPanel.add(redButton);
        greenButton = new JButton();
        greenButton.setBackground(new Color(0, 0x80, 0));
        colorPanel.add(greenButton);
        yellowButton = new JButton();
        yellowButton.setBackground(Color.YELLOW);
        colorPanel.add(yellowButton);
        orangeButton = new JButton();
        orangeButton.setBackground(Color.ORANGE);
        colorPanel.add(orangeButton);
        magentaButton = new JButton();
        magentaButton.setBackground(Color.MAGENTA);
        colorPanel.add(magentaButton);
        whiteButton = new JButton();
        whiteButton.setBackground(Color.WHITE);
        colorPanel.add(whiteButton);
        smallStrokeButton = new JButton();
        colorPanel.add(smallStrokeButton);
        eraseButton = new JButton();
        colorPanel.add(eraseButton);

        drawerLabel = new JLabel();
        drawerLabel.setSize(150, 18);
        drawerLabel.setLocation(10, 62);
        add(drawerLabel);

        setLabel = new JLabel("Set:");
        setLabel.setSize(100, 18);
        setLabel.setLocation(410, 280);
        add(setLabel);

        timerLabel = new JLabel();
        timerLabel.setFont(timerLabel.getFont().deriveFont(16.0f));
        timerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timerLabel.setSize(60, 20);
        timerLabel.setLocation(440, 230);
        add(timerLabel);
        // The timer writes into timerLabel; endRound restarts it for each new round or game, and
        // refresh stops it.
        countdown = new CountdownTimer(timerLabel, 180);

        wordCounterLabel = new JLabel();
        wordCounterLabel.setHorizontalAlignment(SwingConstants.LEFT);
        wordCounterLabel.setSize(100, 15);
        wordCounterLabel.setLocation(440, 250);
        add(wordCounterLabel);

        leftLabel = new JLabel();
        leftLabel.setHorizontalAlignment(SwingConstants.LEFT);
        leftLabel.setSize(100, 15);
        leftLabel.setLocation(440, 265);
        add(leftLabel);

        wordLabel = new JLabel("");
        wordLabel.setSize(250, 18);
        add(wordLabel);

        skipButton = new JButton("Skip");
        skipButton.setSize(100, 18);
        add(skipButton);

        roundLabel = new JLabel("Round:");
        roundLabel.setSize(100, 18);
        roundLabel.setLocation(10, 280);
        add(roundLabel);

        answerLabel = new JLabel("Ans.");
        answerLabel.setSize(40, 18);
        add(answerLabel);

        answerField = new JTextField();
        answerField.setSize(80, 18);
        add(answerField);

        complainButton = new JButton("Complain");
        complainButton.setSize(100, 18);
        add(complainButton);

        playNowButton = new JButton("Play Now");
        playNowButton.setSize(100, 18);
        playNowButton.setLocation(250, 280);
        playNowButton.setVisible(false);
        add(playNowButton);

        playerTableModel = new GuessTableModel(this);
        playerTable = new JTable(playerTableModel);

        WordCellRenderer strRender = new WordCellRenderer(this);
        try {
            // Renders every String cell of the guess table; a failure is only printed, and the
            // table keeps its default renderer.
            playerTable.setDefaultRenderer(Class.forName("java.lang.String"), strRender);
        } catch (Exception ex) {
            System.out.println("setDefaultRenderer:" + ex);
        }

        playerScroll = new JScrollPane(playerTable);
        playerScroll.setSize(150, 200);
        playerScroll.setLocation(0, 80);
        add(playerScroll);

        // Called before any server message, so drawerIndex and phase still hold their initial
        // value 0, which is stateInit.
        updateControls(isDrawer());

        // Every per-seat array is sized by the seat count of this game kind; updateScores indexes
        // them up to ratings.length, which is 6.
        byte count=GameConfig.seatCount(gameRoom.currentPlayer.table.gameKind);
        playerPanels=new JPanel[count];
        playerAvatars=new JLabel[count];
        playerNames=new JLabel[count];
        playerScores=new JLabel[count];
        playerRatings=new JLabel[count];
        
        for (i = 0; i < count; i++) {
            playerPanels[i] = new JPanel();
            playerPanels[i].setLayout(null);
            playerPanels[i].setSize(150, 60);

            playerAvatars[i] = new JLabel();
            playerAvatars[i].setBackground(Color.DARK_GRAY);
            playerAvatars[i].setSize(50, 60);
            playerAvatars[i].setOpaque(true);
            playerPanels[i].add(playerAvatars[i]);

            playerNames[i] = new JLabel();
            playerNames[i].setLocation(52, 2);
            playerNames[i].setSize(90, 14);
            playerNames[i].setOpaque(true);
            playerPanels[i].add(playerNames[i]);

            // Empty seats get no avatar and the text "No Player"; playCard fills them in when
            // someone joins.
            if (gameRoom.currentPlayer.table.players[i] != null) {
                playerAvatars[i].setIcon(new ImageIcon(
                    GraphicsUtil.scaleImage(Assets.suitImages[gameRoom.currentPlayer.table.players[i].imageIndex], 50, 60)));
                playerNames[i].setText(gameRoom.currentPlayer.table.players[i].label);
            } else {
                playerNames[i].setText("No Player");
            }

            playerScores[i] = new JLabel("Score:");
            playerScores[i].setLocation(52, 17);
            playerScores[i].setSize(90, 14);
            playerScores[i].setOpaque(true);
            playerPanels[i].add(playerScores[i]);

            playerRatings[i] = new JLabel("Rating");
            playerRatings[i].setLocation(52, 32);
            playerRatings[i].setSize(90, 14);
            playerRatings[i].setOpaque(true);
            playerPanels[i].add(playerRatings[i]);
          
            // first half of the seats along the top edge, the rest along the bottom
            if (i<count/2) {
                // The step between panels is one panel width plus half the space left over by
                // count/2 panels. For example, with 6 seats and a width of 550, the step is 150 +
                // (550 - 450) / 2 = 200, so the top panels sit at x = 0, 200 and 400, and seats 3
                // to 5 repeat those positions at the bottom.
                playerPanels[i].setLocation(i*(150+(GameConfig.width-count/2*150)/2), 0);
            }
            else {
                playerPanels[i].setLocation((i-count/2)*(150+(GameConfig.width-count/2*150)/2), GameConfig.height-60);
            }    
            add(playerPanels[i]);
        }

        updateScores();

        canvas.setPenColor(Color.BLACK);

        gameRoom.lobbyPanel.hidePanel(); 
      
        setVisible(true); 
        
        updateCurrentPlayer();
        // In partner mode the Play Now button lets this client ask to join play; onStartRequest
        // sends that request.
        if (partnerMode) {
            playNowButton.setVisible(true);
        }
        try {
            strokeIcons[0] = new ImageIcon(
                Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/stroke_small.gif")));
            strokeIcons[1] = new ImageIcon(
                Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/stroke_large.gif")));
        } catch (Exception ex) {
            smallStrokeButton.setText("S");
        }
        try {
            eraseButton.setIcon(new ImageIcon(
                Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/recycle.gif"))));
        } catch (Exception ex) {
            eraseButton.setText("X");
        }
        // Applies the canvas's current stroke index again, now that strokeIcons may have been
        // loaded.
        canvas.setStrokeIndex(canvas.strokeIndex);

        
        InputKeyListener keyHandler = new InputKeyListener(this);
        answerField.addKeyListener(keyHandler);
        
        CanvasDragListener dragHandler = new CanvasDragListener(this);
        canvas.addMouseMotionListener(dragHandler);
 
        
        ControlMouseListener clickHandler = new ControlMouseListener(this);
        // One click listener serves the panel, the canvas, all buttons and the table, and
        // dispatches to the on* methods below.
        addMouseListener(clickHandler);
        canvas.addMouseListener(clickHandler);

        blackButton.addMouseListener(clickHandler);
        blueButton.addMouseListener(clickHandler);
        redButton.addMouseListener(clickHandler);
        greenButton.addMouseListener(clickHandler);
        yellowButton.addMouseListener(clickHandler);
        orangeButton.addMouseListener(clickHandler);
        magentaButton.addMouseListener(clickHandler);
        whiteButton.addMouseListener(clickHandler);
        smallStrokeButton.addMouseListener(clickHandler);
        eraseButton.addMouseListener(clickHandler);
        skipButton.addMouseListener(clickHandler);
        playNowButton.addMouseListener(clickHandler);
        playerTable.addMouseListener(clickHandler);
        startButton.addMouseListener(clickHandler);
        
        
        TimeUpListener tupHandler = new TimeUpListener(this);
        // When the countdown runs out, the listener added here is notified.
        countdown.addListener(tupHandler);
    }

    /**
     * Inserts a guess-table row with s1 in the name column and s2 in the word column. It skips s2
     * if it is already in guessedAnswers, and row 0 keeps the newest entry on top.
     */
    private void addRow(String s1, String s2) {
        if (guessedAnswers.contains(s2) == true)
            return;

        // entries starting with "@" may be shown more than once
        if (!s2.startsWith("@")) {
            guessedAnswers.add(s2);
        }

        playerTableModel.insertRow(0, new Object[] {s1, s2});
    }

    /**
     * Maps a word-set index to its display name; any value other than 0, 1 or 2 gives "Unknown".
     */
    private static String languageName(int type) {
        if (type == 0) {
            return "Chinese";
        }
        if (type == 1) {
            return "English(Easy)";
        }
        if (type == 2) {
            return "English(Hard)";
        }
        return "Unknown";
    }

    @Override
    public final void playCard(byte oldTurn, byte newTurn) {
        System.out.println("DrawCTable.hdWatcherToPlayer(" + oldTurn + "," + newTurn + ")");

        if (newTurn == -1) { 
            if (partnerMode) {
                if (!playNowButton.isEnabled()) {
                playNowButton.setEnabled(true);
                }
            }
            return;
        }

        // Once this client itself has been seated, the Play Now button is no longer needed.
        if (game.currentPlayer.turnIndex == newTurn) {
            playNowButton.setVisible(false);
        }

        updateCurrentPlayer();

        
        playerAvatars[newTurn].setIcon(new ImageIcon(
            GraphicsUtil.scaleImage(Assets.suitImages[game.currentPlayer.table.players[newTurn].imageIndex], 50, 60)));
        playerNames[newTurn].setText(game.currentPlayer.table.players[newTurn].label);
        scores[0][newTurn] = scores[1][newTurn] = 0;
        ratings[newTurn] = 0;

        updateScores(); 
        updateControls(isDrawer());
        game.appendNoticeText("[System]: "+game.currentPlayer.table.players[newTurn].label+" joins the game.");
    }

    /**
     * True when this client's seat is the drawer seat; most actions check it first, because only
     * the drawer may draw, skip or block guesses.
     */
    final boolean isDrawer() {
        if (drawerIndex == game.currentPlayer.turnIndex) {
            return true;
        }
        return false;
    }

    @Override
    public final void nextTurn() throws IOException {
        
        game.inputStream.readByte(); 
        drawerIndex = game.inputStream.readByte(); 
        setPhase(stateStart); 
        packet.readFromWithStrings(game.inputStream);

        for (int i = 0; i < ratings.length; i++) {
            ratings[i] = packet.intParams[i];
        }
        updateScores();

        if (game.currentPlayer.turnIndex == nextPlayer()) {
            setPhase(stateChooseSet);
        }

        updateControls(isDrawer());
    }

    /**
     * Finds the next occupied seat after drawerIndex, wrapping around the table. For example, with
     * 6 seats, drawerIndex 4, seat 5 empty and seat 0 taken, the checks are seat 5, then seat 0,
     * so it returns 0. A negative drawerIndex starts the search at seat 0. If no seat is occupied,
     * the start value is returned unchanged.
     */
    final int nextPlayer() {
        int next = drawerIndex;

        if (next < 0)
            next = game.currentPlayer.table.seatCount - 1;

        for (int i = 0; i < game.currentPlayer.table.seatCount; i++) {
            if (game.currentPlayer.table.players[(next + i + 1) % game.currentPlayer.table.seatCount] != null) {
                next = (byte) ((next + i + 1) % game.currentPlayer.table.seatCount);
                break;
            }
        }

        return next;
    }

    @Override
    public final void endRound() throws IOException {
        byte type = game.inputStream.readByte();
        byte turn = game.inputStream.readByte();
        
        packet.readFromWithStrings(game.inputStream);
        
        // canvas command from the drawer
        if (type == 0 && turn != game.currentPlayer.turnIndex) {
            String command = packet.stringParams[0];

            // The colour text is taken from index 6 on, which assumes "COLOR:" opens the command.
            if (command.indexOf("COLOR:") >= 0) {
                String color = command.substring(6);
                canvas.setPenColor(GraphicsUtil.parseHexColor(color));
            }
            else if (command.indexOf("STROKE:") >= 0) {
                // For "STROKE:4" the width is 4; it is looked up in canvas.strokeWidths and falls
                // back to index 0 if not found, matching the "STROKE:2" and "STROKE:4" sent by
                // onStrokeToggle.
                String strokeWidth = command.substring(7);
                int width = Integer.parseInt(strokeWidth);
                // position of the width in the canvas' stroke table, 0 if it is not there
                int strokeIndex = 0;
                for (int i = 0; i < canvas.strokeWidths.length; i++) {
                    if (canvas.strokeWidths[i] == width) {
                        strokeIndex = i;
                        break;
                    }
                }
                canvas.setStrokeIndex(strokeIndex);
            }
            else {
                // Any other text, such as a POLYLINE command from onStrokeEnd, is passed to the
                // canvas as a drawing command.
                canvas.addCommand(packet.stringParams[0]);
            }
            repaint();
        }
        // canvas cleared by the drawer
        else if (type == 1 && turn != game.currentPlayer.turnIndex) {
            canvas.reset();
            repaint();
        }
        // a guess from a player
        else if (type == 4) {
            // The "label,guess" entry is stored as well as the plain guess that addRow stores, so
            // both forms count as already seen.
            guessedAnswers.add(game.currentPlayer.table.players[turn].label + "," + packet.stringParams[0]);
            
            addRow(game.currentPlayer.table.players[turn].label, packet.stringParams[0]);
        }
        // a word was found
        else if (type == 3) {
            // intParams[1] is the word index and intParams[2] the finder's seat; the message shows
            // index 0 as "word 1".
            game.appendGameText(
                game.currentPlayer.table.players[packet.intParams[2]].label + " found word " + (packet.intParams[1] + 1) + " [" + packet.stringParams[0] + "]");
    
            guessedAnswers.add(game.currentPlayer.table.players[packet.intParams[2]].label + "," + packet.stringParams[0]);
            addRow(game.currentPlayer.table.players[packet.intParams[2]].label, packet.stringParams[0]);
            
            solved[packet.intParams[1]] = true;
            setWordsLeft(--wordsLeft);

            // The ++ and += 9 give 10 points in total. Both the finder and the drawer get them, in
            // the round scores (row 0) and the game scores (row 1).
            scores[0][packet.intParams[2]]++;
            scores[0][packet.intParams[2]] += 9;
            scores[1][packet.intParams[2]]++;
            scores[1][packet.intParams[2]] += 9;

            scores[0][drawerIndex]++;
            scores[0][drawerIndex] += 9;
            scores[1][drawerIndex]++;
            scores[1][drawerIndex] += 9;
            
            updateScores();

            GraphicsUtil.playSound((byte) 1);
            
            if (wordsLeft <= 0) {
                setPhase(stateStart);
            }
            
            // Each client updates its display, but only the drawer's client sends a reply, so the
            // server receives one request for the next step.
            if (!isDrawer()) {
                return;
            }
            
            if (wordsLeft <= 0) {
                // All ten words are found, so the drawer's client sends the current wordSet to ask
                // for the next round.
                sendSelectedSet();
            } 
            else {
                revealNextWord();
            }
        }
        // the drawer moved on to another word
        else if (type == 5) {
            // The drawer already moved to the new word in revealNextWord, so it ignores the echo
            // of its own type 5 message.
            if (isDrawer()) {
                return;
            }

            // intParams[0] is the word left and intParams[1] the new word; the skip sound and
            // notice only appear if the word left was unsolved.
            if (!solved[packet.intParams[0]]) {
                GraphicsUtil.playSound((byte) 0);
                game.appendGameText("Skip word " + (packet.intParams[0] + 1));
            }

            setWordIndex(packet.intParams[1]);
            canvas.reset();
        }
        // a guess marked as given up by the drawer
        else if (type == 8) {
            if (blockedWords.contains(packet.stringParams[0]))
                return;

            blockedWords.add(packet.stringParams[0]);
        }
        else if (type == 7) {
            // New round: the ints are read in order as round, six ratings and wordSet, and ten
            // strings give the words. Only the round scores in row 0 are cleared; the game totals
            // carry over.
            System.out.println("Packet.DRAW_MODE_NEW_ROUND:Drawer=" + turn);
            // Rewinds the int read position, because readInt and readInts consume the ints in
            // sequence.
            packet.setIntPos((short) 0);

            round = packet.readInt();
            updateRoundLabel();

            GameUtils.fillInts(scores[0], 0);
            packet.readInts(ratings);
            updateScores();

            wordSet = packet.readInt();

            for (int i = 0; i < words.length; i++) {
                words[i] = packet.stringParams[i];
                normalWords[i] = words[i].replaceAll(" ", "").toLowerCase();
                solved[i] = false;
            }

            // The assignment sets wordsLeft to 10 before the setter stores it again and updates
            // the "Left" label.
            setWordsLeft(wordsLeft = words.length);
            setWordIndex(0);
           
            drawerIndex = turn;

            // Clears the guess history and the blocked words before the first guess of the new
            // round can arrive.
            resetRound();
            canvas.reset();
            updateDrawerLabel();
            updateWordLabel(); 

            GraphicsUtil.playSound((byte) 1);

            setPhase(stateInit);
            
            // Every new round restarts the countdown from its full length.
            countdown.restart();
        }
        else if (type == 9) {
            System.out.println("Packet.DRAW_MODE_NEW_GAME:Drawer=" + turn);

            packet.setIntPos((short) 0);

            round = packet.readInt();
            updateRoundLabel();

            // New game: same layout as type 7, but both score rows are zeroed.
            GameUtils.fillIntMatrix(scores, 0);
            packet.readInts(ratings);
            updateScores();

            wordSet = packet.readInt();

            for (int i = 0; i < words.length; i++) {
                words[i] = packet.stringParams[i];
                normalWords[i] = words[i].replaceAll(" ", "").toLowerCase();
                solved[i] = false;
            }

            setWordsLeft(wordsLeft = words.length);
            setWordIndex(0);
            
            drawerIndex = turn;

            canvas.reset();
            resetRound();
            updateDrawerLabel();
            updateWordLabel();

            GraphicsUtil.playSound((byte) 1);
            
            setPhase(stateInit);
            
            countdown.restart();
        }
        else if (type == 10) {
            // Full state sync. The int layout is [0] round, [1] word index, [2..7] ratings,
            // [8..19] both score rows of six, [20..29] solved flags, and [30] wordSet, which the
            // running index i reaches after 2 + 6 + 12 + 10 steps.
            System.out.println("Packet.DRAW_MODE_SEND_SYN:Drawer=" + turn);
            round = packet.intParams[0];
            updateRoundLabel();
            
            int i = 2;
            
            for (int j = 0; j < ratings.length; j++) {
                ratings[j] = packet.intParams[i++];
            }

            for (int j = 0; j < scores.length; j++) {
                for (int k = 0; k < scores[j].length; k++) {
                    scores[j][k] = packet.intParams[i++];
                }
            }

            wordsLeft = 0;

            for (int j = 0; j < solved.length; j++) {
                // A flag of 1 means solved; every other value counts the word as still left.
                solved[j] = (packet.intParams[i++] == 1) ? true : false;
                if (!solved[j])
                    wordsLeft++;
            }

            wordSet = packet.intParams[i];

            for (int j = 0; j < words.length; j++) {
                words[j] = packet.stringParams[j];
                normalWords[j] = words[j].replaceAll(" ", "").toLowerCase();
            }

            setWordIndex(packet.intParams[1]);
            setWordsLeft(wordsLeft);
            
            drawerIndex = turn;

            updateDrawerLabel();
            updateWordLabel();
            updateScores();

            phase = stateInit;
            setPhase(phase);
        }
        else if (type == 14) {
            // The server sets the phase directly; updateControls then reshows the controls for it.
            phase = (byte) packet.intParams[0];
            setPhase(phase);
        }
    }

    /**
     * Uses new lists rather than clearing the old ones, and queues a TableClearTask on the AWT
     * event thread instead of changing the table from the caller's thread.
     */
    private void resetRound() {
        guessedAnswers = new LinkedList();
        blockedWords = new LinkedList();

        EventQueue.invokeLater(new TableClearTask(this));
    }

    private void updateDrawerLabel() {
        // A drawer index outside the seat array or an empty seat throws here, which leaves only
        // "Drawer:" and also skips the set-label update.
        try {
            Player player = game.currentPlayer.table.players[drawerIndex];
            drawerLabel.setText("Drawer: " + player.label);
            setLabel.setText("Set:" + languageName(wordSet));
        } catch (Exception ex) {
            drawerLabel.setText("Drawer:");
        }
    }

    private void updateRoundLabel() {
        // Maps the round onto 1 to 6. For example, round 6 gives (5 % 6) + 1 = 6, and round 7
        // gives (6 % 6) + 1 = 1.
        roundLabel.setText("Round: " + ((round - 1) % 6 + 1) + " of 6");
    }

    /**
     * Shows "Score: round/game" for each of the six seats, e.g. "Score: 10/30", together with the
     * rating.
     */
    private void updateScores() {
        for (int i = 0; i < ratings.length; i++) {
            playerScores[i].setText("Score: " + scores[0][i] + "/" + scores[1][i]);
            playerRatings[i].setText("Rating: " + ratings[i]);
        }
    }

    /**
     * Stores the phase, rebuilds the controls for it and repaints the canvas. Entering stateInit
     * also posts the drawer's name, and a failed lookup of that name is ignored.
     */
    final void setPhase(byte phase) {
        this.phase = phase;

        updateControls(isDrawer());

        canvas.repaint();

        if (phase == stateInit) {
            try {
                game.appendGameText("Round started, drawer is " + game.currentPlayer.table.players[drawerIndex].label + ".");
            } catch (Exception ex) {
            }
        }
    }

    private void updateWordLabel() {
        String word = "";
        
        try {
            // An index outside the array, or a missing word, leaves the text empty instead of
            // failing.
            word = (words[wordIndex] == null) ? "" : words[wordIndex];
        }
        catch (Exception ex) {
        }
        
        wordLabel.setText("Word " + (wordIndex + 1) + " : " + word);
    }

    /**
     * Updates both the counter and its "Left: n" label; callers must go through here so the two
     * stay in step.
     */
    private void setWordsLeft(int wordsLeft) {
        this.wordsLeft = wordsLeft;

        leftLabel.setText("Left: " + this.wordsLeft);
        leftLabel.repaint();
    }

    private void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
        updateWordLabel();
        wordLabel.repaint();

        // For example, wordIndex 2 shows "Word: 3/10".
        wordCounterLabel.setText("Word: " + (this.wordIndex + 1) + "/" + words.length);
        wordLabel.repaint();
    }

    /**
     * Sends the chosen wordSet as one int with code 40 and kind 6; it is called when all words are
     * solved and after the set is picked in onSetChanged.
     */
    final void sendSelectedSet() {
        packet.clear();
        packet.writeInt(wordSet);

        game.sendBytes(PacketFactory.build(40, (byte) 6,
            game.currentPlayer.turnIndex, packet.count, packet.byteParams,
            packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
    }

    /**
     * Adds every unsolved word to the guess table with its 1-based number in the name column, e.g.
     * "3" beside the third word. Through addRow, words already shown are skipped.
     */
    final void revealUnsolvedWords() {
        if (wordsLeft <= 0)
            return;

        for (int i = 0; i < words.length; i++)
            if (!solved[i]) {
                String word = words[i];
                addRow(String.valueOf(i + 1), word);
            }
    }

    private void updateControls(boolean isDrawer) {

        // The option panel and the canvas are never visible at the same time.
        if (phase == stateChooseSet) {
            
            optionPanel.setVisible(true);
            canvas.setVisible(false);
        }
        else {
            optionPanel.setVisible(false);
            canvas.setVisible(true);
        }   

        // Outside stateInit, or in partner mode, all word and answer controls are hidden.
        // Otherwise the drawer sees the word and Skip, and guessers see the answer field and
        // Complain.
        if (phase != stateInit || partnerMode) {
            wordLabel.setVisible(false);
            skipButton.setVisible(false);
            answerLabel.setVisible(false);
            answerField.setVisible(false);
            complainButton.setVisible(false);
        }
        else {
            if (isDrawer) {
                wordLabel.setVisible(true);
                wordLabel.setLocation(270, 62);

                skipButton.setVisible(true);
                skipButton.setLocation(150, 61);

                complainButton.setVisible(false);
                answerLabel.setVisible(false);
                answerField.setVisible(false);
            } else {
                wordLabel.setVisible(false);
                skipButton.setVisible(false);

                answerLabel.setLocation(150, 280);
                answerField.setLocation(180, 280);
                answerLabel.setVisible(true);
                answerField.setVisible(true);

                complainButton.setLocation(300, 280);
                complainButton.setVisible(true);
            }
        }
    }

    final void submitAnswer() {
        String text;
        byte i;
        text = answerField.getText();
        // The field is cleared before any check, so rejected input is also discarded.
        answerField.setText("");

        if (isDrawer()) {
            return;
        }

        if (text.length() <= 0) {
            return;
        }

        // The text is lowercased and rejected if it contains any entry of badWords as a substring.
        for (i = 0; i < game.badWords.length; i++) {
            if (text.toLowerCase().indexOf(game.badWords[i]) >= 0) {
                return;
            }
        }

        // Guesses already shown in the table are not sent again.
        if (guessedAnswers.contains(text) == true) {
            return;
        }

        packet.clear();
        // The guess is tied to the current word index and sent with code 40 and kind 2; it is not
        // added to the table here.
        packet.writeInt(wordIndex);
        packet.writeString(text);

        game.sendBytes(PacketFactory.build(40, (byte) 2, 
            game.currentPlayer.turnIndex, packet.count, packet.byteParams, packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
    }

    /**
     * Moves the drawer to the next unsolved word, searching in a circle after wordIndex. For
     * example, with wordIndex 8, word 9 solved and word 0 unsolved, it picks 0. If no other word
     * is unsolved, the search ends back at wordIndex after ten steps and nothing is sent.
     */
    private void revealNextWord() {
        int nextIndex = wordIndex;

        for (int i = 0; i < words.length; i++) {
            nextIndex = (nextIndex + 1) % words.length;
            if (!solved[nextIndex])
                break;
        }

        if (wordIndex == nextIndex)
            return;

        packet.clear();
        // The old index goes first and the new one second, matching intParams[0] and intParams[1]
        // in the type 5 handler.
        packet.writeInt(wordIndex);
        packet.writeInt(nextIndex);

        game.sendBytes(PacketFactory.build(40, (byte) 5, drawerIndex,
            packet.count, packet.byteParams, packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));

        // Applied locally as well, because the drawer ignores the type 5 echo.
        setWordIndex(nextIndex);
        canvas.reset();
    }

    @Override
    public final void refresh() {
        // Stops the countdown only by clearing its running flag.
        countdown.running = false;
    }

    @Override
    public final void onSeatChanged(byte seat) {
        System.out.println("DrawCTable.QuitGamePlayer(" + seat + ")");

        if (table == null || table.isInvalidSeat(seat))
            return;

        // The seat's display, scores and rating are cleared only while the seat still holds the
        // leaving player.
        if (game.currentPlayer.table.players[seat] != null) {
            playerAvatars[seat].setIcon(null);
            playerNames[seat].setText("No Player");
    
            scores[0][seat] = scores[1][seat] = 0;
            ratings[seat] = 0;
            
            updateScores(); 
        }
    }

    /**
     * Only the drawer can change colour. It applies the button's background as the pen colour,
     * then sends "COLOR:" plus its hex form as a kind 0 message for the other clients.
     */
    final void onColorClicked(MouseEvent evt) {
        if (!isDrawer()) {
            return;
        }

        JButton target = (JButton) evt.getSource();
        canvas.setPenColor(target.getBackground());

        DrawPanel panel = canvas;
        Color background = target.getBackground();
        panel.owner.packet.clear();
        panel.owner.packet.stringParams[panel.owner.packet.stringCount++] = "COLOR:" + GraphicsUtil.toHexColor(background);
        panel.owner.game.sendBytes(PacketFactory.build(40, (byte) 0, panel.owner.drawerIndex,
            panel.owner.packet.count, panel.owner.packet.byteParams, panel.owner.packet.intCount,
            panel.owner.packet.intParams, panel.owner.packet.stringCount, panel.owner.packet.stringParams));
    }
    
    /**
     * Starts a new stroke at the press point, replacing any text left over. canvas.pointCount and
     * canvas.lastPointCount keep the last accepted x and y for the distance check in
     * onStrokeContinue.
     */
    final void onStrokeStart(MouseEvent evt) {
        if (game.currentPlayer.turnIndex != drawerIndex) {
            return;
        }

        int x = evt.getX();
        int y = evt.getY();

        if (pendingStroke.length() == 0) {
            pendingStroke.append("POLYLINE:" + x + "," + y);
        }
        else {
            pendingStroke = new StringBuffer("POLYLINE:" + x + "," + y);
        }

        canvas.pointCount = x;
        canvas.lastPointCount = y;
    }

    /**
     * Finishes the stroke: it adds the POLYLINE command to the local canvas, sends it as kind 0,
     * and empties the buffer so later drags are ignored until the next press.
     */
    final void onStrokeEnd(MouseEvent evt) {
        if (game.currentPlayer.turnIndex != drawerIndex) {
            return;
        }

        evt.getX();
        evt.getY();

        // A release with no stroke started does nothing.
        if (pendingStroke.toString().indexOf("POLYLINE:") == -1) {
            return;  
        }

        if (pendingStroke.toString().indexOf(",") >= 0) {
            canvas.addCommand(pendingStroke.toString());

            DrawPanel panel = canvas;
            String command = pendingStroke.toString();
            panel.owner.packet.clear();
            panel.owner.packet.writeString(command);
            panel.owner.game.sendBytes(PacketFactory.build(40, (byte) 0, panel.owner.drawerIndex,
                panel.owner.packet.count, panel.owner.packet.byteParams, panel.owner.packet.intCount,
                panel.owner.packet.intParams, panel.owner.packet.stringCount, panel.owner.packet.stringParams));
        }

        repaint();
        pendingStroke = new StringBuffer();
    }

    /**
     * Adds the drag point to the stroke if it is at least 5 pixels from the last accepted point.
     * For example, from (10,10), the point (13,13) gives 9 + 9 = 18 and is skipped, while (13,14)
     * gives 9 + 16 = 25 and is kept.
     */
    final void onStrokeContinue(MouseEvent evt) {
        if (game.currentPlayer.turnIndex != drawerIndex) {
            return;
        }

        int x = evt.getX();
        int y = evt.getY();

        if (pendingStroke.toString().indexOf("POLYLINE:") == -1) {
            return;
        }

        // skip points closer than 5 pixels to the previous one
        if ((x - canvas.pointCount) * (x - canvas.pointCount) + (y - canvas.lastPointCount) * (y - canvas.lastPointCount) < 25) {
            return;
        }

        // Puts a separator before each new pair, giving "POLYLINE:10,10,13,14".
        if (pendingStroke.toString().indexOf(",") >= 0) {
            pendingStroke.append(",");
        }

        pendingStroke.append(x + "," + y);

        canvas.pointCount = x;
        canvas.lastPointCount = y;

        repaint();
    }

    /**
     * Reads the event's coordinates and does nothing with them.
     */
    static void consumeMouse(MouseEvent event) {
        event.getX();
        event.getY();
    }

    /**
     * The drawer's Skip action; it moves on only while words remain.
     */
    final void onHintRequest() {
        if (!isDrawer())
            return;

        if (wordsLeft <= 0)
            return;

        revealNextWord();
    }

    /**
     * On the drawer's double-click in the word column, the clicked guess is sent as a kind 8
     * message. blockedWords is updated only when that message comes back through endRound.
     */
    final void onTableDoubleClick(MouseEvent evt) {
        if (!isDrawer())
            return;

        if (evt.getClickCount() < 2) {
            return;
        }

        int row = playerTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
        int col = playerTable.columnAtPoint(new Point(evt.getX(), evt.getY()));
        if (col != 1) {
            return;
        }

        String word = "";
        try {
            // Any failure to read the clicked cell ends the action quietly.
            word = (String) playerTable.getValueAt(row, col);
        } catch (Exception ex) {
            return;	
        }

        if (word == null) {
            return;
        }

        if (blockedWords.contains(word)) {
            return;
        }

        // A guess that matches one of the round's words after spaces are removed and case is
        // ignored, e.g. "red apple" against "Red Apple", cannot be blocked.
        if (GameUtils.indexOfString(normalWords, word.replaceAll(" ", "").toLowerCase()) >= 0) {
            return; 
        }

        packet.clear();
        packet.writeString(word);

        game.sendBytes(PacketFactory.build(40, (byte) 8, 
            drawerIndex, packet.count, packet.byteParams, 
            packet.intCount, packet.intParams, packet.stringCount, packet.stringParams));
    }
    
    /**
     * Clears the drawer's canvas and sends kind 1 with the pen colour and a stroke width of "2" or
     * "4". Other clients only clear their canvas on a type 1 message.
     */
    final void onCanvasReset() {
        if (!isDrawer())
            return;

        canvas.reset();

        DrawPanel panel = canvas;
        panel.owner.packet.clear();
        panel.owner.packet.writeString(GraphicsUtil.toHexColor(panel.penColor));
        panel.owner.packet.writeString(panel.strokeIndex == 0 ? "2" : "4");
        panel.owner.game.sendBytes(PacketFactory.build(40, (byte) 1, panel.owner.drawerIndex,
            panel.owner.packet.count, panel.owner.packet.byteParams, panel.owner.packet.intCount,
            panel.owner.packet.intParams, panel.owner.packet.stringCount, panel.owner.packet.stringParams));
    }

    /**
     * Partner mode only. It disables Play Now until playCard receives -1, then sends the player
     * index, table index, game kind, turn index and a byte of -1 with code 41.
     */
    final void onStartRequest() {
        if (!partnerMode)
            return;

        playNowButton.setEnabled(false);

        packet.clear();
        packet.writeInt(game.currentPlayer.index);
        packet.writeInt(game.currentPlayer.table.getIndex());
        packet.writeInt(game.currentPlayer.table.gameKind);
        packet.writeInt(game.currentPlayer.turnIndex);
        packet.writeByte((byte) -1);

        game.sendBytes(PacketFactory.build(41,
            (byte) -1, game.currentPlayer.turnIndex, packet));
    }

    final void onStrokeToggle() {
        if (!isDrawer())
            return;

        // Toggles between the two stroke indexes: 0 becomes 1, and 1 becomes 0.
        canvas.strokeIndex = (canvas.strokeIndex + 1) % 2;
        canvas.setStrokeIndex(canvas.strokeIndex);

        DrawPanel panel = canvas;
        panel.owner.packet.clear();
        // Index 0 is sent as width 2 and index 1 as width 4; the receivers map these back through
        // canvas.strokeWidths.
        if (panel.strokeIndex == 0) {
            panel.owner.packet.stringParams[panel.owner.packet.stringCount++] = "STROKE:2";
        } else {
            panel.owner.packet.stringParams[panel.owner.packet.stringCount++] = "STROKE:4";
        }
        panel.owner.game.sendBytes(PacketFactory.build(40, (byte) 0, panel.owner.drawerIndex,
            panel.owner.packet.count, panel.owner.packet.byteParams, panel.owner.packet.intCount,
            panel.owner.packet.intParams, panel.owner.packet.stringCount, panel.owner.packet.stringParams));
    }

    /**
     * Only acts in stateChooseSet. Switching to stateStart first hides the option panel, then the
     * combo's index becomes the wordSet that is sent.
     */
    final void onSetChanged() {
        if (phase != stateChooseSet)
            return;

        setPhase(stateStart);

        wordSet = setCombo.getSelectedIndex();
        sendSelectedSet();
    }
}
