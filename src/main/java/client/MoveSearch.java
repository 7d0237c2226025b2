/*
 * Chooses and plays a computer move on the panel's board. findMove runs an alpha-beta search four
 * plies deep, then applies the best move, submits the turn for color and repaints. The panel
 * supplies the legal moves, board copies, move application, the opponent and a starting score, so
 * all game rules live there, and moveCount tallies the leaves and dead-end positions reached.
 */
package client;

import java.util.Vector;

final class MoveSearch {
	private CheckersBoardPanel panel;
	private int[] bestMove;
	private int[] moveCount;
	private byte color;

	public MoveSearch(CheckersBoardPanel panel, byte color) {
		this.bestMove = new int[4];
		this.moveCount = new int[1];
		this.panel = panel;
		this.color = color;
	}

	// Alpha-beta search; side 2 maximizes, side 1 minimizes.
	private int search(byte[][] board, int depth, int maxDepth, int[] bestMove, byte sideToMove, int[] moveCount,
			int beta, int alpha) {
		int bestScore = 0;
		Vector validMoves = null;
		int[] currentMove = new int[4];

		// Yields at every node so that a long search lets other threads run.
		Thread.yield();

		if (depth == maxDepth) {
			// leaf: material and position score plus a small random jitter
			int score = 0;
			for (byte r = 0; r < 8; ++r) {
				for (int c = 0; c < 8; ++c) {
					// Codes 1 and 3 count against side 2, and codes 2 and 4 count for it. Codes 1
					// and 2 gain a bonus equal to the square of the distance from one edge column,
					// while 3 and 4 give up 10 for each border row or column. Example: code 2 in
					// column 0 scores 100 + 49 = 149, and code 3 in a corner scores -200 + 20 =
					// -180.
					if (board[r][c] == 1) {
						score -= 100;
						score -= 1 * c * c;
					} else if (board[r][c] == 3) {
						score -= 200;
						if (r == 0 || r == 7) {
							score += 10;
						}
						if (c == 0 || c == 7) {
							score += 10;
						}
					} else if (board[r][c] == 4) {
						score += 200;
						if (r == 0 || r == 7) {
							score -= 10;
						}
						if (c == 0 || c == 7) {
							score -= 10;
						}
					} else if (board[r][c] == 2) {
						score += 100;
						score += 1 * (7 - c) * (7 - c);
					}
				}
			}
			// Adds 0 to 9, so equal positions are ranked at random.
			score += (int) (Math.random() * 10.0);
			moveCount[0]++;
			bestScore = score;
		} else {
			validMoves = this.panel.findValidMoves(board, sideToMove);
			// The starting score is the panel's value for this side. It is returned unchanged when
			// there are no moves, and it is the value a child must strictly beat.
			bestScore = this.panel.bestScoreFor(sideToMove);

			switch (validMoves.size()) {
			case 0:
				moveCount[0]++;
				return bestScore;
			case 1:
				// a forced move at the root is taken directly, deeper it extends the search
				if (depth == 0) {
					int[] forced = (int[]) validMoves.elementAt(0);
					for (byte i = 0; i < 4; ++i) {
						bestMove[i] = forced[i];
					}
					// At the root a single legal move is copied straight into bestMove and the
					// returned score of 0 is not used.
					return 0;
				} else {
					// maxDepth is local, so a forced reply deepens the search only below this
					// node.
					maxDepth++;
				}
				break;
			default:
				break;
			}

			for (int i = 0; i < validMoves.size(); ++i) {
				// Each child gets its own copy, so the parent board stays intact for the next
				// sibling.
				byte[][] childBoard = this.panel.copyBoard(board);
				int[] move = (int[]) validMoves.elementAt(i);

				// A negative fourth entry only prints the move list; the move is still applied.
				if (move[3] < 0) {
					this.panel.printValidMoves(validMoves);
				}

				this.panel.applyMoveSequence(childBoard, (int[]) validMoves.elementAt(i));
				int[] childBestMove = new int[4];
				int childScore = this.search(childBoard, depth + 1, maxDepth, childBestMove,
						this.panel.opponentOf(sideToMove), moveCount, beta, alpha);

				// Comparisons are strict, so the first move to reach a score is kept. The
				// maximizer raises alpha and stops once it reaches beta, while the minimizer
				// lowers beta and stops once it falls to alpha.
				if (sideToMove == 2 && childScore > bestScore) {
					currentMove = (int[]) validMoves.elementAt(i);
					bestScore = childScore;
					if (childScore > alpha) {
						alpha = bestScore;
						if (bestScore >= beta) {
							break;
						}
					}
				} else if (sideToMove == 1 && childScore < bestScore) {
					currentMove = (int[]) validMoves.elementAt(i);
					bestScore = childScore;
					if (childScore < beta) {
						beta = bestScore;
						if (bestScore <= alpha) {
							break;
						}
					}
				}
			}
		}

		for (byte r = 0; r < 4; ++r) {
			bestMove[r] = currentMove[r];
		}
		return bestScore;
	}

	final void findMove() {
		this.moveCount[0] = 0;
		// Arguments go beta then alpha, so the window starts at the full int range, and the
		// returned score is not used.
		this.search(this.panel.board, 0, 4, this.bestMove, this.panel.sideToMove, this.moveCount, Integer.MAX_VALUE,
				-2147483647);
		this.panel.applyEncodedMove(this.bestMove);
		this.panel.submitTurn(this.color);
		this.panel.repaint();
	}
}
