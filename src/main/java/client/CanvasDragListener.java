/*
 * Forwards mouse drags on the owner's canvas to onStrokeContinue, which extends the stroke opened
 * on press; drags from other sources are ignored.
 */
package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class CanvasDragListener extends MouseMotionAdapter
{
	private DrawAndGuessPanel game;

	CanvasDragListener(DrawAndGuessPanel game)
	{
		this.game=game;
	}

	@Override
	public final void mouseDragged(MouseEvent e)
	{
		Object source=e.getSource();
		if(source==game.canvas)
		{
			game.onStrokeContinue(e);
		}
	}
}
