/*
 * Non-modal window that shows one page in a read-only editor pane inside a scroll pane. showPage
 * loads the page, and if loading fails it writes the error text into the pane instead.
 */
package app.cards;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public final class HelpDialog extends JDialog
{
	private JEditorPane pageView;
	private JScrollPane scrollPane;

	public HelpDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, false);
		HelpDialog dialog = this;
		// 1 is HIDE_ON_CLOSE, so closing the window only hides it and the pane stays usable.
		this.setDefaultCloseOperation(1);
		Container contentPane;
		(contentPane = dialog.getContentPane()).setLayout(new BorderLayout());
		dialog.pageView = new JEditorPane();
		dialog.pageView.setEditable(false);
		dialog.scrollPane = new JScrollPane(dialog.pageView);
		dialog.add(dialog.scrollPane, "Center");
	}

	public final void dispose()
	{
		this.setVisible(false);
		// After dispose the pane is null, so showPage must not be called again.
		this.pageView = null;
		this.scrollPane = null;
		super.dispose();
	}

	public final void showPage(String page)
	{
		try
		{
			this.pageView.setPage(page);
		}
		catch (Exception e)
		{
			this.pageView.setText("Unable to load page: " + page + "\n" + e);
		}
	}
}
