package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class handles and processes all events generated from clicking on the
 * panel.
 *
 * Essentially it is a forwarder that forwards appropriate events to the table
 * (e.g., <code>BridgeTablePanel</code>) for processing.
 */
final class BridgeTableMouseListener extends MouseAdapter {
	//~ Instance fields --------------------------------------------------------

	private BridgeTablePanel view;

	//~ Constructors -----------------------------------------------------------

	/**
	 * Constructor.
	 */
	BridgeTableMouseListener(BridgeTablePanel _view) {
		view = _view;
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

		// One listener serves the panel and both buttons. The event source alone decides the
		// action, so a click on the panel never toggles bids or the last trick.
		if (source == view) {
			// click on table?
			view.onMouseClick(event);
		}

		// click on scroll table bids or view last trick?
		if (source == view.viewBidsButton)
			view.toggleBids();
		else if (source == view.lastTrickButton)
			view.toggleLastTrick();
	}
}
