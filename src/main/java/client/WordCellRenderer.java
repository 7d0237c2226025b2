/*
 * Colours the guess table's text by status. Blocked words use the green button's colour, and
 * entries starting with "@" are magenta. Words matching a target after removing spaces and
 * lowercasing ("Big Cat" becomes "bigcat") are red until solved and blue after.
 */
package client;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class WordCellRenderer extends DefaultTableCellRenderer
{
	private DrawAndGuessPanel game;

	WordCellRenderer(DrawAndGuessPanel g)
	{
		game=g;
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if(value instanceof String)
		{
			String result=(String)value;
			if(game.blockedWords.contains(result))
			{
				component.setForeground(game.greenButton.getBackground());
				return component;
			}
			if(result.startsWith("@"))
			{
				component.setForeground(Color.MAGENTA);
				return component;
			}
			for(int i=0;i<game.words.length;i++)
			{
				// normalWords and solved are read with the same index as words, so both must be at
				// least as long as words.
				if(!game.normalWords[i].equals(result.replaceAll(" ", "").toLowerCase()))continue;
				if(!game.solved[i])component.setForeground(Color.RED);
				else component.setForeground(Color.BLUE);
				return component;
			}
		}
		// The renderer component is reused for every cell, so the colour is reset here to stop the
		// previous cell's colour carrying over.
		component.setForeground(Color.BLACK);
		return component;
	}
}
