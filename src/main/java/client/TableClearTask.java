/*
 * Empties the player table, removing rows from last to first so the remaining indices stay valid.
 */
package client;

final class TableClearTask implements Runnable
{
	private DrawAndGuessPanel game;

	TableClearTask(DrawAndGuessPanel g)
	{
		game=g;
	}

	@Override
	public final void run()
	{
		for(int i=game.playerTableModel.getRowCount()-1;i>=0;i--)
			game.playerTableModel.removeRow(i);
	}
}
