/*
 * Runnable that disposes its dialog, so disposal can be queued on the Swing event thread with
 * SwingUtilities.invokeLater.
 */
package app;

import javax.swing.JDialog;

final class DisposeTask implements Runnable
{
	private JDialog dialog;

	DisposeTask(JDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void run()
	{
		this.dialog.dispose();
	}
}
