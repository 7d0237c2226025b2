/*
 * Forwards mouse clicks to GameRoomFloor.onClick, and ignores any event whose source is not the
 * floor this listener was built with.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RoomClickListener extends MouseAdapter {

    private GameRoomFloor room;

    RoomClickListener(GameRoomFloor room) {
        this.room = room;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        if(event.getSource() == room) {
            room.onClick(event);
        }
    }

}
