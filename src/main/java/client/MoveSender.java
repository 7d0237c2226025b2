/*
 * Plays one automatic turn for a seat. It writes phase, diceValue, data and dataLength on the
 * panel, chooses a piece, and sends the result as a packet through the panel's frame.
 */
package client;

import app.GameUtils;
import app.PacketFactory;

final class MoveSender {
   private byte seat;
   private BoardPanel game;

   public MoveSender(BoardPanel game, byte seat) {
      this.game = game;
      this.seat = seat;
   }

   // Rolls the die for the seat, picks a piece to move and sends the result.
   final void sendMove() {
      byte piece = -1;
      this.game.phase = 0;
      this.game.diceValue = GameUtils.randomByte((byte)6);
      this.game.computeMovable(this.seat, this.game.diceValue);
      if(this.game.hasMovable()) {
         // Priority order: on an even roll with nothing on the start square, the first piece in
         // base; failing that, the first piece already on the start square; failing that, a
         // movable piece.
         if(this.game.diceValue % 2 == 0 && !this.game.hasStartPiece(this.seat)) {
            for(byte i = 0; i < 4; ++i) {
               if(BoardPanel.isBaseSquare(this.game.pieces[this.seat][i])) {
                  piece = i;
                  break;
               }
            }
         }

         if(piece == -1 && this.game.hasStartPiece(this.seat)) {
            for(byte i = 0; i < 4; ++i) {
               if(BoardPanel.isStartSquare(this.game.pieces[this.seat][i])) {
                  piece = i;
                  break;
               }
            }
         }

         if(piece == -1) {
            // The scan starts at a random piece and wraps, so offset 2 checks pieces 2, 3, 0, 1.
            byte offset = GameUtils.randomByte((byte)4);

            for(byte i = 0; i < 4; ++i) {
               piece = (byte)((i + offset) % 4);
               if(this.game.movable[piece]) {
                  break;
               }
            }
         }

         this.game.dataLength = 2;
         this.game.data[0] = this.game.diceValue;
         // Sends the chosen piece's board position, not its index.
         this.game.data[1] = this.game.pieces[this.seat][piece];
         this.game.frame.sendBytes(PacketFactory.build(23, (byte)3, this.seat, this.game.dataLength, this.game.data));
      } else {
         // With nothing movable only the roll is sent, under code 2 instead of 3.
         this.game.dataLength = 1;
         this.game.data[0] = this.game.diceValue;
         this.game.frame.sendBytes(PacketFactory.build(23, (byte)2, this.seat, this.game.dataLength, this.game.data));
      }
   }
}
