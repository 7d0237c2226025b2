package client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class FrameKeyListener extends KeyAdapter
{
    private GameBoardPanel frame;

    FrameKeyListener(GameBoardPanel frame)
    {
        this.frame = frame;
    }

    @Override
    public final void keyPressed(KeyEvent ke)
    {
        GameBoardPanel localGameBoardPanel1 = frame;
        Object localObject = ke.getSource();
        // Only key events from the room's input field are passed on; events from any other source
        // are ignored.
        if (localObject == localGameBoardPanel1.game.inputField) {
            frame.handleKeyPressed(ke);
        }
    }

    @Override
    public final void keyReleased(KeyEvent ke)
    {
        GameBoardPanel localGameBoardPanel1 = frame;
        Object localObject = ke.getSource();
        if (localObject == localGameBoardPanel1.game.inputField) {
            frame.handleKeyReleased(ke);
        }
    }
}
