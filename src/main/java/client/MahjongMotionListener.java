/*
 * Passes mouse movement over the mahjong board to its handleMove and ignores other sources.
 */
package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class MahjongMotionListener extends MouseMotionAdapter
{
	private MahjongPanel board;

	MahjongMotionListener(MahjongPanel b)
	{
		board=b;
	}

	@Override
	public final void mouseMoved(MouseEvent e)
	{
		Object source=e.getSource();
		if(source==board) board.handleMove(e);
	}
}
