/*
 * Renders the shared drawing by replaying a list of text commands tagged COLOR:, STROKE: or
 * POLYLINE: on every repaint. Pen changes and finished strokes are appended as commands. The
 * stroke still being drawn is read from the owner's pendingStroke and painted last. Colour and
 * stroke set by one command carry into the following ones within a paint, so command order decides
 * how each line looks. Between rounds or while paused, a message box is drawn over the picture.
 */
package client;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.LinkedList;

import javax.swing.JPanel;

final class DrawPanel extends JPanel
{
	final DrawAndGuessPanel owner;
	// command list
	private LinkedList commands=new LinkedList();
	
	// store the point sequence, used in executing commands
	int pointCount,lastPointCount;
	private String[] pointParts;
	private int[] xs,ys;
	
	// drawing attribute
	Color penColor=Color.WHITE;
	// S=1, s=0
	int strokeIndex=1;
	/**
	 * Pixel widths picked by strokeIndex: index 0 gives 2 and index 1 gives 4.
	 */
	int[] strokeWidths=new int[]{2,4};

	public DrawPanel(DrawAndGuessPanel parent)
	{
		owner = parent;
		this.setLocation(150, 80);
		// The 200x130 overlay box drawn at (45,35) is centred in this 290x200 area, since
		// (290-200)/2=45 and (200-130)/2=35.
		this.setSize(290, 200);
		this.setBackground(new Color(255, 255, 255));
	}
	
	// add command to table
	final void addCommand(String cmd)
	{
		commands.add(cmd);
	}

	@Override
	protected final void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		try
		{
			// execute all commands in list
			for(int i=0;i<commands.size();i++)
				executeCommand(g, (String) commands.get(i));
			// The in-progress stroke is drawn after all stored commands so it appears on top,
			// using whatever colour and stroke the last stored command left on the Graphics.
			if(owner.pendingStroke.indexOf("POLYLINE:")>=0)
				executeCommand(g, owner.pendingStroke.toString());
			// waiting overlay between rounds or while the game is paused
			if(owner.phase==owner.stateStart||owner.phase==owner.stateEnded)
			{
				g.setColor(Color.WHITE);
				g.fillRect(45, 35, 200, 130);
				g.setColor(Color.BLACK);
				applyStroke(g, 1f);
				g.drawRoundRect(45, 35, 200, 130, 3, 3);
				if(owner.phase==owner.stateStart)
				{
					g.drawString("Waiting for the next round...", 55, 75);
					try
					{
						// A failure looking up the next drawer's label is swallowed, so the box
						// simply omits that line.
						g.drawString("Next drawer is "+owner.game.currentPlayer.table.players[owner.nextPlayer()].label, 55, 100);
					}
					catch(Exception exc1){}
				}else
				{
					g.drawString("Game paused.", 55, 75);
					g.drawString("Waiting for more players...", 55, 100);
				}
			}
		}catch(Exception ex)
		{
			// Any error during replay is printed, and the remaining commands are skipped for this
			// paint instead of the error reaching Swing.
			System.out.println("paintComponent:"+ex);
		}
	}

	private void executeCommand(Graphics g, String cmd)
	{
		// set color
		if(cmd.indexOf("COLOR:")>=0)
		{
			g.setColor(GraphicsUtil.parseHexColor(cmd.substring(6)));
		}
		// draw poly point
		else if(cmd.indexOf("POLYLINE:")>=0)
		{
			cmd=cmd.substring(9);
			if(cmd.indexOf(",")==-1)return;
			// A limit of -1 keeps trailing empty fields, and only full x,y pairs are used.
			// "10,20,30" yields the single point (10,20). "10," yields (10,0), because the empty y
			// fails to parse and its slot keeps the default 0.
			pointParts=cmd.split(",", -1);
			// there may be no complete point
			if(pointParts.length<2)return;
			xs=new int[pointParts.length/2];ys=new int[pointParts.length/2];
			for(int i=0;i<xs.length;i++)
			{
				try
				{
					xs[i]=Integer.parseInt(pointParts[2*i]);
					ys[i]=Integer.parseInt(pointParts[2*i+1]);
				}catch(Exception exc1){}
			}
			g.drawPolyline(xs, ys, xs.length);
		}
		// set stroke
		else if(cmd.indexOf("STROKE:")>=0)
		{
			applyStroke(g, Integer.parseInt(cmd.substring(7)));
		}
	}

	final void reset()
	{
		// Replacing the list drops every stored stroke. Re-adding the current colour and stroke
		// makes later lines start with the pen the user has selected.
		commands=new LinkedList();
		addCommand(new StringBuilder("COLOR:").append(GraphicsUtil.toHexColor(this.penColor)).toString());
		setStrokeIndex(strokeIndex);
		this.repaint();
	}
	
	final void setPenColor(Color c)
	{
		System.out.println(new StringBuilder("DrawCTable.DrawPanel.setColor(").append(GraphicsUtil.toHexColor(c)).append(",").append(GraphicsUtil.toHexColor(penColor)).append(")"));
		// Choosing the colour already in use adds no command, so repeated clicks do not grow the
		// list.
		if(penColor==null||c.getRGB()==penColor.getRGB())return;
		try
		{
			// The palette button whose background matches the new colour gets a "*" marker, and
			// every other palette button is cleared.
			if(owner.blackButton.getBackground().getRGB()==c.getRGB())owner.blackButton.setText("*");
			else owner.blackButton.setText(null);
			if(owner.blueButton.getBackground().getRGB()==c.getRGB())owner.blueButton.setText("*");
			else owner.blueButton.setText(null);
			if(owner.redButton.getBackground().getRGB()==c.getRGB())owner.redButton.setText("*");
			else owner.redButton.setText(null);
			if(owner.greenButton.getBackground().getRGB()==c.getRGB())owner.greenButton.setText("*");
			else owner.greenButton.setText(null);
			if(owner.yellowButton.getBackground().getRGB()==c.getRGB())owner.yellowButton.setText("*");
			else owner.yellowButton.setText(null);
			if(owner.orangeButton.getBackground().getRGB()==c.getRGB())owner.orangeButton.setText("*");
			else owner.orangeButton.setText(null);
			if(owner.magentaButton.getBackground().getRGB()==c.getRGB())owner.magentaButton.setText("*");
			else owner.magentaButton.setText(null);
			if(owner.whiteButton.getBackground().getRGB()==c.getRGB())owner.whiteButton.setText("*");
			else owner.whiteButton.setText(null);
		}catch(Exception exc1){}
		// add command
		penColor=c;
		addCommand(new StringBuilder("COLOR:").append(GraphicsUtil.toHexColor(c)).toString());
	}

	private static void applyStroke(Graphics g, float strokeWidth)
	{
		try
		{
			((Graphics2D)g).setStroke(new BasicStroke(strokeWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
		}catch(Exception exc1){}
	}
	
	/**
	 * Index 0 shows the small-stroke icon (or the letter "s" when no icon loaded) and records
	 * width 2. Index 1 shows the large one ("S") and width 4. Either way a STROKE command is
	 * appended.
	 */
	final void setStrokeIndex(int index)
	{
		strokeIndex=index;
		if(index==0)
		{
			if(owner.strokeIcons[0]!=null)owner.smallStrokeButton.setIcon(owner.strokeIcons[0]);
			else owner.smallStrokeButton.setText("s");
			// send command to canvas
			addCommand(new StringBuilder("STROKE:").append(strokeWidths[index]).toString());
		}
		else
		{
			if(owner.strokeIcons[1]!=null)owner.smallStrokeButton.setIcon(owner.strokeIcons[1]);
			else owner.smallStrokeButton.setText("S");
			// send command to canvas
			addCommand(new StringBuilder("STROKE:").append(strokeWidths[index]).toString());
		}
	}
}
