/*
 * Plays one turn automatically for a player slot in a card game. It takes the first card in that
 * slot's hand that canPlayCard accepts and sends it in a type-24 packet with sub-code 1. When no
 * card fits, it sends sub-code 2 carrying the pending draw penalty.
 */
package client;

import app.GameUtils;
import app.PacketFactory;

final class CommandIssuer {

  private byte unit;
  private CardGamePanel state;

  public CommandIssuer(CardGamePanel r, byte playerSlot) {
    this.state = r;
    this.unit = playerSlot;
  }

  final void issueCommand() {
    byte playableCard = -1;

    for (byte i = 0; i < this.state.handSizes[this.unit]; ++i) {
      if (this.state.canPlayCard(this.state.hands[this.unit][i])) {
        playableCard = this.state.hands[this.unit][i];
        break;
      }
    }

    if (playableCard >= 0) {
      this.state.applyDrawEffect(playableCard);
      this.state.dataLength = 4;
      this.state.payload[0] = playableCard;
      // Card values 11 and 12 get a random colour byte from randomByte(4); any other card sends
      // its own colour.
      if (this.state.cardValue(playableCard) == 11 || this.state.cardValue(playableCard) == 12) {
        this.state.payload[1] = GameUtils.randomByte((byte) 4);
      } else {
        this.state.payload[1] = this.state.colorOf(playableCard);
      }

      this.state.payload[2] = this.state.drawPenalty;
      this.state.payload[3] = 0;
      this.state.frame.sendBytes(PacketFactory.build(24, this.unit, (byte) 1, this.state.dataLength, this.state.payload));
    } else {
      this.state.dataLength = 1;
      this.state.payload[0] = this.state.drawPenalty;
      // The penalty goes into the payload before it is reset to 1.
      this.state.drawPenalty = 1;
      this.state.frame.sendBytes(PacketFactory.build(24, this.unit, (byte) 2, this.state.dataLength, this.state.payload));
    }
  }
}
