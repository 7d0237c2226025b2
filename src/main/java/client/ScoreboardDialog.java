/*
 * Shows a GameRoom's scores in a fixed-size window whose content is drawn only by paint, using
 * pixel sizes that initLayout turns into the window size. For gameKind 0 it lays out a grid of
 * player names, the most recent round scores and totals; for gameKind 1 it draws bridge boards
 * with declarer, contract, result and per-side points and IMPs. Clicks reach handleScrollClick
 * through ScoreboardMouseListener, which moves firstVisibleRound by a page and repaints, and paint
 * reads that field to choose the boards shown.
 */
package client;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

import app.Assets;
import bridge.bidding.BidCodec;

/**
 * Paints the whole score table itself in paint, with no child components.
 * table.currentPlayer.table.gameKind picks the layout: 0 reads a CrosswordPanel, 1 reads a
 * BridgeTablePanel and adds paging.
 */
public final class ScoreboardDialog extends JDialog {
	/**
	 * Room whose currentPlayer.table gives gameKind and the seated players, and whose gamePanel,
	 * cast to the panel type of that kind, holds the scores; paint and handleScrollClick do
	 * nothing while gamePanel is null.
	 */
	private GameRoom table;
	
	/**
	 * Pixel sizes of the grid. Each row and column is followed by a 1-pixel line, which is why the
	 * code steps by a size plus 1.
	 */
	private int headerHeight = 20;
	private int gameRowHeight = 20;
	private int firstColumnWidth = 90;
	private int columnWidth = 40;
	private int columnCount = 4;
	/**
	 * Board or round rows per page in both layouts, and the step used by handleScrollClick.
	 */
	private int visibleRounds = 10;
	private int roundRowHeight = 20;
	private int totalRowHeight = 20;
	private int bottomMargin = 20;
	private Font titleFont = new Font("SansSerif", Font.BOLD, 16);
	private Font rowFont = new Font("SanSerif", Font.BOLD, 12);
	private Color backgroundColor = new Color(101, 101, 254);
	private FontMetrics metrics;
	/**
	 * Index of the first bridge board on the page; only handleScrollClick changes it and only the
	 * gameKind 1 layout reads it.
	 */
	private int firstVisibleRound;
	private Rectangle scrollUpArea = new Rectangle();
	private Rectangle scrollDownArea = new Rectangle();
	/**
	 * Shared vertex buffers for drawTriangle, rewritten on every call.
	 */
	private int[] polyX = new int[3];
	private int[] polyY = new int[3];
	private Container contentPane;
	
	private ScoreboardDialog(Frame owner, boolean modal) {
		super(owner, modal);
		contentPane = getContentPane();
	}
	
	private ScoreboardDialog(Frame owner, String title, boolean modal) {
		this(owner, false);
		this.setTitle(title);
	}
	
	/**
	 * Starts hidden and fixed in size, with close only hiding it; the null layout turns off
	 * automatic layout, and the mouse listener sends clicks on the dialog to handleScrollClick.
	 */
	public ScoreboardDialog(GameRoom t) {
		this(t, "Scoreboard", false);
		this.setVisible(false);
		this.setResizable(false);
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.setLocationRelativeTo(t);
		contentPane.setLayout(null);
		
		this.table = t;
		this.addMouseListener(new ScoreboardMouseListener(this));
	}

	/**
	 * The offsets are relative to the first corner (x, y), so callers give an apex and two base
	 * corners measured from it.
	 */
	private void drawTriangle(Graphics g, int x, int y, int xi1, int yi1, int xi2, int yi2, Color color) {
		polyX[0] = x;
		polyY[0] = y;
		polyX[1] = x + xi1;
		polyY[1] = y + yi1;
		polyX[2] = x + xi2;
		polyY[2] = y + yi2;
				
		g.setColor(color);
		g.fillPolygon(polyX, polyY, 3);
	}
	
	/**
	 * Resets the column sizes and sizes the window to fit the grid with its lines: width is 40 + 4
	 * * 61 = 284 and height is 20 + 20 + 10 * 21 + 20 + 20 + 3 = 293, then the window is centred
	 * on the room again since its size changed.
	 */
	public final void initLayout() {
		gameRowHeight = 20;
		firstColumnWidth = 40;
		columnWidth = 60;
		columnCount = 4;		
		this.setSize(firstColumnWidth + columnCount * (columnWidth + 1), headerHeight + gameRowHeight +
				visibleRounds * (roundRowHeight + 1) + totalRowHeight +	bottomMargin + 3);
		
		this.setBackground(Color.black);
		this.setForeground(Color.white);
				
		this.setLocationRelativeTo(table);
	}	
	
	public final void paint(Graphics g) {
		if (table.gamePanel == null)
			return;
		
		// Any gameKind value other than 0 or 1 paints nothing.
		switch (table.currentPlayer.table.gameKind) {
		// Walks the rows top to bottom with py and each row's cells left to right with px, so
		// columnCount 4 gives a label column plus four player columns; a vertical line follows
		// every column except the last.
		case 0:		
			ScoreboardDialog nsga = this;
			
			g.setColor(nsga.backgroundColor);
			g.fill3DRect(0, 0, nsga.getSize().width, nsga.getSize().height, true);
			
			g.setColor(Color.black);
			g.setFont(nsga.titleFont);
			nsga.metrics = g.getFontMetrics();
			// (headerHeight * 3) / 4 puts the baseline 15 pixels into the 20-pixel header; the
			// cell rows use the same three-quarter rule, except player names, which use two
			// thirds.
			g.drawString("Score", 
					(nsga.getSize().width - nsga.metrics.stringWidth("Score")) / 2,
					(nsga.headerHeight * 3) / 4);
			int py = nsga.headerHeight + 1;
			g.drawLine(0, py, nsga.getSize().width, py);

			g.setFont(nsga.rowFont);
			// Row 0 holds the names, rows 1..visibleRounds the rounds, and row visibleRounds + 1
			// the totals. Column 0 holds labels; column k shows players[k - 1].
			for (byte h = 0; h < nsga.visibleRounds + 2; h++) {
				int px = 0;
				for (byte k = 0; k <= nsga.columnCount; k++) {
					if (h == 0    ) {
						if (k == 0) {
							g.drawString("Game", 
									px + 5, py + 
									(nsga.gameRowHeight * 3) / 4);
						}
						else {
							if (nsga.table.currentPlayer.table.players[k - 1] != null)
								g.drawString(nsga.table.currentPlayer.table.players[k - 1].label, px + 3, py + 
										(nsga.gameRowHeight * 2) / 3);
							else
								g.drawString("N/A", px + 3, py + 
									(nsga.gameRowHeight * 3) / 4);
						}
					}
					else if (h == nsga.visibleRounds + 1) {
						if (k == 0) {
							g.drawString("Total", 
									px + 5, py + 
									(nsga.totalRowHeight * 3) / 4);
						}
						else {
							// The total sits in scoreStats[k - 1][2]. An empty seat shows 0.
							if (nsga.table.currentPlayer.table.players[k - 1] != null)
							g.drawString(Integer.toString
									(((CrosswordPanel)nsga.table.gamePanel).scoreStats[k - 1][2]), 
									px + 5, py + 
									(nsga.totalRowHeight * 3) / 4);
							else
								g.drawString(Integer.toString(0), px + 5, py + 
										(nsga.totalRowHeight * 3) / 4);
						}
					}
					else {
						if (k == 0) {
							// Bei Runden brauchen wir nur die Anzahl sichtbare ...
 							if (((CrosswordPanel)nsga.table.gamePanel).roundIndex <= nsga.visibleRounds) {
 								// Only rows up to roundIndex are filled; with roundIndex 3, rows
 								// 1..3 show and the rest stay blank.
 								if (((CrosswordPanel)nsga.table.gamePanel).roundIndex >= h)
								g.drawString(Integer.toString(h), px + 5, py +
										(nsga.roundRowHeight * 3) / 4);
							}
							else {
								// The modulo applies only to the offset. With roundIndex 14 and
								// visibleRounds 10, rows 1..10 are labelled 5..14, the ten most
								// recent rounds.
								g.drawString(Integer.toString(h + (((CrosswordPanel)nsga.table.gamePanel).roundIndex - 
										nsga.visibleRounds) % ((CrosswordPanel)nsga.table.gamePanel).historyScores.length), 
										px + 5, py + 
										(nsga.roundRowHeight * 3) / 4);
							}
						}
						else {
							// Bei Runden brauchen wir nur die Anzahl sichtbare ...
							if (((CrosswordPanel)nsga.table.gamePanel).roundIndex <= nsga.visibleRounds) {
								// historyScores[h - 1][k - 1] is round h's score for the player in
								// column k, so the first round sits at index 0.
								if (((CrosswordPanel)nsga.table.gamePanel).roundIndex >= h)
									g.drawString(
											Integer.toString
											(((CrosswordPanel)nsga.table.gamePanel).historyScores[h - 1][k - 1]), px + 5, py + 
											(nsga.roundRowHeight * 3) / 4);
							}
							else {
								// Same offset as the label, minus 1 for the zero-based array. With
								// roundIndex 14, row 1 reads historyScores[4].
								g.drawString(
										Integer.toString
										(((CrosswordPanel)nsga.table.gamePanel).historyScores[h + (((CrosswordPanel)nsga.table.gamePanel).roundIndex -
												nsga.visibleRounds) % ((CrosswordPanel)nsga.table.gamePanel).historyScores.length - 1][k - 1]), px + 5, py + 
											(nsga.roundRowHeight * 3) / 4);
							}
						}
					}
					// Vertikale Linie setzen wenn vorhanden 
					if (k == 0) {
						// Each separator runs from just under the title line to bottomMargin above
						// the window's bottom, crossing every row.
						px += nsga.firstColumnWidth + 1;
						g.drawLine(px, nsga.headerHeight + 1, px, nsga.getSize().height - nsga.bottomMargin);
					}						
					else if (k < nsga.columnCount) {
						px += nsga.columnWidth + 1;
						g.drawLine(px, nsga.headerHeight + 1, px, nsga.getSize().height - nsga.bottomMargin);
					}
				}
				// py moves past the row just drawn plus its 1-pixel line, then a full-width line
				// is drawn there, so each row ends with a horizontal rule.
				if (h == 0)
					py += (nsga.gameRowHeight + 1);
				else if (h == nsga.visibleRounds + 1)
					py += (nsga.totalRowHeight + 1);
				else
					py += (nsga.roundRowHeight + 1);
				
				g.drawLine(0, py, nsga.getSize().width, py);				
			}			
			break;

		// Draws a fixed frame first (title, scroll buttons, NS and EW over Points and IMP columns,
		// grid lines) and then fills in the page of boards and the TOTAL row.
		case 1:	
			ScoreboardDialog n = this;
			
			g.setColor(n.backgroundColor);
			g.fill3DRect(0, 0, n.getSize().width, n.getSize().height, true);
			
			g.setFont(n.titleFont);
			n.metrics = g.getFontMetrics();
			g.setColor(Color.black);
			g.drawString("Score", (n.getSize().width - n.metrics.stringWidth("Score")) / 2, 
						(n.headerHeight * 3) / 4);
			
			g.setColor(Color.lightGray);
			// Scroll Up und Scroll Down
			g.fill3DRect(n.scrollUpArea.x, n.scrollUpArea.y, n.scrollUpArea.width, n.scrollUpArea.height, true);
			g.fill3DRect(n.scrollDownArea.x, n.scrollDownArea.y, n.scrollDownArea.width, n.scrollDownArea.height, true);

			// ScrollUp Triangle zeichnen
			n.drawTriangle(g, n.scrollUpArea.x + n.scrollUpArea.width / 2, 
					n.scrollUpArea.y + 4, -1 * n.scrollUpArea.width / 2 + 3, n.scrollUpArea.height - 10, n.scrollUpArea.width / 2 - 3, 
					n.scrollUpArea.height - 10, Color.black);
			// ScrollDown Triangle zeichnen
			n.drawTriangle(g, n.scrollDownArea.x + n.scrollDownArea.width / 2, 
					n.scrollDownArea.y + n.scrollDownArea.height - 4, -1 * n.scrollDownArea.width / 2 + 3, - n.scrollDownArea.height + 10, 
					n.scrollDownArea.width / 2 - 3, - n.scrollDownArea.height + 10, Color.black);
			
			// NS/EW in roter Schrift ...
			g.setFont(n.titleFont);
			g.setColor(Color.red);
			// NS heads the first pair of data columns and EW the second; each label is drawn just
			// left of the line between its pair's Points and IMP columns.
			g.drawString("NS", n.firstColumnWidth + (n.columnWidth + 1) - 8, n.headerHeight
					+ 1 + 18);
			g.drawString("EW", n.firstColumnWidth + 3 * (n.columnWidth + 1) - 8, n.headerHeight
					+ 1 + 18);
			g.setFont(n.rowFont);
			g.setColor(Color.white);
			g.drawString("Game", 5, n.headerHeight + 1 + 15);
			g.drawString("Contract", 5, n.headerHeight + 1 + 35);
			
			g.drawString("Points", n.firstColumnWidth + 5, n.headerHeight + 1 + 35);
			g.drawString("IMP", n.firstColumnWidth + n.columnWidth + 1 + 5, n.headerHeight + 1 + 35);
			g.drawString("Points", n.firstColumnWidth + 2 * (n.columnWidth + 1) + 5, n.headerHeight + 1 + 35);
			g.drawString("IMP", n.firstColumnWidth + 3 * (n.columnWidth + 1) + 5, n.headerHeight + 1 + 35);

			g.drawString("TOTAL", 5, n.getSize().height - n.bottomMargin - 1 - n.totalRowHeight + 15);
			
			g.setColor(Color.lightGray);
			// py2 is the line under NS and EW. The lines between Points and IMP start at py2,
			// while the lines beside the label column and between NS and EW run from the header
			// line, so each side's title spans both of its columns.
			int py2 = n.headerHeight + 1 + 22;
			// Vertikale Linien zeichnen ...
			g.drawLine(n.firstColumnWidth + 1, n.headerHeight + 1, n.firstColumnWidth + 1, n.getSize().height - n.bottomMargin - 1);
			g.drawLine(n.firstColumnWidth + 1 + n.columnWidth + 1, py2, n.firstColumnWidth + 1 + n.columnWidth + 1, n.getSize().height - n.bottomMargin - 1);
			g.drawLine(n.firstColumnWidth + 1 + (2 * (n.columnWidth + 1)), n.headerHeight + 1, n.firstColumnWidth + 1 + (2 * (n.columnWidth + 1)), n.getSize().height - n.bottomMargin - 1);
			g.drawLine(n.firstColumnWidth + 1 + (3 * (n.columnWidth + 1)), py2, n.firstColumnWidth + 1 + (3 * (n.columnWidth + 1)), n.getSize().height - n.bottomMargin - 1);

			// Linke Kante des Scrollbalkens
			g.drawLine(n.scrollUpArea.x, n.headerHeight + 1, n.scrollUpArea.x, n.getSize().height - n.bottomMargin);

			// Horizontale Linien
			g.drawLine(0, n.headerHeight + 1, n.getSize().width, n.headerHeight + 1);
			g.drawLine(n.firstColumnWidth + 1, py2, n.scrollUpArea.x, py2);
			
			// Draws visibleRounds + 1 lines: one above the first board row and one under each of
			// the visibleRounds rows, all stopping at the scroll bar's left edge.
			for (int h = 0; h <= n.visibleRounds; h++) {
				g.drawLine(0, n.headerHeight + 1 + n.gameRowHeight + 1 + h * (n.roundRowHeight + 1), 
						n.scrollUpArea.x, n.headerHeight + 1 + n.gameRowHeight + 1 + h * (n.roundRowHeight + 1));
			}
			g.drawLine(0, n.getSize().height - n.bottomMargin - 1, n.getSize().width, n.getSize().height - n.bottomMargin - 1);
			
			// Inhalt
			
			g.setColor(Color.black);
			BridgeTablePanel gamePanel = (BridgeTablePanel)n.table.gamePanel;
			g.setFont(Assets.boldFont);
			// Draws at most visibleRounds entries from firstVisibleRound, stopping at lastBoardIndex
			// inclusive. With firstVisibleRound 10 and lastBoardIndex 13, rows 10..13 appear.
			for (int k = n.firstVisibleRound; k < n.firstVisibleRound + n.visibleRounds && k <= gamePanel.lastBoardIndex; k++) {
				// Rows are placed relative to firstVisibleRound, so the first board of the page
				// always fills the top row.
				int y = n.headerHeight + 1 + n.gameRowHeight + 1 + (k - n.firstVisibleRound) * (n.roundRowHeight + 1);
				g.drawString(Integer.toString(gamePanel.boardNumbers[k]) + ".", 2, y + 15);
				// bidCodes 99 marks a board with no contract: no declarer or result is drawn, and
				// 0 goes in all four score columns.
				if (gamePanel.bidCodes[k] == 99) {
					// All Pass !
					g.drawString("All Pass", 25, y + 15);
					g.drawString("0", n.firstColumnWidth + 1 + 5, y + 15);
					g.drawString("0", n.firstColumnWidth + 1 + (n.columnWidth + 1) + 5, y + 15);
					g.drawString("0", n.firstColumnWidth + 1 + 2 * (n.columnWidth + 1) + 5, y + 15);
					g.drawString("0", n.firstColumnWidth + 1 + 3 * (n.columnWidth + 1) + 5, y + 15);
				}
				else {
					// Declarer as the first letter of its BidCodec label, contract drawn by
					// bidPanel at x 45, and doubles[k] drawn beside it unless it is -1.
					g.drawString(BidCodec.labels[gamePanel.declarers[k]].substring(0, 1), 25, y + 15);
					gamePanel.bidPanel.drawBid(g, gamePanel.bidCodes[k], 45, y + 8);
					
					if (gamePanel.doubles[k] != -1)
						gamePanel.bidPanel.drawBid(g, gamePanel.doubles[k], 63, y + 10);
					
					// Result is tricksMade - bidCodes / 10 - 6. bidCodes 40 with 9 tricks gives
					// -1; with 10 tricks it gives +0, since zero takes the plus branch.
					if (gamePanel.tricksMade[k] - (gamePanel.bidCodes[k] / 10) - 6 < 0) {
						g.drawString(Integer.toString(gamePanel.tricksMade[k] - (gamePanel.bidCodes[k] / 10) - 6), 70, y + 15);
					}
					else {
						g.drawString("+" + Integer.toString(gamePanel.tricksMade[k] - (gamePanel.bidCodes[k] / 10) - 6), 70, y + 15);
					}
					
					// The sign of imps picks the side that scores: at 0 or above, NS shows imps
					// and impScores and EW shows 0; below 0, NS shows 0 and EW shows both negated,
					// so imps -3.0 appears as 3.0 under EW.
					if (gamePanel.imps[k] >= 0) {
						// Links
						g.drawString(Float.toString(gamePanel.imps[k]), n.firstColumnWidth + 1 + 5, y + 15);
						g.drawString(Float.toString(gamePanel.impScores[k]), n.firstColumnWidth + 1 + (n.columnWidth + 1) + 5, y + 15);
						g.drawString("0", n.firstColumnWidth + 1 + 2 * (n.columnWidth + 1) + 5, y + 15);
						g.drawString("0", n.firstColumnWidth + 1 + 3 * (n.columnWidth + 1) + 5, y + 15);						
					}
					else {
						// Rechts
						g.drawString("0", n.firstColumnWidth + 1 + 5, y + 15);
						g.drawString("0", n.firstColumnWidth + 1 + (n.columnWidth + 1) + 5, y + 15);
						g.drawString(Float.toString(- gamePanel.imps[k]), n.firstColumnWidth + 1 + 2 * (n.columnWidth + 1) + 5, y + 15);
						g.drawString(Float.toString(- gamePanel.impScores[k]), n.firstColumnWidth + 1 + 3 * (n.columnWidth + 1) + 5, y + 15);
					}
				}
			}
			// Totals use index 0 for NS and 1 for EW; IMP totals are rounded to whole numbers, so
			// 12.5 shows as 13 and 12.4 as 12.
			g.drawString(Integer.toString(gamePanel.totalPoints[0]), n.firstColumnWidth + 1 + 5,
					n.getSize().height - n.bottomMargin - 5);
			g.drawString(Integer.toString((int)Math.round(gamePanel.totalImps[0])), n.firstColumnWidth + 1 + (n.columnWidth + 1) + 5,
					n.getSize().height - n.bottomMargin - 5);
			g.drawString(Integer.toString(gamePanel.totalPoints[1]), n.firstColumnWidth + 1 + 2 * (n.columnWidth + 1) + 5,
					n.getSize().height - n.bottomMargin - 5);
			g.drawString(Integer.toString((int)Math.round(gamePanel.totalImps[1])), n.firstColumnWidth + 1 + 3 * (n.columnWidth + 1) + 5,
					n.getSize().height - n.bottomMargin - 5);
			break;
		}
	}

	/**
	 * Goes straight to paint, skipping the default clear; both layouts begin by filling the whole
	 * window with the background.
	 */
	public final void update(Graphics g) {
		paint(g);
	}

	/**
	 * Pages by visibleRounds. Up clamps at 0. Down advances while the new start is still ≤
	 * lastBoardIndex, otherwise shows the page ending at lastBoardIndex. With 10 visible and lastBoardIndex 14: 0
	 * goes to 10, then 10 goes to 5.
	 */
	final void handleScrollClick(MouseEvent e) {
				int mouseX = e.getX();
				int mouseY = e.getY();				
				
				if (table.gamePanel == null)
					return;
				
				// Only gameKind 1 pages. There a click outside both buttons still repaints without
				// moving; other kinds ignore the click.
				switch (table.currentPlayer.table.gameKind) {
				case 1:
					ScoreboardDialog dialog = this;
					
					if (GraphicsUtil.rectContains(mouseX, mouseY, dialog.scrollUpArea)) {
						if (dialog.firstVisibleRound - dialog.visibleRounds >= 0) {
							dialog.firstVisibleRound = dialog.firstVisibleRound - dialog.visibleRounds;
						}
						else {
							dialog.firstVisibleRound = 0;
						}
					}
					else if (GraphicsUtil.rectContains(mouseX, mouseY, dialog.scrollDownArea)) {
						if (dialog.firstVisibleRound + dialog.visibleRounds <= ((BridgeTablePanel)dialog.table.gamePanel).lastBoardIndex) {
							dialog.firstVisibleRound  = dialog.firstVisibleRound + dialog.visibleRounds;
						}
						else {
							// Backs off so the page ends at lastBoardIndex; with fewer boards than
							// a page this goes negative and is clamped, e.g. lastBoardIndex 4
							// gives 4 - 10 + 1 = -5, then 0.
							dialog.firstVisibleRound = ((BridgeTablePanel)dialog.table.gamePanel).lastBoardIndex - dialog.visibleRounds + 1;
							if (dialog.firstVisibleRound < 0)
								dialog.firstVisibleRound = 0;
						}
					}
					// Repaints only the area left of the scroll bar, from the top of the up button
					// to the bottom of the down button.
					dialog.repaint(0, dialog.scrollUpArea.y, dialog.scrollUpArea.x, (dialog.scrollDownArea.y + dialog.scrollDownArea.height) - dialog.scrollUpArea.y);
					break;
				}
	}
}
