package client;

import java.util.EventObject;

final class TimeUpListener implements TimerListener
{
	private DrawAndGuessPanel game;

	TimeUpListener(DrawAndGuessPanel game)
	{
		this.game=game;
	}

	@Override
	public final void onExpired(EventObject e)
	{
		Object source=e.getSource();
		// Events from any other timer are ignored.
		if(source==game.countdown)
		{
			game.game.appendGameText("Time's up!");
			game.timerLabel.setText("");
			game.countdown.stop();
			// stateStart makes DrawPanel show its "Waiting for the next round" overlay.
			game.setPhase(game.stateStart);
			GraphicsUtil.playSound((byte)1);
			// reveal unsolved questions
			game.revealUnsolvedWords();
			// every client executes this, but only the drawer's client sends out
			if(game.isDrawer()) game.sendSelectedSet();
		}
	}
}
