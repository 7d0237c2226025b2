/*
 * Forwards press, release and click events from the territory board to its handlePress,
 * handleRelease and handleClick methods. Mouse events from other sources are dropped, and enter
 * and exit keep MouseAdapter's empty defaults.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TerritoryMouseListener extends MouseAdapter
{
    private TerritoryGamePanel board;

    TerritoryMouseListener(TerritoryGamePanel board)
    {
        this.board = board;
    }

    @Override
    public final void mouseReleased(MouseEvent me)
    {
        TerritoryGamePanel localBoardPanel1 = board;
        Object localObject1 = me.getSource();
        // In AWT a single click arrives as press, release and then click, so it reaches all three
        // handlers in that order.
        if (localObject1 == localBoardPanel1) board.handleRelease(me);
    }

    @Override
    public final void mousePressed(MouseEvent me)
    {
        TerritoryGamePanel localBoardPanel1 = board;
        Object localObject1 = me.getSource();
        if (localObject1 == localBoardPanel1) board.handlePress(me);
    }


    @Override
    public final void mouseClicked(MouseEvent me)
    {
        TerritoryGamePanel localBoardPanel1 = board;
        Object localObject1 = me.getSource();
        if (localObject1 == localBoardPanel1) board.handleClick(me);
    }
}
