package client;

import java.util.EventObject;

import app.PacketFactory;

final class ExpiryHandler implements TimerListener {
	private TriviaGamePanel panel;

	ExpiryHandler(TriviaGamePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onExpired(EventObject objEvent) {
		if (objEvent.getSource() != panel.countdown) {
			return;
		}

		// stop and hide the countdown
		panel.countdown.stop();
		panel.countdown.setVisible(false);

		// in purchasing state
		if (panel.state == 1) {
			panel.state = 2;
			// send back the updated number of each item
			panel.byteCount = 0;
			for (int i = 0; i < TriviaGamePanel.itemNames.length; i++) {
				panel.payloadBytes[panel.byteCount++] = panel.ownedCounts[i];
			}
			// send out the prices of items as well
			panel.intCount = 0;
			for (int i = 0; i < TriviaGamePanel.itemNames.length; i++) {
				panel.payloadInts[panel.intCount++] = panel.prices[i];
			}
			panel.stringCount = 0;
			panel.game.sendBytes(PacketFactory.build(36, (byte)4, panel.currentPlayer, panel.byteCount, panel.payloadBytes, panel.intCount, panel.payloadInts, panel.stringCount, panel.payloadStrings));
			panel.repaint();
		} else if (panel.state == 3) {
			// in attacking state
			panel.state = 4;
			// set a flag to limit answering choice by removing some choices
			panel.limitedChoices = panel.selectedItem == 7;
			// send the attack item and its target
			panel.byteCount = 0;
			panel.payloadBytes[panel.byteCount++] = (byte)panel.selectedItem;
			panel.payloadBytes[panel.byteCount++] = (byte)panel.getTargetChoice();
			panel.intCount = 0;
			panel.stringCount = 0;
			panel.game.sendBytes(PacketFactory.build(36, (byte)6, panel.currentPlayer, panel.byteCount, panel.payloadBytes, panel.intCount, panel.payloadInts, panel.stringCount, panel.payloadStrings));
			// reduce the number of the chosen item because it is used
			if (panel.selectedItem != -1) {
				panel.ownedCounts[panel.selectedItem]--;
			}
			// nothing is selected yet
			panel.selectedItem = -1;
			panel.repaint();
		} else if (panel.state == 5) {
			// in question state
			panel.state = 6;
			// send back the round, question index and invalid answer choice
			panel.byteCount = 0;
			panel.payloadBytes[panel.byteCount++] = (byte)panel.round;
			panel.payloadBytes[panel.byteCount++] = (byte)panel.question;
			panel.payloadBytes[panel.byteCount++] = (byte)-1;
			// clear previously chosen answer
			panel.chosenAnswer = -1;
			panel.intCount = 0;
			// winner's money when timeout always be 0
			panel.payloadInts[panel.intCount++] = 0;
			panel.stringCount = 0;
			panel.game.sendBytes(PacketFactory.build(36, (byte)8, panel.currentPlayer, panel.byteCount, panel.payloadBytes, panel.intCount, panel.payloadInts, panel.stringCount, panel.payloadStrings));
			panel.repaint();
		}
	}
}
