package client;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Drives the program's windows the way a person would: the real listeners get the clicks. */
final class Ui
{
	/** Polls on the event thread until the probe gives a value (or true), for up to 20 seconds. */
	static <T> T waitFor(String what, Supplier<T> probe) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			AtomicReference<T> value = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> value.set(probe.get()));
			if (value.get() != null && !Boolean.FALSE.equals(value.get()))
				return value.get();
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
		return null;
	}

	static void click(Component component) throws Exception
	{
		click(component, 1, 1);
	}

	/** A press, release and click at (x, y), as a mouse gives them. */
	static void click(Component component, int x, int y) throws Exception
	{
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			SwingUtilities.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component, id,
					System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** A press at (x1, y1), a drag to (x2, y2) and a release there, as a mouse gives them. */
	static void drag(Component component, int x1, int y1, int x2, int y2) throws Exception
	{
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
			SwingUtilities.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component, id,
					System.currentTimeMillis(), 0, id == MouseEvent.MOUSE_PRESSED ? x1 : x2,
					id == MouseEvent.MOUSE_PRESSED ? y1 : y2, 1, false, MouseEvent.BUTTON1)));
	}

	/** A private field of the program's own object, read as the test's evidence. */
	static Object field(Object owner, String name) throws Exception
	{
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** field() for waitFor's probes, which may not throw checked exceptions. */
	static Object read(Object owner, String name)
	{
		try
		{
			return field(owner, name);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static <T extends Component> T find(Container root, Class<T> type, String text)
	{
		for (Component child : root.getComponents())
		{
			if (type.isInstance(child) && (text == null || text.equals(child instanceof JButton
					? ((JButton) child).getText() : child instanceof JLabel ? ((JLabel) child).getText() : null)))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Starts the program as its main does and presses Start: the login window opens. */
	static GameRoom openLoginWindow(int port) throws Exception
	{
		Starter.main(new String[] { "-host", "localhost", "-port", String.valueOf(port) });
		waitFor("the start button", () -> Starter.frame != null && Starter.frame.isShowing());
		return pressStart();
	}

	/** Presses the launcher's Start: a new login window opens. */
	static GameRoom pressStart() throws Exception
	{
		click(find(Starter.frame.getContentPane(), JButton.class, "Start"));
		return waitFor("the login window", () -> {
			for (Frame frame : Frame.getFrames())
				if (frame instanceof GameRoom && frame.isShowing() && ((GameRoom) frame).loginPanel != null)
					return (GameRoom) frame;
			return null;
		});
	}

	/**
	 * Stops the server, then waits for the room's network thread to finish its clean-up (which
	 * clears the static player registry) before the next test starts, and closes the window.
	 */
	static void shutDown(GameRoom room, server.StandInServer server) throws Exception
	{
		Thread network = room.networkThread;
		server.stop();
		if (network != null)
			network.join(10000);
		room.dispose();
	}

	static void logIn(GameRoom room, String name, String password) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			room.loginPanel.usernameField.setText(name);
			room.loginPanel.passwordField.setText(password);
		});
		click(room.loginPanel.okButton);
	}

	/** The button with this text in a showing dialog, or null. */
	static JButton dialogButton(String text)
	{
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing())
			{
				JButton button = find(((JDialog) window).getContentPane(), JButton.class, text);
				if (button != null)
					return button;
			}
		return null;
	}

	/** The colour (RGB) at (x, y) of the component as it paints itself now. */
	static int pixel(Component component, int x, int y)
	{
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		component.paint(graphics);
		graphics.dispose();
		return image.getRGB(x, y) & 0xffffff;
	}

	/**
	 * A click on seat 0 of the empty table 0 opens Select Game, as on the lobby floor; a click on the
	 * kind's cell (on the first page, where the cells follow the kinds) asks for the seat.
	 */
	static void selectGame(GameRoom room, byte kind) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> room.currentRoom.getSlot(0).join(room, (byte) 0));
		GameSelectDialog dialog = waitFor("Select Game", () -> room.gameSelectDialog);
		click(dialog, dialog.getInsets().left + kind % 5 * 52 + 25, dialog.getInsets().top + kind / 5 * 68 + 25);
	}
}
