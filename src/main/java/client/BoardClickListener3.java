package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class BoardClickListener3 extends MouseAdapter
{
	private MahjongPanel board;

	BoardClickListener3(MahjongPanel b)
	{
		board=b;
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
		Object source=e.getSource();
		// Only clicks whose source is the panel itself reach handleClick.
		if(source==board) board.handleClick(e);
	}
}
