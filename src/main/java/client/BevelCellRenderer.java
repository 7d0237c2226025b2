/*
 * Renders list entries that are themselves panels, giving the selected entry a lowered bevel
 * border and every other entry a raised one.
 */
package client;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

final class BevelCellRenderer implements ListCellRenderer {
	BevelCellRenderer(RoomSelectorDialog r) {
	}

	public final Component getListCellRendererComponent(JList list, Object object, int i, boolean h, boolean f) {
		// Each list value must be a JPanel; the value itself is returned as the cell, so the
		// border stays set on that panel.
		Component comp = (Component)object;
		if (h)
			((JPanel)comp).setBorder(BorderFactory.createLoweredBevelBorder());
		else
			((JPanel)comp).setBorder(BorderFactory.createRaisedBevelBorder());	
		
		return comp;
	}
}
