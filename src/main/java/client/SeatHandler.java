package client;

import app.GameUtils;
import app.PacketFactory;

/**
 * Performs the automatic moves of one seat at a <code>BBossPanel</code>
 * table.
 */
final class SeatHandler {
	//~ Instance fields --------------------------------------------------------

	// player's seat
	private byte seat;

	// table for this player
	private BBossPanel table;

	//~ Constructors -----------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param _table a reference to the game panel
	 * @param _seat the seat occupied by this player
	 */
	public SeatHandler(BBossPanel _table, byte _seat) {
		// The packet buffers live on the table and are shared by every send, so each request sets
		// both counts before sending.
		table = _table;
		seat = _seat;
	}

	//~ Methods ----------------------------------------------------------------

	/**
	 * Executes a move for this player. Passing will be executed automatically.
	 *
	 * @param square the square that the player lands on
	 */
	final void chooseAction(byte square) {
		// automatic pass if skipping turns
		if (table.playerLaps [seat] == 0)
			table.sendPass(seat);
		else
			// for upgrading own properties
		if (table.squareType [square] == 0) {
			// A negative owner marks an unowned square. Column 0 of squarePrices is checked before
			// buying and column 1 before upgrading.
			if (table.squareOwner [square] < 0) {
				// free property: if sufficient fund, then purchase,
				// otherwise passing
				if (table.playerMoney [seat] >= BBossPanel.squarePrices [square] [0]) {
					// A buy request carries the square as its only byte argument and no int
					// arguments.
					table.packetArgCount = 1;
					table.packetArgs [0] = square;
					table.packetIntCount = 0;

					table.game.sendBytes(PacketFactory.build(
							26, (byte) 2,
							seat, table.packetArgCount, table.packetArgs,
							table.packetIntCount, table.packetInts));
				} else
					table.sendPass(seat);
			} else
				// player's own property: upgrading it if sufficient fund and
				// if it is not max level, otherwise passing
			if (table.squareOwner [square] == seat) {
				// Upgrading stops once the level reaches the value from getRentMultiplier. At that
				// point, or without the funds, the turn passes.
				if ( (table.squareLevel [square] < table.getRentMultiplier(seat, square))
					&& (table.playerMoney [seat] >= BBossPanel.squarePrices [square] [1])) {
					table.packetArgCount = 1;
					table.packetArgs [0] = square;
					table.packetIntCount = 0;

					table.game.sendBytes(PacketFactory.build(
							26, (byte) 2,
							seat, table.packetArgCount, table.packetArgs,
							table.packetIntCount, table.packetInts));
				} else
					table.sendPass(seat);
			} // paying rent to other player
			else if (table.getRent(square) > 0)
				table.sendPayRent(seat, square);
			else
				table.sendPass(seat);
		} else
		// paying a fee
		if (table.squareType [square] == 6) {
			// The fee amount comes from rollStockEvent, so this square always pays and never
			// passes.
			table.sendPayFee(seat, table.rollStockEvent(seat));
		} // buying stocks
		else if ( (table.squareType [square] == 2)
			|| (table.squareType [square] == 4)) {
			// Types 2 and 4 are bought like type 0 but are never upgraded. Landing on one's own
			// square of these types passes.
			if (table.squareOwner [square] < 0) {
				// free property: if sufficient fund, then purchase,
				// otherwise passing
				if (BBossPanel.squarePrices [square] [0] <= table.playerMoney [seat]) {
					table.packetArgCount = 1;
					table.packetArgs [0] = square;
					table.packetIntCount = 0;

					table.game.sendBytes(PacketFactory.build(
							26, (byte) 2,
							seat, table.packetArgCount, table.packetArgs,
							table.packetIntCount, table.packetInts));
				} else
					table.sendPass(seat);
			} // paying rent to other player
			else if ( ( (table.squareOwner [square] != seat))
				&& (table.getRent(square) > 0)) {
				table.sendPayRent(seat, square);
			} // passing
			else {
				table.sendPass(seat);
			}
		} else if (table.squareType [square] == 1) {
			byte chance;
			// Outcomes 0 and 2 send only the drawn value, 1 also sends a target square, and 3
			// draws locally and passes. Any other value passes.
			if ( ( (chance = BBossPanel.randomEvent()) == 0)
				|| (chance == 2)) {
				// send the drawn chance
				table.packetArgCount = 1;
				table.packetArgs [0] = chance;
				table.packetIntCount = 0;

				table.game.sendBytes(PacketFactory.build(
						26, (byte) 5, seat,
						table.packetArgCount, table.packetArgs,
						table.packetIntCount, table.packetInts));
			} else if (chance == 1) {
				// go to the next property, stock or lucky square after a
				// random step
				byte target = (byte) ( (table.tokenPos [seat] +
					GameUtils.randomByte((byte)(6 + 6 + 8)) + 1) % 40);
				// The random step is added to the position and wraps at 40, e.g. position 38 plus
				// a step of 5 gives 3. The scan then moves forward, wrapping past 39, to the first
				// square of type 0, 2 or 4. It would not end on a board with no such square.
				while ( ( (table.squareType [target] != 0)
					&& (table.squareType [target] != 2)
					&& (table.squareType [target] != 4))) {
					target = (byte) ( (target + 1) % 40);
				}

				table.packetArgCount = 2;
				table.packetArgs [0] = chance;
				table.packetArgs [1] = target;
				table.packetIntCount = 0;

				table.game.sendBytes(PacketFactory.build(
						26, (byte) 5, seat,
						table.packetArgCount, table.packetArgs,
						table.packetIntCount, table.packetInts));
			} else if (chance == 3) {
				table.drawChance();
				table.sendPass(seat);
			} else
				table.sendPass(seat);
		} else if (table.squareType [square] == 3) {
			table.packetArgCount = 0;
			table.packetIntCount = 1;
			// rollLottery gets true only when the seat holds more than 500. Its result is sent as
			// the single int argument.
			table.packetInts [0] = table.rollLottery(table.playerMoney[seat] > 500);

			table.game.sendBytes(PacketFactory.build(
					26, (byte) 8, seat,
					table.packetArgCount, table.packetArgs,
					table.packetIntCount, table.packetInts));
		} else if (table.squareType [square] == 7) {
			table.drawChance();
			table.sendPass(seat);
		} else
			table.sendPass(seat);
	}

	/**
	 * Selects stocks to sell so that this seat's funds are not negative.
	 *
	 * If the selection changes the funds, sell requests are sent; otherwise
	 * a dice roll is sent.
	 */
	final void adjustTricks() {
		// The sell list is loaded first. funds is a working copy, compared with playerMoney at the
		// end to choose between selling and rolling.
		table.loadSellList(seat);
		int funds = table.playerMoney [seat];

		// if positive funds, then check whether some selected stocks can be
		// deselected
		if (table.playerMoney [seat] > 0) {
			// With money in hand, selected stocks whose column 2 value fits are deselected, e.g.
			// funds 300 and a value of 200 leave 100. This stops once funds reach zero.
			for (byte i = 0; i < table.ownedCount; i++) {
				if ( (table.listLoaned [i])
					&& (BBossPanel.squarePrices [table.listSquares [i]] [2] <= funds)) {
					funds -= BBossPanel.squarePrices [table.listSquares [i]]
						[2];
					table.listLoaned [i] = false;
					if (funds <= 0)
						break;
				}
			}
		}

		// if player incurred debt, then some stocks need to be
		// automatically selected
		if (table.playerMoney [seat] < 0) {
			boolean passed;

			// any unselected stock is also selected in the list
			passed = false;
			// In debt, relief is tried in order: select unselected stocks by column 2 value, then
			// sell quantity units at column 1 each, then give stocks up. Each stage stops as soon
			// as funds reach zero.
			for (byte i = 0; i < table.ownedCount; i++) {
				if (! (table.listLoaned [i])) {
					funds += BBossPanel.squarePrices [table.listSquares [i]] [
						2];
					table.listLoaned [i] = true;
					if (funds >= 0) {
						passed = true;
						break;
					}
				}
			}

			// test for passing
			if (! (passed)) {
				// reduce the quantities of stocks one at a time
				for (byte i = 0; i < table.ownedCount; i++) {
					while (table.listLevels [i] > 0) {
						funds += BBossPanel.squarePrices [table.listSquares [i]] [
							1];
						table.listLevels [i]--;
						if (funds >= 0) {
							passed = true;
							break;
						}
					}
					if (passed)
						break;
				}

				// test for passing
				if (! (passed)) {
					// all non-home stocks are given up
					for (byte i = 0; i < table.ownedCount; i++) {
						// Home stocks are never given up. Giving one up credits column 0 and takes
						// back any selection credit, so that stock is not counted twice.
						if (!table.squareHome [table.listSquares [i]]) {
							table.listSold [i] = true;
							funds += BBossPanel.squarePrices [table.listSquares [i]] [
								0];

							// any stock that is selected needs
							// to be deselected
							if (table.listLoaned [i]) {
								funds -= BBossPanel.squarePrices [table.listSquares [i]] [
									2];
								table.listLoaned [i] = false;
							}
							// any remaining quantity is cleared
							if (table.listLevels [i] > 0) {
								funds -= BBossPanel.squarePrices [table.listSquares [i]] [
									1] * table.listLevels [i];
								table.listLevels [i] = 0;
							}

							if (funds >= 0)
								break;
						}
					}
				}
			}
		}

		// if funds have changed, then send sell requests
		boolean same = (funds == table.playerMoney [seat]);
		// Exactly one request goes out: sell requests if funds moved, otherwise the dice. A seat
		// at exactly zero, or in debt with nothing to select, rolls.
		if (!same)
			table.sendSellRequests();

		// if same, then roll the dice
		if (same) {
			// generate game-update RPC with two dice
			table.packetArgCount = 2;
			table.packetArgs[0] = GameUtils.randomByte((byte)6);
			table.packetArgs[1] = GameUtils.randomByte((byte)6);
			table.packetIntCount = 0;

			table.game.sendBytes(PacketFactory.build(26,
					(byte) 1, seat,
					table.packetArgCount, table.packetArgs,
					table.packetIntCount, table.packetInts));
		}
	}

}
