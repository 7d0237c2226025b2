/*
 * Shows a modal option dialog that closes itself when CountdownThread's timer runs out and returns
 * the index of the chosen option. setVisible blocks until the user answers or the timer hides the
 * dialog; disposal is then queued on the event thread.
 */
package app;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class TimedOptionPane extends JOptionPane
{
	public static int showTimedOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Object[] options, Object initialSelectionValue)
	{
		JOptionPane optionPane = new JOptionPane(message, messageType, optionType, null, options, initialSelectionValue);
		optionPane.setInitialValue(initialSelectionValue);
		JDialog dialog = optionPane.createDialog(parentComponent, title);
		optionPane.selectInitialValue();

		(new CountdownThread(dialog, title, initialSelectionValue)).start();

		dialog.setVisible(true);
		SwingUtilities.invokeLater(new DisposeTask(dialog));

		Object selectedValue;
		// A dialog hidden by the timer leaves JOptionPane's uninitialized marker as its value, so
		// a timeout counts as choosing the initial value.
		if ((selectedValue = optionPane.getValue()) != null && selectedValue.equals("uninitializedValue"))
			selectedValue = initialSelectionValue;

		// Returns -1 when the dialog closes without a choice. With no options it returns the
		// Integer button result; otherwise it returns the index of the equal option, or -1 if none
		// matches.
		if (selectedValue == null)
			return -1;
		else if (options == null)
		{
			if (selectedValue instanceof Integer)
				return ((Integer)selectedValue).intValue();

			return -1;
		}
		else
		{
			int count = options.length;
			for (int i = 0; i < count; i++)
				if (options[i].equals(selectedValue))
					return i;

			return -1;
		}
	}
}
