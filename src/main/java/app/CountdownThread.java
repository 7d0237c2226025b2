/*
 * Counts down on its own thread, putting the remaining seconds and the default value in the dialog
 * title each second, then hides the dialog if it is still visible. It sleeps before each update,
 * so the dialog hides after 61 sleeps, about 61 seconds.
 */
package app;

import javax.swing.JDialog;

final class CountdownThread extends Thread
{
	private JDialog dialog;
	private String message;
	private Object defaultValue;

	CountdownThread(JDialog dialog, String message, Object defaultValue)
	{
		this.dialog = dialog;
		this.message = message;
		this.defaultValue = defaultValue;
	}

	public final void run()
	{
		try
		{
			for (int i = 60; i >= 0; i--)
			{
				Thread.sleep(1000L);
				if (this.dialog.isVisible() && i < 300)
					this.dialog.setTitle(this.message + "  (" + i + " seconds to auto " + this.defaultValue + ")");
			}

			if (this.dialog.isVisible())
				this.dialog.setVisible(false);
		}
		catch (Throwable e)
		{

		}
	}
}
