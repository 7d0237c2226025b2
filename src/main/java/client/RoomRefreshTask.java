package client;

import java.util.TimerTask;

final class RoomRefreshTask extends TimerTask {
   private RoomSelectorDialog dialog;

   RoomRefreshTask(RoomSelectorDialog dialog) {
      this.dialog = dialog;
   }

   /**
    * Runs on the Timer thread. It enables switching only if a room is selected and the cooldown
    * has passed.
    */
   @Override
   public final void run() {
      this.dialog.updateSwitchEnabled();
   }
}
