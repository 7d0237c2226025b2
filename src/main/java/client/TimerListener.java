/*
 * Callback that receives a timer's expiry as an EventObject.
 */
package client;

import java.util.EventListener;
import java.util.EventObject;

public interface TimerListener extends EventListener {
	void onExpired(EventObject objEvent);
}
