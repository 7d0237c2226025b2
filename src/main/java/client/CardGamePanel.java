package client;

import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * Board for the four-seat colour card game. It reads moves from the server in endRound and
 * nextTurn, draws the table double-buffered, and turns clicks into play or draw requests.
 */
final class CardGamePanel extends AbstractGamePanel {
    GameRoom frame;
    private boolean canPlay;    //true if current player can play a card
    /**
     * Maps a seat to its screen side: 0 top, 1 right, 2 bottom (this player), 3 left. It is the
     * inverse of seatOrder.
     */
    private byte[] seatSides=new byte[4];
    /**
     * Maps a screen position back to a seat, so position 2 always resolves to currentPlayer.
     */
    private byte[] seatOrder=new byte[4];
    /**
     * A value of 1 means no penalty is pending and a plain draw takes one card. Anything above 1
     * is a stacked +2/+4 total.
     */
    byte drawPenalty=1;   //number of cards to draw
    private byte direction;  //1 for forward or -1 for backward
    private byte lastCard;
    private byte chosenColor;
    /**
     * Each hand holds up to 64 cards. endRound and nextTurn reject input that would exceed that.
     */
    byte[][] hands=new byte[4][64];   //cards in each hand
    byte[] handSizes=new byte[4];   //hand size
    private byte handPage;   //hand page
    byte dataLength;
    /**
     * endRound rejects any move whose dataLength exceeds these 16 bytes.
     */
    byte[] payload=new byte[16];    //byte array dataload

    private boolean wildPending=false;    //whether we are selecting a color for wildcard.
    private boolean lastCardCalled=false;   //whether player has clicked last card button

    private int[] scores=new int[4];    //scores of each player
    private StringBuffer[] statuses=new StringBuffer[4];
    /**
     * Values of 0 or more show the win dialog and block other clicks until it is dismissed.
     */
    private byte winnerIndex=-1;
    private int roundScore=0;   //scores just earned.
    private CommandIssuer[] robots=new CommandIssuer[4];

    private final Color backgroundColor=new Color(0,128,0);  //background color

    private final Color paleGreen=new Color(128,200,128);
    private final Color darkGreen=new Color(0,90,0);
    private final Color lightGreen=new Color(80,180,80);

	private final Font bigFont=new Font("SansSerif",Font.PLAIN,30);	//font for texts on a card
	private final Font boldFont=new Font("SansSerif",Font.BOLD,16);//bold font for text
	private final Font smallFont3=new Font("SansSerif",Font.PLAIN,12);	//smaller font 
	private final static Rectangle discardArea=new Rectangle(150, 100, 185, 95);	//the area in which discarded pile of cards and current colors are shown
    private final static Rectangle lastCardButton = new Rectangle(10, 230, 80, 24);
    private final static Rectangle drawButton = new Rectangle(10, 260, 80, 24);
	private final static Rectangle winDialogArea=new Rectangle(150, 100, 187, 97);
	private final static Rectangle okButtonArea=new Rectangle(170, 170, 150, 20);	//ok button

    private final static Font labelFont=new Font("SansSerif", Font.PLAIN, 12);//font for text
            
    public CardGamePanel(GameRoom frame) {    //constructor
    	this.frame=frame;

    	setLayout(null);	//no default layout manager
        setSize(GameConfig.windowWidth,GameConfig.windowHeight);
        setPreferredSize(new Dimension(GameConfig.windowWidth,GameConfig.windowHeight));	
        setBackground(backgroundColor);
        
        frame.setTitle(GameConfig.titles[frame.currentPlayer.table.gameKind]);	//set title for the frame
    	
        // The image is sized from getSize, so it must be created after setSize above.
        frame.logStream=frame.createImage(this.getSize().width,this.getSize().height); //create an image for double-buffering
        frame.offscreenGraphics=frame.logStream.getGraphics();

        frame.topPanel.add(this);	//add this object to topPanel

        setupSeats();   //place players on seats
        frame.lobbyPanel.hidePanel();	
        this.setVisible(true);	//make it visible.

        frame.focusInput(); //give input focus to input text field       
        
        this.addMouseListener(new LastCardClickListener(this));	//add mouse listener to this Object
    }

    private void addCard(byte seat, byte card) {    //add a card to seat's hand
        // There is no bounds check here. endRound rejects moves that would push a hand past its
        // capacity before calling this.
        hands[seat][handSizes[seat]]=card;
        handSizes[seat]++;
    }

    private void removeCard(byte seat, byte card) {    //remove a card from seat's hand
        for (byte i=0; i<handSizes[seat]; i++)
            if (hands[seat][i]==card) {
                // The last card fills the gap, so hand order is lost. Callers re-sort the hand
                // afterwards.
                hands[seat][i]=hands[seat][handSizes[seat]-1];
                break;
            }
        handSizes[seat]--;
    }

    /**
     * The winner scores every card left in the other three hands. roundScore keeps only this
     * round's sum for the dialog.
     */
    private void scoreRound(byte winnerIndex) { //tally scores
        this.winnerIndex=winnerIndex;
        roundScore=0;

        for (byte i=0; i<4; i++)
            if (i!=winnerIndex) {
                byte handSize=handSizes[i];
                for (byte j=0; j<handSize; j++) {
                    byte cardValue=cardValue(hands[i][j]);

                    switch (cardValue) {
                        
                    case 11:
                    // Wild cards (values 11 and 12) are worth 50.
                    case 12:scores[winnerIndex]+=50; roundScore+=50;
                    break;

                    case 13:
                    case 14:
                    // +2, skip and reverse are worth 20.
                    case 15:scores[winnerIndex]+=20; roundScore+=20;
                    break;
                    
                    // Number cards score their face value, 0 to 9.
                    default:scores[winnerIndex]+=cardValue; roundScore+=cardValue;
                    }
                }
            }
    }

    private void updateRobots() {   //update robots
    	boolean allRobots=true;	//cleared when any seat is empty
    	isStarted=false;
// Only the client of the first occupied seat, found once some seat is empty, gets isStarted. That
// client alone creates and drives the robots, so each empty seat is played once.
loop:   for (byte i=0; i<4; i++)
      		if (frame.currentPlayer.table.players[i]==null) {
    			allRobots=false;
      			for (byte j=0; j<4; j++)
          			if (frame.currentPlayer.table.players[j]!=null) {
          				if (frame.currentPlayer.table.players[j]==frame.currentPlayer) isStarted=true;
          				else isStarted=false;
          				break loop;	//break two loops
          			}
      		}
    	if (allRobots && currentPlayer==0 && !partnerMode) isStarted=true;  //no empty seat: seat 0 starts, unless in partnerMode
    	
    	for (byte i = 0; i < 4; i++)
      		if (frame.currentPlayer.table.players[i] == null && isStarted)
            	robots[i]=new CommandIssuer(this,i);
      		else robots[i]=null;
    }

    // return the color of the card.
    // 0=red,1=green,2=blue,3=yellow,-1=no color
    static byte colorOf(byte card) {   //color of the card
        // Card codes: 0 is wild +4 and 5 is plain wild. 1..4 and 6..9 are those wilds showing
        // colour code-1 or code-6. Red is 17..29, green 37..49, blue 57..69, yellow 77..89.
        if (card==0) return -1;   //wild
        else if (card > 0&&card <= 4) return (byte) (card-1);    //wild
        else if (card==5) return -1;  //wild
        else if (card >= 6&&card <= 9) return (byte) (card-6);    //wild
        else if (card >= 17&&card <= 29) return 0;
        else if (card >= 37&&card <= 49) return 1;
        else if (card >= 57&&card <= 69) return 2;
        else if (card >= 77&&card <= 89) return 3;
        // Any other code falls through to 0, the red index.
        return 0;
    }

    // return the value of the card.
    static byte cardValue(byte card) { //value of the card
        // 0..9 for numbered cards, 11 for wild +4, 12 for wild, 13 for +2, 14 for skip, 15 for reverse
        if (card>=0 && card <=4) return 11;
        else if (card>=5 && card <=9) return 12;
        else if (card==17 || card==37 || card==57 || card==77) return 13;
        else if (card==18 || card==38 || card==58 || card==78) return 14;
        else if (card==19 || card==39 || card==59 || card==79) return 15;
        else if (card>=20 && card <=29) return (byte)(card-20);
        else if (card>=40 && card <=49) return (byte)(card-40);
        else if (card>=60 && card <=69) return (byte)(card-60);
        else if (card>=80 && card <=89) return (byte)(card-80);
        else return 0;
    }

    /**
     * The quadrants must match the chooser painted by drawCard for code 99: red top-left, green
     * top-right, blue bottom-right, yellow bottom-left.
     */
    private static byte cardAt(int x, int y) {    //the color quadrant at position(x,y)
        if (!GameUtils.isInsideRect(x,y,discardArea.x+70, discardArea.y+20, 45,60)) 
			return -1;  // return -1 if (x,y) is NOT on the color card
        else {    //the card is split into four color quadrants
            // Doubling the offset before dividing splits the 45x60 card in half. An x offset of 22
            // gives 44/45=0 (left), 23 gives 46/45=1 (right). A y offset of 29 is top, 30 is
            // bottom.
            if (((x-discardArea.x-70)<<1)/45==0) {
                if (((y-discardArea.y-20)<<1)/60==0) return 0;
                return 3;
            }
            if (((y-discardArea.y-20)<<1)/60==0) return 1;
            return 2;
        }
    }

    @Override
    public final void startRound() {    //start a new round
    }

    @Override
    public final void endRound() throws IOException { //a player has played or drawn. Read the move.
    	frame.focusInput();	//give input focus to input field
        lastCardCalled=false;   //reset last card state

        byte playerIndex=frame.inputStream.readByte(); //index of the player who has played or draw a card.
        byte playerMove=frame.inputStream.readByte();	//whether player has play a card (1) or draw a card (3)
        dataLength=frame.inputStream.readByte();
        // The player index and payload length are checked before they are used to index the
        // arrays.
        if (playerIndex<0 || playerIndex>=handSizes.length || dataLength<0 || dataLength>payload.length)
            throw new IOException("Malformed move data");
        for (byte i=0; i<dataLength; i++) payload[i]=frame.inputStream.readByte();	//read card played or draw from stream    	
        
    	// The payload for a play is: [0] the card, [1] the chosen colour, [2] the new penalty, [3]
    	// the count of drawn cards that follow from [4] on.
    	if (playerMove==1) {
            // The drawn cards must fit both in the payload and in the hand after the played card
            // is removed.
            if (dataLength<4 || handSizes[playerIndex]<1 || payload[3]<0 || payload[3]>dataLength-4
                    || handSizes[playerIndex]-1+payload[3]>hands[playerIndex].length)
                throw new IOException("Malformed move data");
            statuses[playerIndex].setLength(0);
	lastCard=payload[0];
	chosenColor=payload[1];
	drawPenalty=payload[2];
	// The card is removed before any drawn cards are added, so the win test below sees the final
	// hand size.
	removeCard(playerIndex,lastCard);
	statuses[playerIndex].append("play 1");
        
        //keep the hand page in range
        if (handPage>(byte)((handSizes[currentPlayer]-3)/8)) handPage=(byte)((handSizes[currentPlayer]-3)/8);
        
        if (payload[3]>0) {
	for (byte i=4; i<4+payload[3]; i++) addCard(playerIndex,payload[i]);
            statuses[playerIndex].append(", draw "+Integer.toString(payload[3]));
        }
        //paixu
        GameUtils.sortBytesPrefix(hands[playerIndex], 0, handSizes[playerIndex]-1, true);
        // A play ends the round only when no penalty cards were added back.
        if (handSizes[playerIndex]<=0) {  //playerIndex has won
	statuses[playerIndex].append(", win");
	scoreRound(playerIndex);
	repaint();
	return;
        }
        //skip card passes over the next seat
        if (cardValue(this.lastCard)==14) ownSeat=relativeSeat((byte)(2*direction));
        else {
            // A reverse flips direction before advancing, so the turn moves back the other way.
            if (cardValue(this.lastCard)==15) direction=(byte)(-1*direction);
            ownSeat=relativeSeat(direction);
        }
        repaint();
        startTurn();
    }
	    else if (playerMove==3) {   //playerIndex has draw a card.
            if (handSizes[playerIndex]+dataLength>hands[playerIndex].length)
                throw new IOException("Malformed move data");
            statuses[playerIndex].setLength(0);
	    statuses[playerIndex].append("draw "+Integer.toString(dataLength));
	    for (byte i=0; i<dataLength; i++) addCard(playerIndex,payload[i]);
            GameUtils.sortBytesPrefix(hands[playerIndex], 0, handSizes[playerIndex]-1, true);
	    drawPenalty=1;
	    ownSeat=relativeSeat(direction);
	    repaint();
	    startTurn();    
    	}
    }

    @Override
    public final void playCard(byte seat, byte subIndex) {
    } //do nothing

    private void setupSeats() { //place players on seats.
        // Seat indices below 4 are real seats. Higher ones are mapped through seatMapping and
        // switch on partnerMode.
        if (frame.currentPlayer.turnIndex<4) {
            currentPlayer=frame.currentPlayer.turnIndex;
            partnerMode=false;
        } else {
            currentPlayer=frame.currentPlayer.table.seatFlags[frame.currentPlayer.turnIndex];
            partnerMode=true;
        }

        for (byte i=0; i<4; i++) {
            // Adding 6 keeps the sum non-negative before the modulo. With currentPlayer 1, seats
            // 0..3 land on sides 1, 2, 3, 0, so this player sits at side 2.
            seatSides[i]=(byte)((i+6-currentPlayer) % 4);
            seatOrder[i]=(byte)((i+6+currentPlayer) % 4);
            statuses[i]=new StringBuffer();
        }

        scores[3]=scores[2]=scores[1]=scores[0]=0;
        updateRobots();
    }

   @Override
   public final synchronized void nextTurn() throws IOException { //next turn. 
        //now read information from server.
        seatIndex=frame.inputStream.readByte();	//game state after player has played a card
        byte seat=frame.inputStream.readByte();
        // The seat is checked because it indexes robots and seatSides in startTurn and paint.
        if (seat<0 || seat>=robots.length) throw new IOException("Malformed game state");
        ownSeat=seat;
        direction=frame.inputStream.readByte();
        lastCard=frame.inputStream.readByte();
        chosenColor=frame.inputStream.readByte();
        drawPenalty=frame.inputStream.readByte();

        // The read order here must match the server's state layout exactly: four int scores in
        // seat order, then each hand as a size byte followed by its cards.
        for (byte i=0; i<scores.length; i++) scores[i]=frame.inputStream.readInt();

        for (byte i=0; i<4; i++) {
	byte size=frame.inputStream.readByte();
	// A size outside 0..64 would overrun the hand array.
	if (size<0 || size>hands[i].length) throw new IOException("Malformed game state");
	handSizes[i]=size;
    	for (byte j=0; j<handSizes[i]; j++) hands[i][j]=frame.inputStream.readByte();
            GameUtils.sortBytesPrefix(hands[i], 0, handSizes[i]-1, true);
    }
    handPage=0;   //a new hand starts on its first page
    
    repaint();
    startTurn();
    }

    private byte relativeSeat(byte pos) {   //the seat pos steps away from the seat whose turn it is
        // Adding 4 keeps the result non-negative for steps down to -4. Seat 0 with step -1 gives
        // 3.
        return (byte)((ownSeat+pos+4) % 4);
    }

    @Override
    public final void paint(Graphics g) {   //paint the background and the game board on double-buffered
        frame.offscreenGraphics.setColor(backgroundColor);
        frame.offscreenGraphics.fillRect(0,0,this.getSize().width,this.getSize().height); //fill the background.

        //draw hand area
        Graphics u=frame.offscreenGraphics;
        u.setColor(darkGreen);  //set color
        // Ten 48-pixel slots that are 49 pixels wide, so neighbouring borders overlap by one
        // pixel. handleClick uses the same 48-pixel slots.
        int p1=2,p2=GameConfig.windowHeight-60-4;
        for (byte p3=0; p3<10; p3++, p1+=48)
            u.drawRect(p1, p2, 49, 64);    //draw hand area shadow
        u.setColor(paleGreen);  //set color
        p1=0;
        p2=GameConfig.windowHeight-60-6;
        for (byte p3=0; p3<10; p3++, p1+=48)
            u.drawRect(p1, p2, 49, 64);  //draw hand area
        u.setColor(darkGreen);  //set color
        u.drawRect(discardArea.x+2, discardArea.y+2, discardArea.width,discardArea.height); //draw discard area border
        u.setColor(paleGreen);  //set color
        u.drawRect(discardArea.x, discardArea.y, discardArea.width,discardArea.height); //draw discard area
        
        //labels
        u.setColor(Color.white);
        u.setFont(smallFont3);
        u.drawString("PLAYED",discardArea.x+10,discardArea.y+15);
        u.drawString("CARD",discardArea.x+15,discardArea.y+discardArea.height-3);
        u.drawString("CURRENT",discardArea.x+65,discardArea.y+15);
        u.drawString("COLOR",discardArea.x+70,discardArea.y+discardArea.height-3);
        u.drawString("DRAW",discardArea.x+135,discardArea.y+15);
        u.drawString("DECK",discardArea.x+135,discardArea.y+discardArea.height-3);
        
        //draw direction arrow and draw penalty
        u.setColor(Color.red);
        u.fillRect(discardArea.x+95, discardArea.y+discardArea.height+ 10, 50, 6);
        if (direction>0) GraphicsUtil.fillTriangle(u,discardArea.x+95-10,discardArea.y+discardArea.height+13, 10, -10, 10, 10, Color.red);
        else GraphicsUtil.fillTriangle(u,discardArea.x+95+10+50,discardArea.y+discardArea.height+13, -10, -10, -10, 10, Color.red);
        GraphicsUtil.drawLabelBox(u, discardArea.x+95+70, discardArea.y+discardArea.height+5,20,15,2,Color.black,Color.white,Color.white,Integer.toString(drawPenalty),smallFont3);

        //arrow pointing at the seat whose turn it is
        if (seatSides[ownSeat]==0) GraphicsUtil.fillTriangle(u, discardArea.x+30, discardArea.y-5, -5, -10, 5, -10, Color.red);
        else if (seatSides[ownSeat]==1) GraphicsUtil.fillTriangle(u, discardArea.x+discardArea.width+5, discardArea.y+discardArea.height-15, 10, -5, 10, 5, Color.red);
        else if (seatSides[ownSeat]==2) GraphicsUtil.fillTriangle(u, discardArea.x+30, discardArea.y+discardArea.height+5, -5, 10, 5, 10, Color.red);
        else if (seatSides[ownSeat]==3) GraphicsUtil.fillTriangle(u, discardArea.x-5, discardArea.y+discardArea.height-15, -10, -5, -10, 5, Color.red);

        drawCard(frame.offscreenGraphics, lastCard, discardArea.x +10, discardArea.y+20);    // draw lastcard card
        // While a wild waits for a colour, the chooser replaces the current-colour card.
        if (wildPending) drawCard(frame.offscreenGraphics, (byte) 99, discardArea.x +70, discardArea.y+20); // draw colors
        else drawCard(frame.offscreenGraphics, (byte) (chosenColor+1), discardArea.x +70, discardArea.y+20); // draw colors
        drawCard(frame.offscreenGraphics, (byte) 100, discardArea.x +130, discardArea.y+20);	// draw card back

        int xPos=3,yPos=GameConfig.windowHeight-60-3;
        //draw player's hand	
        if (handSizes[currentPlayer]<=10) {
	for (byte i=0; i<handSizes[currentPlayer]; i++, xPos+=48) drawCard(frame.offscreenGraphics,hands[currentPlayer][i],xPos,yPos);
        } else if (handPage==0) {
	// The first page shows indices 0..8, with the right arrow in slot 9.
	for (byte i=0; i<9; i++, xPos+=48) drawCard(frame.offscreenGraphics,hands[currentPlayer][i],xPos,yPos);
	GraphicsUtil.fillTriangle(frame.offscreenGraphics,477,327,-30,-20,-30,20,Color.black);
	GraphicsUtil.fillTriangle(frame.offscreenGraphics,475,325,-30,-20,-30,20,Color.lightGray);
        } else if (handPage==(byte)((handSizes[currentPlayer]-3)/8)) {
	// Page p starts at index p*8+1. xPos steps before drawing, so slot 0 stays free for the left
	// arrow. Page 1 of 12 cards shows indices 9..11.
	for (byte i=(byte)((handPage<<3)+1); i<handSizes[currentPlayer]; i++) {
            xPos+=48;
            drawCard(frame.offscreenGraphics,hands[currentPlayer][i],xPos,yPos);
	}
	GraphicsUtil.fillTriangle(frame.offscreenGraphics,8,327,30,-20,30,20,Color.black);
	GraphicsUtil.fillTriangle(frame.offscreenGraphics,10,325,30,-20,30,20,Color.lightGray);
        } else {
	// A middle page shows 8 cards, indices p*8+1 to p*8+8, between the two arrows.
	for (byte i=(byte)((handPage<<3)+1); i<(handPage<<3)+9; i++) {
            xPos+=48;
            drawCard(frame.offscreenGraphics,hands[currentPlayer][i],xPos,yPos);
	}
	GraphicsUtil.fillTriangle(frame.offscreenGraphics,8,327,30,-20,30,20,Color.black);
	GraphicsUtil.fillTriangle(frame.offscreenGraphics,10,325,30,-20,30,20,Color.lightGray);
	GraphicsUtil.fillTriangle(frame.offscreenGraphics,477,327,-30,-20,-30,20,Color.black);
	GraphicsUtil.fillTriangle(frame.offscreenGraphics,475,325,-30,-20,-30,20,Color.lightGray);
        }
    
	if (frame.currentPlayer.table != null) {    //game is still on
            drawSeat(frame.offscreenGraphics,(byte)0,discardArea.x,0); //draw top player's seat
            drawPlayerInfo(frame.offscreenGraphics,(byte)0,discardArea.x+57+5,0); //draw top player's info
            drawSeat(frame.offscreenGraphics,(byte)1,GameConfig.windowWidth - 57, discardArea.y);	//draw right player's seat
            drawPlayerInfo(frame.offscreenGraphics,(byte)1,GameConfig.windowWidth -142-20, discardArea.y); //draw right player's info
            drawSeat(frame.offscreenGraphics,(byte)2,discardArea.x,GameConfig.windowHeight-60-68-6); //draw self's seat
            drawPlayerInfo(frame.offscreenGraphics,(byte)2,discardArea.x+57+5,GameConfig.windowHeight-60-68-6); //draw self's info
            drawSeat(frame.offscreenGraphics,(byte)3,0,discardArea.y);  //draw left player's seat
            drawPlayerInfo(frame.offscreenGraphics,(byte)3,62,discardArea.y); //draw left player's info
    	}    	
    	//draw "last card" and "draw card" buttons
    	drawButton(frame.offscreenGraphics, lastCardButton,"Last Card", true);
    	drawButton(frame.offscreenGraphics, drawButton,"Draw Card",true);
    	
    	if (winnerIndex>=0) {   //win dialog
            frame.offscreenGraphics.setColor(Color.lightGray);
            frame.offscreenGraphics.fill3DRect(winDialogArea.x, winDialogArea.y, winDialogArea.width, winDialogArea.height,true);  //draw dialog box
            frame.offscreenGraphics.setColor(Color.black);
            frame.offscreenGraphics.setFont(boldFont);
            frame.offscreenGraphics.drawString((frame.currentPlayer.table.players[winnerIndex]!=null?frame.currentPlayer.table.players[winnerIndex].label:"Robot lpor")+" WON!!!",winDialogArea.x+15,winDialogArea.y+25);
            frame.offscreenGraphics.drawString("& Got "+Integer.toString(roundScore),winDialogArea.x+45,winDialogArea.y+45);
            drawButton(frame.offscreenGraphics, okButtonArea,"OK", true);
    	}
        
            g.drawImage(frame.logStream,0,0,this);	// copy the buffer to the screen
    }

    private static void drawButton(Graphics g, Rectangle bounds, String name, boolean isEnabled) {  //draw button
        g.setFont(labelFont);
        g.setColor(Color.lightGray);
        g.fill3DRect(bounds.x, bounds.y, bounds.width,bounds.height,true);  //bgcolor
        g.setColor(Color.black);
        g.drawString(name,bounds.x+GraphicsUtil.centeredTextX(g,name,bounds.width),bounds.y+GraphicsUtil.textBaseline(g,bounds.height));
    }

    private void drawCard(Graphics g, byte card, int x, int y) {	//draw a card
        // A negative code draws nothing, so an unset lastCard leaves an empty slot.
        if (card<0) return; //if card is invalid, just return.
        g.setColor(Color.white);
        g.fillRect(x,y,45,60);  //card border
        if (card==99) {    //color chooser
            g.setColor(Color.red);
            g.fillRect(x+2,y+2,20,28);
            g.setColor(Color.blue);
            g.fillRect(x+22,y+30,20,28);
            g.setColor(lightGreen);
            g.fillRect(x+22,y+2,20,28);
            g.setColor(Color.yellow);
            g.fillRect(x+2,y+30,20,28);
        } else {
            //paint the background
            if (card==1 || card==6)  	// wild showing red
                g.setColor(Color.red);
            else if (card==2 || card==7)  	// wild showing green
                g.setColor(lightGreen);
            else if (card==3 || card==8)  	// wild showing blue
                g.setColor(Color.blue);
            else if (card==4 || card==9)  	// wild showing yellow
                g.setColor(Color.yellow);
            else if (card==100)	// draw deck
                g.setColor(Color.black);
            else if (card<=9)  	// wild
                g.setColor(Color.black);
            else if (card>=17 && card<=29)	// red
                g.setColor(Color.red);
            else if (card>=37 && card<=49)	// green
                g.setColor(lightGreen);
            else if (card>=57 && card<=69)	// blue
                g.setColor(Color.blue);
            else if (card>=77 && card<=89)	// yellow
                g.setColor(Color.yellow);
            g.fillRect(x+2,y+2,41,56);
            if ((card>0 && card<=4) || (card>=6 && card<=9)) 
                ; // a wild showing its chosen color is a plain colored card
            else {
	  // paint the ellipse and the squares in the corners
	  g.setColor(Color.white);
	  g.fillOval(x+6,y+14,32,32);
	  g.fillRect(x+6,y+14,16,16);
	  g.fillRect(x+22,y+30,16,16);
	
	  if (card==100) { 	// draw deck
	        g.setColor(Color.black);
	        g.setFont(bigFont);
	        g.drawString("?",x+12,y+40);
	  } else if (card==0 || card==5) { 	// wild
	        g.setColor(Color.red);
	        g.fillRect(x+6,y+14,16,16);
	        g.setColor(Color.blue);
	        g.fillRect(x+22,y+30,16,16);
	        g.setColor(lightGreen);
	        g.fillArc(x+6,y+14,32,32,0,90);
	        g.setColor(Color.yellow);
	        g.fillArc(x+6,y+14,32,32,180,90);
	  }  else if (card==17 || card==37 || card==57 || card==77) {	// +2
	        g.setColor(Color.black);
	        g.setFont(boldFont);
	        g.drawString("+",x+8,y+36);	
	        g.setFont(bigFont);
	        g.drawString("2",x+16,y+40);
	  } else if (card==18 || card==38 || card==58 || card==78) {		    	
	        g.setColor(Color.black);
	        g.setFont(boldFont);
	        g.drawString("Skip",x+5,y+36);
	  } else if (card==19 || card==39 || card==59 || card==79) {
	        g.setColor(Color.black);
	        g.setFont(bigFont);
	        g.drawString("R",x+12,y+40);
	  } else if (card>=20 && card<=29) {
	        g.setColor(Color.black);
	        g.setFont(bigFont);
	        g.drawString(Integer.toString(card-20),x+12,y+40);
	  } else if (card>=40 && card<=49) {
	        g.setColor(Color.black);
	        g.setFont(bigFont);
	        g.drawString(Integer.toString(card-40),x+12,y+40);
	  } else if (card>=60 && card<=69) {
	        g.setColor(Color.black);
	        g.setFont(bigFont);
	        g.drawString(Integer.toString(card-60),x+12,y+40);
	  } else if (card>=80 && card<=89) {
	        g.setColor(Color.black);
	        g.setFont(bigFont);
	        g.drawString(Integer.toString(card-80),x+12,y+40);
	  }
	  // Code 0 gets a +4 over the wild pattern drawn above. Code 5 does not.
	  if (card==0) {
	        g.setColor(Color.black);
	        g.setFont(boldFont);
	        g.drawString("+",x+8,y+36);	
	        g.setFont(bigFont);
	        g.drawString("4",x+16,y+40);
	  }
            }
        }
    }
    private void drawPlayerInfo(Graphics g, byte position, int x, int y) {	//draw player's info
        byte seatNumber=seatOrder[position];
        g.setColor(Color.white);
        g.setFont(font9);
        g.drawString("Score: "+Integer.toString(scores[seatNumber]),x,y+10);
        g.drawString("Hand: "+Integer.toString(handSizes[seatNumber]),x,y+20);   //number of cards in hand
        g.drawString("Status: "+statuses[seatNumber].toString(),x,y+30);
        g.setColor(Color.red);
        g.setFont(boldFont);
    //when last card
        if (handSizes[seatNumber]==1||(lastCardCalled && seatNumber==currentPlayer)) g.drawString("Last Card!!!",x,y+45);
    }
	
    private void drawPlayerName(Graphics g, byte position,int x, int y) {	//draw player's name
        byte seatNumber=seatOrder[position];
        boolean isEast=(seatNumber==ownSeat);	//it is this seat's turn
        g.setColor(isEast?Color.white:Color.black);
        g.fill3DRect(x,y,57,12,isEast);
        
        //current player表示红色
        g.setColor(isEast?Color.red:Color.white);
        g.setFont(font9);
        if (frame.currentPlayer.table.players[seatNumber]==null)
            g.drawString("Robot lpor",x+1,y+GraphicsUtil.textBaseline(g,10)); //draw player name
        else   	g.drawString(frame.currentPlayer.table.players[seatNumber].label,x+1,y+GraphicsUtil.textBaseline(g,10)); //draw player name
    }

    private void drawSeat(Graphics g, byte position, int x, int y) { //draw player's seat
        byte seatNumber=seatOrder[position];
        if (frame.currentPlayer.table.players[seatNumber]!=null)   	//seat is occupied
            g.drawImage(Assets.suitImages[frame.currentPlayer.table.players[seatNumber].imageIndex],x,y,57,68,this); //draw player's face
        else   	//seat is empty
            GraphicsUtil.drawCrossedBox(g,x,y,57,68);
    	// This player's name goes above the face, because the hand area lies below it.
    	if (position!=2) drawPlayerName(g,position,x,y+68);
    	else drawPlayerName(g,position,x,y-12);
    }
	
    @Override
    public final void refresh() {   //release the background image
        if (backgroundImage !=null) backgroundImage.flush();
            backgroundImage =null;
    }

    @Override
    public final void onSeatChanged(byte seatIndex) { //a seat is changed
        ;    //nothing to do here.
    }

    protected final void applyDrawEffect(byte lastCard) { //update for penalty cards. lastCard=card just played.
        // Value 11 is wild +4 and 13 is +2. The first penalty card replaces the resting value of
        // 1, and later ones stack: 2 plus another +2 gives 4.
        if (cardValue(lastCard)==11) {
	if (drawPenalty==1) drawPenalty=4;
	else drawPenalty+=4;
        } else if (cardValue(lastCard)==13) {
            if (drawPenalty==1) drawPenalty=2;
            else drawPenalty+=2;
        }
    }

    private void startTurn() {  //start the turn of the seat whose turn it is
        byte cardToPlay=(byte)(-1);
        try {
            // Thread.sleep blocks the calling thread for half a second before a robot moves.
            if (robots[ownSeat]!=null) Thread.sleep(500);   //slow down a little bit
        } catch (InterruptedException e) {}

        if (currentPlayer==ownSeat && !partnerMode) {   //if it's robot or i am playing for the other side in partnerMode,just ignore
            for (byte i=0; i<handSizes[ownSeat]; i++) {
                if (canPlayCard(hands[ownSeat][i])) {
                    cardToPlay=hands[ownSeat][i];
                    break;
		}
            }
            // With no playable card, this client sends the draw request itself and takes the whole
            // pending penalty.
            if (cardToPlay<0) { //cannot play a card, have to draw
	dataLength=1;
                payload[0]=drawPenalty;
                drawPenalty=1;
                // Code 2 is the draw request. endRound handles received moves 1 and 3.
                frame.sendBytes(PacketFactory.build(24, ownSeat, (byte)2, dataLength, payload));
                return;
            }
            canPlay=true;   //enable playing cards for this turn.
            GraphicsUtil.playSound((byte)1); //your turn
        }
        // A robot seat only has an issuer on the client that updateRobots chose.
        if (robots[ownSeat]!=null) robots[ownSeat].issueCommand();
    }

    @Override
    public final void update(Graphics g) {
        paint(g);   //avoid flicking
    }

	final boolean canPlayCard(byte card) {	//if you can play card. return TRUE if you can play card.
		if (drawPenalty>1) {	//with a pending penalty only the same kind of card may be played
			// With a pending penalty, only a card of the same value may stack: +2 on +2, +4 on +4.
			return cardValue(card)==cardValue(lastCard);
		}
		else {	//draw penalty == 1
			// With no penalty, a card is playable if it is wild, matches the last card's value, or
			// matches the chosen colour.
			if (cardValue(card)!=11 && cardValue(card)!=12 && cardValue(card)!=cardValue(lastCard) && colorOf(card)!=chosenColor)  return false;
		}
		return true;
	}
      
	final void handleClick(MouseEvent me) { //mouseClicked event
		int x=me.getX();
		int y=me.getY();
                
		if (winnerIndex>=0) { 	// win dialog
			// A click anywhere in the dialog closes it, not only on the OK button.
			if (GraphicsUtil.rectContains(x,y,winDialogArea)) { winnerIndex=-1; repaint(); }
			return;
		}
		
		// canPlay is set by startTurn for this player's turn and cleared as soon as a move is
		// sent.
		if (!canPlay) return;
		if (GraphicsUtil.rectContains(x,y,lastCardButton)) {
			// Last card can only be called while holding exactly two cards, before the
			// second-to-last card is played.
			if (handSizes[currentPlayer]==2) lastCardCalled=true;
			repaint();
			return;
		}
		
		//select colors
		if (wildPending && cardAt(x,y)>=0) {
			canPlay=false;	//disable playing cards
			
			chosenColor=cardAt(x,y);
			// This uses the wild stored in lastCard when it was clicked.
			applyDrawEffect(lastCard);
			dataLength=4;
			payload[0]=lastCard;
			payload[1]=chosenColor;
			payload[2]=drawPenalty;
            // Going down to one card without calling last card sets the draw count to 2. endRound
            // reads this field as the number of cards added to the hand.
            if (handSizes[currentPlayer]==2 && !lastCardCalled) payload[3]=2;
            else payload[3]=0;
			wildPending=false;
			frame.sendBytes(PacketFactory.build(24, currentPlayer, (byte)1, dataLength, payload));	//send choice to server
			return;
		}
		if (wildPending) return;
		
		byte cardToPlay=(byte)(-1);
		if (GameUtils.isInsideRect(x,y,0, GameConfig.windowHeight-60-2,480,62)) { //player has select the card
			// The slot is x/48, so x=100 is slot 2.
			byte i=(byte)(x/48);
			if (handSizes[currentPlayer]>0) {
				if (handPage==0) {
	                // Slot 9 only becomes an arrow once the hand exceeds 10 cards.
	                if (handSizes[currentPlayer]<=10) 	// no paging arrow
	                	cardToPlay=i<handSizes[currentPlayer]?hands[currentPlayer][i]:(byte)-1;
	                else if (i!=9) cardToPlay=hands[currentPlayer][i];	// no paging
	                else {	// click on paging arrow
	                	handPage++;
	                	repaint();
	                }
	            } else if (handPage==(byte)((handSizes[currentPlayer]-3)/8)) {
	            	// On later pages, slot i holds index p*8+i. Page 1 slot 1 is index 9, matching
	            	// paint.
	            	if (i==0) {	// click on paging arrow
	            		handPage--;
	            		repaint();
	            	} else cardToPlay=((handPage<<3)+i<handSizes[currentPlayer])?hands[currentPlayer][(handPage<<3)+i]:(byte)-1;
	            } else {	// a middle page
	            if (i==9) {	// click on paging arrow
	            	handPage++;
	            	repaint();
	            } else if (i ==0) {
	            	// click on paging arrow
	            	handPage--;
	            	repaint();
	            } 
                    else cardToPlay=hands[currentPlayer][(handPage<<3)+i];
	            }
	        }	// clicked on my hand area
		}
		
		if (cardToPlay>=0) {	// determine if able to play that card.
			if (canPlayCard(cardToPlay)) {
				if (cardValue(cardToPlay)==11 || cardValue(cardToPlay)==12) {	// wild: choose a color first
					// The wild is only held locally until a colour is picked. The server's reply
					// overwrites lastCard again.
					lastCard=cardToPlay;
					wildPending=true;
					repaint();
					return;
				}
				
				canPlay=false;	//disable playing cards for this turn.	
				// The penalty is raised before sending, so payload[2] carries the new total. With
				// 2 pending, playing a +2 sends 4.
				applyDrawEffect(cardToPlay);
				dataLength=4;
				payload[0]=cardToPlay;
				payload[1]=(byte)colorOf((byte)cardToPlay);
				payload[2]=drawPenalty;
                if (handSizes[currentPlayer]==2 && !lastCardCalled) payload[3]=2;
                else payload[3]=0;
				frame.sendBytes(PacketFactory.build(24, currentPlayer, (byte)1, dataLength, payload));
			}
			else frame.appendErrorText("Error> Invalid card!!!");
		} else if (GameUtils.isInsideRect(x,y,discardArea.x+130,discardArea.y+20,45,60) || GraphicsUtil.rectContains(x,y,drawButton)) { //click on draw deck or draw button
			canPlay=false;
			dataLength=(byte)1;
			// The draw request carries the number of cards owed. The local penalty resets to 1 at
			// once.
			payload[0]=drawPenalty;
			drawPenalty=1;
			frame.sendBytes(PacketFactory.build(24, currentPlayer, (byte)2, dataLength, payload));
		}
	}		
}
