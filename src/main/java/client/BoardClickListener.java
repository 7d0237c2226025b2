/*
 * Forwards click, press and release events to the ChineseChessPanel it was built with, and ignores
 * events from any other source.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class BoardClickListener extends MouseAdapter
{
	private ChineseChessPanel board;

	BoardClickListener(ChineseChessPanel board)
	{
		this.board = board;
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
		final Object obj = e.getSource();
		// The identity check means nothing happens unless this listener is registered on that same
		// panel.
		if (obj == this.board)
		{
			this.board.click(e);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e)
	{
		final Object obj = e.getSource();
		if (obj == this.board)
		{
			this.board.release(e);
		}
	}

	@Override
	public final void mousePressed(MouseEvent e)
	{
		final Object obj = e.getSource();
		if (obj == this.board)
		{
			this.board.press(e);
		}
	}
}
