/*
 * Submits the answer when Enter is released in the owner's answer field. Key presses and typed
 * characters trigger no action.
 */
package client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

final class InputKeyListener extends KeyAdapter
{
	private DrawAndGuessPanel game;

	InputKeyListener(DrawAndGuessPanel game)
	{
		this.game=game;
	}

	@Override
	public final void keyReleased(KeyEvent e)
	{
		Object source=e.getSource();
		if(source==game.answerField)
		{
			if(e.getKeyCode()==KeyEvent.VK_ENTER)
				game.submitAnswer();
		}
	}

	@Override
	public final void keyTyped(KeyEvent e)
	{
		if(e.getSource()==game.answerField)
		{
			JTextField field=game.answerField;
		}
	}

	@Override
	public final void keyPressed(KeyEvent e){}

}
