package client;

import java.util.EventObject;

final class CrosswordTimeUpListener implements TimerListener {
  private CrosswordPanel onEvent;

  /**
   * Constructor
   *
   * @param panel   Panel whose timer is watched.
   */
  CrosswordTimeUpListener(CrosswordPanel panel) {
    onEvent = panel;
  } /* end constructor */

  /**
   * Responds to elapsed timer for time-limited games, passes the turn.
   */
  @Override
  public final void onExpired(EventObject e) {
    Object source = e.getSource();

    if (source == onEvent.tPanel) {
      onEvent.frame.appendChatText("Xword> Time's up!");	
      onEvent.tPanel.setVisible(false);
      onEvent.tPanel.stop();
      onEvent.pass();
    }
  } /* end onExpired */

} /* end CrosswordTimeUpListener */
