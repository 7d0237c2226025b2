/*
 * Routes mouse events from the draw-and-guess panel's widgets to its handlers by comparing the
 * event source with each component by identity. Clicks on the panel itself go to consumeMouse.
 * Clicks on any of the eight colour buttons share onColorClicked, which gets the event so it can
 * tell them apart. A press and a release on the canvas open and close a stroke, and
 * CanvasDragListener feeds in the drags between them.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ControlMouseListener extends MouseAdapter
{
	private DrawAndGuessPanel game;

	ControlMouseListener(DrawAndGuessPanel game)
	{
		this.game=game;
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
		Object source=e.getSource();
		if(source==game)DrawAndGuessPanel.consumeMouse(e);
		else if(source==game.blackButton||source==game.blueButton||source==game.redButton||source==game.greenButton||
			source==game.yellowButton||source==game.orangeButton||source==game.magentaButton||source==game.whiteButton)
			game.onColorClicked(e);
		else if(source==game.smallStrokeButton)game.onStrokeToggle();
		else if(source==game.eraseButton)game.onCanvasReset();
		else if(source==game.skipButton)game.onHintRequest();
		else if(source==game.playerTable)game.onTableDoubleClick(e);
		else if(source==game.playNowButton)game.onStartRequest();
		else if(source==game.startButton)game.onSetChanged();
	}

	@Override
	public final void mousePressed(MouseEvent e)
	{
		Object source=e.getSource();
		if(source==game.canvas)
		{
			game.onStrokeStart(e);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e)
	{
		Object source=e.getSource();
		if(source==game.canvas)
		{
			game.onStrokeEnd(e);
		}
	}
}
