package client;

import app.GameUtils;
import app.PacketFactory;

final class RandomClueTask
{
  final GameType13Game game;
  byte i;

  public RandomClueTask(GameType13Game game, byte i) {
    this.game = game;
    this.i 	= i;
  } /* end constructor */
  
  final void run() {
    game.prepare(i);	
    // select random element
    int j = GameUtils.randomInt(game.candidates.size());		
    game.selected = (GraphicsUtil) game.candidates.elementAt(j);
    // do the removal and update everybody
    if (game.selected != null) {
      game.state = 2;
      game.params[0] = game.selected.row;
      game.params[1] = game.selected.col;
      game.count = 0;
      game.sender.send(
        PacketFactory.buildPacket(
          28, 		
          (byte) 3, 		
          i,	  
          game.state, 	 	
          game.params,           
          game.count,
          game.turnId			
      ));
    }
    // release objects
    game.candidates.removeAllElements();
    game.selected = null;	
  } /* end run */

} /* end RandomClueTask */
