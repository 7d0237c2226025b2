/*
 * A read-only table model with two columns, Player and Word. Each column's class is taken from the
 * value in row 0, and the constructor argument is not kept.
 */
package client;

import javax.swing.table.DefaultTableModel;

final class GuessTableModel extends DefaultTableModel
{
	private String[] columnNames={"Player","Word"};

	GuessTableModel(DrawAndGuessPanel parent){}
	
	@Override
	public final Class getColumnClass(int columnIndex)
	{
		return getValueAt(0, columnIndex).getClass();
	}

	@Override
	public final int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public final String getColumnName(int column)
	{
		return this.columnNames[column];
	}

	@Override
	public final boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
