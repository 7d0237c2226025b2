/*
 * Runs a five-seat trick-taking card table in Swing: it paints the hands, bids, the current trick
 * and a final score sheet, and turns mouse clicks and button presses into bid and play packets
 * sent through game. Server packets arrive in nextTurn, which clears the state and deals a new
 * hand, and in endRound, which applies bids, card plays, full state syncs and seat changes. After
 * a bid or a play, the handler picks the next seat to act. It then enables local input for that
 * seat, or plays a robot move for an empty seat on the client that has hasTurn set. Cards are
 * compared through the cardValue, cardStrength and cardOrder tables built in initLayout. Layout
 * goes through previousSeats and nextSeats, which map absolute seats to screen positions and back.
 */
package client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import app.Assets;
import app.Deck;
import app.GameConfig;
import app.GameFlags;
import app.GameUtils;
import app.PacketFactory;
import app.ParamBuffer;
import app.cards.CardImages;

/**
 * Listens to its own bid-panel and Join buttons and to mouse clicks on itself; the constructor and
 * buildBidPanel register these listeners.
 */
final class BridgeGamePanel extends AbstractGamePanel implements ActionListener, MouseListener {

    /**
     * Fixed at five: initLayout sets trickCount only for this value, and seatPoints and the seat
     * painting assume five screen positions.
     */
    private int playerCount=5;
    /**
     * Cards per hand and tricks per deal: ten for five players, since the deck without C4 and D4
     * holds fifty cards.
     */
    private int trickCount;

    private CardImages deck;
    /**
     * Per-card tables indexed by card number 0 to 51 and filled in initLayout: cardOrder is the
     * display sort key, cardValue the rank inside a trick, and cardStrength that rank plus a large
     * bonus for honors.
     */
    private byte cardOrder[] = new byte[52];
    private byte cardValue[] = new byte[52];
    private byte cardStrength[] = new byte[52];
    /**
     * hands[seat][slot]; a slot holds -1 once its card is removed, and the sortHand variants keep
     * the real cards in the front slots.
     */
    private byte hands[][];
    /**
     * One-element array holding the card raised by a first click, or -1; it is handed as an array
     * to drawHighlightedCards.
     */
    private byte selectedCard[] = new byte[1];

    // Game state
    private byte playedCards[][];
    /**
     * playedCards above is [seat][trick], with -1 for a card not yet played; trickWinners holds
     * each trick's winner, or -1 while the trick is incomplete, and trickLeader reads the previous
     * entry to find who leads next.
     */
    private byte trickWinners[];
    /**
     * Global number of the last card played, from -1 before the first play up to
     * playerCount*trickCount-1; the trick is playIndex/playerCount and the place inside it
     * playIndex%playerCount, so play 7 is the third card of trick 1.
     */
    private byte playIndex = -1;

    private byte dealer = 0;
    /**
     * Seat that won the bidding and leads trick 0; trumpSuit is a suit index 0 to 3 on the same
     * scale as suitOf.
     */
    private byte declarer = -1;
    private byte trumpSuit = -1;

    /**
     * The named partner card; partner stays -1 until a seat is seen playing that card, and until
     * then partnerPlaysLast decides the sides from who holds the card.
     */
    private byte partnerCard = -1;
    private byte partner = -1;

    /**
     * 0 while bidding, 1 while tricks are played, 2 for the score sheet after the last card.
     */
    private byte phase;
    private boolean myTurn = false;
    /**
     * Cleared after a trick is complete or after the local player sends a card, which hides the
     * trick in paintComponent until the next play packet sets it again.
     */
    private boolean trickOpen=true;
    /**
     * Per absolute seat: tricks taken, trick points (drawn halved) and running totals read from
     * the server.
     */
    private int tricksWon[];
    private int trickPoints[];
    private int totalScores[];
    /**
     * Bid per absolute seat: a suit index, noBid for a pass, -1 before bidding. bidIndex counts
     * the bids received from -1 upward, and the k-th bid belongs to seat (dealer+k)%playerCount.
     */
    private byte bids[];
    private byte bidIndex = -1;
    private String playerNames[];

    /**
     * Top-left corner of the local hand's first card, set from the panel size in initLayout;
     * mouseClicked hit-tests from the same origin.
     */
    private int handOriginX = 0;
    private int handOriginY = 0;

    private JPanel bidPanel = null;
    private JPanel suitPanel = null;
    private JButton suitButtons[] = new JButton[4];

    private JPanel cardPanel = null;
    /**
     * Parallel arrays: cardButtons[r] selects card cardIndexes[r], the r-th card of the reduced
     * deck in suit-major order.
     */
    private JButton cardButtons[];
    private byte cardIndexes[];

    private JButton okButton = null;
    private JButton passButton = null;

    /**
     * Choices made in the bid panel; selectedRank holds a card index, not a rank. noBid is the
     * value sent and stored for a pass.
     */
    private byte selectedSuit = -1;
    private byte selectedRank = -1;
    private byte noBid=99;

    private int tableWidth = GameConfig.width;
    private int tableHeight = GameConfig.height;
    /**
     * One buffer for incoming and outgoing packets: every send clears it, so a handler must finish
     * reading before it can start a robot move.
     */
    private ParamBuffer params = new ParamBuffer(80,80,80);

    // Layout seat positions around the table
    private int lowerSeatY=200;
    private int upperSeatY=100;
    private int leftSeatX=170;
    private int rightSeatX=330;
    /**
     * Centre point per screen position, filled in initLayout: position 0 at the bottom centre, 1
     * and 2 on the left (lower, upper), 3 and 4 on the right (upper, lower).
     */
    private Point[] seatPoints;

    private Color tableColor = new Color(0,128,0);
    private Color defaultButtonColor=null;
    private Color highlightColor=Color.orange;
    /**
     * Scratch list of a robot's legal cards, padded with -1 and rebuilt on each chooseCard call.
     */
    private byte[] candidateCards;


    /**
     * Builds the panel at the configured size and adds one hidden, disabled Join button per seat.
     * It then sizes the game arrays and builds the bid panel before registering for mouse clicks.
     */
    public BridgeGamePanel(GameRoom room) {
        super(room);
        deck = new CardImages(this);
        setLayout(null);
        setSize(tableWidth, tableHeight);
        setPreferredSize(new Dimension(tableWidth, tableHeight));
        game.layoutRoomPanels(this, tableWidth, tableHeight);
        setBackground(tableColor);
        game.setTitle(GameConfig.titles[game.currentPlayer.table.gameKind]);
        game.topPanel.add(this);
        // The buttons start hidden; in partnerMode initLayout shows the ones for empty seats, and
        // updateSeatButtons handles them afterwards.
        for(int index=0;index<table.seatCount;index++)
        {
            seatButtons[index] = new JButton("Join");
            seatButtons[index].setFont(smallFont);
            seatButtons[index].setEnabled(false);
            seatButtons[index].setVisible(false);
            seatButtons[index].setMargin(new Insets(0,0,0,0));
            this.add(seatButtons[index]);
            seatButtons[index].addActionListener(this);
        }
        // initLayout must run before buildBidPanel, because it allocates cardButtons and fills
        // cardIndexes, which the bid panel reads.
        initLayout();
        buildBidPanel();
        this.addMouseListener(this);
        game.lobbyPanel.hidePanel();
        this.setVisible(true);
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        int row,col;
        Object source;
        if((source=event.getSource())==okButton)
        {
            if(!okButton.isEnabled())
                return;
            // Both a suit and a partner card must be chosen; the OK button also stays disabled
            // until then.
            if(selectedSuit==-1||selectedRank==-1)
                return;
            sendBid2(currentPlayer,selectedSuit,selectedRank);
            bidPanel.setVisible(false);
            return;
        }
        if(source==passButton)
        {
            if(!passButton.isEnabled())
                return;
            // A pass sends noBid with -1 in place of the partner card.
            sendBid2(currentPlayer,noBid,(byte)-1);
            bidPanel.setVisible(false);
            return;
        }
        for(row=0;row<4;row++)
        {
            if(source==suitButtons[row])
            {
                if(!suitButtons[row].isEnabled())
                    return;
                // Every suit button is recoloured so that only the chosen one keeps the highlight.
                selectedSuit=(byte)row;
                for(col=0;col<4;col++)
                {
                    if(this.selectedSuit!=-1&&col==this.selectedSuit)
                        suitButtons[col].setBackground(this.highlightColor);
                    else
                        suitButtons[col].setBackground(this.defaultButtonColor);
                }
                if(selectedSuit!=-1&&selectedRank!=-1)
                    okButton.setEnabled(true);
                return;
            }
        }
        for(int i=0;i<cardButtons.length;i++)
        {
            if(source==cardButtons[i])
            {
                if(!cardButtons[i].isEnabled())
                    return;
                // The button's card index becomes the partner card, and updateCardButtons moves
                // the highlight to it.
                selectedRank=cardIndexes[i];
                updateCardButtons();
                if(selectedSuit!=-1&&selectedRank!=-1)
                    okButton.setEnabled(true);
                return;
            }
        }
        for(int i=0;i<seatButtons.length;i++)
        {
            if(source==seatButtons[i]&&seatButtons[i].isEnabled())
            {
                // Sends a seat request, subtype 4, carrying the seat index, the started state and
                // this user's label. It then disables all Join buttons so that no second request
                // can be sent from this panel.
                params.clear();
                params.writeByte((byte)i);
                params.writeByte(Seat.STATE_STARTED);
                params.writeString(game.currentPlayer.label);
                game.sendBytes(PacketFactory.build(1050,(byte)4,game.currentPlayer.turnIndex,params));
                for(int j=0;j<seatButtons.length;j++)
                    seatButtons[j].setEnabled(false);
            }
        }
    }

    /**
     * Builds the bid panel once, and later calls do nothing because bidPanel is already set. The
     * panel holds the suit row, a grid of partner-card buttons, PASS and OK, and it starts hidden.
     */
    private void buildBidPanel(){
        if(bidPanel==null){
            bidPanel=new JPanel();
            if(playerCount==5)
                bidPanel.setLocation(15,40);
            else
                bidPanel.setLocation(75,40);
            if(playerCount==5)
                bidPanel.setSize(470,240);
            else
                bidPanel.setSize(350,240);
            this.add(bidPanel);
            suitPanel=new JPanel();
            suitPanel.setBorder(BorderFactory.createTitledBorder("Select Trump Suit"));
            bidPanel.add(suitPanel);
            // Suit buttons are added from index 3 down to 0. Even suit indexes are red, matching
            // the card buttons, where an odd bytSuits is red because suitOf is bytSuits minus 1.
            for(int i=3;i>=0;i--){
                suitButtons[i]=new JButton(deck.SUIT_SYMBOLS[i]);
                if(i%2==0)
                    suitButtons[i].setForeground(Color.red);
                suitPanel.add(suitButtons[i]);
                suitButtons[i].addActionListener(this);
            }
            // Five players get a 4 by 13 grid, one row per suit.
            if(playerCount==5)
                cardPanel=new JPanel(new GridLayout(4,13));
            else
                cardPanel=new JPanel(new GridLayout(4,12));
            cardPanel.setBorder(BorderFactory.createTitledBorder("Select Partner's Card"));
            bidPanel.add(cardPanel);
            // r counts only the real buttons and so stays in step with cardIndexes, which skips
            // the same cards in the same suit-major order as this loop over c.
            int r=0;
            for(int c=0;c<52;c++){
                // With six players all four 4s are left out of the grid.
                if(playerCount==6)
                {
                    if("S4H4C4D4".indexOf(Deck.cardName((byte)c))>=0)
                        continue;
                }else if(playerCount==5)
                {
                    // Placeholder slots for the cards removed from the deck
                    if("D4".equals(Deck.cardName((byte)c)))
                    {
                        JButton button=new JButton();
                        button.setEnabled(false);
                        cardPanel.add(button);
                        continue;
                    }
                    if("C4".equals(Deck.cardName((byte)c)))
                    {
                        JButton button=new JButton();
                        button.setEnabled(false);
                        cardPanel.add(button);
                        continue;
                    }
                }
                // The label is the suit symbol from rankName followed by the face text, so a 'T'
                // face shows as 10.
                cardButtons[r]=new JButton(rankName(cardIndexes[r])+rankText(cardIndexes[r]));
                cardButtons[r].setPreferredSize(new Dimension(32,25));
                if(deck.bytSuits[cardIndexes[r]]%2==1)
                    cardButtons[r].setForeground(Color.red);
                cardButtons[r].setMargin(new Insets(0,0,0,0));
                cardPanel.add(cardButtons[r]);
                cardButtons[r].addActionListener(this);
                r++;
            }
            passButton=new JButton("PASS");
            passButton.setPreferredSize(new Dimension(80,25));
            bidPanel.add(passButton);
            passButton.addActionListener(this);
            okButton=new JButton("OK");
            okButton.setPreferredSize(new Dimension(80,25));
            bidPanel.add(okButton);
            okButton.addActionListener(this);
            // The OK button's default background is saved so that highlighted suit and card
            // buttons can be reset to it.
            defaultButtonColor=okButton.getBackground();
            bidPanel.setVisible(false);
        }
    }

    /**
     * Honor points of a card: 2 for face 14, 1 for faces 11 to 13, and 0 for other faces or for
     * -1. cardStrength and the robot's play choices build on these points.
     */
    private byte honorValue(byte card){
        if(card<0)
            return 0;
        if(CardImages.bytFaces[card]==14)
            return 2;
        if(CardImages.bytFaces[card]>=11)
            return 1;
        return 0;
    }

    /**
     * Suit index 0 to 3, used for trump, bids and following suit; it is one less than the bytSuits
     * entry.
     */
    private byte suitOf(byte cardIndex){
        return (byte) (deck.bytSuits[cardIndex] - 1);
    }

    /**
     * Returns the card's suit symbol; any exception, such as from a bad index, yields an empty
     * string.
     */
    private String rankName(byte card){
        try{
            return deck.SUIT_SYMBOLS[suitOf(card)];
        }catch(Exception ex){
            return "";
        }
    }

    /**
     * Face text, with 'T' shown as 10.
     */
    private String rankText(byte card){
        if(CardImages.numFaces[card]=='T')
            return "10";
        return String.valueOf(CardImages.numFaces[card]);
    }

    /**
     * Trick 0 is led by the declarer and every later trick by the winner of the trick before it; a
     * trick index out of range gives -1.
     */
    private byte trickLeader(int trickIndex){
        if(trickIndex<0||trickIndex>=trickCount)
            return -1;
        if(trickIndex==0)
            return declarer;
        else
            return trickWinners[trickIndex-1];
    }

    /**
     * Honor points already on the table in a trick, on the same scale as honorValue; robots use
     * the total to decide whether a trick is worth contesting. Example: a face 14 and a face 12
     * give 3.
     */
    private int honorCount(int trickIndex){
        int count=0;
        if(trickIndex<0||trickIndex>=trickCount)
            return 0;
        for(int p=0;p<playerCount;p++)
        {
            if(playedCards[p][trickIndex]<0)
                continue;
            if(CardImages.bytFaces[playedCards[p][trickIndex]]==14)
                count+=2;
            else if(CardImages.bytFaces[playedCards[p][trickIndex]]>=11)
                count++;
        }
        return count;
    }

    /**
     * Returns -1 until every seat has a card in the trick. Otherwise it starts from the leader and
     * goes through the seats in index order, and each card that beats the best so far takes over.
     * Example: with leader 3, seats 4, 0, 1 and 2 are checked in that order.
     */
    private byte trickWinner(int trickIndex){
        if(trickIndex<0||trickIndex>=trickCount)
            return -1;
        for(int p=0;p<playerCount;p++)
            if(playedCards[p][trickIndex]==-1)
                return -1;

        int leader=trickLeader(trickIndex);
        int winner=leader;
        for(int i=1;i<playerCount;i++)
            if(beats(playedCards[winner][trickIndex],playedCards[(leader+i)%playerCount][trickIndex],trumpSuit))
                winner=(leader+i)%playerCount;
        return (byte)winner;
    }
    @Override
    public final void startRound() {
    }
    @Override
    public final void endRound() throws IOException{
        byte packetType,playerIndex;
        packetType=game.inputStream.readByte();
        playerIndex=game.inputStream.readByte();
        params.readFromWithStrings(game.inputStream);
        // All three read positions are rewound so the parameters are read from their start.
        params.setBytePos(0);
        params.rewindInts(0);
        params.setStringPos(0);
        GraphicsUtil.debugPrint(5,"hdPlayReply()");
        // Dumps the raw buffer only when debug output is on, at roundCount 5 or more.
        if(GameFlags.roundCount>=5)
            params.dump();
        if(packetType==1)
        {
            byte select;
            select=params.readByte();
            // Bids come in turn from the dealer, so with dealer 3 the third bid (bidIndex 2) is
            // stored for seat (2+3)%5 = 0.
            bidIndex++;
            bids[(bidIndex+dealer)%playerCount]=select;
            printDebugData();
            if(select==noBid)
            {
                byte notUsed;
                // A pass still carries the partner-card byte, which is read here and dropped.
                notUsed=params.readByte();
                // If the last seat also passes, nobody has bid: phase stays 0 and paintComponent
                // shows the all-pass message.
                if(bidIndex==playerCount-1)
                {
                    repaint();
                    return;
                }
                // The turn moves to the next seat by index, and the one-second pause leaves the
                // pass on screen before the next bid.
                ownSeat=(byte)((playerIndex+1)%playerCount);
                repaint();
                GameUtils.sleepMillis(1000);
                if(currentPlayer==ownSeat&&!partnerMode)
                    showBidPanel();
                else if(table.players[ownSeat]==null&&hasTurn)
                    robotBid2(ownSeat);
            }else{
                // The first bid that is not a pass ends the bidding: its suit becomes trump, its
                // card becomes the partner card, and the bidder, as declarer, acts first.
                trumpSuit=select;
                partnerCard=params.readByte();
                declarer=playerIndex;
                ownSeat=declarer;
                phase=1;
                if(currentPlayer==ownSeat&&!partnerMode)
                    myTurn=true;
                else if(table.players[ownSeat]==null&&hasTurn)
                    robotPlay2(ownSeat);
            }
            repaint();
            return;
        }
        if(packetType==2)
        {
            byte selectedCard;
            byte winner;
            int extraInt;

            // A new card makes the current trick visible again.
            trickOpen=true;
            playIndex=params.readByte();
            selectedCard=params.readByte();
            GraphicsUtil.debugPrint(5,"playCard:"+Deck.cardName(selectedCard));
            winner=params.readByte();
            extraInt=params.readInt();
            // The card goes into trick playIndex/playerCount; the winner stays -1 unless the
            // sender reported that this card completes the trick.
            playedCards[playerIndex][playIndex/playerCount]=selectedCard;
            trickWinners[playIndex/playerCount]=winner;
            removeHandCard2(playerIndex,selectedCard);
            sortHand(hands[playerIndex]);

            // Playing the named card reveals its holder as the partner.
            if(partnerCard==selectedCard)
                partner=playerIndex;
            if(winner!=-1){
                tricksWon[winner]++;
                trickPoints[winner]+=extraInt;
            }
            printDebugData();
            repaint();
            GraphicsUtil.playSound((byte)0);
            if(table.players[playerIndex]==null)
                GameUtils.sleepMillis(1000);
            // After the last card of a trick, a one-second pause keeps the full trick on screen,
            // and then the trick is hidden.
            if(playIndex%playerCount==playerCount-1){
                GameUtils.sleepMillis(1000);
                trickOpen=false;
            }
            // The deal's final card, play 49 with five seats and ten tricks, switches to the score
            // sheet.
            if(playIndex==playerCount*trickCount-1){
                finishBidding();
                return;
            }
            // The winner of a finished trick leads next; inside a trick, the next seat by index
            // plays.
            if(trickWinners[playIndex/playerCount]!=-1)
                ownSeat=trickWinners[playIndex/playerCount];
            else
                ownSeat=(byte)((playerIndex+1)%playerCount);

            // Local input opens only when the seat to act is this client's own seat outside
            // partnerMode; an empty seat is played by a robot on the client that has hasTurn set.
            myTurn=(currentPlayer==ownSeat&&!partnerMode);
            if(table.players[ownSeat]==null&&hasTurn)
                robotPlay2(ownSeat);
            repaint();
            return;
        }
        // Full state sync, read in a fixed field order. partner is then rebuilt from the seat
        // whose played cards contain the partner card, so it stays -1 until that card has been
        // played.
        if(packetType==3){
            declarer=params.readByte();
            trumpSuit=params.readByte();
            partnerCard=params.readByte();
            params.readBytes(bids);
            bidIndex=params.readByte();
            params.readByteMatrix(playedCards);
            playIndex=params.readByte();
            params.readInts(tricksWon);
            params.readInts(trickPoints);
            params.readInts(totalScores);

            System.out.println("partner="+partner+", partnerCard="+partnerCard);
            if(partnerCard==-1)
                partner=-1;
            else
                partner=(byte) GameUtils.indexOfRowContaining(playedCards, partnerCard);
            System.out.println("partner="+partner);
            phase=params.readByte();
            repaint();
            return;
        }
        if(packetType==5)
        {
            // A count, followed by that many seat roles and then that many names.
            int seatsToChange=params.readByte();
            params.readBytes(table.seatRoles,seatsToChange);
            params.readStrings(table.seatNames,seatsToChange);
            updateSeatButtons();
            return;
        }
        if(packetType==4)
        {
            int position=params.readByte();
            table.seatRoles[position]=params.readByte();
            table.seatNames[position]=params.readString();
            updateSeatButtons();
            GraphicsUtil.playSound((byte)1);
            return;
        }
    }

    @Override
    public final void playCard(byte quitterName, byte nextPlayer) {
        GraphicsUtil.debugPrint(5, "BridgeCTable.hdWatcherToPlayer(" + quitterName + "," + nextPlayer + ")");
        if(nextPlayer==-1)
        {
            updateSeatButtons();
            return;
        }
        if(game.currentPlayer.turnIndex==nextPlayer)
        {
            updateCurrentPlayer();
            initHandSize();
        }
        updateTurnFlag();
        table.seatRoles[nextPlayer]=0;
        table.seatNames[nextPlayer]=null;
        updateSeatButtons();
        repaint();
        game.appendGameText(game.currentPlayer.table.players[nextPlayer].label + " joins the game.");
    }

    /**
     * Sizes every per-seat and per-trick array from playerCount and trickCount and places the hand
     * and the seats from the panel size. It also builds the card tables and seat maps, and in
     * partnerMode it shows Join buttons on seats that are empty and have role 0.
     */
    private void initLayout(){
        if(playerCount==5)
            trickCount=10;
        hands=new byte[playerCount][trickCount];
        playedCards=new byte[playerCount][trickCount];
        trickWinners=new byte[trickCount];
        tricksWon=new int[playerCount];
        trickPoints=new int[playerCount];
        totalScores=new int[playerCount];
        bids=new byte[playerCount];
        seatScores=new int[playerCount];
        playerNames=new String[playerCount];
        cardButtons=new JButton[playerCount*trickCount];
        cardIndexes=new byte[playerCount*trickCount];
        seatPoints=new Point[playerCount];
        candidateCards=new byte[trickCount];

        // The hand starts three eighths of the way across and sits three pixels above the bottom
        // edge.
        handOriginX = this.getSize().width * 3 / 8;
        handOriginY = this.getSize().height - deck.cardHeight - 3;

        seatPoints[0]=new Point(this.getSize().width/2,220);
        seatPoints[1]=new Point(leftSeatX,lowerSeatY);
        seatPoints[2]=new Point(leftSeatX,upperSeatY);
        seatPoints[3]=new Point(rightSeatX,upperSeatY);
        seatPoints[4]=new Point(rightSeatX,lowerSeatY);

        // cardIndexes lists the fifty cards as card number s*13+i in suit-major order, skipping C4
        // and D4; the bid panel's buttons follow this order.
        if(playerCount==5){
            int r=0;
            for(int s=0;s<4;s++){
                for(int i=0;i<13;i++){
                    if("C4D4".indexOf(Deck.cardName((byte) (s*13+i)))>=0)
                        continue;
                    cardIndexes[r++]=(byte)(s*13+i);
                }
            }
        }
        for(int i=0;i<52;i++){
            // Display sort key that groups cards by suit, then by rank. For a bytSuits of 2 and a
            // rank value of 14 the key is 2*13+14-2 = 38; a rank value of 2 in that suit gives 26.
            cardOrder[i]=(byte)(deck.bytSuits[i]*13+deck.bytFaces[i]-2);
            // cardValue makes face 4 the lowest rank: face 4 gives 0 and face 14 gives 10, while
            // faces 2 and 3 wrap around to 11 and 12 and so rank above face 14 within a suit.
            cardValue[i]=(byte)(deck.bytFaces[i]-4);
            if(cardValue[i]<0)
                cardValue[i]+=13;
            // Each honor point adds 25, so every honor outranks every plain card by cardStrength:
            // face 13 gives 9+25 = 34, face 14 gives 10+50 = 60, and face 3 only 12.
            cardStrength[i]=(byte)(cardValue[i]+25*honorValue((byte)i));
        }
        selectedCard[0]=-1;
        previousSeats = new byte[playerCount];
        nextSeats = new byte[playerCount];
        updateCurrentPlayer();
        initHandSize();
        setPlayerName("Robot adg");
        updateTurnFlag();
        if (partnerMode ){
            for(int i=0;i<table.seatCount;i++){
                if(table.players[i]==null&&table.seatRoles[i]==0)
                {
                    seatButtons[i].setVisible(true);
                    seatButtons[i].setEnabled(true);
                }
            }
        }
    }

    /**
     * True when candidate takes the trick from current. A card of another suit wins only if it is
     * trump, and a card of the same suit wins only with a higher cardValue. Example: face 14
     * against face 3 of one suit is 10 against 12, so the 3 wins.
     */
    private boolean beats(byte current, byte candidate, byte trump){
        if(suitOf(candidate)!=suitOf(current)){
            if(suitOf(candidate)==trump)
                return true;
            else
                return false;
        }else{
            if(cardValue[candidate]>cardValue[current])
                return true;
            else
                return false;
        }
    }

    /**
     * Tells whether the candidate seat, usually the trick's current winner, is on player's side.
     * Once partner is known, only the declarer and the partner count as each other's side. Before
     * that, a seat that holds or has played the partner card sides with the declarer, and any
     * other seat counts every seat except the declarer as its side.
     */
    private boolean partnerPlaysLast(byte player, byte candidate){
        if(partner!=-1){
            if(player==declarer&&candidate==partner)
                return true;
            if(player==partner&&candidate==declarer)
                return true;
            return false;
        }else{
            boolean partnerSessionPlayer=true;
            if(partner!=player){
                boolean holding=false;
                for(int c=0;c<hands[player].length;c++)
                    if(hands[player][c]!=-1&&hands[player][c]==partnerCard){
                        holding=true;
                        break;
                    }
                if(!holding){
                    // For an earlier play of the card, only the tricks before the current one are
                    // searched.
                    for(int t=0;t<playIndex/playerCount;t++)
                        if(playedCards[player][t]==partnerCard){
                            holding=true;
                            break;
                        }
                }
                partnerSessionPlayer=holding;
            }
            if(partnerSessionPlayer){
                if(candidate==declarer)
                    return true;
            }else{
                if(candidate!=declarer)
                    return true;
            }
            return false;
        }
    }

    /**
     * Follow-suit rule for the next card, which belongs to trick (playIndex+1)/playerCount, so
     * after play 4 the next card opens trick 1. The leader may play any card. Other seats must
     * follow the led suit while they still hold a card of it, and may play anything otherwise; -1
     * is never playable.
     */
    private boolean canPlayCard(byte cardIndex, byte playerIndex){
        if(cardIndex==-1)
            return false;
        int trickStart=(playIndex+1)/playerCount;
        int leader;
        if((leader=trickLeader(trickStart))==playerIndex)
            return true;
        // The leader has already played by this point, so its card gives the led suit.
        byte leadSuit=suitOf(playedCards[leader][trickStart]);
        if(suitOf(cardIndex)==leadSuit)
            return true;
        byte suit=leadSuit;
        byte player=playerIndex;
        for(byte i=0;i<trickCount;i++){
            if(hands[player][i]!=-1&&suitOf(hands[player][i])==suit)
                return false;
        }
        return true;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        Object source = event.getSource();
        byte card;
        int mouseX = event.getX();
        int mouseY = event.getY();
        if (source != this)
            return;
        if (!myTurn)
            return;
        if(phase!=1)
            return;
        card=-1;
        int cardCount = hands[ownSeat].length;
        // The scan runs from the rightmost card so that, where cards overlap, the card drawn on
        // top gets the click; both branches test the same rectangle.
        for(int index = cardCount - 1; index >= 0; index--)
        {
            if(hands[ownSeat][index] == -1)
                continue;
            if(hands[ownSeat][index]==this.selectedCard[0])
            {
                if(GameUtils.isInsideRect(mouseX, mouseY, handOriginX + deck.getCardWidth() * index, handOriginY, deck.cardWidth,deck.cardHeight))
                {
                    card = hands[ownSeat][index];
                    break;
                }
            }
            else
            {
                if(GameUtils.isInsideRect(mouseX, mouseY, handOriginX + deck.getCardWidth() * index, handOriginY, deck.cardWidth,deck.cardHeight))
                {
                    card = hands[ownSeat][index];
                    break;
                }
            }
        }
        // Clicks on empty table or on a card that breaks the follow-suit rule are ignored.
        if(card==-1||!canPlayCard(card,ownSeat))
            return;
        GraphicsUtil.playSound((byte)0);
        if(selectedCard[0]!=card){
            selectedCard[0]=card;
            repaint();
            return;
        }
        // The card is recorded and removed here at once, and the winner sent is -1 unless this
        // card completes the trick; the trick stays hidden until the next play packet arrives.
        myTurn=false;
        playIndex++;
        playedCards[currentPlayer][playIndex/playerCount]=card;
        removeHandCard2(currentPlayer,card);
        sortHand(hands[currentPlayer]);
        trickOpen=false;
        sendPlay(currentPlayer,playIndex,card,trickWinner(playIndex/playerCount));
        repaint();
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }

    @Override
    public final void mousePressed(MouseEvent event) {
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    @Override
    public final synchronized void nextTurn()throws IOException{
        int traceVerbosity=5;
        GraphicsUtil.debugPrint(traceVerbosity, "NewGame()");
        GameUtils.fillByteMatrix(playedCards, (byte) -1);
        GameUtils.fillBytes(trickWinners,(byte)-1);
        GameUtils.fillInts(tricksWon,0);
        GameUtils.fillInts(trickPoints,0);
        GameUtils.fillBytes(bids,(byte)-1);
        partnerCard=-1;
        partner=-1;
        declarer=-1;
        trumpSuit=-1;
        bidIndex=-1;
        playIndex=-1;
        selectedCard[0]=-1;
        byte packetType,playerIndex;
        packetType=game.inputStream.readByte();
        playerIndex=game.inputStream.readByte();
        params.readFromWithStrings(game.inputStream);
        params.setBytePos(0);
        params.rewindInts(0);
        params.setStringPos(0);
        int seed = params.readInt();
        dealer = params.readByte();
        params.readByteMatrix(hands);
        for (int i = 0; i < playerCount; i++)
            sortHand(hands[i]);
        params.readInts(totalScores);
        params.readInts(seatScores);
        phase = 0;
        // ownSeat always marks the seat to act, and here that is the dealer.
        ownSeat = dealer;
        if (currentPlayer == dealer && !partnerMode)
            showBidPanel();
        else if (table.players[dealer] == null && hasTurn)
            robotBid2(dealer);
        repaint();
    }

    @Override
    protected final void paintComponent(Graphics g)
    {
        try {
            super.paintComponent(g);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if(table==null)
                return;
            g.setColor(tableColor);
            g.fillRect(0,0,getSize().width,getSize().height);
            g.setColor(Color.orange);
            g.fill3DRect(130,50,239,217,true);
            // Screen position 0 is this client's seat, mapped to an absolute seat through
            // nextSeats; selectedCard lets the raised card be drawn apart from the others.
            deck.drawHighlightedCards(g,hands[nextSeats[0]],handOriginX,handOriginY,(byte) 0,true,selectedCard);
            if(trumpSuit!=-1){
                GraphicsUtil.drawLabelBox(g,60,5,80,25,1,tableColor,tableColor,Color.white,"TRUMP",largeFont);
                if(trumpSuit%2==0)
                    GraphicsUtil.drawLabelBox(g,150,5,25,25,1,Color.white,Color.orange,Color.red,deck.SUIT_SYMBOLS[trumpSuit],largeFont);
                else
                    GraphicsUtil.drawLabelBox(g,150,5,25,25,1,Color.white,Color.orange,Color.black,deck.SUIT_SYMBOLS[trumpSuit],largeFont);
            }
            if(partnerCard!=-1){
                GraphicsUtil.drawLabelBox(g,230,5,150,25,1,tableColor,tableColor,Color.white,"PARTNER'S CARD",largeFont);
                if(deck.bytSuits[partnerCard]%2==1)
                    GraphicsUtil.drawLabelBox(g,400,5,50,25,1,Color.white,Color.orange,Color.red,rankName(partnerCard)+rankText(partnerCard),largeFont);
                else
                    GraphicsUtil.drawLabelBox(g,400,5,50,25,1,Color.white,Color.orange,Color.black,rankName(partnerCard)+rankText(partnerCard),largeFont);
            }
            if(phase==0)
            {
                int passCount=0;
                // The BID marker goes to the seat whose bid is awaited,
                // (dealer+bidIndex+1)%playerCount: with dealer 2 and one bid received (bidIndex
                // 0), that is seat 3.
                for(int index=0;index<playerCount;index++)
                {
                    // bids are indexed by absolute seat; previousSeats turns the seat into a
                    // screen position for seatPoints.
                    byte seat = previousSeats[index];
                    if(bids[index]==noBid)
                    {
                        GraphicsUtil.drawLabelBox(g,seatPoints[seat].x-25,seatPoints[seat].y-12,50,24,1,Color.white,Color.black,Color.black,"PASS",font16);
                        passCount++;
                    }
                    else if((dealer+bidIndex+1)%playerCount==index)
                        GraphicsUtil.drawLabelBox(g,seatPoints[seat].x-25,seatPoints[seat].y-12,50,24,1,Color.white,Color.red,Color.red,"BID",font16);
                }
                if(passCount==playerCount)
                {
                    // Everybody passed
                    g.setColor(Color.black);
                    g.setFont(font14);
                    g.drawString("All Pass, wait for next game...",155,150);
                }
            }
            if(phase==1)
            {
                if(ownSeat>=0)
                {
                    // A small triangle at the acting seat's table spot, shaped differently for
                    // each side of the table.
                    byte seat = previousSeats[ownSeat];
                    g.setColor(Color.red);
                    if(seat==0)
                        GraphicsUtil.fillTriangle(g,seatPoints[seat].x,seatPoints[seat].y,-10,-10,10,-10,Color.red);
                    else if(seat==1)
                        GraphicsUtil.fillTriangle(g,seatPoints[seat].x,seatPoints[seat].y,10,-10,10,10,Color.red);
                    else if(seat==2)
                        GraphicsUtil.fillTriangle(g,seatPoints[seat].x,seatPoints[seat].y,10,-10,10,10,Color.red);
                    else
                        GraphicsUtil.fillTriangle(g,seatPoints[seat].x,seatPoints[seat].y,-10,-10,-10,10,Color.red);
                }
                // The trick shown is playIndex/playerCount, so after its last card a trick stays
                // drawn until trickOpen is cleared.
                if(playIndex>=0&&playIndex<playerCount*trickCount&&trickOpen)
                {
                    byte trickIndex = (byte)(playIndex / playerCount);
                    for (int index = 0; index < playerCount; index++)
                    {
                        byte seat = previousSeats[index];
                        byte cardIndex = playedCards[index][trickIndex];
                        deck.drawCard(g,cardIndex,seatPoints[seat].x-deck.cardWidth/2,seatPoints[seat].y-deck.cardHeight/2,(byte)0,true);
                    }
                }
            }
            if(phase==2)
            {
                g.setColor(Color.black);
                int y=100;
                // Defender points are summed over all seats other than the declarer and the
                // partner, and both sides are drawn halved, so 7 points show as 3.5.
                int defenderScore=0;
                g.setFont(font14);
                g.drawString("DECLARER",140,90);
                g.drawString("DEFENDER",280,90);
                g.drawLine(140,90,220,90);
                g.drawLine(280,90,360,90);
                GraphicsUtil.drawLabelBox(g,140,100,80,25,1,Color.orange,Color.black,Color.black,playerNames[declarer],font14);
                GraphicsUtil.drawLabelBox(g,140,130,80,25,1,Color.orange,Color.black,Color.black,playerNames[partner],font14);
                for(int index=0;index<playerCount;index++)
                {
                    if(index==declarer||index==partner)
                        continue;
                    defenderScore+=trickPoints[index];
                    GraphicsUtil.drawLabelBox(g,280,y,80,25,1,Color.orange,Color.black,Color.black,playerNames[index],font14);
                    y+=30;
                }
                GraphicsUtil.drawLabelBox(g,240,190,25,25,1,Color.orange,Color.black,Color.black,"VS",bigFont18);
                GraphicsUtil.drawLabelBox(g,140,190,80,25,1,Color.orange,Color.black,Color.black,String.valueOf((trickPoints[declarer]+trickPoints[partner])/2f),bigFont18);
                GraphicsUtil.drawLabelBox(g,280,190,80,25,1,Color.orange,Color.black,Color.black,String.valueOf(defenderScore/2f),bigFont18);
            }
            // Seat boxes are placed by screen position: position 0 left of the hand, the left
            // seats at the left edge, and the right seats 62 pixels in from the right edge.
            drawSeat(g,(byte)0, 0 + handOriginX - 62, 0 + handOriginY);
            drawSeat(g,(byte)1, 0 + 1, 0 + seatPoints[1].y - deck.cardHeight / 2);
            drawSeat(g,(byte)2, 0 + 1, 0 + seatPoints[2].y - deck.cardHeight / 2);
            drawSeat(g,(byte)3, 0 + (this.getSize().width - 1) - 62, 0 + seatPoints[3].y - deck.cardHeight / 2);
            drawSeat(g,(byte)4, 0 + (this.getSize().width - 1) - 62, 0 + seatPoints[4].y - deck.cardHeight / 2);

        }catch(Exception ex){
            GraphicsUtil.debugPrint(5,ex.toString());
        }
    }

    /**
     * Draws one seat box at a screen position: avatar or crossed box, name bar, and a column of
     * scores beside it. It also moves that seat's Join button over the avatar, so the button
     * positions follow the painting.
     */
    private void drawSeat(Graphics g, byte position, int x, int y){
        byte seatIndex=nextSeats[position];
        if(game.currentPlayer.table.players[seatIndex]!=null)
            g.drawImage(Assets.suitImages[table.players[seatIndex].imageIndex],x,y,62,71,this);
        else
            GraphicsUtil.drawCrossedBox(g,x,y,62,71);
        if(seatButtons[seatIndex]!=null){
            seatButtons[seatIndex].setLocation(x, y);
            seatButtons[seatIndex].setSize(62, 59);
        }
        y=y+71 - 12;
        // This local currentPlayer means the seat to act, not this client; its name bar is drawn
        // raised in white with red text.
        boolean currentPlayer=seatIndex==ownSeat;
        g.setColor(currentPlayer?Color.white:Color.black);
        g.fill3DRect(x,y,62,12,currentPlayer);
        g.setColor(currentPlayer?Color.red:Color.white);
        g.setFont(font9);
        if(game.currentPlayer.table.players[seatIndex]==null)
            g.drawString(playerName,1+x,y+GraphicsUtil.textBaseline(g,10));
        else
            g.drawString(table.players[seatIndex].label,1+x,y+GraphicsUtil.textBaseline(g,10));
        // The score column goes right of the hand for position 0, right of the avatar for the left
        // seats, and left of it for the right seats. The hand's width is counted as the avatar,
        // plus trickCount-1 card steps, plus one full card.
        if(position==0)
            x=x + 62 + deck.getCardWidth() * (trickCount - 1) + deck.cardWidth + 5;
        else if(position==1||position==2)
            x=x + 62 + 5;
        else
            x=x - 5 - 60;
        // This moves back to the top of the box plus 10 for the first text line.
        y=y-(71-12)+10;
        g.setColor(Color.white);
        g.setFont(font10);
        g.drawString("Won: "+tricksWon[seatIndex]+"/"+trickPoints[seatIndex]/2f,x,y);
        y+=15;
        g.drawString("Total: "+totalScores[seatIndex],x,y);
        y+=15;
        if(table.players[seatIndex]!=null){
            g.drawString("Rating: "+seatScores[seatIndex],x,y);
            y+=15;
        }
        if(declarer==seatIndex){
            g.drawString("DECLARER",x,y);
            y+=15;
        }
        if(partner==seatIndex){
            g.setColor(Color.yellow);
            g.drawString("PARTNER!!!",x,y);
        }
    }

    /**
     * The seat's place in the trick is (playIndex+1)%playerCount, 0 for the leader; candidateCards
     * holds its legal cards, and winner is the seat currently best in the trick.
     */
    private byte chooseCard(byte player){
        // Picks a robot's card according to its position in the current trick,
        // falling back to a random playable card.
        int trickIndex;
        byte leader,winner,candidate=-1;
        // With playIndex -1, integer division gives trick 0, and at the end of a trick this index
        // names the finished trick; in both cases the next card leads, and the lead branch does
        // not use winner.
        trickIndex=(byte)(playIndex/playerCount);
        if(!(trickIndex<0||trickIndex>=trickCount))
        {
            winner=leader=trickLeader(trickIndex);
            // Only cards already played are compared, so winner is the best seat of a partial
            // trick.
            for(int i=1;i<playerCount;i++)
                if(playedCards[(leader+i)%playerCount][trickIndex]!=-1&&beats(playedCards[winner][trickIndex],playedCards[(leader+i)%playerCount][trickIndex],trumpSuit))
                    winner=(byte)((leader+i)%playerCount);
        }else{
            winner=-1;
        }
        byte selected=-1;
        GameUtils.fillBytes(candidateCards,(byte)-1);
        int count=0;
        for(int c=0;c<trickCount;c++){
            if(hands[player][c]!=-1&&canPlayCard(hands[player][c],player))
                candidateCards[count++]=hands[player][c];
        }
        // When leading, the robot plays its legal card with the lowest cardValue.
        if(((playIndex+1)%playerCount)==0){
            if(GameFlags.roundCount>=5)
                Deck.printLabeled(candidateCards,"Selector#1:",true);
            sortHandAscending(candidateCards,true);
            if(candidateCards[0]!=-1)
                return candidateCards[0];
        }else if(((playIndex+1)%playerCount)==1){
            if(GameFlags.roundCount>=5)
                Deck.printLabeled(candidateCards,"Selector#2:",true);
            // With no honors on the table, the robot plays its lowest card. Otherwise, if the
            // other side is winning, it plays the weakest card by cardStrength that still beats
            // the winner, or its weakest card if none does. If its own side is winning, it plays
            // low.
            if(honorCount(trickIndex)==0){
                sortHandAscending(candidateCards,true);
                if(candidateCards[0]!=-1)
                    return candidateCards[0];
            }else{
                if(!partnerPlaysLast(player,winner)){
                    sortHand(candidateCards,true);
                    for(int i=0;i<candidateCards.length;i++)
                        if(candidateCards[i]!=-1&&beats(playedCards[winner][trickIndex],candidateCards[i],trumpSuit)){
                            selected=candidateCards[i];
                            break;
                        }
                    if(selected!=-1)
                        return selected;
                    if(candidateCards[0]!=-1)
                        return candidateCards[0];
                }else{
                    sortHandAscending(candidateCards,true);
                    if(candidateCards[0]!=-1)
                        return candidateCards[0];
                }
            }
        }else if(((playIndex+1)%playerCount)==2) {
            if(GameFlags.roundCount>=5)
                Deck.printLabeled(candidateCards,"Selector#3:",true);
            // Same rule as for the second card of the trick.
            if (honorCount(trickIndex) == 0) {
                sortHandAscending(candidateCards, true);
                if (candidateCards[0] != -1)
                    return candidateCards[0];
            } else {
                if (!partnerPlaysLast(player, winner)) {
                    sortHand(candidateCards, true);
                    for (int i = 0; i < candidateCards.length; i++)
                        if (candidateCards[i] != -1 && beats(playedCards[winner][trickIndex], candidateCards[i], trumpSuit))
                        {
                            selected = candidateCards[i];
                            break;
                        }
                    if (selected != -1)
                        return selected;
                    if (candidateCards[0] != -1)
                        return candidateCards[0];
                } else {
                    sortHandAscending(candidateCards, true);
                    if (candidateCards[0] != -1)
                        return candidateCards[0];
                }
            }
        }else if(((playIndex+1)%playerCount)==3) {
            if(GameFlags.roundCount>=5)
                Deck.printLabeled(candidateCards,"Selector#4:",true);
            // Same rule as for the second card of the trick.
            if (honorCount(trickIndex) == 0) {
                sortHandAscending(candidateCards, true);
                if (candidateCards[0] != -1)
                    return candidateCards[0];
            } else {
                if (!partnerPlaysLast(player, winner)) {
                    sortHand(candidateCards, true);
                    for (int i = 0; i < candidateCards.length; i++)
                        if (candidateCards[i] != -1 && beats(playedCards[winner][trickIndex], candidateCards[i], trumpSuit))
                        {
                            selected = candidateCards[i];
                            break;
                        }
                    if (selected != -1)
                        return selected;
                    if (candidateCards[0] != -1)
                        return candidateCards[0];
                } else {
                    sortHandAscending(candidateCards, true);
                    if (candidateCards[0] != -1)
                        return candidateCards[0];
                }
            }
        }else if(((playIndex+1)%playerCount)==4) {
            if(GameFlags.roundCount>=5)
                Deck.printLabeled(candidateCards,"Selector#5:",true);
            // Playing last with the other side winning, the robot takes its strongest beating card
            // by cardStrength if that card is an honor. Otherwise it wins with its lowest beating
            // card by cardValue when honors are on the table, or else throws its weakest card.
            // With its own side winning, it adds its strongest card if that is an honor, and
            // otherwise plays low.
            int h = honorCount(trickIndex);
                if(!partnerPlaysLast(player,winner)){
                    sortHand(candidateCards,false);
                    for(int i=0;i<candidateCards.length;i++)
                        if(candidateCards[i]!=-1&&beats(playedCards[winner][trickIndex],candidateCards[i],trumpSuit)){
                            candidate=candidateCards[i];
                            break;
                        }
                    if(candidate!=-1&&honorValue(candidate)>0)
                        return candidate;
                    if(candidate!=-1&&h>0){
                         sortHandAscending(candidateCards,true);
                         selected=-1;
                         for(int i=0;i<candidateCards.length;i++)
                            if(candidateCards[i]!=-1&&beats(playedCards[winner][trickIndex],candidateCards[i],trumpSuit)){
                                selected=candidateCards[i];
                                break;
                            }
                        if(selected!=-1)
                             return selected;
                       if(candidateCards[0]!=-1)
                            return candidateCards[0];
                    }else{
                        sortHand(candidateCards,true);
                        if(candidateCards[0]!=-1)
                            return candidateCards[0];
                    }
                }else{
                    sortHand(candidateCards,false);
                    if(honorValue(candidateCards[0])>0)
                        return candidateCards[0];
                    sortHandAscending(candidateCards,true);
                    if(candidateCards[0]!=-1)
                        return candidateCards[0];
                }
        }
        // Fallback for every case not answered above: a circular scan from a random slot in a
        // random direction returns the first legal card, or -1. Example: ten slots with start 7
        // and step -1 check 7, 6, …, 0, 9, 8.
        byte p=player;
        int start=GameUtils.randomInt(trickCount);
        int step=GameUtils.randomInt(2)==0?-1:1;
        for(int c=0;c<trickCount;c++)
        {
            int index=(trickCount+start+(c*step))%trickCount;
            if(hands[p][index]!=-1&&canPlayCard(hands[p][index],p))
                return hands[p][index];
        }
        return -1;
    }

    /**
     * Prints hands, bids, tricks and both seat maps to standard output, only when roundCount is at
     * least 5.
     */
    private void printDebugData(){
        if(GameFlags.roundCount<5)
            return;
        System.out.println("--- Print Data ---");
        System.out.println("dealer="+dealer+",trump="+trumpSuit+",partnerCard="+partnerCard);
        for(int p=0;p<playerCount;p++)
        {
            System.out.print("hand["+p+"]=");
            CardImages.printCards(hands[p]);
            System.out.println("");
        }
        System.out.println("bidPtr="+bidIndex);
        for(int p=0;p<playerCount;p++)
        {
            System.out.print("bidding["+p+"]=");
            System.out.print(bids[p]);
            System.out.println("");
        }
        System.out.print("turn_winner=");
        for(int t=0;t<trickCount;t++)
            System.out.print(trickWinners[t]+",");
        System.out.println("");
        System.out.println("playPtr="+playIndex);
        for(int p=0;p<playerCount;p++)
        {
            System.out.print("card_play["+p+"]=");
            CardImages.printCards(playedCards[p]);
            System.out.println("");
        }
        System.out.print("turn_winner=");
        for(int t=0;t<trickCount;t++)
            System.out.print(trickWinners[t]+",");
        System.out.println("");
        System.out.print("abs_to_rel_pos=");
        for(int p=0;p<playerCount;p++)
            System.out.print(previousSeats[p]+",");
        System.out.println("");
        System.out.print("rel_to_abs_pos=");
        for(int p=0;p<playerCount;p++)
            System.out.print(nextSeats[p]+",");
        System.out.println("");
        System.out.println("------ End ------");
    }

    /**
     * Runs after the deal's last card: it fixes the seat names for the score sheet and switches to
     * phase 2.
     */
    private void finishBidding(){
        for(int index=0;index<playerCount;index++)
            playerNames[index]=getSeatName((byte)index);
        phase=2;
        repaint();
    }

    @Override
    public final void refresh() {
        if(backgroundImage!=null)
            backgroundImage.flush();
        backgroundImage=null;
    }


    @Override
    public final void onSeatChanged(byte quitterName)
    {
        GraphicsUtil.debugPrint(5,"QuitGamePlayer("+quitterName+")");
        if (table == null)
            return;
        Player quitter = table.players[quitterName];
        if (quitter == null)
            return;
        if(table.isInvalidSeat(quitter.turnIndex))
        {
            for(byte index = 0; index < table.seatRoles.length; index++)
            {
                if(table.seatNames[index] == null)
                    continue;
                if (!table.seatNames[index].equals(quitter.label))
                    continue;
                // Only reservations still in the started state are freed.
                if (table.seatRoles[index] == Seat.STATE_STARTED)
                {
                    table.seatRoles[index] = 0;
                    table.seatNames[index] = null;
                }
            }
            updateSeatButtons();
            return;
        }
        if(partnerMode)
        {
            table.seatRoles[quitterName]=0;
            table.seatNames[quitterName]=null;
            seatButtons[quitterName].setText("Join");
            seatButtons[quitterName].setEnabled(true);
            seatButtons[quitterName].setVisible(true);
        }
        boolean firstHumanPlayerQuit=false;
        // When findOpponentSeat(-1) returns the leaving seat, hasTurn and isStarted are set only
        // on the client whose currentPlayer equals findOpponentSeat(quitterName), outside
        // partnerMode.
        if(findOpponentSeat((byte)-1)==quitterName)
        {
            firstHumanPlayerQuit=true;
            hasTurn=(currentPlayer==findOpponentSeat(quitterName)&&!partnerMode);
            isStarted=hasTurn;
        }
        GraphicsUtil.debugPrint(5,"QuitGamePlayer#1:firstHumanPlayerQuit="+firstHumanPlayerQuit+",firstHumanPlayer="+hasTurn+",cur_player="+ownSeat+",status="+phase);
        // A robot then takes over any bid or play pending for the seat that left, if this client
        // has hasTurn set.
        if(phase==0){
            if(ownSeat==quitterName&&hasTurn)
                robotBid2(ownSeat);
        }else if(phase==1) {
            if (ownSeat==quitterName&&hasTurn)
                robotPlay2(ownSeat);
        }
    }

    /**
     * Takes the card out of the seat's hand through CardImages.removeCard; the callers re-sort the
     * hand afterwards.
     */
    private void removeHandCard2(byte playerIndex, byte cardIndex){
        GraphicsUtil.debugPrint(5,"removeHandCard("+playerIndex+","+cardIndex+")");
        CardImages.removeCard(hands[playerIndex],cardIndex);
    }

    /**
     * Robot bid: the suit with the most cards in the hand becomes trump, and the partner card is
     * the highest-cardValue card of that suit held by any other seat. The robot bids only with
     * four or more cards of that suit and passes otherwise, so four hearts in ten cards bid while
     * three pass.
     */
    private void robotBid2(byte playerIndex) {
        GraphicsUtil.debugPrint(5, "robotBid(" + playerIndex + ")");
        byte suit = -1;
        byte card = -1;
        int[] suitCount = new int[4];
        GameUtils.fillInts(suitCount, 0);
        // Called only during bidding, when every slot still holds a card. A -1 slot would index
        // bytSuits at -1 and throw.
        for (int c = 0; c < hands[playerIndex].length; c++)
            suitCount[suitOf(hands[playerIndex][c])]++;
        suit = (byte) GameUtils.indexOfMax(suitCount);
        // The other seats' hands can be searched because the deal packet carries every hand.
        for (int s = 0; s < playerCount; s++) {
            if (s == playerIndex)
                continue;
            for (int c = 0; c < trickCount; c++) {
                if (suitOf(hands[s][c]) == suit) {
                    if (card == -1)
                        card = hands[s][c];
                    else if (cardValue[hands[s][c]] > cardValue[card])
                        card = hands[s][c];
                }
            }
        }
        if (suitCount[suit] > 3)
            this.sendBid2(playerIndex, suit, card);
        else
            sendBid2(playerIndex, noBid, (byte) -1);
    }

    /**
     * Robot card play for a seat, done only while the next play still falls inside the deal. The
     * card is recorded and sent with the locally computed trick winner; it leaves the hand only in
     * endRound's type 2 handler.
     */
    private void robotPlay2(byte playerIndex){
        GraphicsUtil.debugPrint(5,"robotPlay("+playerIndex+")");
        byte trickIndex;
        if((trickIndex=(byte)((playIndex+1)/playerCount))>=0&&trickIndex<trickCount)
        {
            if (((playIndex + 1) % playerCount) == 0) {
            } else if (((playIndex + 1) % playerCount) == 1) {
            } else if (((playIndex + 1) % playerCount) == 2) {
            } else if (((playIndex + 1) % playerCount) == 3) {
            } else if (((playIndex + 1) % playerCount) == 4) {
            }
            byte card=chooseCard(playerIndex);
            playIndex++;
            playedCards[playerIndex][playIndex/playerCount]=card;
            sendPlay(playerIndex,playIndex,card,trickWinner(playIndex/playerCount));
        }
    }

    /**
     * Bid packet, subtype 1: the choice (suit index or noBid) followed by the partner card, the
     * same two bytes endRound's type 1 handler reads.
     */
    private void sendBid2(byte playerIndex,byte select,byte relatedCard){
        GraphicsUtil.debugPrint(5,"sendBid("+playerIndex+","+select+","+relatedCard+")");
        params.clear();
        params.writeByte(select);
        params.writeByte(relatedCard);
        game.sendBytes(PacketFactory.build(1050,(byte)1,playerIndex,params));
    }

    /**
     * Play packet, subtype 2: play number, card and trick winner, with -1 for an incomplete trick.
     */
    private void sendPlay(byte playerIndex,byte playIndexArg,byte selectedCard, byte trickWinnerArg)
    {
        GraphicsUtil.debugPrint(5, "sendSend(" + playerIndex + "," + playIndexArg + "," + selectedCard + "," + trickWinnerArg + ")");
        params.clear();
        params.writeByte(playIndexArg);
        params.writeByte(selectedCard);
        params.writeByte(trickWinnerArg);
        game.sendBytes(PacketFactory.build(1050,(byte)2,playerIndex,params));
    }

    private void initHandSize()
    {
        this.updateSeatNeighbours(playerCount);
    }

    /**
     * Disables the partner-card buttons for cards in the hand of the seat about to bid,
     * (dealer+bidIndex+1)%playerCount, so a bidder cannot name its own card; the chosen card is
     * highlighted.
     */
    private void updateCardButtons(){
        for(int i=0;i<playerCount*trickCount;i++){
            if(GameUtils.indexOfByte(hands[(dealer+bidIndex+1)%playerCount],cardIndexes[i])!=-1)
                cardButtons[i].setEnabled(false);
            else
                cardButtons[i].setEnabled(true);
            if(this.selectedRank!=-1&&cardIndexes[i]==selectedRank)
                cardButtons[i].setBackground(highlightColor);
            else
                cardButtons[i].setBackground(this.defaultButtonColor);
        }
    }

    /**
     * Opens the bid panel with no suit and no card chosen; OK stays disabled until actionPerformed
     * has both.
     */
    private void showBidPanel(){
        buildBidPanel();
        selectedSuit=-1;
        selectedRank=-1;
        okButton.setEnabled(false);
        updateCardButtons();
        bidPanel.setVisible(true);
        bidPanel.repaint();
        return;
    }

    /**
     * count is the number of real cards; after sortDescending, only slots 0 to count-1 are sorted
     * by cardOrder, so the -1 slots are expected behind the real cards, and the hand is then
     * grouped by suit with ranks rising.
     */
    private void sortHand(byte[] cards){
        byte count=0;
        for(byte i=0;i<cards.length;i++)
            if(cards[i]>=0)
                count++;
        GameUtils.sortDescending(cards);
        GameUtils.sortBytesByKey(cards,0,count-1,true,cardOrder);
    }
    /**
     * Same sort, keyed by cardStrength in the given direction, so the robots rank honors above
     * plain cards.
     */
    private void sortHand(byte[] cards, boolean ascending){
        byte count=0;
        for(byte i=0;i<cards.length;i++)
            if(cards[i]>=0)
                count++;
        GameUtils.sortDescending(cards);
        GameUtils.sortBytesByKey(cards,0,count-1,ascending,cardStrength);
    }
    /**
     * Same sort, keyed by cardValue and always ascending whatever the flag, so slot 0 holds the
     * lowest-ranked card.
     */
    private void sortHandAscending(byte[] cards, boolean ascending){
        byte count=0;
        for(byte i=0;i<cards.length;i++)
            if(cards[i]>=0)
                count++;
        GameUtils.sortDescending(cards);
        GameUtils.sortBytesByKey(cards,0,count-1,true,cardValue);
    }

}
