package client;

import java.applet.Applet;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.ServerDefaults;

/**
 * The program's start: reads the command line, points GameConfig at the resources on the class
 * path, loads the shared images, fonts and sounds, and shows a small window whose button opens a
 * GameRoom. The button is enabled again when that GameRoom ends.
 * <p>
 * Options: {@code -host name} and {@code -port number} of the game server (default localhost and
 * {@link #DEFAULT_PORT}), {@code -servlet name} for the host of the HTTP tunnel.
 */
public final class Starter
{
	/** The game server's port when no -port option is given. */
	static final int DEFAULT_PORT = 8888;
	/** A resource shipped at the root of the class path; its URL minus its name is the base. */
	private static final String ROOT_RESOURCE = "UIResource.properties";

	static JFrame frame;
	JButton startButton;
	private String serverName;
	private int serverPort;

	private Starter(String serverName, int serverPort)
	{
		this.serverName = serverName;
		this.serverPort = serverPort;
		frame = new JFrame("GameHub");
		frame.getContentPane().setLayout(new FlowLayout());
		frame.getContentPane().add(new JLabel(serverName + ":" + serverPort));
		startButton = new JButton("Start");
		startButton.addMouseListener(new StarterClickListener(this));
		frame.getContentPane().add(startButton);
		frame.addWindowListener(new StarterWindowListener(this));
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	public static void main(String[] args) throws IOException
	{
		String host = GameUtils.findArgValue(args, "host");
		String port = GameUtils.findArgValue(args, "port");
		String servlet = GameUtils.findArgValue(args, "servlet");
		if (servlet != null)
		{
			ServerDefaults.servletHost = servlet;
		}
		String resource = Starter.class.getResource("/" + ROOT_RESOURCE).toString();
		GameConfig.baseUrl = new URL(resource.substring(0, resource.length() - ROOT_RESOURCE.length()));
		GameConfig.codeBase = GameConfig.baseUrl;
		loadAssets();
		SwingUtilities.invokeLater(() -> new Starter(host != null ? host : "localhost",
				port != null ? Integer.parseInt(port) : DEFAULT_PORT));
	}

	/** Avatars, lobby figures and game icons are read at once, so their sizes are known. */
	private static void loadAssets() throws IOException
	{
		for (int i = 0; i < Assets.suitImages.length; i++)
		{
			Assets.suitImages[i] = loadImage("graphics/avatar_" + i + ".gif");
			Assets.suitImagesAlt[i] = loadImage("graphics/sprite_" + i + ".gif");
		}
		for (int i = 0; i < Assets.rankImages.length; i++)
		{
			Assets.rankImages[i] = loadImage("graphics/" + GameConfig.rankNames[i]);
		}
		Assets.ambientClip = Applet.newAudioClip(new URL(GameConfig.baseUrl, "audio/ambient.wav"));
		Assets.clickClip = Applet.newAudioClip(new URL(GameConfig.baseUrl, "audio/click.wav"));
		Assets.alertClip = Applet.newAudioClip(new URL(GameConfig.baseUrl, "audio/alert.wav"));
		Assets.loadFonts();
	}

	private static Image loadImage(String name) throws IOException
	{
		return ImageIO.read(new URL(GameConfig.baseUrl, name));
	}

	/** A MouseListener still fires on a disabled button, so the state is checked here. */
	final void startGame()
	{
		if (!startButton.isEnabled())
		{
			return;
		}
		startButton.setEnabled(false);
		new GameRoom().start(this, serverName, serverPort);
	}

	final void shutdown()
	{
		frame.dispose();
		System.exit(0);
	}

	final void enableRestart()
	{
		startButton.setEnabled(true);
	}
}
