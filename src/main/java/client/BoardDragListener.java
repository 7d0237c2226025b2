/*
 * Forwards mouse drags on the ChineseChessPanel it was built with to its drag method and ignores
 * drags from other sources.
 */
package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class BoardDragListener extends MouseMotionAdapter
{
	private ChineseChessPanel board;

	BoardDragListener(ChineseChessPanel board)
	{
		this.board = board;
	}

	@Override
	public final void mouseDragged(MouseEvent e)
	{
		Object obj = e.getSource();
		if (obj == this.board)
		{
			board.drag(e);
		}
	}
}
