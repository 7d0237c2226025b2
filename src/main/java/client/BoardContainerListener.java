package client;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

final class BoardContainerListener extends ContainerAdapter
{
    private BoardPanel2 board;

    BoardContainerListener(BoardPanel2 board)
    {
        this.board = board;
    }

    @Override
    public final void componentAdded(ContainerEvent ce)
    {
        BoardPanel2 localBoardPanel1 = board;
        Object localObject1 = ce.getSource();
        // Only additions to the board panel itself reach BoardPanel2.doNothing.
        if (localObject1 == localBoardPanel1) {
            BoardPanel2.doNothing();
        }
    }
}
