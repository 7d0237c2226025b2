/*
 * Table model whose cells always refuse editing, keeping the participant table read-only.
 */
package client;

import javax.swing.table.DefaultTableModel;

final class NonEditableTableModel extends DefaultTableModel {

    NonEditableTableModel(GameEventDialog dialog) {
        super();
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        return false;
    }
}
