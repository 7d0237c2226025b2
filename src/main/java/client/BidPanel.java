package client;

import app.GameUtils;
import bridge.bidding.BidCodec;
import app.cards.CardImages;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * A class for managing and rendering bidding in bridge.
 */
public final class BidPanel {
	//~ Instance fields --------------------------------------------------------

	// hosting dialog
	private GameRoom dialogs;

	// hosting panel
	private BridgeTablePanel view;

	// for scrolling
	private byte scrollOffset; // index of first bid, 0, 4, 8, ...

	// lowest level that may be selected
	private byte minBid = -1;
	/**
	 * With minBid at -1 every level button is open. selectedBid -1 means no level is chosen, and
	 * suit clicks are refused until one is.
	 */
	private byte selectedBid = -1; // 1, 2, 3, 4, 5, 6, 7

	// upper-left corner; x and y offset
	private int originX = 65;
	private int originY = 78;

	// table-related
	private int rowCount = 5; // always display 5 rows

	// panel-related
	private int headerHeight = 30; // suit header
	private int cellWidth = 64; // size of each cell, not bid
	private int cellHeight = 20; // size of each cell, not bid
	private int margin = 20; // size of the scroll buttons
	private int bidWidth = 25; // 7 S H D C NT PASS
	private int bidHeight = 25; // above two rows

	/**
	 * Width holds four history cells, the scroll margin and single-pixel borders: 1 + 256 + 1 + 20
	 * + 1 = 279. Height: 30 + 5 * 21 + 52 = 187. setScale repeats these formulas.
	 */
	private int panelWidth = 1 + (cellWidth << 2) + 1 + margin + 1;
	private int panelHeight = headerHeight + ((cellHeight + 1) * 5) + bidHeight +
		1 + bidHeight + 1;

	// scroll buttons
	private Rectangle doubleButton;
	private Rectangle redoubleButton;

	// various bids
	private Rectangle[] bidRects = new Rectangle[7];
	private Rectangle[] bidLabelRects = new Rectangle[7];
	private Rectangle passButton;
	private Rectangle alertButton;

	// arrow buttons for up and down
	private Polygon upArrow;
	private Polygon downArrow;

	// font and color data
	private final Font[] bidFonts = {BridgeTablePanel.largeFont, BridgeTablePanel.font16};
	private final Font[] levelFonts = {BridgeTablePanel.smallFont, BridgeTablePanel.font16};
	private final Font[] suitFonts = {BridgeTablePanel.smallFont, BridgeTablePanel.largeFont};
	private final Color alertColor = new Color(255, 51, 153);

	// available color scheme for painting
	private final Color blueColor = new Color(38, 180, 255);
	private final Color greenColor = new Color(38, 255, 84);

	// gradient paint for sketching
	private final GradientPaint backgroundPaint = new GradientPaint(
		new Point(originX - 5, originY - 5), blueColor, new Point(originX +
		panelWidth + 5, originY + panelHeight + 5), greenColor);

	// index into the font arrays
	private int fontIndex = 0;

	//~ Constructors -----------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param _view the hosting panel
	 */
	public BidPanel(BridgeTablePanel _view) {
		dialogs = _view.game;
		view = _view;
		// Bid i sits in cell i - scrollOffset. Starting at the negated offset leaves the leading
		// cells of the top row blank, because paint skips negative indices.
		scrollOffset = (byte) -_view.bidState.dealer;

		layoutRects();
	}

	//~ Methods ----------------------------------------------------------------

	/**
	 * Applies a new bid as specified by the input.
	 *
	 * This procedure does not check validity.
	 *
	 * @param bid byte the bid to apply
	 */
	public final void applyBid(byte bid) {
		// execute bid
		view.bidState.applyCall(bid);

		// determine bid limits based on the current bid
		scrollBids((byte) 1, (byte) 0); // decoupled from drawing

		// A type 4 call raises the lowest level by one. When callStrain gives 7 it becomes 8,
		// above every level button, so all are grayed and the selection is cleared.
		if (BidCodec.isSuitCall(bid)) {
			if (BidCodec.suitOf(bid) != 4) {
				minBid = BidCodec.levelOf(bid);
				selectedBid = minBid;
			} else {
				minBid = (BidCodec.levelOf(bid) == 7) ? 8 :
					(byte) (BidCodec.levelOf(bid) + 1);
				selectedBid = (BidCodec.levelOf(bid) == 7) ? -1 : minBid;
			}
		}
	}

	/**
	 * Resets bidding data.
	 */
	public final void reset() {
		// revert all bids
		view.bidState.startBidding();

		// default bid
		minBid = -1;
		selectedBid = -1;

		// default scrolling
		scrollOffset = (byte) - (view.bidState.dealer);
	}

	final void drawBid(Graphics canvas, byte bid, int x, int y) {
		drawBidSymbol(canvas, bid, x, y, false);
	}

	/**
	 * Draws a bid on the screen with center (x, y).
	 *
	 * @param canvas the canvas object to perform painting
	 * @param bid the encoded bid to paint
	 * @param x x-ordinate, the center
	 * @param y y-ordinate, the center
	 */
	private void drawBidSymbol(Graphics canvas, byte bid, int x, int y,
		boolean alert) {
		// check signals first
		canvas.setFont(bidFonts[fontIndex]);
		// Codes 99, 98, 97 and 96 are drawn as fixed text and return before the level and suit
		// decoding.
		canvas.setColor(Color.black);

		// some signals are not saved
		if (bid == 99) {
			canvas.drawString("Pass", x - 15, y + 7);
			return;
		}
		if (bid == 98) {
			canvas.drawString("xx", x - 8, y + 5);
			return;
		}
		if (bid == 97) {
			canvas.drawString("x", x - 4, y + 5);
			return;
		}
		if (bid == 96) {
			canvas.drawString("?", x - 2, y + 7);
			return;
		}

		// check rank and suit; continue only if legitimate
		if ( (bid >= 10) && (bid <= 74) && ( (bid % 10) <= 4)) {
			// A bid is level * 10 + suit index, with units 0 to 4: 52 draws "5" with
			// suitImages[2]. Other values draw nothing.
			canvas.drawString(Integer.toString( (bid - (bid % 10)) / 10), x - 8,
				y + 7);

			if (CardImages.suitImages[bid % 10] != null)
				canvas.drawImage(CardImages.suitImages[bid % 10], x + 2, y - 4,
					null);

			if (alert) {
				canvas.setColor(alertColor);
				canvas.drawString("!", x + 2 +
					CardImages.suitImages[bid % 10].getWidth(null) + 2, y + 7);
			}
		}
	}

	/**
	 * Draws a bid at the specific location.
	 *
	 * @param canvas the canvas object to perform painting
	 * @param bid the encoded bid to paint
	 * @param col the column (0, ..., 3)
	 * @param row the row (0, ..., numRows-1)
	 * @param alert alerted?
	 */
	private void drawBidAt(Graphics canvas, byte bid, byte col, byte row,
		boolean alert) {
		// Rows step by cellHeight + 1 to skip the separator line. By default column 2, row 1
		// centers at x 65 + 128 + 32 = 225 and y 78 + 30 + 21 + 10 = 139.
		drawBidSymbol(canvas, bid, originX + (col * cellWidth) + (cellWidth / 2),
			originY + headerHeight + (row * (cellHeight + 1)) + (cellHeight / 2),
			alert);
	}

	/**
	 * Releases resources back to the system.
	 */
	public final void release() {
		// paint and handleClick dereference both fields, so neither may be called after release.
		dialogs = null;
		view = null;
	}

	/**
	 * Draws the bid panel.
	 *
	 * @param canvas the canvas object to perform painting
	 */
	public final void paint(Graphics canvas) {
		((Graphics2D) canvas).setPaint(backgroundPaint);
		((Graphics2D) canvas).fillRoundRect(originX - 5, originY - 5,
			panelWidth + 10, panelHeight + 10, 6, 6);
		// make sure to set to null after using; otherwise other objects will be
		// colored with this gradient paint!!
		((Graphics2D) canvas).setPaint(null);

		// box, background, and perimeter
		canvas.setColor(Color.white);
		canvas.fillRect(originX, originY, panelWidth, panelHeight);
		canvas.setColor(Color.black);
		canvas.drawRect(originX, originY, panelWidth - 1, panelHeight - 1);

		// suit header
		canvas.setFont(levelFonts[fontIndex]);
		// Seat names fill the top half of the header and the players' names the bottom half.
		// The player names are skipped while there is no table.
		for (byte i = 0; i < 4; i++)
			GraphicsUtil.drawCenteredString(canvas,
				originX + 1 + (cellWidth * i), originY, cellWidth,
				headerHeight / 2, BidCodec.SEAT_NAMES[i]);

		canvas.setFont(suitFonts[fontIndex]);
		// also print the players at the table
		for (byte i = 0; (i < 4) &&
			(dialogs.currentPlayer.table != null); i++) {
			if (dialogs.currentPlayer.table.players[i] != null) {
				GraphicsUtil.drawCenteredString(
					canvas,
					originX + 1 + (cellWidth * i),
					originY + (headerHeight / 2),
					cellWidth,
					headerHeight / 2,
					dialogs.currentPlayer.table.
					players[i].label);
			}
		}

		// horizontal lines between the rows
		int yOffset = headerHeight + 1;
		// Row lines stop at the scroll column so they do not cross the buttons.
		for (byte i = 0; i < rowCount; i++) {
			canvas.drawLine(originX, originY + yOffset + ((cellHeight + 1) * i),
				doubleButton.x, originY + yOffset + ((cellHeight + 1) * i));
		}

		// borders for the scroll buttons
		canvas.drawRect(doubleButton.x, doubleButton.y, doubleButton.width - 1,
			doubleButton.height - 1);
		canvas.fillPolygon(upArrow);

		canvas.drawRect(redoubleButton.x, redoubleButton.y,
			redoubleButton.width - 1, redoubleButton.height - 1);
		canvas.fillPolygon(downArrow);

		// a separator between the scroll buttons
		canvas.drawLine(doubleButton.x, doubleButton.y, redoubleButton.x,
			redoubleButton.y);
		// a separator between the bid history and the bid frames
		canvas.drawLine(originX, bidRects[0].y, originX + panelWidth,
			bidRects[0].y);

		// specific rectangles for bids as well
		canvas.setFont(bidFonts[fontIndex]);
		// Levels below minBid are grayed, and the selected level's light gray overrides that.
		for (byte i = 0; i < 7; i++) {
			if ( (i + 1) < minBid)
				canvas.setColor(Color.gray);
			else
				canvas.setColor(Color.white);

			if ( (i + 1) == selectedBid)
				canvas.setColor(Color.lightGray);

			canvas.fillRect(bidRects[i].x, bidRects[i].y, bidRects[i].width - 2,
				bidRects[i].height - 2);
			canvas.setColor(Color.black);
			canvas.drawRect(bidRects[i].x, bidRects[i].y, bidRects[i].width - 1,
				bidRects[i].height - 1);
			GraphicsUtil.drawCenteredText(canvas, bidRects[i],
				Integer.toString(i + 1));

			// bids
			canvas.drawRect(bidLabelRects[i].x, bidLabelRects[i].y,
				bidLabelRects[i].width - 1, bidLabelRects[i].height - 1);

			// Label cells 0 to 4 are suit images whose index becomes the bid's units digit. Cells
			// 5 and 6 show codes 97 and 98, matching handleClick.
			if (i < 5) {
				// suit image
				if (CardImages.suitImages[i] != null)
					canvas.drawImage(CardImages.suitImages[i],
						bidLabelRects[i].x +
						( (bidLabelRects[i].width -
						CardImages.suitImages[i].getWidth(null)) / 2),
						bidLabelRects[i].y +
						( (bidLabelRects[i].height -
						CardImages.suitImages[i].getHeight(null)) / 2), null);
			} else if (i == 5) {
				// non-suit bids
				drawBid(canvas, (byte) 97,
					bidLabelRects[i].x + (bidLabelRects[i].width / 2),
					bidLabelRects[i].y + (bidLabelRects[i].height / 2));
			} else {
				drawBid(canvas, (byte) 98,
					bidLabelRects[i].x + (bidLabelRects[i].width / 2),
					bidLabelRects[i].y + (bidLabelRects[i].height / 2));
			}
		}

		canvas.drawRect(passButton.x, passButton.y, passButton.width - 1,
			passButton.height - 1);
		GraphicsUtil.drawCenteredText(canvas, passButton, "PASS");

		canvas.drawRect(alertButton.x, alertButton.y, alertButton.width - 1,
			alertButton.height - 1);
		GraphicsUtil.drawCenteredText(canvas, alertButton, "Alert");

		// all previous bids
		byte bid;
		for (byte i = 0; i < rowCount; i++) {
			for (byte j = 0; j < 4; j++) {
				// Cell (i, j) shows bid scrollOffset + 4i + j. The cell after the last bid shows
				// "?" while the auction runs. The first index past that ends paint, so nothing may
				// be drawn after this loop.
				if ( (bid = (byte) (scrollOffset + (i << 2) + j)) ==
					(view.bidState.lastIndex() + 1) &&
					(!view.bidState.isFinished())) {
					drawBidAt(canvas, (byte) 96, j, i, false);
				} else
				if (bid >= 0) {
					if (bid > view.bidState.lastIndex())
						return;
					drawBidAt(canvas, view.bidState.bidAt(bid), j, i, view.bidState.isAlertAt(bid));
				}
			}
		}
	}

	/**
	 * Returns the display bid based on the users' bid.
	 *
	 * @param x x-ordinate of the user's click
	 * @param y y-ordinate of the user's click
	 * @return byte associated a bid if legal and it is valid (i.e., not scrolling)
	 */
	public final byte handleClick(int x, int y) {
		// Returns -1 when nothing is to be sent, 1 for an applied bid, 2 for a level selection and
		// 3 for the alert button.
		byte bid = 0;

		if (GraphicsUtil.rectContains(x, y, doubleButton)) {
			// Scrolling works regardless of turn and moves two rows per click.
			scrollBids((byte) 2, (byte) 2);
			repaintBidArea();
			return -1;
		}
		if (GraphicsUtil.rectContains(x, y, redoubleButton)) {
			scrollBids((byte) 3, (byte) 2);
			repaintBidArea();
			return -1;
		}

		// Alert needs only status 0, not the player's turn.
		if (GraphicsUtil.rectContains(x, y, alertButton) &&
			!(view.status != 0)) {
			return 3;
		}

		if (!view.myTurn ||
			(view.status != 0))
			return -1;

		// the labels
		if (GraphicsUtil.rectContains(x, y, passButton)) {
			bid = 99; // Pass
		} else if (GraphicsUtil.rectContains(x, y, bidLabelRects[6])) {
			bid = 98; // xx
		} else if (GraphicsUtil.rectContains(x, y, bidLabelRects[5])) {
			bid = 97; // x
		} else {
			// levels
			for (byte i = 0; i < 7; i++)
				if (GameUtils.isInsideRect(x, y, bidRects[i].x, bidRects[i].y,
					bidRects[i].width, bidRects[i].height)) {
					if ( (i + 1) < (int) minBid)
						return -1; // must be greater

					selectedBid = (byte) (i + 1);
					repaintBidArea();
					return 2;
				}

			// suits and NT
			for (byte i = 0; i < 5; i++)
				if (GameUtils.isInsideRect(x, y, bidLabelRects[i].x, bidLabelRects[i].y,
					bidLabelRects[i].width, bidLabelRects[i].height)) {
					// must select a level first
					if (selectedBid == -1)
						return -1;
					// Level 3 with label 4 gives 34, the encoding drawBidSymbol decodes.
					bid = (byte) ( (selectedBid * 10) + i);
					break;
				}
		}

		// A click on no control leaves bid at 0, which still goes to isLegal.
		if (view.bidState.isLegal(bid)) {
			applyBid(bid);
			return 1;
		} else {
			dialogs.appendErrorFrom("Invalid bid!", "Bridge");
			return -1;
		}
	}

	final void repaintBidArea() {
		// The area includes the 5-pixel gradient border around the panel.
		view.repaint(originX - 5, originY - 5, panelWidth + 10, panelHeight + 10);
	}

	/**
	 * Updates scroll offset data.
	 *
	 * @param axis 0 aligns the offset, 1 scrolls to the latest bids, 2 scrolls
	 *        up and 3 scrolls down
	 * @param repeats number of rows to scroll up or down
	 */
	private void scrollBids(byte axis, byte repeats) {
		switch (axis) {
			case 0: {
					if (scrollOffset > 0) {
						// Brings a positive offset into -3..0, e.g. 9 becomes 1, then -3.
						scrollOffset %= 4;
						if (scrollOffset > 0)
							scrollOffset -= 4; // >0 => %4 = 1, 2, 3
					}
					break;
				}
			case 1: {
					scrollOffset = (byte) -view.bidState.dealer;
					// last is the top-row index that puts the newest entry, counting the "?" cell,
					// in the bottom row. Offset 1, last index 20, unfinished: last = 21 - 16 = 5,
					// so scrollOffset = 4 - 1 = 3 and the rows show 3 to 22.
					byte last = (byte) (view.bidState.lastIndex() +
						(!view.bidState.isFinished() ? 1 : 0) -
						( (rowCount - 1) << 2));

					if (last >= (scrollOffset + 4))
						// align the offset to a full row
						scrollOffset = (byte) (
							( (byte) ( (last + view.bidState.dealer) / 4) << 2) -
							view.bidState.dealer);
					else
						return;

					break;
				}
			case 2: {
					for (byte i = 0; i < repeats; i++) {
						// Stops once the offset is no longer positive, so the blank lead-in row is
						// the upper limit.
						if (scrollOffset > 0)
							scrollOffset -= 4;
						else
							break;
					}
					break;
				}
			case 3: {
					byte last = (byte) (view.bidState.lastIndex() +
						(!view.bidState.isFinished() ? 1 : 0) -
						( (rowCount - 1) << 2));

					for (byte i = 0; i < repeats; i++) {
						// Stops when another row would lift the newest entry out of the bottom
						// row.
						if ( (scrollOffset + 4) <= last)
							scrollOffset += 4;
						else
							break;
					}
					break;
				}
		}
	}

	/**
	 * Specifies the locations and sizes of various buttons.
	 */
	private void layoutRects() {
		// bids
		for (int i = 0; i < 7; i++) {
			// Level buttons take the second-to-last row and labels the last. Each is one pixel
			// wider and taller than its step, so neighbors share a border.
			bidRects[i] = new Rectangle(originX + (i * bidWidth),
				originY + panelHeight - (2 * bidHeight) - 1, bidWidth + 1,
				bidHeight + 1);
			bidLabelRects[i] = new Rectangle(originX + (i * bidWidth),
				originY + panelHeight - bidHeight - 1, bidWidth + 1, bidHeight + 1);
		}

		// pass button and alert button
		passButton = new Rectangle(bidRects[6].x + bidRects[6].width - 1,
			bidRects[6].y, (2 * bidWidth) + 1, (2 * bidHeight) + 1);
		// Pass spans both bid rows right of level 7, and Alert follows it at the same size. By
		// default Pass starts at x 240 with width 51, and Alert at 290 ends at 341, inside the
		// panel's 344.
		alertButton = new Rectangle(passButton.x + passButton.width - 1,
			passButton.y, passButton.width, passButton.height);

		// scroll buttons
		doubleButton = new Rectangle(originX + panelWidth - 1 - margin - 1,
			originY + headerHeight + 1, 1 + margin + 1, 1 + margin + 1);
		// The up arrow sits at the top of the right margin and the down arrow just above the bid
		// rows.
		redoubleButton = new Rectangle(doubleButton.x,
			bidRects[0].y - margin - 1, doubleButton.width, doubleButton.height);

		// and the arrows as well
		upArrow = new Polygon();
		downArrow = new Polygon();
		upArrow.addPoint(doubleButton.x + 3,
			doubleButton.y + doubleButton.height - 3); // left
		upArrow.addPoint(doubleButton.x + (doubleButton.width / 2),
			doubleButton.y + 3); // top
		upArrow.addPoint(doubleButton.x + doubleButton.width - 3,
			doubleButton.y + doubleButton.height - 3); // right
		downArrow.addPoint(redoubleButton.x + 3, redoubleButton.y + 3); // left
		downArrow.addPoint(redoubleButton.x + (redoubleButton.width / 2),
			redoubleButton.y + redoubleButton.height - 3); // bottom
		downArrow.addPoint(redoubleButton.x + redoubleButton.width - 3,
			redoubleButton.y + 3); // right
	}

	/**
	 * Sets fonts and enlarge or shrink the display panel.
	 *
	 * @param delta the new font level
	 */
	public final void setScale(int delta) {
		// delta must be 0 or 1, because it indexes the two-entry font arrays. Any nonzero value
		// picks the large sizes.
		if (delta == 0) {
			headerHeight = 30; // suit header
			cellWidth = 64; // size of each cell, not bid
			cellHeight = 20; // size of each cell, not bid
			margin = 20; // size of the scroll buttons
			bidWidth = 25; // 7 S H D C NT PASS
			bidHeight = 25; // above two rows
		} else {
			headerHeight = 40; // suit header
			cellWidth = 80; // size of each cell, not bid
			cellHeight = 25; // size of each cell, not bid
			margin = 20; // size of the scroll buttons
			bidWidth = 30; // 7 S H D C NT PASS
			bidHeight = 30; // above two rows
		}

		// The large sizes give 1 + 320 + 1 + 20 + 1 = 343 wide by 40 + 130 + 62 = 232 high.
		panelWidth = 1 + (cellWidth << 2) + 1 + margin + 1;
		panelHeight = headerHeight + ((cellHeight + 1) * 5) + (2 * bidHeight) +
			2;

		// Centers the panel in the part of the view left of the side area of width
		// sideWidths[delta].
		originX = ( (view.getSize().width - BridgeTablePanel.sideWidths[delta] -
			panelWidth) / 2);
		originY = ( (view.getSize().height - panelHeight) / 2);

		// The rectangles depend on the new origin and sizes, so layout must come after both.
		layoutRects();

		fontIndex = delta; // font size

		view.repaint();
	}
}
