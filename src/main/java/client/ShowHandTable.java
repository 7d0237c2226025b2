/*
 * Runs one table of a five-card stud game for up to eight seats in a Swing panel: antes, dealing
 * one card per round, betting and a showdown. Server messages arrive in endRound and nextTurn,
 * which decode them into shared per-seat arrays (cards, chips, bets, statuses) and a small state
 * number, then repaint. paintComponent and its helpers draw only from those arrays. Clicks go
 * through actionPerformed, which writes bet, drop, option and join requests into the same
 * outPacket buffer and sends them. Seats are rotated for display through seatOrder and
 * reverseSeatOrder so the local player always sits at the bottom, and in practise mode the client
 * also places antes and bets for empty seats.
 */
package client;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;
import app.ParamBuffer;
import app.GameFlags;
import app.cards.CardImages;

/**
 * Listens to its own buttons and to the mode combo box, so one actionPerformed tells them apart by
 * event source.
 */
final class ShowHandTable extends AbstractGamePanel implements ActionListener {
	
	/**
	 * State values as used here: 1 shows the option panel to the player holding hasTurn, 2 waits,
	 * 3 and 4 are the ante phase, 5 is dealing, 6 is betting and 7 is the end of a game with its
	 * winner and countdown.
	 */
	private byte state;
	private CardImages cardRenderer;
	/**
	 * Cards indexed [seat][round]; -1 marks a card not yet dealt, as set by initTable and
	 * nextTurn.
	 */
	private byte[][] holeCards = new byte[8][5];
	private int[] chips = new int[8];
	/**
	 * Chips each seat put in, indexed [seat][round], with round 0 holding the ante; the displayed
	 * pot is pot plus the sum of this whole matrix, and the matrix is zeroed when a game ends.
	 */
	private int[][] bets = new int[8][5];
	private int pot = 0;
	/**
	 * Per-seat status: 2 opened, 3 called, 4 raised, 5 dropped, 10 hand revealed at showdown, 0
	 * cleared; 6 also counts as still in at the showdown.
	 */
	private byte[] playerStatus = new byte[8];
	/**
	 * Amount of each seat's last open or raise, printed next to the Open or Raise label during
	 * betting.
	 */
	private int[] raiseAmounts = new int[8];
	/**
	 * seatOrder maps a seat to its screen position (0 is the bottom spot) and reverseSeatOrder
	 * maps a position back to its seat; both are filled by updateSeatOrder.
	 */
	private byte[] seatOrder = new byte[8];
	private byte[] reverseSeatOrder = new byte[8];
	/**
	 * Round the cards and bets refer to, 0 to 4; a value of 4 at game end means all five cards are
	 * out and hands get ranked.
	 */
	private byte round;
	private byte winnerSeat;
	/**
	 * Bet level of the current round; caps the amount entry against betLimit and makes robots call
	 * rather than open once it is above 0.
	 */
	private int curRoundBet = 0;
	/**
	 * Scratch copy of one seat's cards, sorted and ranked at showdown so holeCards keeps its
	 * dealing order.
	 */
	private byte[] handBuffer = new byte[5];
	/**
	 * Showdown rank per seat, from 1 high card to 9 straight flush, read by drawPlayers for seats
	 * with status 10.
	 */
	private byte[] handRanks = new byte[8];
	/**
	 * 0 before any game is set, then 1 practise, 2 gold, 3 competition, since the start button
	 * sends the combo index plus one.
	 */
	private byte gameMode = 0;
	/**
	 * Chip value sent with the options and shown divided by ten: 10 reads 1.0, 1 reads 0.1 and 100
	 * reads 10.0, matching the three chip value choices.
	 */
	private int chipRatio = 1;
	private int ante = 1;
	/**
	 * Cap on a round's bet; 0 means no cap, which is what the Show Hand choice sends.
	 */
	private int betLimit = 8;
	private int maxRaises = 1;
	private int timeLimit;
	private CountdownTimer countdown;
	private byte winnerDelay;
	private Clip coinClip = null;
	/**
	 * Serves both as the decoding buffer for received payloads and as the builder for every
	 * outgoing request, so each handler reads all its fields before calling anything that clears
	 * it for sending.
	 */
	private ParamBuffer outPacket = new ParamBuffer(80, 80, 80);

	/**
	 * Indexed by screen position, not seat: paintComponent places joinButtons[p] over the name
	 * plate of position p, and sendJoinRequest turns p back into a seat.
	 */
	private JButton[] joinButtons = new JButton[8];
	private JPanel gameOptionPanel;
	private JButton startGameButton;
	private JComboBox gameModeBox;
	private JComboBox chipValueBox;
	private JComboBox betLimitBox;
	private JComboBox raiseTimesBox;
	private JComboBox timeLimitBox;
	private JButton optionButton;
	private JButton bankButton;
	private JButton callButton;
	private JButton dropButton;
	private JButton raiseButton;
	private JButton showHandButton;
	private JLabel amountLabel;
	/**
	 * Each click adds the label's value to the amount in amountLabel, capped by the bet limit; see
	 * applyChipAmount.
	 */
	private JButton[] chipButtons = {
		new JButton("1"),
		new JButton("5"),
		new JButton("10"),
		new JButton("50"),
		new JButton("100")
	};
	
	/**
	 * Max fills the room left under the bet limit, Reset puts the amount back to 1, and Other
	 * leaves it unchanged.
	 */
	private JButton[] actionButtons = {
		new JButton("Max"),
		new JButton("Reset"),
		new JButton("Other")
	};
	
	private Color brownColor = new Color(139, 69, 19);
	private Color greenColor = new Color(0, 128, 0);
	private Color blueColor = new Color(44, 72, 135);
	private Font titleFont4 = new Font("SansSerif", Font.PLAIN, 20);
	/**
	 * Screen spots for positions 0 to 7, running clockwise from the bottom centre (0, the local
	 * player's full-size cards) through the left side, the top and the right side; the other
	 * positions hold half-size cards.
	 */
	private Point[] seatPositions = {
		new Point((GameConfig.width - CardImages.cardWidth - 56) / 2, 300 - CardImages.cardHeight - 15),
		new Point(80, 300 - CardImages.cardHeight - 15 + CardImages.cardHeight / 4),
		new Point(15, 160 - CardImages.cardHeight / 4 - 30),
		new Point(110, 35),
		new Point((GameConfig.width - CardImages.cardWidth / 2 - 56) / 2, 35),
		new Point(GameConfig.width - 140 - CardImages.cardWidth / 2 - 56 + 30, 35),
		new Point(GameConfig.width - 15 - CardImages.cardWidth / 2 - 56, 160 - CardImages.cardHeight / 4 - 30),
		new Point(GameConfig.width - 140 - CardImages.cardWidth / 2 - 56 + 60, 300 - CardImages.cardHeight - 15 + CardImages.cardHeight / 4)
	};

	/**
	 * Where the next-game text is drawn at the end of a game; the CountdownTimer itself sits 100
	 * pixels to the right.
	 */
	private Point countdownPosition = new Point(175, 180);
	private Color tableBackground = Color.darkGray;
	
	/**
	 * Builds every control at fixed coordinates, adds the panel to the room, loads the coin sound,
	 * hides the lobby and only then calls initTable, because setState in initTable shows or hides
	 * the option panel, which must exist by then.
	 */
	public ShowHandTable(GameRoom room) {
		super(room);
		
		this.cardRenderer = new CardImages(this);
		this.setLayout(null);
		this.setSize(GameConfig.width, GameConfig.height);
		this.setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
		this.setBackground(this.tableBackground);
		
		room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
		room.topPanel.add(this);
		
		JLabel label;
		JPanel panel;
		ShowHandTable self = this;
		self.gameOptionPanel = new JPanel();
		
		self.gameOptionPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		self.gameOptionPanel.setLayout(new BorderLayout());
		self.gameOptionPanel.setLocation(100, 80);
		self.gameOptionPanel.setSize(290, 200);
		self.gameOptionPanel.setBackground(Color.lightGray);
		self.gameOptionPanel.setVisible(false);
		
		(label = new JLabel("Game Option")).setBackground(self.blueColor);
		
		label.setForeground(Color.WHITE);
		label.setOpaque(true);
		self.gameOptionPanel.add(label, BorderLayout.PAGE_START);
		(panel = new JPanel(new GridLayout(0, 2))).add(new JLabel());
		
		panel.add(new JLabel());
		panel.add(new JLabel("Game Mode"));
		self.gameModeBox = new JComboBox();
		
		self.gameModeBox.addItem("Practise");
		self.gameModeBox.addItem("Gold");
		self.gameModeBox.addItem("Competition");
		// Only players with a score of at least 100 can pick a mode other than Practise; for
		// everyone else the box stays at index 0.
		self.gameModeBox.setEnabled(self.game.currentPlayer.score >= 100);
		panel.add(self.gameModeBox);
		panel.add(new JLabel("Chip Value"));
		self.chipValueBox = new JComboBox();
		
		self.chipValueBox.addItem("1 Unit to 1 Gold");
		self.chipValueBox.addItem("1 Unit to 0.1 Gold");
		self.chipValueBox.addItem("1 Unit to 10 Gold");
		panel.add(self.chipValueBox);
		panel.add(new JLabel("Bet Limit"));
		self.betLimitBox = new JComboBox();
		
		self.betLimitBox.addItem("Show Hand");
		self.betLimitBox.addItem("10");
		self.betLimitBox.addItem("25");
		self.betLimitBox.addItem("50");
		self.betLimitBox.addItem("100");
		panel.add(self.betLimitBox);
		panel.add(new JLabel("Max. Raise Times"));
		self.raiseTimesBox = new JComboBox();
		
		self.raiseTimesBox.addItem("1");
		self.raiseTimesBox.addItem("2");
		panel.add(self.raiseTimesBox);
		panel.add(new JLabel("Time Limit"));
		self.timeLimitBox = new JComboBox();
		
		self.timeLimitBox.addItem("30 mins");
		self.timeLimitBox.addItem("60 mins");
		self.timeLimitBox.addItem("90 mins");
		self.timeLimitBox.addItem("No time limit");
		panel.add(self.timeLimitBox);
		panel.add(new JLabel());
		panel.add(new JLabel());
		self.gameOptionPanel.add(panel, BorderLayout.CENTER);
		self.startGameButton = new JButton("Start Game");
		self.gameOptionPanel.add(self.startGameButton, BorderLayout.PAGE_END);
		// Applies the locked presets of the default Practise mode before the panel can be shown.
		self.updateGameOptions();
		
		self.gameModeBox.addActionListener(self);
		self.startGameButton.addActionListener(self);
		self.add(self.gameOptionPanel);
		
		// Join buttons start hidden and disabled; showJoinButtons reveals them for empty seats and
		// paintComponent sizes and places them.
		for(int i = 0; i < this.joinButtons.length; i++) {
			this.joinButtons[i] = new JButton("Join");
			this.joinButtons[i].setFont(AbstractGamePanel.smallFont);
			this.joinButtons[i].setEnabled(false);
			this.joinButtons[i].setVisible(false);
			this.add(this.joinButtons[i]);
			this.joinButtons[i].addActionListener(this);
		}
		
		this.bankButton = new JButton("Bank");
		this.bankButton.setFont(AbstractGamePanel.smallFont);
		this.bankButton.setSize(72, 20);
		this.bankButton.setLocation(1, GameConfig.height - 42);
		this.bankButton.setEnabled(false);
		this.add(this.bankButton);
		this.optionButton = new JButton("Option");
		this.optionButton.setFont(AbstractGamePanel.smallFont);
		this.optionButton.setSize(72, 20);
		this.optionButton.setLocation(1, GameConfig.height - 22);
		this.optionButton.setEnabled(false);
		this.add(this.optionButton);
		this.callButton = new JButton("Call");
		this.callButton.setFont(AbstractGamePanel.smallFont);
		this.callButton.setSize(CardImages.cardWidth + 56, 20);
		this.callButton.setLocation(this.seatPositions[0].x, GameConfig.height - 44);
		this.callButton.setEnabled(false);
		this.add(this.callButton);
		this.dropButton = new JButton("Drop");
		this.dropButton.setFont(AbstractGamePanel.smallFont);
		this.dropButton.setSize(100, 20);
		this.dropButton.setLocation(this.callButton.getLocation().x - this.dropButton.getSize().width, GameConfig.height - 44);
		this.dropButton.setEnabled(false);
		this.add(this.dropButton);
		this.showHandButton = new JButton("Show Hand");
		this.showHandButton.setFont(AbstractGamePanel.smallFont);
		this.showHandButton.setSize(100, 20);
		this.showHandButton.setLocation(this.dropButton.getLocation().x, this.dropButton.getLocation().y + this.dropButton.getSize().height);
		this.showHandButton.setEnabled(false);
		this.add(this.showHandButton);
		this.raiseButton = new JButton("Raise");
		this.raiseButton.setFont(AbstractGamePanel.smallFont);
		this.raiseButton.setSize(this.callButton.getSize().width, 20);
		this.raiseButton.setLocation(this.callButton.getLocation().x, this.callButton.getLocation().y + this.callButton.getSize().height);
		this.raiseButton.setEnabled(false);
		this.add(this.raiseButton);
		this.amountLabel = new JLabel("", 0);
		this.amountLabel.setOpaque(true);
		this.amountLabel.setBackground(Color.white);
		this.amountLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		this.amountLabel.setSize(60, 20);
		this.amountLabel.setLocation(this.raiseButton.getLocation().x + this.raiseButton.getSize().width, this.raiseButton.getLocation().y);
		this.add(this.amountLabel);

		for(int i = 0; i < this.chipButtons.length; i++) {
			this.chipButtons[i].setFont(AbstractGamePanel.smallFont);
			// Three-character labels such as "100" get a wider button.
			if (this.chipButtons[i].getText().length() == 3) {
				this.chipButtons[i].setSize(28, 20);
			} else {
				this.chipButtons[i].setSize(23, 20);
			}
			
			this.chipButtons[i].setMargin(new Insets(0, 0, 0, 0));
			// The chip buttons form a row right of the amount field, stepping 23 pixels each.
			this.chipButtons[i].setLocation(this.amountLabel.getLocation().x + this.amountLabel.getSize().width + i * 23, this.raiseButton.getLocation().y);
			this.add(this.chipButtons[i]);
			this.chipButtons[i].addActionListener(this);
		}
		
		 // Max, Reset and Other are laid left to right from the same start, one row above the
		 // raise row.
		 int x = this.amountLabel.getLocation().x + this.amountLabel.getSize().width;
		 
		for(int j = 0; j < this.actionButtons.length; j++) {
			this.actionButtons[j].getGraphics();
			this.actionButtons[j].setFont(AbstractGamePanel.smallFont);
			this.actionButtons[j].setSize(40, 20);
			this.actionButtons[j].setMargin(new Insets(0, 0, 0, 0));
			this.actionButtons[j].setLocation(x, this.raiseButton.getLocation().y - 20);
			x += this.actionButtons[j].getSize().width;
			this.add(this.actionButtons[j]);
			this.actionButtons[j].addActionListener(this);
		}
		
		this.countdown = new CountdownTimer(this, this.countdownPosition.x + 100, this.countdownPosition.y, 60);
		this.countdown.setForceRepaint(true);
		
		this.callButton.addActionListener(self);
		this.raiseButton.addActionListener(self);
		this.dropButton.addActionListener(self);
		
		// If the sound cannot be loaded, coinClip stays null; the bet handler in endRound wraps
		// its use of the clip in a catch, so play goes on without the sound.
		try {
			AudioInputStream audioInputStream;
			(audioInputStream = AudioSystem.getAudioInputStream(new URL(GameConfig.baseUrl, "audio/coin.wav"))).getFormat();
			DataLine.Info info = new DataLine.Info(Clip.class, audioInputStream.getFormat());
			
			self.coinClip = (Clip)AudioSystem.getLine(info);
			self.coinClip.open(audioInputStream);
		} catch (Exception ex) {
			//Do nothing
		}
		
		room.lobbyPanel.hidePanel();
		this.setVisible(true);
		this.initTable();
	}
	
	/**
	 * Call, drop and raise each send message 1045 subtype 3 for the current player and then
	 * disable the three action buttons, so further clicks send nothing until endRound hands the
	 * turn back; the isEnabled checks keep a click on a disabled button silent. Payloads: byte 3
	 * with amount 0 for call, byte 5 alone for drop, byte 2 (Open) or 4 (Raise) followed by the
	 * amount.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source;
		if ((source = event.getSource()) == this.gameModeBox) {
			this.updateGameOptions();
			return;
		}
		if(source == this.callButton) {
			ShowHandTable self = this;
			if (self.callButton.isEnabled()) {
				self.outPacket.clear();
				self.outPacket.writeByte((byte) 3);
				self.outPacket.writeInt(0);
				// Debug lines throughout print only when GameFlags.roundCount is at least 5.
				if (GameFlags.roundCount >= 5) {
					System.out.println(new StringBuilder("Player[").append(self.currentPlayer).append("] send bet: CALL").toString());
				}
				
				self.game.sendBytes(PacketFactory.build(1045, (byte) 3, self.currentPlayer, self.outPacket));
				self.callButton.setEnabled(false);
				self.dropButton.setEnabled(false);
				self.raiseButton.setEnabled(false);
			}
		} else if(source == this.dropButton) {
			ShowHandTable self = this;
			if (self.dropButton.isEnabled()) {
				self.outPacket.clear();
				self.outPacket.writeByte((byte) 5);
				if (GameFlags.roundCount >= 5) {
					System.out.println(new StringBuilder("Player[").append(self.currentPlayer).append("] Droped").toString());
				}
				
				self.game.sendBytes(PacketFactory.build(1045, (byte) 3, self.currentPlayer, self.outPacket));
				self.callButton.setEnabled(false);
				self.dropButton.setEnabled(false);
				self.raiseButton.setEnabled(false);
			}
		} else if(source == this.raiseButton) {
			ShowHandTable self = this;
			if (self.raiseButton.isEnabled()) {
				self.outPacket.clear();
				// endRound relabels this button "Open" for the first bet of a round, so its text
				// decides between open code 2 and raise code 4.
				if (self.raiseButton.getText().equals("Open")) {
					self.outPacket.writeByte((byte) 2);
					if (GameFlags.roundCount >= 5) {
						System.out.println(new StringBuilder("Player[").append(self.currentPlayer).append("] send bet: OPEN ").append(self.getBetAmount()).toString());
					}
				} else {
					self.outPacket.writeByte((byte) 4);
					if (GameFlags.roundCount >= 5) {
						System.out.println(new StringBuilder("Player[").append(self.currentPlayer).append("] send bet: RAISE ").append(self.getBetAmount()).toString());
					}
				}
				
				self.outPacket.writeInt(self.getBetAmount());
				self.game.sendBytes(PacketFactory.build(1045, (byte) 3, self.currentPlayer, self.outPacket));
				self.raiseButton.setEnabled(false);
				self.callButton.setEnabled(false);
				self.dropButton.setEnabled(false);
			}
		} else if(source == this.startGameButton) {
			ShowHandTable self = this;
			if (GameFlags.roundCount >= 5) {
				System.out.println("btnStartGame_MouseClick");
			}
			// The start button sends options only in state 1, while the option panel is showing.
			if (self.state == 1) {
				// Gold and Competition need at least two players; Practise can start alone because
				// this client plays the empty seats.
				if (self.gameModeBox.getSelectedIndex() != 0 && self.game.currentPlayer.table.countPlayers() < 2) {
					self.game.appendErrorFrom("Game mode needs multiplayer!", "ShowHand");
					return;
				}
				self.outPacket.clear();
				// Sent as index plus one, so Practise is 1, Gold 2 and Competition 3, the values
				// gameMode uses.
				self.outPacket.writeByte((byte)(self.gameModeBox.getSelectedIndex() + 1));
				
				// Example: "1 Unit to 0.1 Gold" is index 1 and sends 1, which the rules text later
				// shows as 1 / 10.0 = 0.1.
				int chipValue;
				switch(self.chipValueBox.getSelectedIndex()) {
				case 0:
					chipValue = 10;
					break;
				case 1:
					chipValue = 1;
					break;
				case 2:
					chipValue = 100;
					break;
				default:
					chipValue = 10;
				}
				
				self.outPacket.writeInt(chipValue);
				int betLimitValue;
				// Index 0, Show Hand, sends 0, which the rest of the class treats as no bet limit.
				switch(self.betLimitBox.getSelectedIndex()) {
				case 0:
					betLimitValue = 0;
					break;
				case 1:
					betLimitValue = 10;
					break;
				case 2:
					betLimitValue = 25;
					break;
				case 3:
					betLimitValue = 50;
					break;
				case 4:
					betLimitValue = 100;
					break;
				default:
					betLimitValue = 0;
				}
				
				self.outPacket.writeInt(betLimitValue);
				int raiseTimesValue;
				switch(self.raiseTimesBox.getSelectedIndex()) {
				case 0:
					raiseTimesValue = 1;
					break;
				case 1:
					raiseTimesValue = 2;
					break;
				default:
					raiseTimesValue = 1;
				}
				
				self.outPacket.writeInt(raiseTimesValue);
				int timeLimitValue;
				// Minutes; "No time limit" sends 0, drawn later as Unlimit.
				switch(self.timeLimitBox.getSelectedIndex()) {
				case 0:
					timeLimitValue = 30;
					break;
				case 1:
					timeLimitValue = 60;
					break;
				case 2:
					timeLimitValue = 90;
					break;
				default:
					timeLimitValue = 0;
				}
				
				self.outPacket.writeInt(timeLimitValue);
				// Options go out as subtype 1 and the state moves to 2, hiding the panel; the
				// round itself starts when the server's type 1 message reaches endRound.
				self.game.sendBytes(PacketFactory.build(1045, (byte) 1, self.game.currentPlayer.turnIndex, self.outPacket));
				self.setState((byte) 2);
			}
		} else {
			// A chip or action button ends the handler after adjusting the amount; a join button
			// passes its screen position to sendJoinRequest.
			int i;
			for(i = 0; i < this.chipButtons.length; i++) {
				if(source == this.chipButtons[i]) {
					this.applyChipAmount(this.chipButtons[i]);
					return;
				}
			}
			
			for(i = 0; i < this.actionButtons.length; i++) {
				if(source == this.actionButtons[i]) {
					this.applyChipAmount(this.actionButtons[i]);
					return;
				}
			}
			
			for(i = 0; i < this.joinButtons.length; i++) {
				if(source == this.joinButtons[i]) {
					this.sendJoinRequest(i);
				}
			}
		}
	}
	
	/**
	 * Hides all join buttons at once so only one request goes out, then sends message 41 with room
	 * id, table id, game kind, own turn index and the seat behind the clicked position.
	 */
	private void sendJoinRequest(int seat) {
		for(int j = 0; j < this.joinButtons.length; j++) {
			this.joinButtons[j].setVisible(false);
			this.joinButtons[j].setEnabled(false);
		}
		
		this.outPacket.clear();
		this.outPacket.writeByte((byte) this.game.currentRoom.getId());
		this.outPacket.writeByte((byte) this.game.currentPlayer.table.getId());
		this.outPacket.writeInt(this.game.currentPlayer.table.gameKind);
		this.outPacket.writeByte(this.game.currentPlayer.turnIndex);
		// Example: with currentPlayer 3, clicking position 0 sends seat (0 + 8 + 3) % 8 = 3.
		this.outPacket.writeByte(this.reverseSeatOrder[seat]);
		this.game.sendBytes(PacketFactory.build(41, (byte) -1, this.game.currentPlayer.turnIndex, this.outPacket));
	}
	
	/**
	 * Plays a click, reads the current amount (1 if the field is empty or not a number) and
	 * changes it by the button's label. Example: betLimit 25, curRoundBet 10 and an amount of 12;
	 * clicking "5" gives 17, above 25 - 10 = 15, so the field shows 15. With betLimit 0 no cap
	 * applies and Max leaves the field as it is.
	 */
	private void applyChipAmount(JButton button) {
		int current = 1;
		GraphicsUtil.playSound((byte) 1);
		
		try {
			current = Integer.parseInt(this.amountLabel.getText());
		} catch (Exception e) {
			current = 1;
		}
		
		if (button.getText().equals("Reset")) {
			this.amountLabel.setText("1");
		} else {
			if (button.getText().equals("Max")) {
				if (this.betLimit != 0) {
					this.amountLabel.setText(Integer.toString(this.betLimit - this.curRoundBet));
				}
			} else if (!button.getText().equals("Other")) {	
				try {
					int newValue;
					if ((newValue = current + Integer.parseInt(button.getText())) > this.betLimit - this.curRoundBet && this.betLimit != 0) {
						newValue = this.betLimit - this.curRoundBet;
					}
					
					this.amountLabel.setText(Integer.toString(newValue));
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Counts ranks that occur exactly twice, so three or four of a kind add nothing. Card codes
	 * that fail to index, such as -1 for an empty slot, are skipped by the catch. bytFaces is
	 * taken to run from 2 upward, since index 0 is rank 2.
	 */
	private static byte countPairs(byte[] cards) {
		byte matches = 0;
		byte[] rankCounts;
		GameUtils.fillBytes(rankCounts = new byte[13], (byte)0);
		for(byte i = 0; i < cards.length; i++) {
			try {
				rankCounts[CardImages.bytFaces[cards[i]] - 2]++;
			} catch (Exception e) {}
		}
		
		for(byte i = 0; i < rankCounts.length; i++) {
			if (rankCounts[i] == 2) {
				matches++;
			}
		}
		
		return matches;
	}
	
	/**
	 * Falls back to 1 when the field is missing or not a number and lifts zero or negative entries
	 * to 1, so every open or raise sends at least 1.
	 */
	private int getBetAmount() {
		int betAmount = 1;
		if (this.amountLabel == null) {
			return 1;
		} else {
			try {
				betAmount = Integer.parseInt(this.amountLabel.getText());
			} catch (Exception e) {}
			
			if (betAmount <= 0) {
				betAmount = 1;
			}
			
			return betAmount;
		}
	}
	
	/**
	 * Empty here; rounds start through endRound type 1 and nextTurn.
	 */
	@Override
	public final void startRound() {}
	
	/**
	 * Decodes one table message: a type byte, a seat byte, then a payload read into outPacket with
	 * its byte and int read positions rewound. Type 1 carries the chosen options, 2 an ante, 4 one
	 * dealt card per seat, 3 the result of a bet, 7 the end of a game and 8 a full resync; any
	 * other type returns without repainting.
	 */
	@Override
	public final void endRound() throws IOException {
		byte type = this.game.inputStream.readByte();
		byte seat = this.game.inputStream.readByte();
		this.outPacket.readFromWithStrings(this.game.inputStream);
		this.outPacket.setBytePos(0);
		this.outPacket.rewindInts(0);
		// Options agreed by the server; startRound2 then opens the ante phase.
		if (type == 1) {
			this.gameMode = this.outPacket.readByte();
			this.chipRatio = this.outPacket.readInt();
			this.betLimit = this.outPacket.readInt();
			this.maxRaises = this.outPacket.readInt();
			this.timeLimit = this.outPacket.readInt();
			this.startRound2();
			return;
		} else if (type == 2) {
			int bet = this.outPacket.readInt();
			this.bets[seat][0] = bet;
			this.chips[seat] -= bet;
			this.outPacket.readInts(this.chips);
			this.repaint();
			return;
		} else if (type == 4) {
			this.setState((byte) 5);
			this.outPacket.setBytePos(0);
			this.round = this.outPacket.readByte();
			this.curRoundBet = 0;
			if (GameFlags.roundCount >= 5) {
				System.out.println(new StringBuilder("Got Packet.SHOWHAND_DISTRIBUTE_CARD:").append(seat).append(",").append(this.round).toString());
			}

			// One card per seat for this round, -1 for seats without one; each real card plays a
			// sound, repaints and pauses 500 ms on the calling thread, so the deal appears card by
			// card.
			for(int i = 0; i < this.holeCards.length; i++) {
				this.holeCards[i][this.round] = this.outPacket.readByte();
				if (this.holeCards[i][this.round] != (byte)-1) {
					GraphicsUtil.playSound((byte) 0);
					this.repaint();
					GameUtils.sleepMillis(500);
				}
			}

			// Round 0 deals without betting; from round 1 on, last round's action statuses are
			// cleared and betting starts with the given seat.
			if (this.round > 0) {
				this.clearPlayerActions();
				this.ownSeat = seat;
				this.setState((byte) 6);
				// In practise mode the client holding hasTurn makes the robot's move at once if
				// the first bettor is an empty seat; robotAct sends nothing for a human seat.
				if (this.gameMode == 1 && this.hasTurn) {
					this.robotAct(this.ownSeat);
				}

				// A round's first bet is an open, so only the raise button, relabelled Open, is
				// enabled, with the amount reset to 1; call and drop stay off.
				if (this.currentPlayer == this.ownSeat && !this.partnerMode) {
					this.raiseButton.setText("Open");
					this.amountLabel.setText("1");
					this.raiseButton.setEnabled(true);
				}
			}

			this.repaint();
			return;
		} else if (type == 3) {
			this.round = this.outPacket.readByte();
			this.playerStatus[seat] = this.outPacket.readByte();
			byte betMode = this.outPacket.readByte();
			byte nextPlayer = this.outPacket.readByte();
			this.raiseAmounts[seat] = this.outPacket.readInt();
			this.curRoundBet = this.outPacket.readInt();
			this.chips[seat] = this.outPacket.readInt();
			this.bets[seat][this.round] = this.outPacket.readInt();
			// The coin sound plays for every action except a drop; drain, stop and rewinding to
			// frame 0 let the clip restart even if it is still playing.
			if (this.playerStatus[seat] != 5) {
				try {
					this.coinClip.drain();
					this.coinClip.stop();
					this.coinClip.setFramePosition(0);
					this.coinClip.start();
				} catch (Exception error) {}
			}

			this.repaint();
			GameUtils.sleepMillis(500);
			
			if (GameFlags.roundCount >= 5) {
				System.out.println(new StringBuilder("Receive bet info: Round=").append(this.round).append(",betMode=").append(betMode)
					.append(",the_player=").append(seat).append(",next_player").append(nextPlayer).append(",playerBetPara[")
					.append(seat).append("]=").append(this.raiseAmounts[seat]).append(",curRoundBet=").append(this.curRoundBet)
					.append(",playerChips[").append(seat).append("]=").append(this.chips[seat]).append(",playerBet[").append(seat)
					.append("]=").append(this.bets[seat][this.round]).toString());
			}
			
			// A next seat of -1 ends the betting round, so no seat is highlighted; otherwise that
			// seat gets the robot move or, if it is the local player, call, raise and drop.
			if (nextPlayer != -1) {
				this.ownSeat = nextPlayer;
				if (this.gameMode == 1 && this.hasTurn) {
					this.robotAct(this.ownSeat);
				}
				
				if (this.currentPlayer == this.ownSeat && !this.partnerMode) {
					this.callButton.setEnabled(true);
					this.raiseButton.setText("Raise");
					this.amountLabel.setText("1");
					this.raiseButton.setEnabled(true);
					this.dropButton.setEnabled(true);
				}
			} else {
				this.ownSeat = -1;
			}

			this.repaint();
			return;
		} else if (type == 7) {
			this.state = 7;
			this.round = this.outPacket.readByte();
			this.winnerDelay = this.outPacket.readByte();
			this.outPacket.readInt();
			this.pot = this.outPacket.readInt();
			this.outPacket.readInts(this.chips);
			this.winnerSeat = seat;
			GameUtils.fillIntMatrix(this.bets, 0);
			if (this.round == 4) {
				for(int i = 0; i < this.playerStatus.length; i++) {
					// Seats still in are those that opened, called, raised or have status 6; each
					// becomes 10, so paintComponent reveals its first card and drawPlayers prints
					// its rank.
					if (this.playerStatus[i] == 2
						|| this.playerStatus[i] == 3
						|| this.playerStatus[i] == 4
						|| this.playerStatus[i] == 6) {
						this.playerStatus[i] = 10;
						// Works on a copy so the sort below does not reorder the cards drawn on
						// screen.
						System.arraycopy(this.holeCards[i], 0, this.handBuffer, 0, 5);
						byte[] ranks = this.handRanks;
						byte[] hand = this.handBuffer;
						ShowHandTable self = this;
						// The tests below compare faces of neighbouring cards, so equal faces must
						// sit together after this sort, and isStraight reads faces falling one by
						// one from the first card. Order matters: four of a kind (8) before full
						// house (7) before three of a kind (4), since the three-card pattern also
						// holds in both larger hands, and all before two pairs, since a full house
						// has one rank seen exactly twice and countPairs would read it as a pair.
						// Example: K K K 9 9 fails the four test and matches cards 0-2 plus 3-4,
						// giving 7.
						GameUtils.sortBytesByKey(hand, 0, hand.length - 1, false, CardImages.byteCard);
						// Classify the sorted hand: 9 straight flush down to 1 high card
						ranks[i] = (byte)(CardImages.bytFaces[hand[0]] == CardImages.bytFaces[hand[1]]
										&& CardImages.bytFaces[hand[1]] == CardImages.bytFaces[hand[2]]
										&& CardImages.bytFaces[hand[2]] == CardImages.bytFaces[hand[3]]
										|| CardImages.bytFaces[hand[1]] == CardImages.bytFaces[hand[2]]
										&& CardImages.bytFaces[hand[2]] == CardImages.bytFaces[hand[3]]
										&& CardImages.bytFaces[hand[3]] == CardImages.bytFaces[hand[4]] ? 8 : (
										CardImages.bytFaces[hand[0]] == CardImages.bytFaces[hand[1]]
										&& CardImages.bytFaces[hand[1]] == CardImages.bytFaces[hand[2]]
										&& CardImages.bytFaces[hand[3]] == CardImages.bytFaces[hand[4]]
										|| CardImages.bytFaces[hand[2]] == CardImages.bytFaces[hand[3]]
										&& CardImages.bytFaces[hand[3]] == CardImages.bytFaces[hand[4]]
										&& CardImages.bytFaces[hand[0]] == CardImages.bytFaces[hand[1]] ? 7 :
											(
											CardImages.bytFaces[hand[0]] == CardImages.bytFaces[hand[1]]
											&& CardImages.bytFaces[hand[1]] == CardImages.bytFaces[hand[2]]
											|| CardImages.bytFaces[hand[1]] == CardImages.bytFaces[hand[2]]
											&& CardImages.bytFaces[hand[2]] == CardImages.bytFaces[hand[3]]
											|| CardImages.bytFaces[hand[2]] == CardImages.bytFaces[hand[3]]
											&& CardImages.bytFaces[hand[3]] == CardImages.bytFaces[hand[4]] ? 4 :
												(
												countPairs(hand) == 2 ? 3 :
												(
												countPairs(hand) == 1 ? 2 :
												(
												isSameSuit(hand) & isStraight(hand) ? 9 : (isSameSuit(hand) ? 6 : (isStraight(hand) ?
														5 : 1)
												)
												)
												)
											)
										)));
					}
				}
			}

			if (GameFlags.roundCount >= 5) {
				System.out.println(new StringBuilder("announceWinnerTime:").append(this.winnerDelay).toString());
			}

			// The countdown runs from winnerDelay and drawPlayers prints it as the time to the
			// next game.
			this.countdown.setTotal(this.winnerDelay);
			this.countdown.setVisible(true);
			this.countdown.restart();
			// Offers empty seats through the join buttons until the next game starts.
			this.showJoinButtons(true);
		} else if (type == 8) {
			if (GameFlags.roundCount >= 5) {
				System.out.println(new StringBuilder("Packet.SHOWHAND_MODE_SEND_SYN:curBetPlayer=").append(seat).toString());
			}
			
			this.ownSeat = seat;
			this.gameMode = this.outPacket.readByte();
			this.round = this.outPacket.readByte();
			this.state = this.outPacket.readByte();
			this.outPacket.readBytes(this.playerStatus);
			this.outPacket.readByteMatrix(this.holeCards);
			this.chipRatio = this.outPacket.readInt();
			this.betLimit = this.outPacket.readInt();
			this.maxRaises = this.outPacket.readInt();
			this.timeLimit = this.outPacket.readInt();
			this.outPacket.readInts(this.chips);
			this.outPacket.readIntMatrix(this.bets);
			this.outPacket.readInts(this.raiseAmounts);
			this.pot = this.outPacket.readInt();
			this.curRoundBet = this.outPacket.readInt();
			// After a finished practise or gold game, empty seats are offered for joining.
			if (this.state == 7 && (this.gameMode == 1 || this.gameMode == 2)) {
				this.showJoinButtons(true);
			}
		} else {
			return;
		}
		
		this.repaint();
	}
	
	/**
	 * The watcher argument is only logged. A player of -1 offers the empty seats again; otherwise,
	 * if the joining seat is the local player's turn index, current player and seat rotation are
	 * recomputed so the new seat moves to the bottom, then the turn flag is refreshed and the join
	 * is announced.
	 */
	@Override
	public final void playCard(byte watcher, byte player) {
		if (GameFlags.roundCount >= 5) {
			System.out.println(new StringBuilder("ShowHandCTable.hdWatcherToPlayer(").append(watcher).append(",").append(player).append(")").toString());
		}
		
		if (player == -1) {
			this.showJoinButtons(true);
		} else {
			if (this.game.currentPlayer.turnIndex == player) {
				this.updateCurrentPlayer();
				this.updateSeatOrder();
			}
			
			this.updateTurnFlag();
			this.repaint();
			this.game.appendGameText(this.game.currentPlayer.table.players[player].label + " joins the game.");
		}
	}
	
	/**
	 * Sets up a fresh view: current player, the name shown for robot seats, the turn flag, all
	 * cards undealt and the seat rotation, then state 1 for the player holding hasTurn (which
	 * shows the option panel) or 2 for everyone else. updateSeatOrder reads currentPlayer, so
	 * updateCurrentPlayer must run before it.
	 */
	private void initTable() {
		this.updateCurrentPlayer();
		this.setPlayerName("Robot");
		this.updateTurnFlag();

		byte index;
		byte j;
		for(index = 0; index < this.holeCards.length; index++) {
			for(j = 0; j < this.holeCards[index].length; j++) {
				this.holeCards[index][j] = -1;
			}
		}

		this.updateSeatOrder();
		if (this.hasTurn) {
			this.setState((byte) 1);
		} else {
			this.setState((byte) 2);
		}

	}
	
	/**
	 * True when every neighbouring pair shares a suit, and hence all cards do; null gives false
	 * and a one-card array gives true.
	 */
	private static boolean isSameSuit(byte[] cards) {
		if (cards == null) {
			return false;
		}
		
		for(int i = 0; i < cards.length - 1; i++) {
			if (CardImages.bytSuits[(int)cards[i]] != CardImages.bytSuits[(int)cards[i + 1]]) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Expects five cards. The run A, 5, 4, 3, 2 is matched by its face characters; every other
	 * straight needs each face exactly one below the card before it, e.g. 9, 8, 7, 6, 5.
	 */
	private static boolean isStraight(byte[] cards) {
		if (CardImages.numFaces[(int)cards[0]] == 'A' && CardImages.numFaces[(int)cards[1]] == '5'
			&& CardImages.numFaces[(int)cards[2]] == '4' && CardImages.numFaces[(int)cards[3]] == '3'
			&& CardImages.numFaces[(int)cards[4]] == '2') {
			return true;
		} else {
			return CardImages.bytFaces[(int)cards[0]] - 1 == CardImages.bytFaces[(int)cards[1]]
				&& CardImages.bytFaces[(int)cards[1]] - 1 == CardImages.bytFaces[(int)cards[2]]
				&& CardImages.bytFaces[(int)cards[2]] - 1 == CardImages.bytFaces[(int)cards[3]]
				&& CardImages.bytFaces[(int)cards[3]] - 1 == CardImages.bytFaces[(int)cards[4]];
		}
	}
	
	/**
	 * Starts a new game: statuses and cards are cleared and round and pot reset before reading, so
	 * the table is blank even when the mode is 0. Two header bytes, one payload byte and one
	 * payload int are read and dropped; only the mode is kept, and a nonzero mode goes on to
	 * startRound2.
	 */
	@Override
	public final void nextTurn() throws IOException {
		ShowHandTable self = this;
		GameUtils.fillBytes(self.playerStatus, (byte)0);
		GameUtils.fillByteMatrix(self.holeCards, (byte)-1);
		self.round = 0;
		self.pot = 0;
		self.game.inputStream.readByte();
		self.game.inputStream.readByte();
		self.outPacket.readFromWithStrings(self.game.inputStream);
		self.outPacket.setBytePos(0);
		self.gameMode = self.outPacket.readByte();
		self.outPacket.readByte();
		self.outPacket.rewindInts(0);
		self.outPacket.readInt();
		if (GameFlags.roundCount >= 5) {
			System.out.println(new StringBuilder("NewGame:").append(self.gameMode).toString());
		}
		
		if (self.gameMode != 0) {
			self.startRound2();
		}
	}
	
	/**
	 * Draws in layers: table, every seat's cards, name plates with chips (also placing join
	 * buttons), rules text, ante status, pot, and finally each seat's action or result plus the
	 * countdown. Without a table only the table shape is drawn.
	 */
	@Override
	protected final void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Graphics shapes = graphics;
		ShowHandTable self = this;
		// The table is a stadium shape: a brown rim made of two 280-pixel circles joined by a
		// rectangle, and a green felt inset by 15 pixels on every side.
		shapes.setColor(self.brownColor);
		shapes.fillOval(0, 20, 280, 280);
		shapes.fillRect(140, 20, GameConfig.width - 280, 280);
		shapes.fillOval(GameConfig.width - 280, 20, 280, 280);
		shapes.setColor(self.greenColor);
		shapes.fillOval(15, 35, 250, 250);
		shapes.fillRect(155, 35, GameConfig.width - 280 - 30, 250);
		shapes.fillOval(GameConfig.width - 280 + 15, 35, 250, 250);
		if (this.game.currentPlayer.table == null) {
			return;
		}
		
		Graphics seatsGfx = graphics;
		ShowHandTable self2 = this;

		// Cards of seat index are drawn at screen position pos, each card stepping 14 pixels right
		// so they overlap.
		for(byte seat = 0; seat < 8; seat++) {
			byte index = seat;
			Graphics cellGfx = seatsGfx;
			ShowHandTable loopSelf = self2;
			Graphics2D g2d = (Graphics2D)cellGfx;
			byte pos = loopSelf.seatOrder[index];

			for(int i = 0; i < loopSelf.holeCards[index].length; i++) {
				// The local position gets full-size cards; the flag passed to drawCard is false
				// only for a dropped seat.
				if (pos == 0) {
					loopSelf.cardRenderer.drawCard(cellGfx, loopSelf.holeCards[index][i], loopSelf.seatPositions[pos].x + i * 14, loopSelf.seatPositions[pos].y, (byte)0, loopSelf.playerStatus[index] != 5);
					// Until the seat drops or is revealed, its first card is drawn again with the
					// flag false, at 60% opacity over the first drawing outside partnerMode and
					// fully in partnerMode.
					if (i == 0 && loopSelf.playerStatus[index] != 5 && loopSelf.playerStatus[index] != 10) {
						if (!loopSelf.partnerMode) {
							g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6F));
							loopSelf.cardRenderer.drawCard(cellGfx, loopSelf.holeCards[index][i], loopSelf.seatPositions[pos].x + i * 14, loopSelf.seatPositions[pos].y, (byte)0, false);
							g2d.setComposite(AlphaComposite.SrcOver);
						} else {
							loopSelf.cardRenderer.drawCard(cellGfx, loopSelf.holeCards[index][i], loopSelf.seatPositions[pos].x + i * 14, loopSelf.seatPositions[pos].y, (byte)0, false);
						}
					}
				} else {
					// Other positions use half-size cards; their first card is drawn again with
					// the flag true only once the seat has status 10 at showdown.
					loopSelf.cardRenderer.drawCardScaled(cellGfx, loopSelf.holeCards[index][i], loopSelf.seatPositions[pos].x + i * 14, loopSelf.seatPositions[pos].y, (byte)0, loopSelf.playerStatus[index] != 5, 0.5F);
					if (i == 0) {
						loopSelf.cardRenderer.drawCardScaled(cellGfx, loopSelf.holeCards[index][i], loopSelf.seatPositions[pos].x + i * 14, loopSelf.seatPositions[pos].y, (byte)0, loopSelf.playerStatus[index] == 10, 0.5F);
					}
				}
			}
		}

		Graphics textGfx = graphics;
		ShowHandTable self3 = this;
		// The seat whose bet is awaited during betting gets a white plate with red text instead of
		// black with green.
		for(int i = 0; i < 8; i++) {
			byte seat = self3.seatOrder[i];
			Color white;
			Color red;
			if (i == self3.ownSeat && self3.state == 6) {
				white = Color.white;
				red = Color.red;
			} else {
				white = Color.black;
				red = Color.green;
			}

			int x;
			int y;
			int w;
			// Position 0 puts its plate under the full-size cards, positions 3, 4 and 5 above
			// their cards, and 1, 2, 6 and 7 below their half-size cards.
			if (seat == 0) {
				x = self3.seatPositions[seat].x;
				y = self3.seatPositions[seat].y + CardImages.cardHeight + 2;
				w = CardImages.cardWidth + 56;
				GraphicsUtil.fillBorderedRect(textGfx, x, y, w, 25, 2, white, Color.blue);
				if (self3.game.currentPlayer.table.players[i] != null) {
					textGfx.setColor(red);
					String name = self3.game.currentPlayer.table.players[i].label;
					textGfx.drawString(name, x + (w - textGfx.getFontMetrics().stringWidth(name)) / 2, y + GraphicsUtil.textBaseline(textGfx, 12));
					// A negative balance is drawn as a minus sign before "$" and the absolute
					// value, e.g. -40 becomes -$40.
					String s = (self3.chips[i] < 0 ? "-" : "") + "$" + Math.abs(self3.chips[i]);
					textGfx.drawString(s, x + (w - textGfx.getFontMetrics().stringWidth(s)) / 2, y + 12 + GraphicsUtil.textBaseline(textGfx, 12));
				}
			} else if (seat != 1 && seat != 2 && seat != 6 && seat != 7) {
				x = self3.seatPositions[seat].x;
				y = self3.seatPositions[seat].y - 25 - 2;
				w = CardImages.cardWidth / 2 + 56;
				GraphicsUtil.fillBorderedRect(textGfx, x, y, w, 25, 2, white, Color.blue);
				if (self3.game.currentPlayer.table.players[i] != null) {
					textGfx.setColor(red);
					String name = self3.game.currentPlayer.table.players[i].label;
					textGfx.drawString(name, x + (w - textGfx.getFontMetrics().stringWidth(name)) / 2, y + GraphicsUtil.textBaseline(textGfx, 12));
					String s = (self3.chips[i] < 0 ? "-" : "") + "$" + Math.abs(self3.chips[i]);
					textGfx.drawString(s, x + (w - textGfx.getFontMetrics().stringWidth(s)) / 2, y + 12 + GraphicsUtil.textBaseline(textGfx, 12));
				} else if (self3.gameMode == 1) {
					textGfx.setColor(red);
					String name = self3.playerName;
					textGfx.drawString(name, x + (w - textGfx.getFontMetrics().stringWidth(name)) / 2, y + GraphicsUtil.textBaseline(textGfx, 12));
					String s = (self3.chips[i] < 0 ? "-" : "") + "$" + Math.abs(self3.chips[i]);
					textGfx.drawString(s, x + (w - textGfx.getFontMetrics().stringWidth(s)) / 2, y + 12 + GraphicsUtil.textBaseline(textGfx, 12));
				}
			} else {
				x = self3.seatPositions[seat].x;
				y = self3.seatPositions[seat].y + CardImages.cardHeight / 2 + 3;
				w = CardImages.cardWidth / 2 + 56;
				GraphicsUtil.fillBorderedRect(textGfx, x, y, w, 25, 2, white, Color.blue);
				if (self3.game.currentPlayer.table.players[i] != null) {
					textGfx.setColor(red);
					String name = self3.game.currentPlayer.table.players[i].label;
					textGfx.drawString(name, x + (w - textGfx.getFontMetrics().stringWidth(name)) / 2, y + GraphicsUtil.textBaseline(textGfx, 12));
					String s = (self3.chips[i] < 0 ? "-" : "") + "$" + Math.abs(self3.chips[i]);
					textGfx.drawString(s, x + (w - textGfx.getFontMetrics().stringWidth(s)) / 2, y + 12 + GraphicsUtil.textBaseline(textGfx, 12));
				} else if (self3.gameMode == 1) {
					textGfx.setColor(red);
					String name = self3.playerName;
					textGfx.drawString(name, x + (w - textGfx.getFontMetrics().stringWidth(name)) / 2, y + GraphicsUtil.textBaseline(textGfx, 12));
					String s = (self3.chips[i] < 0 ? "-" : "") + "$" + Math.abs(self3.chips[i]);
					textGfx.drawString(s, x + (w - textGfx.getFontMetrics().stringWidth(s)) / 2, y + 12 + GraphicsUtil.textBaseline(textGfx, 12));
				}
			}

			// Each position's join button covers its name plate exactly.
			if (self3.joinButtons[seat] != null) {
				self3.joinButtons[seat].setLocation(x, y);
				self3.joinButtons[seat].setSize(w, 25);
			}
		}

		Graphics rulesGfx = graphics;
		ShowHandTable self4 = this;
		// lineY follows the lines drawn so far; in competition, the only mode that shows a time
		// limit, it reaches 72, the line just below Raise Times.
		int lineY = 12;
		if (self4.gameMode != 0) {
			rulesGfx.setColor(Color.white);
			rulesGfx.drawString(" ==GAME RULE==", 2, 12);
			lineY += 12;
			String s;
			switch(self4.gameMode) {
			case 1:
				s = "Practise";
				break;
			case 2:
				s = "Gold";
				break;
			case 3:
				s = "Competition";
				break;
			default:
				s = "Undefine";
			}

			rulesGfx.drawString(new StringBuilder("Mode: ").append(s).toString(), 2, 24);
			lineY += 12;
			if (self4.betLimit == 0) {
				rulesGfx.drawString("Bet Limit: No", 2, 36);
			} else {
				rulesGfx.drawString(new StringBuilder("Bet Limit: ").append(self4.betLimit).toString(), 2, 36);
			}

			lineY += 12;
			rulesGfx.drawString(new StringBuilder("Ante: ").append(self4.ante).toString(), 2, 48);
			lineY += 12;
			rulesGfx.drawString(new StringBuilder("Raise Times: ").append(self4.maxRaises).toString(), 2, 60);
			lineY += 12;
			if (self4.gameMode == 2) {
				rulesGfx.drawString(new StringBuilder("Chip Ratio: ").append(self4.chipRatio / 10.0).toString(), 2, 72);
				lineY += 12;
			}

			if (self4.gameMode == 3) {
				if (self4.timeLimit == 0) {
					rulesGfx.drawString("Time Limit: Unlimit", 2, lineY);
				} else {
					rulesGfx.drawString(new StringBuilder("Time Limit: ").append(self4.timeLimit).append("mins").toString(), 2, lineY);
				}
			}
		}
		
		this.drawBetStatus(graphics);
		Graphics potGfx = graphics;
		ShowHandTable self5 = this;
		potGfx.setFont(AbstractGamePanel.titleFont);
		potGfx.setColor(Color.yellow);
		// The pot group is anchored on the x that would centre "POT" across the panel; the total
		// box sits to its right, with the round's bet level and the room left under the limit (N/A
		// with no limit) in two small boxes beside it.
		int potX = GraphicsUtil.centeredTextX(potGfx, "POT", GameConfig.width);
		int potY = GraphicsUtil.textBaseline(potGfx, 280) + 20;
		GraphicsUtil.drawShadowedString(potGfx, "POT", potX - 65, potY - 20, 2, 2, Color.black, Color.yellow);
		// Example: a pot of 30 with two seats having bet 5 each this round shows $40.
		int potTotal = self5.pot + GameUtils.sumMatrix(self5.bets);
		GraphicsUtil.drawLabelBox(potGfx, potX - 5, potY - 40, 100, 25, 2, Color.black, Color.yellow, Color.yellow, "$" + Integer.toString(potTotal), AbstractGamePanel.titleFont);
		GraphicsUtil.drawLabelBox(potGfx, potX - 5 + 102, potY - 40 - 1, 30, 13, 1, Color.black, Color.yellow, Color.yellow, "$" + Integer.toString(self5.curRoundBet), AbstractGamePanel.smallFont);
		GraphicsUtil.drawLabelBox(potGfx, potX - 5 + 102, potY - 40 - 1 + 14, 30, 13, 1, Color.black, Color.yellow, Color.yellow, self5.betLimit == 0 ? "N/A" : "$" + Integer.toString(self5.betLimit - self5.curRoundBet), AbstractGamePanel.smallFont);
		this.drawPlayers(graphics);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Draw players status
	private void drawPlayers(Graphics graphics) {
		// For each seat, picks a text anchor by its screen position and a direction for a second
		// line (-1, upward, for positions 0, 1, 2, 6 and 7; +1 for 3, 4 and 5), then writes
		// Dropped, the showdown rank, the Winner mark or the current bet with its action,
		// depending on state and status. In state 7 the countdown to the next game follows the
		// loop.
		int textX = 0;
		int textY = 0;
		int dir = 1;

		for(int i = 0; i < this.playerStatus.length; i++) {
			byte seat;
			switch(seat = seatOrder[i]) {
			case 0:
				textX = seatPositions[seat].x;
				textY = seatPositions[seat].y - 18 - 1;
				dir = -1;
				break;
			case 1:
			case 2:
			case 6:
			case 7:
				textX = seatPositions[seat].x;
				textY = seatPositions[seat].y - 18 - 1;
				dir = -1;
				break;
			case 3:
			case 4:
			case 5:
				textX = seatPositions[seat].x;
				textY = seatPositions[seat].y + CardImages.cardHeight / 2 + 1;
				dir = 1;
			}

			if (this.playerStatus[i] == 5) {
				graphics.setFont(AbstractGamePanel.smallFont);
				graphics.setColor(Color.blue);
				String label = "Dropped";
				graphics.drawString(label, textX, textY + 13);
			}

			if (this.state == 7) {
				graphics.setFont(AbstractGamePanel.smallFont);
				graphics.setColor(Color.white);
				String rankLabel;
				if (this.playerStatus[i] == 10) {
					byte rank;
					switch(rank = this.handRanks[i]) {
					case 1:
						rankLabel = "High card";
						break;
					case 2:
						rankLabel = "Pair";
						break;
					case 3:
						rankLabel = "Two pairs";
						break;
					case 4:
						rankLabel = "Three of a kind";
						break;
					case 5:
						rankLabel = "Straight";
						break;
					case 6:
						rankLabel = "Flush";
						break;
					case 7:
						rankLabel = "Full house";
						break;
					case 8:
						rankLabel = "Four of a kind";
						break;
					case 9:
						rankLabel = "Straight flush";
						break;
					default:
						rankLabel = "unknown";
					}

					graphics.drawString(rankLabel, textX, textY + 13);
				}

				// When a game ends before all five cards are out, seats still in (statuses 2, 3,
				// 4, 6) get the "All dropped!" label.
				if (this.round < 4) {
					byte b1 = (byte)i;
					ShowHandTable self = this;
					if ((playerStatus[b1] != 2 
							&& self.playerStatus[b1] != 3 
							&& self.playerStatus[b1] != 4 
							&& self.playerStatus[b1] != 6 ? 0 : 1) != 0) {
						rankLabel = "All dropped!";
						graphics.drawString(rankLabel, textX, textY + 13);
					}
				}

				// The winner line is shifted one line in the seat's direction so it clears the
				// rank or other label.
				if (i == this.winnerSeat) {
					rankLabel = "Winner!";
					graphics.drawString(rankLabel, textX, textY + 13 + dir * 13);
				}
			}

			// During betting, a seat that opened, called or raised shows this round's bet in a
			// box, then the action name and, for open and raise, its amount.
			if (this.state == 6) {
				if (this.playerStatus[i] == 4) {
					GraphicsUtil.drawLabelBox(graphics, textX, textY, 40, 18, 1, Color.black, Color.white, Color.white, "$" + Integer.toString(this.bets[i][this.round]), AbstractGamePanel.smallFont);
					graphics.setColor(Color.red);
					graphics.drawString("Raise " + this.raiseAmounts[i], textX + 42, textY + 13);
				} else if (this.playerStatus[i] == 3) {
					GraphicsUtil.drawLabelBox(graphics, textX, textY, 40, 18, 1, Color.black, Color.white, Color.white, "$" + Integer.toString(this.bets[i][this.round]), AbstractGamePanel.smallFont);
					graphics.setColor(Color.green);
					graphics.drawString("Call", textX + 42, textY + 13);
				} else if (this.playerStatus[i] == 2) {
					GraphicsUtil.drawLabelBox(graphics, textX, textY, 40, 18, 1, Color.black, Color.white, Color.white, "$" + Integer.toString(this.bets[i][this.round]), AbstractGamePanel.smallFont);
					graphics.setColor(Color.green);
					graphics.drawString("Open " + this.raiseAmounts[i], textX + 42, textY + 13);
				}
			}
		}

		if (this.state == 7) {
			graphics.setColor(Color.yellow);
			graphics.setFont(this.titleFont4);
			graphics.drawString("Next game : " + this.countdown.formatTime(), this.countdownPosition.x, this.countdownPosition.y);
		}
	}
	
	/**
	 * Only in the ante phase (states 3 and 4): for each index up to the table's seat count, shows
	 * the round-0 bet and whether it is still awaited (0) or placed.
	 */
	private void drawBetStatus(Graphics graphics) {
		if (this.state == 4 || this.state == 3) {
			String s = "";

			for(int i = 0; i < this.game.currentPlayer.table.seatCount; i++) {
				byte seat = this.seatOrder[i];
				if (this.bets[i][0] == 0) {
					s = "Betting...";
				} else if (this.bets[i][0] > 0) {
					s = "Ante placed.";
				}

				int x = this.seatPositions[seat].x;
				int y = this.seatPositions[seat].y;
				GraphicsUtil.drawLabelBox(graphics, x, y, 20, 15, 2, Color.black, Color.white, Color.green, Integer.toString(this.bets[i][0]), AbstractGamePanel.smallFont);
				graphics.setColor(Color.white);
				graphics.drawString(s, x + 24, y + 12);
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////
	// Robot will act
	private void robotAct(byte seat) {
		// Makes the practise robot's move for an empty seat and sends it with that seat as the
		// actor: a call of 0 if the round already has a bet, otherwise an open of 1; human seats
		// are left alone.
		if (this.game.currentPlayer.table.players[seat] != null) {
			return;
		}

		this.outPacket.clear();
		if (this.curRoundBet > 0) {
			this.outPacket.writeByte((byte) 3);
			this.outPacket.writeInt(0);
			if (GameFlags.roundCount >= 5) {
				System.out.println(new StringBuilder("Robot[").append(seat).append("] send bet: CALL 0").toString());
			}
		} else {
			this.outPacket.writeByte((byte) 2);
			this.outPacket.writeInt(1);
			if (GameFlags.roundCount >= 5) {
				System.out.println(new StringBuilder("Robot[").append(seat).append("] send bet: OPEN 1").toString());
			}
		}

		this.game.sendBytes(PacketFactory.build(1045, (byte) 3, seat, this.outPacket));
	}
	
	/**
	 * Stops and closes the coin sound line, resets the countdown and drops both references; the
	 * null checks let it run more than once.
	 */
	@Override
	public final void refresh() {
		ShowHandTable self = this;
		if (self.coinClip != null) {
			self.coinClip.stop();
			self.coinClip.close();
			self.coinClip = null;
		}

		if (self.countdown != null) {
			self.countdown.reset();
			self.countdown = null;
		}

	}
	
	/**
	 * Handles a player leaving a seat, as the QuitGamePlayer log shows: zeroes its chips and then
	 * acts according to the game state.
	 */
	@Override
	public final void onSeatChanged(byte seat) {
		if (GameFlags.roundCount >= 5) {
			System.out.println(new StringBuilder("QuitGamePlayer(").append(seat).append(")").toString());
		}

		if (this.table == null || this.table.isInvalidSeat(seat)) {
			return;
		}

		int gameLeft = 0;
		if (GameFlags.roundCount >= 5) {
			System.out.println("QuitGamePlayer:Checkpoint#1");
		}

		// When the leaving seat is the one findOpponentSeat(-1) returns, hasTurn is recomputed and
		// the practise ante case below applies.
		if (this.findOpponentSeat((byte)-1) == seat) {
			gameLeft = 1;
			this.hasTurn = this.currentPlayer == this.findOpponentSeat(seat) && !this.partnerMode;
		}

		this.chips[seat] = 0;
		// While waiting, a player who now holds hasTurn gets state 1 and the option panel.
		if (this.state == 2) {
			if (this.hasTurn) {
				this.setState((byte) 1);
			}
		} else if (this.state == 4) {
			if (this.gameMode == 1 && gameLeft != 0 && this.hasTurn) {
				for(byte dest = 0; dest < this.game.currentPlayer.table.seatCount; dest++) {
					if (this.game.currentPlayer.table.players[dest] == null || dest == seat) {
						this.outPacket.clear();
						this.outPacket.writeInt(this.ante);
						this.game.sendBytes(PacketFactory.build(1045, (byte) 2, dest, this.outPacket));
					}
				}
			}
		} else if (this.state == 6) {
			if (this.ownSeat == seat && this.hasTurn) {
				this.outPacket.clear();
				this.outPacket.writeByte((byte) 5);
				if (GameFlags.roundCount >= 5) {
					System.out.println(new StringBuilder("Player[").append(seat).append("] Droped").toString());
				}

				this.game.sendBytes(PacketFactory.build(1045, (byte) 3, seat, this.outPacket));
			} else {
				this.playerStatus[seat] = 5;
			}
		}
	}
	
	/**
	 * Runs when a new betting round starts: open, call and raise statuses return to 0 so their
	 * labels vanish, while dropped and other statuses stay.
	 */
	private void clearPlayerActions() {
		for(int i = 0; i < this.playerStatus.length; ++i) {
			if (this.playerStatus[i] == 2 ||
				this.playerStatus[i] == 3 ||
				this.playerStatus[i] == 4) {
				this.playerStatus[i] = 0;
			}
		}
	}
	
	/**
	 * Acts only in partnerMode and outside competition mode; each empty seat's button, found
	 * through the seat's screen position, becomes visible and enabled.
	 */
	private void showJoinButtons(boolean show) {
		for(int i = 0; i < this.joinButtons.length; i++) {
			if (!this.partnerMode) {
				return;
			}

			if (this.gameMode == 3) {
				return;
			}

			if (this.game.currentPlayer.table.players[i] == null) {
				this.joinButtons[this.seatOrder[i]].setVisible(true);
				this.joinButtons[this.seatOrder[i]].setEnabled(true);
			}
		}
	}
	
	/**
	 * Rotates seats so currentPlayer lands on position 0. Example with currentPlayer 3: seat 3
	 * goes to (3 + 8 - 3) % 8 = 0 and seat 2 to 7, while reverseSeatOrder[0] = (0 + 8 + 3) % 8 = 3
	 * undoes it; adding 8 keeps the sum non-negative before the modulo.
	 */
	private void updateSeatOrder() {
		for(byte i = 0; i < 8; i++) {
			this.seatOrder[i] = (byte)((i + 8 - this.currentPlayer) % 8);
			this.reverseSeatOrder[i] = (byte)((i + 8 + this.currentPlayer) % 8);
		}
	}
	
	/**
	 * Keeps the option panel showing only for the hasTurn player in state 1; endRound types 7 and
	 * 8 and startRound2 assign the field directly and bypass this.
	 */
	private void setState(byte state) {
		this.state = state;
		this.gameOptionPanel.setVisible(this.hasTurn && state == 1);
		this.repaint();
	}
	
	/**
	 * Presets per mode: Practise locks all four boxes at 1:1 chips, limit 25, one raise and no
	 * time limit; Gold unlocks chips, limit and raises but keeps no time limit; Competition fixes
	 * chips at 1:1 and unlocks limit, raises and time.
	 */
	private void updateGameOptions() {
		if (this.gameModeBox.getSelectedIndex() == 0) {
			this.chipValueBox.setEnabled(false);
			this.chipValueBox.setSelectedIndex(0);
			this.betLimitBox.setEnabled(false);
			this.betLimitBox.setSelectedIndex(2);
			this.raiseTimesBox.setEnabled(false);
			this.raiseTimesBox.setSelectedIndex(0);
			this.timeLimitBox.setEnabled(false);
			this.timeLimitBox.setSelectedIndex(3);
		} else if (this.gameModeBox.getSelectedIndex() == 1) {
			this.chipValueBox.setEnabled(true);
			this.betLimitBox.setEnabled(true);
			this.raiseTimesBox.setEnabled(true);
			this.timeLimitBox.setEnabled(false);
			this.timeLimitBox.setSelectedIndex(3);
		} else if (this.gameModeBox.getSelectedIndex() == 2) {
			this.chipValueBox.setEnabled(false);
			this.betLimitBox.setEnabled(true);
			this.raiseTimesBox.setEnabled(true);
			this.chipValueBox.setSelectedIndex(0);
			this.timeLimitBox.setEnabled(true);
		}
	}
	
	/**
	 * Begins the ante phase once options are known: hides the join buttons and enters state 3, and
	 * views in partnerMode stop there. In practise mode the player posts its own ante as subtype
	 * 2, the state moves straight to 4, and the client with hasTurn also posts the ante for every
	 * empty seat.
	 */
	private void startRound2() {
		for(byte seat = 0; seat < this.joinButtons.length; seat++) {
			this.joinButtons[this.seatOrder[seat]].setVisible(false);
			this.joinButtons[this.seatOrder[seat]].setEnabled(false);
		}

		this.setState((byte) 3);
		if (this.partnerMode) {
			return;
		}

		if (this.gameMode == 1) {
			this.dropButton.setEnabled(false);
			this.callButton.setEnabled(false);
			this.raiseButton.setEnabled(false);
			this.showHandButton.setEnabled(false);
			this.outPacket.clear();
			this.outPacket.writeInt(this.ante);
			this.game.sendBytes(PacketFactory.build(1045, (byte) 2, this.game.currentPlayer.turnIndex, this.outPacket));
			this.state = 4;
			if (this.hasTurn) {
				for(byte seat = 0; seat < this.game.currentPlayer.table.seatCount; seat++) {
					if (this.game.currentPlayer.table.players[seat] == null) {
						this.outPacket.clear();
						this.outPacket.writeInt(this.ante);
						this.game.sendBytes(PacketFactory.build(1045, (byte) 2, seat, this.outPacket));
					}
				}
			}
		}
	}
}
