/*
 * Forwards components added to the board panel itself to TerritoryGamePanel.doNothing.
 */
package client;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

final class BoardContainerListener extends ContainerAdapter
{
    private TerritoryGamePanel board;

    BoardContainerListener(TerritoryGamePanel board)
    {
        this.board = board;
    }

    @Override
    public final void componentAdded(ContainerEvent ce)
    {
        TerritoryGamePanel localBoardPanel1 = board;
        // Additions to any other container are ignored.
        Object localObject1 = ce.getSource();
        // Only additions to the board panel itself reach TerritoryGamePanel.doNothing.
        if (localObject1 == localBoardPanel1) {
            TerritoryGamePanel.doNothing();
        }
    }
}
