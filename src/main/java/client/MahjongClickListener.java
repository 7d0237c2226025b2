/*
 * Passes clicks on the mahjong board itself to its handleClick and ignores events from any other
 * source.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MahjongClickListener extends MouseAdapter
{
	private MahjongPanel board;

	MahjongClickListener(MahjongPanel b)
	{
		board=b;
	}

	@Override
	public final void mouseClicked(MouseEvent e)
	{
		Object source=e.getSource();
		if(source==board) board.handleClick(e);
	}
}
