package client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class CountdownTimer implements Runnable {
	/**
	 * the game panel displaying the timer
	 */
	private JPanel panel = null;

	/**
	 * the label displaying the timer
	 */
	private JLabel label = null;

	/**
	 * the thread timing for this object
	 */
	private Thread thread = null;

	/**
	 * position of this timer
	 */
	private int posX, posY;

	/**
	 * the time the countdown started and the time of the current tick
	 */
	private long lastTickMillis, nowMillis;

	/**
	 * elapsed and remaining time (in seconds)
	 */
	private int elapsed, remaining;

	/**
	 * total time to perform an action (in seconds).
	 */
	private int total;

	/**
	 * the font and color of the message
	 */
	private Font defaultFont = new Font("Monospaced", Font.BOLD, 26), font = defaultFont;
	private Color defaultColor = Color.white, color = defaultColor;

	/**
	 * timer listeners
	 */
	private Vector listeners;

	/**
	 * whether forcing the panel to be repainted
	 */
	private boolean forceRepaint = false, visible = false;

	/**
	 * thread control variable
	 */
	volatile boolean running = true;

	/**
	 * whether the timer has started or not.
	 */
	public boolean active = false;

	/**
	 * Creates a new countdown timer.
	 *
	 * @param labelToUpdate the label whose caption is updated
	 * @param totalSeconds  total time (in seconds)
	 */
	public CountdownTimer(JLabel labelToUpdate, int totalSeconds) {
		listeners = new Vector();
		this.label = labelToUpdate;
		setTotal(totalSeconds);
		lastTickMillis = System.currentTimeMillis();
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Creates a new countdown timer.
	 *
	 * @param panel the panel that displays the timer
	 * @param x     horizontal position of the timer
	 * @param y     vertical position of the timer
	 */
	private CountdownTimer(AbstractGamePanel panel, int x, int y) {
		listeners = new Vector();
		this.panel = panel;
		posX = x;
		posY = y;
		lastTickMillis = System.currentTimeMillis();
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Creates a new countdown timer.
	 *
	 * @param panel         the panel that displays the timer
	 * @param x             horizontal position of the timer
	 * @param y             vertical position of the timer
	 * @param totalSeconds total time (in seconds)
	 */
	public CountdownTimer(AbstractGamePanel panel, int x, int y, int totalSeconds) {
		this(panel, x, y);
		setTotal(totalSeconds);
	}

	public final void addListener(TimerListener listener) {
		listeners.addElement(listener);
	}

	public final void reset() {
		if (listeners != null) {
			listeners.removeAllElements();
			listeners = null;
		}
		label = null;
		active = false;
		visible = false;
		running = false;
	}

	public final String formatTime() {
		return Integer.toString(remaining / 60) + ':' + (remaining % 60 >= 10 ? "" : "0") + Integer.toString(remaining % 60);
	}

	public final int getRemaining() {
		return remaining;
	}

	public final int getElapsed() {
		return elapsed;
	}

	public final boolean isActive() {
		return active;
	}

	public final void paint(Graphics objGraphics) {
		// paint this on a game panel
		if (!visible) {
			return;
		}

		objGraphics.setFont(font);
		objGraphics.setColor(color);
		objGraphics.drawString(formatTime(), posX, posY);
	}

	public final void start() {
		lastTickMillis = System.currentTimeMillis() - elapsed * 1000;
		active = true;
	}

	// thread implementation
	@Override
	public final void run() {
		while (running) {
			// check the timer once every 0.25 seconds
			try {
				thread.sleep(250L);
			} catch (InterruptedException objError) {
			}

			nowMillis = System.currentTimeMillis();

			// update timer
			if (active) {
				elapsed = (int)((nowMillis - lastTickMillis) / 1000L);
				remaining = total - elapsed;
				// timeout
				if (remaining < 0) {
					remaining = 0;
					active = false;
					EventObject objEvent = new EventObject(this);
					Vector listenersCopy = (Vector)listeners.clone();
					for (int i = 0; i < listenersCopy.size(); i++) {
						((TimerListener)listenersCopy.elementAt(i)).onExpired(objEvent);
					}
				}

				if (panel != null) {
					if (forceRepaint) {
						panel.repaint();
					} else {
						// only repaint the part where the timer is located
						panel.repaint(posX - 10, posY - 25, 100, 50);
					}
				}

				if (label != null) {
					label.setText(formatTime());
					label.repaint();
				}
			}
		}
	}

	/**
	 * set the color of the font
	 *
	 * @param objColor color of the font
	 */
	public final void setColor(Color objColor) {
		if (objColor == null) {
			color = defaultColor;
		} else {
			color = objColor;
		}
	}

	/**
	 * set the font
	 *
	 * @param objFont timer font
	 */
	public final void setFont(Font objFont) {
		if (objFont == null) {
			font = defaultFont;
		} else {
			font = objFont;
		}
	}

	/**
	 * set the position of this timer
	 *
	 * @param x horizontal position
	 * @param y vertical position
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * set whether this timer requires forcing the panel to be repainted
	 *
	 * @param force forced to repaint the panel as a whole
	 */
	public final void setForceRepaint(boolean force) {
		// force repainting the whole game panel
		forceRepaint = force;
	}

	/**
	 * set the total time assigned to the timer
	 *
	 * @param totalSeconds total time (in seconds)
	 */
	public final void setTotal(int totalSeconds) {
		// change total setting
		total = totalSeconds;
		// reset the remaining time to the total as well
		remaining = totalSeconds;
	}

	/**
	 * set whether this timer is visible
	 *
	 * @param isVisible is this object visible
	 */
	public final void setVisible(boolean isVisible) {
		visible = isVisible;
		if (label != null) {
			label.setVisible(visible);
		}
	}

	public final void restart() {
		lastTickMillis = System.currentTimeMillis();
		active = true;
	}

	public final void stop() {
		active = false;
	}
}
