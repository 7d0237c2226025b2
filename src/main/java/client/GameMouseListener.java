/*
 * Routes mouse clicks from the board and the game's buttons to the matching handler on one
 * GoBoardPanel. It matches each click by the identity of the event source, and clicks from any
 * other component are ignored.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GameMouseListener extends MouseAdapter {

  private GoBoardPanel game;

  GameMouseListener(GoBoardPanel m) {
    this.game = m;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    Object src = e.getSource();
    // The board is checked first, so board clicks never reach the button branches.
    if (src == this.game.board) {
      this.game.onBoardClick(e);
    } else if (src == this.game.startButton) {
      this.game.onStartGame();
    } else if (src == this.game.passButton) {
      this.game.onPass();
    } else if (src == this.game.messageOkButton) {
      this.game.onScoreDone();
    } else if (src == this.game.resignButton) {
      this.game.onResign();
    } else if (src == this.game.resignedOkButton) {
      this.game.onResignOk();
    } else if (src == this.game.scoreOkButton) {
      this.game.onMessageOk();
    } else if (src == this.game.yesButton) {
      this.game.onAcceptDeadStones();
    } else if (src == this.game.noButton) {
      this.game.onDeclineDeadStones();
    }

  }
}
