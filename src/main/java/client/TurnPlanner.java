/*
 * Chooses and launches a shot on a GameBoard. playTurn may first place the cue ball (state 5) or
 * preset the target ball (state 6), then has computeOffset write a direction vector into
 * board.dataBuffer, and copies it into the velocity row of ball 0 before starting the cue
 * animation. computeOffset depends on board.hasPottingShot and board.addShotCandidates to fill
 * shotCount, shotLog and shotLogPos, and it aims at the first logged candidate.
 */
package client;

import app.GameUtils;

final class TurnPlanner {

    private GameBoard board;

    public TurnPlanner(GameBoard board, byte tag) {
        this.board = board;
    }

    /**
     * Mode 5 selects the first targetable point in the fixed order 0, 4, 5, 6. If none can be
     * targeted, nothing is selected, and the offset is still computed and the shot started.
     */
    final void playTurn() {

        if (this.board.state == 5) {

            if (this.board.isSpotFree(this.board.spots[0][0], this.board.spots[0][1])) {
                this.board.placeCueBall(this.board.spots[0][0], this.board.spots[0][1]);
            } else if (this.board.isSpotFree(this.board.spots[4][0], this.board.spots[4][1])) {
                this.board.placeCueBall(this.board.spots[4][0], this.board.spots[4][1]);
            } else if (this.board.isSpotFree(this.board.spots[5][0], this.board.spots[5][1])) {
                this.board.placeCueBall(this.board.spots[5][0], this.board.spots[5][1]);
            } else if (this.board.isSpotFree(this.board.spots[6][0], this.board.spots[6][1])) {
                this.board.placeCueBall(this.board.spots[6][0], this.board.spots[6][1]);
            }
        }
        // Only a preset: computeOffset replaces it with the type of the first logged candidate
        // when one is found.
        if (this.board.state == 6) {
            this.board.targetBall = 1;
        }

        // The offset is computed after any placement above, so it reads the board as placeCueBall
        // left it. Row 0 of ballVel matches row 0 of ballPos, which computeOffset uses as the
        // origin of the direction.
        this.computeOffset(this.board.dataBuffer);
        this.board.ballVel[0][0] = this.board.dataBuffer[0];
        this.board.ballVel[0][1] = this.board.dataBuffer[1];

        // The first-hit marker and the aiming flag are reset before the animation starts.
        this.board.firstHitBall = -1;
        this.board.aiming = false;

        this.board.startCueAnimation();
    }

    // Scales the direction from the origin to the first found target to a length of 200
    final void computeOffset(int[] offset) {
        // These defaults are kept when no candidate is found, which gives a diagonal of length
        // about 283 instead of 200.
        offset[1] = 200;
        offset[0] = 200;

        if (this.board.state == 6) {

            // shotCount is reset first because the board's search methods add to the shot log.
            // Balls 1 to 6 are each tried, and only if none gives a shot is the fallback search
            // with -1 and 8.0 run.
            this.board.shotCount = 0;
            for (int i = 1; i <= 6; i++) {
                this.board.hasPottingShot(i);
            }

            if (this.board.shotCount == 0) {
                this.board.addShotCandidates(-1, 8.0);
            }

            if (this.board.shotCount > 0) {
                // Indexes ballType with the ball number stored in the first log entry, which turns
                // that ball into the next target.
                this.board.targetBall = this.board.ballType[this.board.shotLog[0][0]];
                // Dividing by the distance and multiplying by 200 gives the direction at length
                // 200. For example, with the cue ball at (100,100) and the target at (130,140),
                // the distance is 50 and the offset is (120,160).
                offset[0] = (int) (200.0 * (this.board.shotLogPos[0][0] - this.board.ballPos[0][0])
                        / GameUtils.distance(this.board.ballPos[0][0], this.board.ballPos[0][1], this.board.shotLogPos[0][0], this.board.shotLogPos[0][1]));
                offset[1] = (int) (200.0 * (this.board.shotLogPos[0][1] - this.board.ballPos[0][1])
                        / GameUtils.distance(this.board.ballPos[0][0], this.board.ballPos[0][1], this.board.shotLogPos[0][0], this.board.shotLogPos[0][1]));
                return;
            }
        }

        else {
            // In other states only the current target ball is tried, with a fallback search using
            // 7 and 8.0. The same scaling as above is applied to the first logged result.
            this.board.shotCount = 0;
            this.board.hasPottingShot(this.board.targetBall);

            if (this.board.shotCount == 0) {
                this.board.addShotCandidates(7, 8.0);
            }

            if (this.board.shotCount > 0) {
                offset[0] = (int) (200.0 * (this.board.shotLogPos[0][0] - this.board.ballPos[0][0])
                        / GameUtils.distance(this.board.ballPos[0][0], this.board.ballPos[0][1], this.board.shotLogPos[0][0], this.board.shotLogPos[0][1]));
                offset[1] = (int) (200.0 * (this.board.shotLogPos[0][1] - this.board.ballPos[0][1])
                        / GameUtils.distance(this.board.ballPos[0][0], this.board.ballPos[0][1], this.board.shotLogPos[0][0], this.board.shotLogPos[0][1]));
                return;
            }
        }

    }
}
