/*
 * Passes mouse drags on the territory board to its handleDrag method.
 */
package client;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class TerritoryMotionListener extends MouseMotionAdapter
{
    private TerritoryGamePanel board;

    TerritoryMotionListener(TerritoryGamePanel board)
    {
        super();
        this.board = board;
    }

    @Override
    public final void mouseDragged(MouseEvent me)
    {
        TerritoryGamePanel localBoardPanel1 = board;
        Object localObject1 = me.getSource();
        // Drags reported by any other component are ignored.
        if (localObject1 == localBoardPanel1) {
            board.handleDrag(me);
        }
    }
}
