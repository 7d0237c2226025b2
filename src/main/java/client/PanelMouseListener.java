package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This class deals with the mouse clicks on the cards displayed in the client
 * GUI.
 *
 */
final class PanelMouseListener extends MouseAdapter {
	//Constructors

	/**
	 * Constructor.
	 */
	PanelMouseListener(BigTwoPanel _board) {
		board = _board;
	}

	//Methods

	/**
	 * Handles mouse clicking event.
	 *
	 * @param event the MouseEvent class instance
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {
		Object source;

		source = event.getSource();

		// Only clicks whose source is the board itself are forwarded. Clicks from any other
		// component are ignored.
		if (source == board)
			board.onMouseClick(event);
	}

	//Instance fields
	private BigTwoPanel board;
}
