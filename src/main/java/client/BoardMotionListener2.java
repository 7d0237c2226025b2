package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class BoardMotionListener2 extends MouseMotionAdapter
{
	private MahjongPanel board;

	BoardMotionListener2(MahjongPanel b)
	{
		board=b;
	}

	@Override
	public final void mouseMoved(MouseEvent e)
	{
		Object source=e.getSource();
		// Only moves whose source is the panel itself reach handleMove.
		if(source==board) board.handleMove(e);
	}
}
