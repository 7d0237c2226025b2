/*
 * Picks one random entry from the moves the game collects for index i. If there is one, its row
 * and column go into the game's send buffer and are sent as a packet through game.frame; the move
 * list and helper are then reset.
 */
package client;

import app.GameUtils;
import app.PacketFactory;

final class RandomClueTask
{
  final ArmySetupBoard game;
  byte i;

  public RandomClueTask(ArmySetupBoard game, byte i) {
    this.game = game;
    this.i 	= i;
  } /* end constructor */
  
  final void run() {
    game.collectMoves(i);	
    // select random element
    int j = game.moveList.isEmpty() ? -1 : GameUtils.randomInt(game.moveList.size());		
    game.helper = (j < 0) ? null : (GraphicsUtil) game.moveList.elementAt(j);
    // do the removal and update everybody
    if (game.helper != null) {
      game.sendLength = 2;
      game.sendBuffer[0] = game.helper.row;
      game.sendBuffer[1] = game.helper.col;
      game.sendCount = 0;
      game.frame.sendBytes(
        PacketFactory.build(
          28, 		
          (byte) 3, 		
          i,	  
          game.sendLength, 	 	
          game.sendBuffer,           
          game.sendCount,
          game.sendInts			
      ));
    }
    // release objects
    game.moveList.removeAllElements();
    // moveList and helper are shared game state, so both are reset whether or not a packet was
    // sent.
    game.helper = null;	
  } /* end run */

} /* end RandomClueTask */
