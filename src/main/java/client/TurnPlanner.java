package client;

import app.GameUtils;

final class TurnPlanner {

    private GameBoard board;

    public TurnPlanner(GameBoard board, byte tag) {
        this.board = board;
    }

    /**
     * Mode 5 selects the first targetable point in the fixed order 0, 4, 5, 6. If none can be
     * targeted, nothing is selected, and the offset is still computed and the view refreshed.
     */
    final void playTurn() {

        if (this.board.gameMode == 5) {

            if (this.board.canTarget(this.board.targetPoints[0][0], this.board.targetPoints[0][1])) {
                this.board.selectTarget(this.board.targetPoints[0][0], this.board.targetPoints[0][1]);
            } else if (this.board.canTarget(this.board.targetPoints[4][0], this.board.targetPoints[4][1])) {
                this.board.selectTarget(this.board.targetPoints[4][0], this.board.targetPoints[4][1]);
            } else if (this.board.canTarget(this.board.targetPoints[5][0], this.board.targetPoints[5][1])) {
                this.board.selectTarget(this.board.targetPoints[5][0], this.board.targetPoints[5][1]);
            } else if (this.board.canTarget(this.board.targetPoints[6][0], this.board.targetPoints[6][1])) {
                this.board.selectTarget(this.board.targetPoints[6][0], this.board.targetPoints[6][1]);
            }
        }
        if (this.board.gameMode == 6) {
            // This is set before computeOffset, which replaces it with the first found target's
            // type when a target is found.
            this.board.activeType = 1;
        }

        // The offset is computed into panOffset first and then copied, so panOffset and the first
        // view offset hold the same pair.
        this.computeOffset(this.board.panOffset);
        this.board.viewOffsets[0][0] = this.board.panOffset[0];
        this.board.viewOffsets[0][1] = this.board.panOffset[1];

        this.board.selectedIndex = -1;
        this.board.selecting = false;

        this.board.refresh();
    }

    // Scales the direction from the origin to the first found target to a length of 200
    final void computeOffset(int[] offset) {
        // Stays at (200, 200) when no target is found, so the offset is never left unset.
        offset[1] = 200;
        offset[0] = 200;

        if (this.board.gameMode == 6) {

            this.board.foundCount = 0;
            for (int i = 1; i <= 6; i++) {
                this.board.findTargets(i);
            }

            // The wider search runs only when the search by type found nothing.
            if (this.board.foundCount == 0) {
                this.board.searchAround(-1, 8.0);
            }

            if (this.board.foundCount > 0) {
                this.board.activeType = this.board.typeTable[this.board.foundTargets[0][0]];
                // Formula is 200 * dx / distance, truncated toward zero by the int cast. For
                // example, dx 30 and dy 40 with a distance of 50 give (120, 160).
                offset[0] = (int) (200.0 * (this.board.targetPositions[0][0] - this.board.originPositions[0][0])
                        / GameUtils.distance(this.board.originPositions[0][0], this.board.originPositions[0][1], this.board.targetPositions[0][0], this.board.targetPositions[0][1]));
                offset[1] = (int) (200.0 * (this.board.targetPositions[0][1] - this.board.originPositions[0][1])
                        / GameUtils.distance(this.board.originPositions[0][0], this.board.originPositions[0][1], this.board.targetPositions[0][0], this.board.targetPositions[0][1]));
                return;
            }
        }

        else {
            this.board.foundCount = 0;
            this.board.findTargets(this.board.activeType);

            if (this.board.foundCount == 0) {
                this.board.searchAround(7, 8.0);
            }

            if (this.board.foundCount > 0) {
                offset[0] = (int) (200.0 * (this.board.targetPositions[0][0] - this.board.originPositions[0][0])
                        / GameUtils.distance(this.board.originPositions[0][0], this.board.originPositions[0][1], this.board.targetPositions[0][0], this.board.targetPositions[0][1]));
                offset[1] = (int) (200.0 * (this.board.targetPositions[0][1] - this.board.originPositions[0][1])
                        / GameUtils.distance(this.board.originPositions[0][0], this.board.originPositions[0][1], this.board.targetPositions[0][0], this.board.targetPositions[0][1]));
                return;
            }
        }

    }
}
