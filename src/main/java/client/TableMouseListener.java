package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class handles and processes all events generated from clicking on the
 * panel.
 */
final class TableMouseListener extends MouseAdapter {
	//~ Instance fields --------------------------------------------------------

	private BBossPanel table;

	//~ Constructors -----------------------------------------------------------

	/**
	 * Constructor.
	 */
	TableMouseListener(BBossPanel _table) {
		table = _table;
	}

	//~ Methods ----------------------------------------------------------------

	/**
	 * Handles mouse clicking event.
	 *
	 * @param event the MouseEvent class instance
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {
		Object source;

		source = event.getSource();

		// The listener may be attached to other components as well. Only clicks whose source is
		// the table itself reach handleClick.
		if (source == table)
			table.handleClick(event);
	}
}
