/*
 * Runs the client's main window: it shows a login panel, then rebuilds itself into a lobby with a
 * chat pane, player and channel lists, and a grid of command buttons once the server accepts the
 * login. A network thread runs run(), which reads an int packet type from inputStream and
 * dispatches to private handlers or to the active game panel. Swing listeners call actionPerformed
 * and the package-level command methods, and these write requests through the synchronized
 * sendBytes. Handlers share the outPacket and commandPacket buffers, currentRoom, currentPlayer,
 * and the ignore and recent-player lists. When a read or write fails, the streams are closed,
 * helper windows are disposed in cleanupResources, and the starter is told a restart is allowed.
 */
package client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.tree.DefaultMutableTreeNode;

import app.Assets;
import app.GameConfig;
import app.GameFlags;
import app.PacketFactory;
import app.ParamBuffer;
import app.Room;
import app.SessionHeader;
import app.GameUtils;
import app.TimedOptionPane;
import app.cards.HelpDialog;
import app.cards.LocaleManager;
import net.calnelin.HttpTunnel;

public final class GameRoom
   extends JFrame
   implements ActionListener, Runnable
{
  /**
   * Player for this client, created by handleLogin with only its id. Its table and turnIndex
   * fields tell most handlers whether the client is seated, watching or in the lobby.
   */
  public Player currentPlayer = null;
  /**
   * Players and tables of the room the client is in. Action 2 of handleRoomUpdate replaces it, and
   * cleanupResources clears it and sets it to null.
   */
  ResourceCache currentRoom = null;

  /**
   * Read only by the network thread in run and the handlers it calls. closeStreams sets it to
   * null.
   */
  public DataInputStream inputStream = null;
  /**
   * Written only through sendBytes, which serializes writers on this frame's lock.
   */
  DataOutputStream outputStream = null;

  /**
   * Table view that fills topPanel while no game panel is shown. It is created when the login
   * succeeds, and quitGame shows it again.
   */
  GameRoomFloor lobbyPanel = null;

  /**
   * <code>null</code> if the player is currently viewing lobby.
   */
  public Object gamePanel = null;

  ScoreboardDialog scoreboardDialog = null;
  WatchListDialog watchListDialog = null;
  private OptionsDialog optionsDialog = null;
  SocialWindow friendsWindow = null;
  ChatFrame chatWindow = null;
  private RoomSelectorDialog roomSelector = null;
  public GameSelectDialog gameSelectDialog = null;

  /**
   * Set to an Image; quitGame flushes it when it is non-null.
   */
  public Graphics offscreenGraphics = null;
  public Image logStream = null;
  /**
   * Gets the word reply when packet type 28 arrives.
   */
  public DictionaryLoader boardView = null;

  /**
   * Whisper target id. setWhisperTarget, setChannelTarget and clearTarget keep at most one of this
   * and chatChannelId non-negative. When both are -1, input goes to table chat if a game panel is
   * open and to lobby chat otherwise.
   */
  private int chatPlayerId = -1;
  /**
   * Channel target id; -1 when the input is not aimed at a channel.
   */
  private int chatChannelId = -1;
  /**
   * Holds the player id passed to setSelectedPlayer, or -1 when the opponent area shows nothing.
   */
  private int selectedSeat = -1;

  /**
   * Becomes true when the server's player record for myPlayerId arrives in packet type 2.
   */
  boolean playerLoggedIn = false;
  /**
   * Id from the login packet (type 0). Packet type 2 compares against it to tell the client's own
   * record from other players' records.
   */
  int myPlayerId = -1;
  String myPlayerName = null;

  LoginPanel loginPanel = null;

  /**
   * Thread started after a successful login. Every path that ends the connection asks it to stop
   * and drops the reference.
   */
  private StaleEntryCleaner keepAliveThread;

  /**
   * Host and port stored by start.
   */
  String serverName = null;
  int serverPort;
  
  /**
   * closeStreams closes the socket when GameFlags.debugMode is false and httpTunnel when it is
   * true. The flag therefore decides which of the two is live.
   */
  Socket socket = null;  
  HttpTunnel httpTunnel = null;
  
  /**
   * Told through enableRestart once the connection is finished.
   */
  Starter starter = null;
  /**
   * run loops only while this field refers to the running thread. Setting it to null makes the
   * loop stop after the read in progress.
   */
  Thread networkThread = null;

  LoginClickListener loginClickListener = new LoginClickListener(this);

  /**
   * Labels of players recently whispered to, newest first, with at most maxRecentPlayers entries.
   * Each label is mirrored as an item at the top of channelPopup. Code that changes or walks the
   * list synchronizes on it.
   */
  private LinkedList recentPlayers = new LinkedList();
  /**
   * With a cap of 4, adding a fifth name evicts the oldest one, as addRecentPlayer shows.
   */
  private static int maxRecentPlayers = 4;

  /**
   * Time in milliseconds of the last chat activity. A value of 0 means none yet, so
   * updateActivityTime does not play the alert for the first message.
   */
  private long lastActivityTime = 0;

  /**
   * Lower-case substrings that sendChatInput looks for in the input after lower-casing it and
   * removing spaces. A match clears the input instead of sending it.
   */
  String[] badWords = {"damn", "fuck", "shit", "ass hole", "asshole", "\u5c4c", "\u4ec6\u8857", "\u649a"};

  /**
   * Maps each menu and menu item to its resource-bundle key. refreshLabels uses it to set their
   * text again after a language change. Items created with fixed text are not in it.
   */
  private HashMap menuLabels = new HashMap();
  private JMenuBar menuBar = null;
  private JMenu setupMenu = null;
  /**
   * Disabled after a successful login, so the connection type cannot change while the streams from
   * that type are open.
   */
  JMenuItem connectionItem = null;

  private JMenu toolsMenu = null;
  /**
   * Enabled only once the lobby is built.
   */
  private JMenuItem calendarItem = null;

  private JMenu rankingMenu = null;
  private JMenu cardGamesMenu = null;
  private JMenu bridgeMenu = null;
  private JMenuItem bridgeAnnualItem = null;
  private JMenuItem bridgeMonthlyItem = null;
  private JMenuItem bridgePairItem = null;
  private JMenuItem gBridgeItem = null;
  private JMenu chessGamesMenu = null;
  private JMenuItem appleItem = null;
  private JMenuItem cChessItem = null;
  private JMenuItem chessItem = null;
  private JMenuItem goItem = null;
  
  private JMenu tileGamesMenu = null;
  private JMenuItem mahjongItem = null;
  private JMenuItem skyDogMenu = null;
  private JMenuItem skyDogOverallItem = null;
  private JMenuItem skyDogMonthlyItem = null;

  private JMenu helpMenu = null;
  private JMenuItem announcementItem = null;
  private JMenuItem aboutItem = null;

  /**
   * Scroll pane created at login around chatPane, with its vertical bar always shown.
   */
  private JScrollPane chatScroll;
  /**
   * Read-only pane that appendChatText fills. appendChatText synchronizes on it.
   */
  JTextPane chatPane;

  /**
   * Styled document of chatPane. Text and smiley icons are inserted at its end.
   */
  private StyledDocument chatDocument;
  /**
   * Set by the parser callback while appendChatText parses one message. It is reset to null before
   * each parse, and only its color attribute is used.
   */
  SimpleAttributeSet currentAttributes;
  /**
   * Attributes for the plain text of the current message: the default foreground color, or the
   * color parsed from the message.
   */
  private SimpleAttributeSet textAttributes;
  /**
   * Plain text produced by the parser callback for one message; cleared before each parse.
   */
  StringBuffer chatBuffer = new StringBuffer();

  /**
   * Connection setup dialog, built the first time it is opened. disposeSetupDialog disposes it and
   * sets it to null, so each later open builds it again from the current flags.
   */
  private JDialog setupDialog;

  private JPanel connectionTypePanel;
  private ButtonGroup connectionGroup;
  private JRadioButton directConnectRadio;
  private JRadioButton httpTunnelRadio;

  private JPanel httpTunnelPanel;

  /**
   * Always disabled. On OK its state is copied into GameFlags.gameOver.
   */
  private JCheckBox persistenceCheck;
  private ButtonGroup httpVersionGroup;
  private JRadioButton http10Radio;
  private JRadioButton http11Radio;

  private JPanel proxyPanel;
  private ButtonGroup proxyGroup;
  private JRadioButton useSystemProxyRadio;
  private JRadioButton overrideProxyRadio;
  private JLabel proxyLabel;
  /**
   * Label and field for the proxy port, laid out under the host row.
   */
  private JLabel portLabel;
  private JTextField proxyField;
  private JTextField portField;
  
  private JButton okButton;
  private JButton cancelButton;

  private JPanel playerListPanel;
  /**
   * Channel names shown in channelList. selectNextChannel and selectPreviousChannel walk it in
   * list order.
   */
  DefaultListModel channelListModel;
  JList channelList;
  JScrollPane channelScroll;
  JButton socialButton;
  /**
   * Players in the current room, kept in alphabetical order of toString by addPlayerToList.
   */
  JList playerList;
  /**
   * Model behind playerList. Removals run on the event thread through removePlayerFromList.
   */
  private DefaultListModel playerListModel;
  private JScrollPane playerScroll;

  /**
   * Current channel.
   */
  JButton lobbyButton;
  /**
   * Chat input.
   */
  JTextField inputField;

  /**
   * Options button
   */
  JButton optionButton;
  /**
   * Created disabled. It is enabled when the client's table has at least the minimum number of
   * players and is not full, and disabled once a game request is sent.
   */
  JButton playButton;
  /**
   * Enabled only for game types 1 and 22. Once it is enabled, toggleOptions shows a scoreboard.
   */
  JButton scoreButton;
  JButton watcherButton;
  JButton chatBoxButton;
  /**
   * Enabled when the client's table is in state 1 and disabled when it moves to state 2.
   */
  JButton inviteButton;
  JButton roomButton;

  /**
   * Avatar of the client itself, set from the own player record in packet type 2.
   */
  JLabel selfAvatar;
  private JLabel selfName;

  /**
   * Avatar and name of the player chosen with setSelectedPlayer; "N/A" when nobody is chosen.
   */
  JLabel opponentAvatar;
  private JLabel opponentName;
  /**
   * Arrow buttons whose clicks go to the shared mouse handler; selectPreviousTable and
   * selectNextTable scroll the lobby.
   */
  JButton upButton;
  JButton downButton;

  /**
   * Background image loaded once at login from the graphics folder under GameConfig.baseUrl.
   */
  Image wallpaper = null;

  private Container contentPane = getContentPane();
  private JPanel leftPanel = new JPanel();
  private SpringLayout leftLayout = new SpringLayout();

  /**
   * Invite dialog, built on first use. Later opens only refill inviteCombo with players who are
   * not at a table.
   */
  private JDialog inviteDialog;
  private JComboBox inviteCombo;
  private JButton inviteOkButton;
  private JButton inviteCancelButton;
  private Vector inviteNames;
  private SpringLayout inviteLayout = null;
  /**
   * Popup of chat targets. Recent player names are inserted at index 0, above the separator.
   * Bracketed channel names are appended after the separator. actionPerformed tells the two apart
   * by the leading bracket.
   */
  private JPopupMenu channelPopup;
  /**
   * Items : General Profile, Bridge Profile
   */
  private JPopupMenu playerPopup;
  /**
   * Profile window created at login. handlePlayerInfo refreshes it while it is visible.
   */
  private ProfileDialog profileDialog;
  /**
   * Bridge profile window, created when first needed. The bridge convention and pair handlers
   * update it.
   */
  BridgeProfileDialog bridgeProfileDialog;
  /**
   * Calendar window, created and refreshed the first time the calendar item is used.
   * handleGameRecord marks its day labels.
   */
  private CalendarDialog calendarDialog;
  /**
   * Event window whose selected event is shown again when an event packet updates that same event.
   */
  GameEventDialog gameEventWindow;

  /**
   * initialize when entering lobby,
   * stores username of players who are ignored.
   */
  LinkedList ignoreList = null;

  /**
   * Empty margins shared by several lobby buttons.
   */
  private static Insets zeroInsets = new Insets(0, 0, 0, 0);
  /**
   * Buffer shared by the handlers on the network thread. Each handler refills it from the stream
   * and rewinds its byte, int and string positions before reading. Some handlers then reuse it to
   * build their replies.
   */
  private ParamBuffer outPacket = new ParamBuffer(80, 80, 80);
  /**
   * Buffer for outgoing requests. Every sender clears it before writing.
   */
  ParamBuffer commandPacket = new ParamBuffer(80, 80, 80);

  /**
   * Right-hand column with the arrows, the button grid, the avatar and the player list. It is laid
   * out by rightLayout once the login succeeds.
   */
  private JPanel rightPanel = new BackgroundPanel(this);
  private SpringLayout rightLayout = new SpringLayout();

  /**
   * Vertical box that holds the lobby panel or the current game panel.
   */
  JPanel topPanel = new JPanel();
  /**
   * Four-by-two grid holding the eight lobby buttons.
   */
  private JPanel buttonPanel = new JPanel();

  /**
   * Channel bookkeeping. It sends the channel requests and handles packet type 81.
   */
  ChatManager chatCommands = new ChatManager(this);

  /**
   * Window that shows ranking and announcement pages. cleanupResources disposes it.
   */
  private HelpDialog alertWindow = new HelpDialog(this, "", false);

  /* Client settings (loaded from server) */

  static Color backgroundColor = new Color(0x000000);
  /**
   * Foreground for chat text when a message carries no color. Like the other colors here, it is
   * replaced by the values from the server in handleSettings and sent back by sendSettingsPacket.
   */
  static Color foregroundColor = new Color(0x00FF00);
  /**
   * Color strings put straight into font tags by appendNoticeText, appendInfoText,
   * appendChannelMessage and the error methods.
   */
  static String systemColor    = "#FFFF00";
  static String whisperColor   = "#99FFFF";
  static String infoColor      = "#00BFF3";
  static String errorColor     = "#FF0000";

  /**
   * Chat font size from the server settings. handleSettings applies it to chatPane.
   */
  static int fontSize = 12;
  /**
   * Computed by applyFontSize from the language index and the screen height.
   */
  static int fontSizeIndex = 0;

  /**
   * Size and margins that styleButton applies to the setup dialog buttons.
   */
  private static Dimension buttonSize = new Dimension(80, 25);
  private static Insets buttonMargin = new Insets(0, 0, 0, 0);

  /**
   * Callback given to the HTML parser in appendChatText. It writes into chatBuffer and
   * currentAttributes.
   */
  private HTMLEditorKit.ParserCallback parserCallback = new HtmlTextParser(this);

  /**
   * Builds only the menu bar. The login view comes from start and the lobby from the login reply.
   */
  public GameRoom()
  {
    // Closing does nothing by default, so the window listener added at the end decides what a
    // close request does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setResizable(false);


    GameRoom room = this;

    /*
     * Build top menu
     */
    room.menuBar = new JMenuBar();
    //setupMenu
    room.menuLabels.put(room.setupMenu = new JMenu(), "setup");
    // Items are created without text and registered under a bundle key. The refreshLabels call
    // after all registrations gives them their localized text.
    room.menuLabels.put(room.connectionItem = new JMenuItem(), "connection");
    //toolsMenu
    room.menuLabels.put(room.toolsMenu = new JMenu(), "tools");
    room.menuLabels.put(room.calendarItem = new JMenuItem(), "calendar");
    // Stays disabled until the lobby is built, because the calendar needs a connected session.
    room.calendarItem.setEnabled(false);
    room.toolsMenu.setVisible(true);
    //rankingMenu
    room.menuLabels.put(room.rankingMenu = new JMenu(), "ranking");
    room.menuLabels.put(room.cardGamesMenu = new JMenu(), "cardgames");
    // Created with fixed text and not registered in menuLabels, so a language change leaves it
    // unchanged; the same holds for the other fixed-name items.
    room.bridgeMenu = new JMenu("Bridge");
    room.menuLabels.put(room.bridgeAnnualItem = new JMenuItem(), "annualladder");
    room.menuLabels.put(room.bridgeMonthlyItem = new JMenuItem(), "monthlyduplication");
    room.menuLabels.put(room.bridgePairItem = new JMenuItem(), "pair");
    room.gBridgeItem = new JMenuItem("GBridge");
    room.menuLabels.put(room.chessGamesMenu = new JMenu(), "chessgames");
    room.appleItem  = new JMenuItem("Apple");
    room.cChessItem = new JMenuItem("CChess");
    room.chessItem  = new JMenuItem("Chess");
    room.goItem     = new JMenuItem("Go");
    room.menuLabels.put(room.tileGamesMenu = new JMenu(), "tilegames");
    room.mahjongItem = new JMenuItem("Mahjong");
    room.menuLabels.put( room.skyDogMenu = new JMenu(), "skydog");
    room.skyDogOverallItem = new JMenuItem("Overall");
    room.skyDogMonthlyItem = new JMenuItem("Monthly");
    
    //helpMenu
    room.menuLabels.put(room.helpMenu = new JMenu(), "help");
    room.menuLabels.put(room.announcementItem = new JMenuItem(), "announcement");
    room.menuLabels.put(room.aboutItem = new JMenuItem(), "aboutus");
    room.menuBar.add(room.setupMenu);
    room.setupMenu.add(room.connectionItem);
    room.menuBar.add(room.toolsMenu);
    room.toolsMenu.add(room.calendarItem);
    room.menuBar.add(room.rankingMenu);
    //Card Games
    room.rankingMenu.add(room.cardGamesMenu);
    room.cardGamesMenu.add(room.bridgeMenu);
    room.bridgeMenu.add(room.bridgeAnnualItem);
    room.bridgeMenu.add(room.bridgeMonthlyItem);
    room.bridgeMenu.add(room.bridgePairItem);
    room.cardGamesMenu.add(room.gBridgeItem);
    //Chess Games
    room.rankingMenu.add(room.chessGamesMenu);
    room.chessGamesMenu.add(room.appleItem);
    room.chessGamesMenu.add(room.cChessItem);
    room.chessGamesMenu.add(room.chessItem);
    room.chessGamesMenu.add(room.goItem);
    //Tile Games
    room.rankingMenu.add(room.tileGamesMenu);
    room.tileGamesMenu.add(room.mahjongItem);
    room.tileGamesMenu.add(room.skyDogMenu);
    room.skyDogMenu.add(room.skyDogOverallItem);
    room.skyDogMenu.add(room.skyDogMonthlyItem);
    room.menuBar.add(room.helpMenu);
    room.helpMenu.add(room.announcementItem);
    room.helpMenu.add(room.aboutItem);

    // This frame listens to every menu item. actionPerformed tells them apart by comparing the
    // event source with each field.
    room.connectionItem.addActionListener(room);
    room.calendarItem.addActionListener( room);

    room.bridgeAnnualItem.addActionListener(room);
    room.bridgeMonthlyItem.addActionListener(room);
    room.bridgePairItem.addActionListener(room);
    room.gBridgeItem.addActionListener(room);

    room.appleItem.addActionListener(room);
    room.cChessItem.addActionListener(room);
    room.chessItem.addActionListener( room);
    room.goItem.addActionListener(room);

    room.mahjongItem.addActionListener( room);
    room.skyDogOverallItem.addActionListener( room);
    room.skyDogMonthlyItem.addActionListener( room);

    room.announcementItem.addActionListener(room);
    room.aboutItem.addActionListener(room);
    // Must run after all items are registered, otherwise they would have no text.
    room.refreshLabels();

    setJMenuBar(room.menuBar);

    // The close request is handled by this listener, since the default close operation does
    // nothing.
    addWindowListener(new FrameCloseListener(this));
  }

  /**
   * Dispatches by identity of the event source. Fields not yet built are null and never match a
   * real source, so their branches cannot run before creation. The popup branches match any item
   * that belongs to channelPopup or playerPopup.
   */
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Object source;

    if ((source = event.getSource()) == connectionItem) {
      // The item is disabled after login, and this guard keeps the dialog closed even if an event
      // still arrives.
      if (!connectionItem.isEnabled()) {
        return;
      }

      GameRoom room = this;

      // Builds the dialog once. disposeSetupDialog clears it, so the next open builds it again
      // with the current flag values.
      if (room.setupDialog == null) {
        room.setupDialog = new JDialog(room, LocaleManager.bundle.getString("consetup"), true);
        room.setupDialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The dialog is placed 30 pixels right of and below the frame's top-left corner.
        Point location;
        (location = room.getLocation()).translate(30, 30);
        room.setupDialog.setLocation(location);
        Container dialogContent;
        (dialogContent = room.setupDialog.getContentPane()).setLayout(new FlowLayout());
        dialogContent.setPreferredSize(new Dimension(300, 300));

        room.connectionTypePanel = new JPanel();
        room.connectionTypePanel.setBorder(BorderFactory.createTitledBorder(LocaleManager.bundle.getString("contype")));
        room.connectionTypePanel.setPreferredSize(new Dimension(280, 60));
        room.setupDialog.add(room.connectionTypePanel);

        room.connectionGroup = new ButtonGroup();
        room.connectionGroup.add(room.directConnectRadio = new JRadioButton(LocaleManager.bundle.getString("dircon")));
        room.connectionGroup.add(room.httpTunnelRadio = new JRadioButton(LocaleManager.bundle.getString("httptunnel")));
        // GameFlags.debugMode serves as the tunnel choice: the OK branch sets it from
        // httpTunnelRadio, and closeStreams reads it to pick the socket or the tunnel.
        if (!GameFlags.debugMode) {
          room.directConnectRadio.setSelected(true);
        } else {
          room.httpTunnelRadio.setSelected(true);
        }

        room.connectionTypePanel.add(room.directConnectRadio);
        room.connectionTypePanel.add(room.httpTunnelRadio);

        // http tunnel
        room.httpTunnelPanel = new JPanel();
        room.httpTunnelPanel.setBorder(BorderFactory.createTitledBorder("Http Tunnel Setting"));
        room.httpTunnelPanel.setPreferredSize(new Dimension(280, 60));
        room.setupDialog.add(room.httpTunnelPanel);

        // The persistence box and both HTTP version buttons are disabled, with HTTP 1.0
        // preselected, so the user cannot change them.
        room.persistenceCheck = new JCheckBox("Persistence");
        room.persistenceCheck.setEnabled(false);
        room.httpTunnelPanel.add(room.persistenceCheck);

        room.httpVersionGroup = new ButtonGroup();
        room.httpVersionGroup.add(room.http10Radio = new JRadioButton("HTTP 1.0"));
        room.http10Radio.setEnabled(false);
        room.http10Radio.setSelected(true);
        room.httpVersionGroup.add(room.http11Radio = new JRadioButton("HTTP 1.1"));
        room.http11Radio.setEnabled(false);
        room.httpTunnelPanel.add(room.http10Radio);
        room.httpTunnelPanel.add(room.http11Radio);

        // proxy server
        SpringLayout layout = new SpringLayout();
        room.proxyPanel = new JPanel(layout);
        room.proxyPanel.setBorder(BorderFactory.createTitledBorder("Proxy Server Setting"));
        room.proxyPanel.setPreferredSize(new Dimension(280, 130));
        room.setupDialog.add(room.proxyPanel);

        room.proxyGroup = new ButtonGroup();
        room.proxyGroup.add(room.useSystemProxyRadio = new JRadioButton("Use System Default"));
        room.proxyGroup.add(room.overrideProxyRadio = new JRadioButton("Override System Default"));
        room.useSystemProxyRadio.setSelected(true);
        // SpringLayout stacks the two proxy radio buttons at the panel's top-left, indented by 10
        // pixels.
        layout.putConstraint("West",  room.useSystemProxyRadio, 10, "West",  room.proxyPanel);
        layout.putConstraint("North", room.useSystemProxyRadio, 0, "North", room.proxyPanel);
        layout.putConstraint("West",  room.overrideProxyRadio, 0, "West",  room.useSystemProxyRadio);
        layout.putConstraint("North", room.overrideProxyRadio, 0, "South", room.useSystemProxyRadio);
        room.proxyPanel.add(room.useSystemProxyRadio);
        room.proxyPanel.add(room.overrideProxyRadio);

        room.proxyLabel = new JLabel("Proxy");
        room.proxyField = new JTextField(10);
        // System.getProperty throws a SecurityException when a security manager denies access. The
        // catch leaves the field empty in that case.
        try {
          room.proxyField.setText(System.getProperty("http.proxyHost"));
        } catch (Exception ex) {
          //
        }
        room.portLabel = new JLabel("Port");
        room.portField = new JTextField(10);
        try {
          room.portField.setText(System.getProperty("http.proxyPort"));
        } catch (Exception ex) {
          //
        }

        // The host row is indented 25 pixels under the override button, and the port row sits 5
        // pixels below it with its field aligned to the host field.
        layout.putConstraint("West",  room.proxyLabel, 25, "West", room.overrideProxyRadio);
        layout.putConstraint("North", room.proxyLabel, 0, "South", room.overrideProxyRadio);
        layout.putConstraint("West",  room.proxyField, 5, "East", room.proxyLabel);
        layout.putConstraint("North", room.proxyField, 0, "North", room.proxyLabel);

        layout.putConstraint("West",  room.portLabel, 0, "West", room.proxyLabel);
        layout.putConstraint("North", room.portLabel, 5, "South", room.proxyLabel);
        layout.putConstraint("West",  room.portField, 0, "West", room.proxyField);
        layout.putConstraint("North", room.portField, 0, "North", room.portLabel);

        room.proxyPanel.add(room.proxyLabel);
        room.proxyPanel.add(room.proxyField);
        room.proxyPanel.add(room.portLabel);
        room.proxyPanel.add(room.portField);

        room.okButton     = styleButton(new JButton(LocaleManager.bundle.getString("ok")));
        room.cancelButton = styleButton(new JButton(LocaleManager.bundle.getString("cancel")));

        room.setupDialog.add(room.okButton);
        room.setupDialog.add(room.cancelButton);

        // The proxy controls are usable only while the tunnel is chosen, because the proxy
        // properties are written only for tunnel connections.
        room.setProxyFieldsEnabled(room.httpTunnelRadio.isSelected());

        room.directConnectRadio.addActionListener(room);
        room.httpTunnelRadio.addActionListener(room);
        room.okButton.addActionListener(room);
        room.cancelButton.addActionListener(room);

        room.setupDialog.pack();
      }

      // The dialog is modal, so this call blocks until OK or Cancel disposes it.
      room.setupDialog.setVisible(true);
    } else if (source == calendarItem) {
        // Built and refreshed only on first use; later clicks just show it again.
        if (calendarDialog == null) {
          calendarDialog = new CalendarDialog(this, false);
          calendarDialog.refresh();
        }

        calendarDialog.setVisible(true);
    } else if (source == bridgeAnnualItem) {
        // Each ranking item opens the alert window on a fixed page with the given width and
        // height. The annual ladder page is 1000 pixels wide, the others 700.
        openAlertWindow("Bridge Annual Ladder Ranking", 
          "http://servlet.gamehub.example/bridge-player-rank.jsp?detail=Y",
          1000, 600);
    } else if (source == bridgeMonthlyItem) {
        openAlertWindow("Bridge Monthly Duplication Ranking", 
          "http://servlet.gamehub.example/get-ranking.jsp?game_type=1&query_mode=top",
          700, 600);
    } else if (source == bridgePairItem) {
        openAlertWindow("Bridge Pair Ranking", 
          "http://servlet.gamehub.example/bridge-pair-rank-overall.jsp",
          700, 600);
    } else if (source == gBridgeItem) {
        openAlertWindow("Bridge Pair Ranking", 
            "http://servlet.gamehub.example/get-ranking.jsp?game_type=10&query_mode=top",
            700, 600);
    } else if (source == appleItem) {
        openAlertWindow("Apple Ranking", 
          "http://servlet.gamehub.example/get-ranking.jsp?game_type=2&query_mode=top",
          700, 600);
    } else if (source == cChessItem) {
        openAlertWindow("CChess Ranking", 
            "http://servlet.gamehub.example/get-ranking.jsp?game_type=4&query_mode=top",
            700, 600);
    } else if (source == chessItem) {
        openAlertWindow("Chess Ranking", 
            "http://servlet.gamehub.example/get-ranking.jsp?game_type=17&query_mode=top",
            700, 600);
    } else if (source == goItem) {
        openAlertWindow("Go Ranking", 
            "http://servlet.gamehub.example/get-ranking.jsp?game_type=24&query_mode=top",
            700, 600);
    } else if (source == mahjongItem) {
        openAlertWindow("Mahjong Ranking", 
            "http://servlet.gamehub.example/get-ranking.jsp?game_type=7&query_mode=top",
            700, 600);
    } else if (source == skyDogOverallItem) {
    		openAlertWindow("SkyDog Ranking",
    			"http://servlet.gamehub.example/get-ranking.jsp?game_type=18&query_mode=top",
    			700,600);
    } else if (source == skyDogMonthlyItem) {
    		openAlertWindow("SkyDog Monthly Ranking", 
    			"http://servlet.gamehub.example/get-ranking.jsp?game_type=18&query_mode=top&monthly_rec=Y",
    			700,600);
    }else if (source == announcementItem) {
        // The announcement page name gets a suffix when GraphicsUtil.chineseLocaleIndex() returns
        // 1, and a printable flag in every case.
        openAlertWindow(LocaleManager.bundle.getString("announcement"), 
            new StringBuilder("http://www.gamehub.example/wiki/index.php?title=GameHub_announcement")
            .append((GraphicsUtil.chineseLocaleIndex() == 1) ? "_c" : "")
            .append("&printable=yes")
            .toString(),
            700, 600);
    } else if (source == aboutItem) {
        JOptionPane.showMessageDialog(this, 
          GraphicsUtil.formatMessage2("aboutusmsg", "1.16.0", "2021-01-28"), 
          LocaleManager.bundle.getString("aboutus"), JOptionPane.INFORMATION_MESSAGE);
    } else if (source == directConnectRadio) {
        // Direct connection resets the proxy choice to the system default and greys out all proxy
        // controls.
        useSystemProxyRadio.setSelected(true);
        setProxyFieldsEnabled(false);
    } else if (source == httpTunnelRadio) {
        setProxyFieldsEnabled(true);
    } else if (source == okButton) {
      // Ignores the click when the button is disabled.
      if (!okButton.isEnabled()) {
        return;
      }

      // Must be set before any connection is opened, because closeStreams later reads the same
      // flag to decide what to close.
      GameFlags.debugMode = httpTunnelRadio.isSelected();

      try {
        if (httpTunnelRadio.isSelected()) {
          // The override writes host and port into the standard proxy properties. Otherwise the
          // system proxy property is switched on. Direct connections touch neither.
          if (overrideProxyRadio.isSelected()) {
            System.setProperty("http.proxyHost", proxyField.getText());
            System.setProperty("http.proxyPort", portField.getText());
          } else {
            System.setProperty("java.net.useSystemProxies", "true");
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // Copies the state of the disabled persistence box into GameFlags.gameOver.
      GameFlags.gameOver = persistenceCheck.isSelected();
      // Disposing also removes the listeners and clears the button fields, so later events cannot
      // match stale components.
      disposeSetupDialog();
    } else if (source == cancelButton) {
      disposeSetupDialog();
    } else if (source == inviteOkButton) {
      // The dialog is hidden first, so it closes even when the checks below drop the invite.
      GameRoom room = this;
      room.inviteDialog.setVisible(false);

      // Invites go out only while the client's table is in state 1. handleTableAction sets that
      // state for packet 25 and the seat handlers set it when a table opens.
      if ((currentPlayer.table == null) ||
          (currentPlayer.table.state != 1)) {
        return;
      }

      // An empty combo or no selection sends nothing.
      if (inviteCombo.getSelectedIndex() < 0) {
        return;
      }

      if (inviteCombo.getSelectedItem() == null) {
        return;
      }

      Player player = room.currentRoom.findByName((String) inviteCombo.getSelectedItem());

      ParamBuffer inviteParams;

      (inviteParams = new ParamBuffer(1, 2, 1)).clear();
      // The invite carries the table's game kind, the inviter's index and the invitee's index, in
      // that order, as packet 43.
      inviteParams.writeByte(room.currentPlayer.table.gameKind);
      inviteParams.writeInt(room.currentPlayer.index);
      inviteParams.writeInt(player.index);

      sendBytes(PacketFactory.build(43, (byte) 0, (byte) 0, inviteParams));

    } else if (source == inviteCancelButton) {
      GameRoom room = this;
      room.inviteDialog.setVisible(false);
    } else if ((channelPopup != null) && (channelPopup.getComponentIndex((Component) source) >= 0)) {
      String text;

      if (!(text = ((JMenuItem) source).getText()).startsWith("[")) {
        setWhisperTarget(Player.findByName(text));
        return;
      }

      String channelName = text.substring(1, text.length() - 1);

      setChannelTarget(chatCommands.findChannelByName(channelName));
    } else if (playerPopup != null && playerPopup.getComponentIndex((Component) source) >= 0) {
      String text;
      
      // Shows the cached profile at once, then asks for fresh data with packet 1046. The reply
      // goes through handlePlayerInfo, which shows the profile again if the dialog is still
      // visible.
      if ((text = ((JMenuItem) source).getText()).equals("General Profile")) {
        Player selectedValue;
        
        if ((selectedValue = (Player) playerList.getSelectedValue()) == null) {
          // no player selected in the player list
          return;
        }
        
        profileDialog.showProfile(selectedValue);
        profileDialog.setLocationRelativeTo(this);
        profileDialog.setVisible(true);
        
        commandPacket.clear();
        commandPacket.writeInt(selectedValue.index);
        commandPacket.writeString(selectedValue.label);
        
        sendBytes(PacketFactory.build(1046, (byte) 0, (byte) 0, commandPacket));
      } else if(text.equals("Bridge Profile")){
        Player selectedValue;
        
        if ((selectedValue = (Player) playerList.getSelectedValue()) == null) {
          // no player selected in the player list
          return;
        }
        
        // The bridge profile dialog is created on first use. The bridge convention and pair
        // packets then fill it.
        if(bridgeProfileDialog == null){
          bridgeProfileDialog = new BridgeProfileDialog(this, false);
        }
        
        bridgeProfileDialog.showPlayer(selectedValue);
        bridgeProfileDialog.setLocationRelativeTo(this);
        bridgeProfileDialog.setVisible(true);
      }
    }
  }

  /**
   * Aims later chat input at one player. The prompt text is shown both on lobbyButton and in the
   * separate chat window.
   */
  public final void setWhisperTarget(Player player)
  {
    chatPlayerId = player.index;
    // Clearing the channel keeps at most one chat target active.
    chatChannelId = -1;

    setStatusText("To " + player.label + ": ");

    if (chatWindow != null) {
      chatWindow.setChannel("To " + player.label + ": ");
    }
  }

  /**
   * Aims later chat input at a channel and clears any whisper target.
   */
  private void setChannelTarget(ChatChannel channel)
  {
    chatPlayerId = -1;
    chatChannelId = channel.id;

    setStatusText("[" + channel.name + "]: ");

    if (chatWindow != null) {
      chatWindow.setChannel("[" + channel.name + "]: ");
    }
  }

  /**
   * Player names go to the top of the popup and bracketed channel names to the bottom, keeping the
   * two groups on opposite sides of the separator.
   */
  public final void addChannelMenuItem(String text)
  {
    JMenuItem item = new JMenuItem(text);

    if (text.startsWith("[")) {
      channelPopup.add(item);
    } else {
      channelPopup.insert(item, 0);
    }

    item.addActionListener(this);
  }

  /**
   * Puts a player at the head of the recent list and adds a popup item for it. A name already in
   * the list changes nothing. At the cap of 4 the oldest entry and its item are removed first:
   * with [d, c, b, a] and e added, a goes and the list becomes [e, d, c, b]. Any exception is
   * swallowed.
   */
  public final void addRecentPlayer(Player player)
  {
    try {
      synchronized (recentPlayers) {
        if (recentPlayers.contains(player.label)) {
          return;
        }

        if (recentPlayers.size() >= maxRecentPlayers) {
          removeChannelMenuItem((String) recentPlayers.getLast());
          recentPlayers.removeLast();
        }

        recentPlayers.addFirst(player.label);
        addChannelMenuItem(player.label);
      }

      return;
    } catch (Exception ex) {
      return;
    }
  }

  /**
   * Keeps the list sorted by toString with a linear scan. It inserts before the first entry that
   * compares greater, so "bob" goes between "amy" and "cat" at index 1. A name greater than all
   * others is appended.
   */
  private void addPlayerToList(Player player)
  {
    GraphicsUtil.debugPrint(5, new StringBuilder("addPlayerText(").append(player).append(")").toString());

    if (player == null) {
      return;
    }

    int size = playerListModel.getSize();

    for (int index = 0; index < size; index++) {
      if (playerListModel.getElementAt(index).toString().compareTo(player.toString()) > 0) {
        playerListModel.insertElementAt(player, index);
        return;
      }
    }

    playerListModel.addElement(player);
    validate();
    repaint();
  }

  /**
   * Each close has its own try, so one failing close does not stop the others, and the finally
   * blocks clear the fields either way. Callers rely on this to make the network thread's next
   * read fail.
   */
  final void closeStreams()
  {
    try {
      inputStream.close();
    } catch (java.lang.Exception ex) {
      //
    } finally {
      inputStream = null;
    }

    try {
      outputStream.close();
      outputStream = null;
    } catch (java.lang.Exception ex) {
      //
    } finally {
      outputStream = null;
    }

    try {
      // The same flag that chose the connection type decides which transport to close.
      if (!GameFlags.debugMode) {
        socket.close();
      } else {
        httpTunnel.close();
      }
    } catch (java.lang.Exception ex) {
      // Returning from the catch still runs the finally block, so both transport fields are
      // cleared.
      return;
    } finally {
      socket = null;
      httpTunnel = null;
    }
  }

  /**
   * Drops both chat targets and resets the prompt to the default for lobby or table.
   */
  private void clearTarget()
  {
    chatChannelId = -1;
    chatPlayerId  = -1;

    setStatusText("");

    if (chatWindow != null) {
      chatWindow.setChannel("");
    }
  }

  /**
   * Tears down the session: stops the lobby thread before dropping the panel, disposes the helper
   * windows, and clears the ignore list, alert window, menu key map and room. Runs at the end of
   * run and when sendBytes fails.
   */
  private void cleanupResources()
  {
    loginPanel = null;

    // The lobby panel's thread is stopped and cleared before its music is released and the panel
    // is dropped.
    if (lobbyPanel != null) {
      if (lobbyPanel.thread != null) {
        lobbyPanel.stopRunning();
        lobbyPanel.thread = null;
      }

      lobbyPanel.releaseMusic();
      lobbyPanel = null;
    }

    scoreboardDialog = null;

    if (watchListDialog != null) {
      watchListDialog.dispose();
      watchListDialog = null;
    }

    if (gameSelectDialog != null) {
      gameSelectDialog.dispose();
      gameSelectDialog = null;
    }

    if (optionsDialog != null) {
      optionsDialog.dispose();
      optionsDialog = null;
    }

    if (chatWindow != null) {
      chatWindow.dispose();
      chatWindow = null;
    }

    if (roomSelector != null) {
      roomSelector.dispose();
      roomSelector = null;
    }

    if (calendarDialog != null) {
      calendarDialog.dispose();
      calendarDialog = null;
    }


    if (gameEventWindow != null) {
      gameEventWindow.dispose();
      gameEventWindow = null;
    }

    // The list is emptied before the field is cleared, so other holders of the same list see it
    // empty.
    if (ignoreList != null) {
      ignoreList.clear();
    }

    ignoreList = null;

    if (alertWindow != null) {
      alertWindow.dispose();
    }

    alertWindow = null;

    if (menuLabels != null) {
      menuLabels.clear();
    }

    menuLabels = null;

    if (currentRoom != null) {
      currentRoom.clearAll();
      currentRoom = null;
    }

    // Clears the registry that Player.findById searches, so ids from this session are no longer
    // found.
    Player.clearRegistry();

    // Not from sendBytes, which holds this frame's lock that disposing takes on the event thread: the
    // network thread disposes once its read fails on the closed streams.
    if (!Thread.holdsLock(this))
    dispose();
  }

  /**
   * Removes this frame as listener from the dialog buttons and clears their fields.
   * actionPerformed then cannot match them and refreshLabels skips them. The dialog is disposed
   * and cleared so that the next open rebuilds it.
   */
  private void disposeSetupDialog()
  {
    if (directConnectRadio != null) {
      directConnectRadio.removeActionListener(this);
      directConnectRadio = null;
    }

    if (httpTunnelRadio != null) {
      httpTunnelRadio.removeActionListener(this);
      httpTunnelRadio = null;
    }

    if (okButton != null) {
      okButton.removeActionListener(this);
      okButton = null;
    }

    if (cancelButton != null) {
      cancelButton.removeActionListener(this);
      cancelButton = null;
    }

    if (setupDialog != null) {
      setupDialog.dispose();
    }

    setupDialog = null;
  }

  /**
   * Gives a button the small font, the shared 80 by 25 preferred size and zero margins, and
   * returns the same button so it can be used inline.
   */
  private static JButton styleButton(JButton button)
  {
    button.setFont(AbstractGamePanel.smallFont);
    button.setPreferredSize(buttonSize);
    button.setMargin(buttonMargin);

    return button;
  }

  /**
   * Do GB when connection lost.
   */
  public final void onConnectionLost()
  {
    // Only closes the streams. The network thread's next read then fails, and run performs the
    // rest of the clean-up.
    System.out.println("Doing GB...");
    closeStreams();
  }

  /**
   * Handles bridge convention replies. The first header byte selects the action, and the second is
   * read and dropped. Action 9 lists conventions, 19 updates them, 10 adds one with its tree, 16
   * confirms a creation, 18 confirms a copy and 11 reports an error.
   */
  private void handleBridgeConvention()
      throws IOException
  {
    GraphicsUtil.debugPrint(5, "hdBridgeConventionReply()");

    byte actionCode = inputStream.readByte();
    inputStream.readByte();

    // The whole body is read into outPacket and all three read positions are rewound, so the reads
    // below start from the first byte, int and string.
    outPacket.readFromWithStrings(inputStream);
    outPacket.setBytePos(0);
    outPacket.rewindInts(0);
    outPacket.setStringPos(0);

    // The body has already been read, so the stream stays aligned with the next packet even when
    // no bridge dialog exists and the data is dropped.
    if (bridgeProfileDialog == null) {
      return;
    }

    // Action 9 starts with a string that is read only to move past it, then an int count of
    // records.
    if(actionCode == 9) {
      outPacket.readString();
      
      int count = outPacket.readInt();
      for(int index = 0; index < count; ++index){
        TreeNodeHolder item = new TreeNodeHolder();
        item.readFrom(outPacket);
        bridgeProfileDialog.addConvention(item);
      }
    } else if(actionCode == 19) {
       int count = outPacket.readInt();
       for(int index = 0; index < count; ++index) {
         TreeNodeHolder item = new TreeNodeHolder();
         item.readFrom(outPacket);
         bridgeProfileDialog.updateConvention(item);
       }
    } else if (actionCode == 10) {
      TreeNodeHolder item = new TreeNodeHolder();
      item.readFrom(outPacket);
      String treeText;
      // An absent or empty tree string gives an empty tree. A string that fails to parse reports
      // an error and the item is not added.
      if((treeText = outPacket.readString()) != null && treeText.length() != 0) {
        try {
          item.node = (DefaultMutableTreeNode) GraphicsUtil.fromXml(treeText);
        } catch(Exception ex) {
          appendErrorFrom("Convention data corrupted, please notify webmaster for fixing", "Bridge");
          return;
        }
      } else {
        // no convention data: use an empty tree
        item.node = BridgeProfileDialog.createEmptyTree();
      }
      
      bridgeProfileDialog.addConvention(item);
    } else if (actionCode == 16) {
      // A created convention replaces the current list, then becomes the selected and edited
      // entry.
      bridgeProfileDialog.clearConventions();
      TreeNodeHolder item = new TreeNodeHolder();
      item.readFrom(outPacket);
      item.node = (DefaultMutableTreeNode) GraphicsUtil.fromXml(outPacket.readString());
      
      bridgeProfileDialog.addConvention(item);
      bridgeProfileDialog.conventionCombo.setSelectedItem(item);
      bridgeProfileDialog.updateConvention(item);
      
      appendNoticeText(">> Convention created sucessfully.");
    } else if (actionCode == 18) {
      TreeNodeHolder item = new TreeNodeHolder();
      item.readFrom(outPacket);
      String treeText;
      if((treeText = outPacket.readString()) != null && treeText.length() != 0) {
        // Unlike action 10, a parse failure here is not caught, so the exception propagates out of
        // this handler.
        item.node = (DefaultMutableTreeNode) GraphicsUtil.fromXml(treeText);
      } else {
        // no convention data: use an empty tree
        item.node = BridgeProfileDialog.createEmptyTree();
      }
      bridgeProfileDialog.addConvention(item);
      // The copy is found again by its sequence number, so the selection points at the entry the
      // dialog holds.
      bridgeProfileDialog.conventionCombo.setSelectedItem(bridgeProfileDialog.findConvention(item.sequence));

      bridgeProfileDialog.refreshList();
      appendNoticeText(">> Convention copy sucessfully.");
    } else if(actionCode == 11) {
      // An error reply carries an int that is skipped, followed by the message.
      outPacket.readInt();
      appendErrorFrom(outPacket.readString(), "Bridge");
    }
  }

  /**
   * Handles bridge pair replies: 12 answers a pair creation, 13 lists pairs, 14 is an invitation
   * to this client, and 15 is the outcome of an invitation.
   */
  private void handleBridgePair()
      throws IOException
  {
    byte actionCode = inputStream.readByte();
    inputStream.readByte();

    outPacket.readFromWithStrings(inputStream);
    outPacket.setBytePos(0);
    outPacket.rewindInts(0);
    outPacket.setStringPos(0);

    if (actionCode == 12) {
      byte status;

      // A non-zero status means the creation failed. The message is shown with the warning icon
      // from the look and feel, and nothing else changes.
      if ((status = outPacket.readByte()) != 0x0) {
        bridgeProfileDialog.messageLabel.setText(outPacket.readString());
        bridgeProfileDialog.messageLabel.setIcon((Icon) UIManager.get("OptionPane.warningIcon"));
        bridgeProfileDialog.messageDialog.setVisible(true);
        return;
      }

      bridgeProfileDialog.clearEditor();
      // On success the editor is cleared and the new pair header is read from the rest of the
      // body.
      SessionHeader header;
      (header = new SessionHeader()).readFrom(outPacket);
      bridgeProfileDialog.addPair(header);
      return;
    } else if (actionCode == 13) {
      int count = outPacket.readInt();
      // One header object is refilled for each record before it is passed to addPair.
      SessionHeader header = new SessionHeader();

      for (int index = 0; index < count; index++) {
        header.readFrom(outPacket);
        bridgeProfileDialog.addPair(header);
      }
      
      return;
    } else if (actionCode == 14) {
      // The invitation carries the inviter's id, the invitee's id and name, and the pair name. It
      // is ignored unless the inviter is known and not ignored, and both the invitee id and name
      // match this client.
      int inviterId = outPacket.readInt();
      Player player = currentRoom.get(inviterId);
      int inviteeId = outPacket.readInt();
      String inviteeName = outPacket.readString();
      String pairName = outPacket.readString();

      GraphicsUtil.debugPrint(5, "Packet.BRIDGE_MODE_PAIR_INVITE");

      if (player == null) {
        return;
      }

      if (ignoreList.contains(player.label)) {
        return;
      }

      if (inviteeId != currentPlayer.index) {
        return;
      }

      if (!currentPlayer.label.equals(inviteeName)) {
        return;
      }

      GraphicsUtil.playSound((byte) 1);

      // The options are indexed 0 accept, 1 reject and 2 ignore, with reject as the default
      // button.
      Object[] options = {LocaleManager.bundle.getString("accept"), LocaleManager.bundle.getString("reject"), LocaleManager.bundle.getString("ignore")};
      int answer;
      // A result of -1 means the dialog timed out and is sent as 1, a reject.
      if ((answer = TimedOptionPane.showTimedOptionDialog(this, player.label + " invites you to join Bridge Pair " + pairName,
                                                          "Invite Bridge Pair Member",
                                                          -1,
                                                          JOptionPane.QUESTION_MESSAGE,
                                                          options, options[1])) == -1) {
        // Reject on timed out
        answer = 1;
      }

      // Choosing ignore also puts the inviter on the local ignore list, once.
      if ((answer == 2) &&
          ( player.label != null) &&
          (!ignoreList.contains(player.label))) {
        ignoreList.add(player.label);
        appendNoticeText(">> Player added to ignore list.");
      }

      // The reply repeats the invitation fields after the answer byte and goes back as packet 1049
      // with action 15.
      outPacket.clear();
      outPacket.writeByte((byte) answer);
      outPacket.writeInt(inviterId);
      outPacket.writeInt(inviteeId);
      outPacket.writeString(inviteeName);
      outPacket.writeString(pairName);

      sendBytes(PacketFactory.build(1049, (byte) 15, (byte) 0, outPacket));
      return;
    } else if (actionCode == 15) {
      // The lookups of both players are made but their results are not kept. The header is read
      // only on success (result 0).
      byte result = outPacket.readByte();
      int inviterId = outPacket.readInt();
      currentRoom.get(inviterId);
      int inviteeId = outPacket.readInt();
      currentRoom.get(inviteeId);
      String inviteeName = outPacket.readString();
      String pairName = outPacket.readString();

      if (result == 0) {
        appendNoticeText(">> " + inviteeName + " is added to Bridge Pair: " + pairName);

        SessionHeader header;
        (header = new SessionHeader()).readFrom(outPacket);

        // The new pair is added only when the profile being shown belongs to one of the two
        // players named in the header.
        if ((bridgeProfileDialog != null) &&
            (bridgeProfileDialog.nameField.getText().length() > 0) &&
            (bridgeProfileDialog.nameField.getText().equals(header.host) ||
             bridgeProfileDialog.nameField.getText().equals(header.region))) {
          bridgeProfileDialog.addPair(header);
          if (bridgeProfileDialog.isVisible()) {
            bridgeProfileDialog.repaint();
          }
        }
      } else if (result == 1) {
        appendNoticeText(">> " + inviteeName + " reject your request.");
      } else if (result == 2) {
        appendNoticeText("Invitation ignored, you cannot invite him anymore!");
      } else if (result == 3) {
        appendErrorFrom(outPacket.readString(), "Bridge Pair");
      }

      // The dialog is refreshed whatever the result.
      if (bridgeProfileDialog != null) {
        bridgeProfileDialog.refresh();
      }
    }
  }

  /**
   * Handles game event packets. Action 0 lists a month of events and marks calendar days. Action 1
   * gives full event details. Actions 2 to 6 change one entry of an event.
   */
  private void handleGameRecord()
      throws IOException
  {
    StringBuffer buffer = new StringBuffer();
    byte actionCode = inputStream.readByte();
    inputStream.readByte();

    outPacket.readFromWithStrings(inputStream);
    // Positions are rewound before reading, as in the other handlers.
    outPacket.resetPositions();

    if (actionCode == 0) {
      // List of event
      long startTime = outPacket.readLong();
      // Every string after the start time is one event line.
      short entryCount = outPacket.stringCount;
      for (int index = 0; index < entryCount; index++) {
        String line = outPacket.readString();
        // The split limit of 6 keeps commas inside a sixth field. For example, "12,Cup,1000,2000"
        // gives id 12, name Cup, start 1000 and end 2000. A line that fails to parse is printed
        // and skipped.
        String[] parts = line.split(",", 6);
        try {
          Room.getOrCreate(Integer.parseInt(parts[0]),
                           parts[1], 
                           Long.parseLong(parts[2]), // start time
                           Long.parseLong(parts[3])  // end time
                          );
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      // The calendar starts at the month's start time. Each loop pass then moves it to one day of
      // that month.
      Calendar calendar;
      (calendar = Calendar.getInstance()).setTimeInMillis(startTime);

      // The calendar dialog caches one label per day of the month, under the month key followed by
      // "D".
      JLabel[] labels = (JLabel[]) calendarDialog.panelCache.get(CalendarDialog.monthKey(startTime) + "D");
      for (int index = 0; index < labels.length; index++) {
        // Label i stands for day i+1, from midnight to the next midnight. An event is listed for a
        // day when it starts before that day's end and ends at or after its start, so an event
        // from 10:00 on day 3 to 09:00 on day 4 marks both days.
        calendar.set(Calendar.DAY_OF_MONTH, index + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Setting the time from itself makes the calendar compute its fields now, before the day
        // start is taken.
        calendar.setTimeInMillis(calendar.getTimeInMillis());
        long dayStart = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 1);
        long dayEnd = calendar.getTimeInMillis();
        buffer.setLength(0);
        // The shared event list is walked under its own lock.
        synchronized (Room.rooms) {
          Room room;
          for (ListIterator iterator = Room.rooms.listIterator(); iterator.hasNext();) {
            if ((room = (Room) iterator.next()).startTime < dayEnd && room.endTime >= dayStart) {
              buffer.append((buffer.length() == 0 ? "" : "<br/>")
                            + "<font color=red>" + room.label + "</font>");
            }
          }
        }

        // Days with no events lose their tooltip. Days with events get a check mark after the day
        // number and an HTML tooltip listing the event labels, one per line.
        if (buffer.length() == 0) {
          labels[index].setToolTipText(null);
        } else {
          labels[index].setText(Integer.toString(index + 1) + " \u2714");
          labels[index].setToolTipText(new StringBuilder("<html>")
                                       .append(buffer.toString())
                                       .append("</html>")
                                       .toString());
        }
      }
    } else if (actionCode == 1) {
      // A non-zero status drops the reply without any message.
      byte status;
      if ((status = outPacket.readByte()) != 0) {
        return;
      }

      int eventId;
      Room room;
      // An unknown event id creates an empty event first, so the details have somewhere to go.
      if ((room = Room.findById(eventId = outPacket.readInt())) == null) {
        room = Room.getOrCreate(eventId, "", 0L, 0L);
      }

      // The fields are read in the server's fixed order. Reading one out of order would shift
      // every field after it.
      room.type = outPacket.readByte();
      room.subtype = outPacket.readByte();
      room.name = outPacket.readString();
      room.label = outPacket.readString();
      room.priority = outPacket.readInt();
      room.status = outPacket.readString();
      room.startTime = outPacket.readLong();
      room.endTime = outPacket.readLong();
      room.lastUpdate = outPacket.readLong();
      room.duration = outPacket.readLong();
      room.description = outPacket.readString();
      room.owner = outPacket.readString();
      room.expiry = outPacket.readInt();
      room.updatedAt = outPacket.readInt();

      String entries;
      // Entries come as comma-separated name and value pairs. "alice,A,bob,R" gives alice=A and
      // bob=R, and a lone trailing name is ignored because the loop runs length/2 times.
      if ((entries = outPacket.readString()) != null) {
        String[] parts = entries.split(",");
        for (int index = 0; index < parts.length / 2; index++) {
          room.putEntry(parts[2 * index], parts[2 * index + 1]);
        }
      }

      // The event window redraws only when the changed event is the one it shows.
      if (gameEventWindow.selectedEvent.equals(room)) {
        gameEventWindow.showEvent(room);
      }
    } else if (actionCode == 2) {
      byte status;
      if ((status = outPacket.readByte()) != 0) {
        appendErrorFrom(outPacket.readString(), "GameEvent");
        return;
      }

      Room room;
      if ((room = Room.findById(outPacket.readInt())) == null) {
        return;
      }

      room.putEntry(outPacket.readString(), outPacket.readString());

      if (gameEventWindow.selectedEvent.equals(room)) {
        gameEventWindow.showEvent(room);
      }
    } else if (actionCode == 3) {
      byte status;
      if ((status = outPacket.readByte()) != 0) {
        appendErrorFrom(outPacket.readString(), "GameEvent");
        return;
      }

      Room room;
      if ((room = Room.findById(outPacket.readInt())) == null) {
        return;
      }

      room.removeEntry(outPacket.readString());

      if (gameEventWindow.selectedEvent.equals(room)) {
        gameEventWindow.showEvent(room);
      }
    } else if (actionCode == 4) {
      byte status;
      if ((status = outPacket.readByte()) != 0) {
        appendErrorFrom(outPacket.readString(), "GameEvent");
        return;
      }

      Room room;
      if ((room = Room.findById(outPacket.readInt())) == null) {
        return;
      }

      room.putEntry(outPacket.readString(), "A");
      if (gameEventWindow.selectedEvent.equals(room)) {
        gameEventWindow.showEvent(room);
      }
    } else if (actionCode == 5) {
      byte status;
      if ((status = outPacket.readByte()) != 0) {
        appendErrorFrom(outPacket.readString(), "GameEvent");
        return;
      }

      Room room;
      if ((room = Room.findById(outPacket.readInt())) == null) {
        return;
      }

      room.putEntry(outPacket.readString(), "R");
      if (gameEventWindow.selectedEvent.equals(room)) {
        gameEventWindow.showEvent(room);
      }
    } else if (actionCode == 6) {
      byte status;
      if ((status = outPacket.readByte()) != 0) {
        appendErrorFrom(outPacket.readString(), "GameEvent");
        return;
      }

      Room room;
      if ((room = Room.findById(outPacket.readInt())) == null) {
        return;
      }

      room.putEntry(outPacket.readString(), "I");
      if (gameEventWindow.selectedEvent.equals(room)) {
        gameEventWindow.showEvent(room);
      }
    }
  }

  /**
   * The body is a list of strings whose first string is the owner's name. The remaining strings
   * are player names, and for actions 3 and 4 each name is followed by a result byte.
   */
  private void handleIgnoreList()
      throws IOException
  {
    byte actionCode = inputStream.readByte();

    inputStream.readByte();

    outPacket.readFromWithStrings(inputStream);

    outPacket.resetPositions();

    String name = outPacket.readString();
    // Replies for another player are dropped after their body has been read, so the stream stays
    // aligned.
    if (!currentPlayer.label.equals(name)) {
      return;
    }

    // Actions 1 and 2 replace the whole list, and only action 1 prints it. With strings [me, x, y]
    // the list becomes [x, y] and action 1 prints "Ignore list: x, y.".
    if ((actionCode == 1) ||
        (actionCode == 2)) {
      ignoreList.clear();

      StringBuilder builder;
      (builder = new StringBuilder()).append("Ignore list: ");

      // A count of one or less means only the owner's name came, so the list is empty.
      if (outPacket.stringCount <= 1) {
        builder.append("***Nil***");
      } else {
        for (int index = 1; index < outPacket.stringCount; index++) {
          String ignored = outPacket.readString();
          ignoreList.add(ignored);
          builder.append(ignored);
          if (index == outPacket.stringCount - 1) {
            builder.append(".");
          } else {
            builder.append(", ");
          }
        }
      }

      if (friendsWindow != null) {
        friendsWindow.refreshIgnoreList();
      }

      if (actionCode == 1) {
        appendNoticeText(builder.toString());
      }
    } else if (actionCode == 3) {
      if (outPacket.stringCount <= 1) {
        return;
      }

      for (int index = 1; index < outPacket.stringCount; index++) {
        String ignored = outPacket.readString();

        byte reason;
        // A result of 0 adds the name at most once. Results 1, 2 and 3 name the reason for the
        // refusal, and any other value is shown as Inconsistent.
        if ((reason = outPacket.readByte()) == 0) {
          if (!ignoreList.contains(ignored)) {
            ignoreList.add(ignored);
          }
          appendNoticeText(ignored + " ignored.");
        } else {
          appendErrorText(new StringBuilder("Unable to ignore ").append(ignored).append(" (")
                          .append((reason == 1) ? "Offline" : ((reason == 2) ? "Privileged" : ((reason == 3) ? "Capped" : "Inconsistent")))
                          .append(").").toString());
        }
      }

      if (friendsWindow != null) {
        friendsWindow.refreshIgnoreList();
      }
    } else if (actionCode == 4) {
      if (outPacket.stringCount <= 1) {
        return;
      }

      for (int index = 1; index < outPacket.stringCount; index++) {
        String ignored = outPacket.readString();
        // The result byte of each removal is read only to keep the positions in step.
        outPacket.readByte();
        if (ignoreList.contains(ignored)) {
          ignoreList.remove(ignored);
        }

      }

      if (friendsWindow != null) {
        friendsWindow.refreshIgnoreList();
      }
    } else if (actionCode == 5) {
      ignoreList.clear();

      if (friendsWindow != null) {
        friendsWindow.refreshIgnoreList();
      }
    }
  }

  /**
   * Reads the leaving player's id and a reason that indexes PacketFactory.leaveReasons.
   */
  private void handlePlayerLeft()
      throws IOException
  {
    int playerId = inputStream.readInt();
    int reason = inputStream.readInt();

    Player player;

    if ((player = currentRoom.get(playerId)) != null) {
      Player player1 = player;

      GameRoom room = this;

      try {
        // The player's entry in the recent list and its popup item are removed under the list's
        // lock. Errors are printed and do not stop the rest.
        synchronized (room.recentPlayers) {
          room.recentPlayers.remove(player1.label);
          room.removeChannelMenuItem(player1.label);
        }
      }  catch (Exception ex) {
        System.err.println(new StringBuilder("removePlayerText error:").append(ex).toString());
      }

      removePlayerFromList(player);
      appendNoticeText(new StringBuilder(">> ").append(escapeMarkup(player.label)).append(" left the server (").append(PacketFactory.leaveReasons[reason]).append(").").toString());
    }

    // A whisper aimed at the player who left is cancelled.
    if (chatPlayerId == playerId) {
      clearTarget();
    }

    // The id is removed from the room even when no player with that id was found.
    currentRoom.removeById(playerId);
  }

  /**
   * Reads the client settings the server stores. The layout is two bytes (sound, music), two ints
   * (font size, language index) and seven strings (language and six colors), the same order that
   * sendSettingsPacket writes.
   */
  private void handleSettings()
      throws IOException
  {
    inputStream.readByte();

    inputStream.readByte();

    ParamBuffer settings;

    (settings = new ParamBuffer(2, 2, 7)).readFromWithStrings(inputStream);

    GameConfig.soundEnabled = (settings.byteParams[0] == 1);
    GameConfig.musicEnabled = (settings.byteParams[1] == 1);

    fontSize = settings.intParams[0];

    LocaleManager.languageIndex = settings.intParams[1];
    // applyFontSize reads the language index, so the index must be stored before it runs.
    applyFontSize();

    LocaleManager.setLanguage(settings.stringParams[0]);
    // Labels are refreshed after the bundle for the new language is loaded.
    refreshLabels();

    backgroundColor = GraphicsUtil.parseHexColor(settings.stringParams[1]);
    foregroundColor = GraphicsUtil.parseHexColor(settings.stringParams[2]);
    systemColor = settings.stringParams[3];
    whisperColor = settings.stringParams[4];
    infoColor = settings.stringParams[5];
    errorColor = settings.stringParams[6];
    // The new colors and font apply to the chat pane at once. Text already shown keeps its old
    // attributes.
    chatPane.setBackground(backgroundColor);
    chatPane.setForeground(foregroundColor);
    chatPane.setFont(new Font("Dialog", Font.PLAIN, fontSize));

    // Music starts when the setting is on.
    if (GameConfig.musicEnabled) {
      lobbyPanel.startMusic();
    }
  }

  /**
   * Shows an incoming chat line. Channel type 2 is world, 4 lobby, 1 table and 3 whisper, and any
   * other type is a plain notice. A sender of -1 has no player, and its text is appended without
   * escaping.
   */
  private void handleChatMessage()
      throws IOException
  {
    byte channelType = inputStream.readByte();

    int senderId = inputStream.readInt();
    String message = inputStream.readUTF();
    Player player = null;

    if (senderId != -1) {
      player = Player.findById(senderId);
    }

    // Messages from ignored players are dropped silently.
    if ((player != null) &&
        (ignoreList.contains(player.label))) {
      return;
    }

    if (channelType == 2) {
      if (player == null) {
        appendWorldText(new StringBuilder("[World]: ").append(message).toString());
      } else {
        // Player names and messages are escaped, so a '<' in them cannot open a tag in the chat
        // pane.
        appendWorldText(new StringBuilder("[World] [").append(escapeMarkup(player.label)).append("]: ").append(escapeMarkup(message)).toString());
      }      
    } else if (channelType == 4) {
      if (player == null) {
        appendWorldText(new StringBuilder("[Lobby]: ").append(message).toString());
      } else {
        appendWorldText(new StringBuilder("[Lobby] [").append(escapeMarkup(player.label)).append("]: ").append(escapeMarkup(message)).toString());
      }
      
    } else if (channelType == 1) {
      if (player == null) {
        appendWorldText(new StringBuilder("[Table]: ").append(message).toString());
      } else {
        appendWorldText(new StringBuilder("[Table] [").append(escapeMarkup(player.label)).append("]: ").append(escapeMarkup(message)).toString());
      }      
    } else if (channelType == 3) {
      if (player == null) {
        appendInfoText(new StringBuilder("[Whisper]: ").append(message).toString());
      } else {
        appendInfoText(new StringBuilder("[Whisper] [").append(escapeMarkup(player.label)).append("]: ").append(escapeMarkup(message)).toString());
      }
    } else {
      appendNoticeText(new StringBuilder(">> ").append(message).toString());
    }
  }

  /**
   * Opens the panel for a game type. The score button is enabled only for type 1. A panel is
   * created only when none exists, so an open panel of another kind stays. An unknown type returns
   * before the shared steps at the end.
   */
  private void switchGame(byte gameType)
      throws IOException
  {
    scoreButton.setEnabled(false);

    switch (gameType) {
      case 1:
        scoreButton.setEnabled(true);

        if (gamePanel == null) {
          gamePanel = new BridgeTablePanel(this);
        }
        
        break;
      case 2:
        if (gamePanel == null) {
          gamePanel = new OthelloPanel(this);
        }
        
        break;
      case 3:
        if (gamePanel == null) {
          gamePanel = new BigTwoPanel(this);
        }
        
        break;
      case 4:
        if (gamePanel == null) {
          gamePanel = new ChineseChessPanel(this);
        }
    	
        break;
      case 5:
        if (gamePanel == null) {
          gamePanel = new TerritoryGamePanel(this);
        }
        
        break;
      case 6:
        if (gamePanel == null) {
          gamePanel = new GomokuPanel(this);
        }
        
        break;
      case 7:
        if (gamePanel == null) {
         gamePanel = new MahjongPanel(this);
        }
        
        break;
      case 8:
        if (gamePanel == null) {
          gamePanel = new BoardPanel(this);
        }
        
        break;
      case 9:
        if (gamePanel == null) {
          gamePanel = new CardGamePanel(this);
        }
        
        break;
      case 10:
        if (gamePanel == null) {
          gamePanel = new GBridgePanel(this);
        }
        
        break;
      case 11:
        if (gamePanel == null) {
          gamePanel = new BBossPanel(this);
        }
        
        break;
      case 12:
        if (gamePanel == null) {
          gamePanel = new ChineseCheckersPanel(this);
        }
        
        break;
      case 13:
        if (gamePanel == null) {
          gamePanel = new ArmySetupBoard(this);
        }
        
        break;
      case 14:
        if (gamePanel == null) {
          gamePanel = new GameBoardPanel(this);
        }
        
        break;
      case 15:
        if (gamePanel == null) {
          gamePanel = new GamePanel(this);
        }
        break;
      case 16:
        if (gamePanel == null) {
          gamePanel = new CheckersBoardPanel(this);
        }
        
        break;
      case 17:
        if (gamePanel == null) {
          gamePanel = new ChessGame(this);
        }
        
        break;
      case 18:
        if (gamePanel == null) {
          gamePanel = new SkyDogPanel(this);
        }
        
        break;
      case 19:
        if (gamePanel == null) {
          gamePanel = new GameBoard(this);
        }
        break;
      case 20:
        if (gamePanel == null) {
          gamePanel = new BackgammonPanel(this);
        }
        break;
      case 21:
        if (gamePanel == null) {
          gamePanel = new TriviaGamePanel(this);
        }
        break;
      case 22:
        if (gamePanel == null) {
          gamePanel = new WarGamePanel(this);
        }
        break;
      case 23:
        if (gamePanel == null) {
          gamePanel = new DrawAndGuessPanel(this);
        }
        break;
      case 24:
        if (gamePanel == null) {
          gamePanel = new GoBoardPanel(this);
        }
        break;
      case 25:
        if (gamePanel == null) {
          gamePanel = new ShowHandTable(this);
        }
        break;
      case 26:
        if (gamePanel == null) {
          gamePanel = new BridgeGamePanel(this);
        }
        break;
      default:
        return;
    }

    // With a game panel now set, an empty status becomes "[Table]". nextTurn then lets the panel
    // start its work.
    clearPlayerStatus();
    ((AbstractGamePanel) gamePanel).nextTurn();
  }

  /**
   * Hands the packet to the active panel's endRound. Without a panel it does nothing.
   */
  private void forwardToGame()
      throws IOException
  {
    if (gamePanel == null) {
      return;
    }

    ((AbstractGamePanel) gamePanel).endRound();
  }

  private void quitGame()
  {
    // GameFlags.roundCount also serves as the debug level set by "/debug"; at 5 or more this trace
    // line is printed.
    if (GameFlags.roundCount >= 5) {
      System.out.println("GameRoom.hdQuitGame()");
    }

    scoreButton.setEnabled(false);

    if (scoreboardDialog != null) {
      scoreboardDialog.setVisible(false);
    }

    if (gamePanel == null) {
      return;
    }

    // The swap back to the lobby runs under the panel's lock, so panel code that locks the same
    // object does not run while the panel is removed.
    synchronized (gamePanel) {
      topPanel.remove((JPanel) gamePanel);
      lobbyPanel.showPanel();

      // The panel is refreshed only when the client still has a table.
      if ((currentPlayer != null) &&
          (currentPlayer.table != null)) {
        ((AbstractGamePanel) gamePanel).refresh();
      }

      // Cleared before clearPlayerStatus, so the empty status becomes "[Lobby]" rather than
      // "[Table]".
      gamePanel = null;
      
      clearPlayerStatus();

      if (logStream != null) {
        logStream.flush();
      }

      // A null panel lays out for the lobby at the configured window size. After packing, the chat
      // is scrolled to its last line.
      layoutRoomPanels(null, GameConfig.windowWidth, GameConfig.windowHeight);
      pack();
      chatPane.scrollRectToVisible(new Rectangle(0, chatPane.getHeight() - 2, 1, 1));
    }
  }

  /**
   * Tells the active panel that a seat changed, under the panel's lock.
   */
  private void forwardGameCommand(byte command)
  {
    if (gamePanel == null) {
      return;
    }

    synchronized (gamePanel) {
      ((AbstractGamePanel) gamePanel).onSeatChanged(command);
    }
  }

  /**
   * Applies a profile reply. The id and name must both match a known player, otherwise the reply
   * is dropped. Only action 0 carries profile fields, but a visible profile dialog is redrawn for
   * any action.
   */
  private void handlePlayerInfo()
      throws IOException
  {
    byte actionCode = inputStream.readByte();

    inputStream.readByte();

    outPacket.readFromWithStrings(inputStream);

    outPacket.resetPositions();

    int playerId = outPacket.readInt();
    String name = outPacket.readString();

    Player player;
    
    if (((player = currentRoom.get(playerId)) == null) ||
        (!player.label.equals(name))) {
      return;
    }
    
    if(actionCode == 0){
      player.imageIndex = outPacket.readByte();
      player.lastUpdateTime = outPacket.readLong();
      
      player.score = outPacket.readInt();
      
      player.bidText = outPacket.readString();
      player.lastBid = outPacket.readString();
    }
    
    if (profileDialog.isVisible()) {
      profileDialog.showProfile(player);
    }
  }

  /**
   * Handles room packets: 1 a player entered, 3 a player left, 5 the room list, 2 a new current
   * room, 6 room details, and 8 a rejected room switch.
   */
  private void handleRoomUpdate()
      throws IOException
  {
    byte actionCode = inputStream.readByte();

    inputStream.readByte();

    outPacket.readFromWithStrings(inputStream);

    outPacket.resetPositions();

    if (actionCode == 1) {
      Player player;
      // The fields are read in order: entering flag, room id, player id, name, image, a skipped
      // string, score, rank, and two version strings. The rank arrives as an int and is narrowed
      // to a short.
      boolean isEntering = outPacket.readBoolean();
      int roomId = outPacket.readInt();
      int playerId = outPacket.readInt();

      String name = outPacket.readString();

      byte imageIndex = outPacket.readByte();

      outPacket.readString();

      int score = outPacket.readInt();

      short rank = (short) outPacket.readInt();
      String version = outPacket.readString();
      String build = outPacket.readString();

      // An already registered player object is reused, so references held elsewhere stay valid.
      if ((player = Player.findById(playerId)) == null) {
        player = new Player(this);
      }

      player.index = playerId;
      player.label = name;
      player.imageIndex = imageIndex;
      player.score = score;
      player.status = rank;
      player.label2 = version;
      player.sessionKey = build;

      // Players of this room go into the room and the list. Players of other rooms are only
      // registered so that lookups by id still find them.
      if ((currentRoom != null) &&
          (currentRoom.getId() == roomId)) {
        currentRoom.put(player);
        addPlayerToList(player);

        if ((isEntering) && (player.index != currentPlayer.index)) {
          appendNoticeText(new StringBuilder(">> ").append(escapeMarkup(player.label)).append(" entered the room.").toString());
        } else if (player.index == currentPlayer.index) {
          appendNoticeText(new StringBuilder(">> You have entered the ").append(currentRoom.getName()).toString());
        }
      } else {
        Player.register(player);
      }

      // When the entry is the client's own, a fresh room list is requested and the room selector
      // is hidden.
      if (player.index == currentPlayer.index) {
        roomSelector.requestRoomList();
        roomSelector.setVisible(false);
      }
    } else if (actionCode == 3) {
      // Leaves for other rooms are ignored, and an unknown player is dropped.
      int roomId = outPacket.readInt();

      if ((currentRoom == null) ||
          (currentRoom.getId() != roomId)) {
        return;
      }

      int playerId;
      Player player;
      if ((player = Player.findById(playerId = outPacket.readInt())) == null) {
        return;
      }

      removePlayerFromList(player);
      currentRoom.remove(player);

      if (currentPlayer.index != player.index) {
        appendNoticeText(new StringBuilder(">> ").append(player.label).append(" left the room.").toString());
      }
    } else if (actionCode == 5) {
      // Filled on the event thread: a list whose model changes while it lays out can keep the
      // layout of the empty list, and then no entry can be chosen.
      try {
      SwingUtilities.invokeAndWait(() -> {
      roomSelector.clearRooms();

      // The whole body is read inside the event-thread task while the network thread waits in
      // invokeAndWait. outPacket is therefore never read by two threads at once.
      int count = outPacket.readInt();

      for (int index = 0; index < count; index++) {
        int roomId = outPacket.readInt();
        int roomType = outPacket.readInt();
        int roomCount = outPacket.readInt();
        String roomName = outPacket.readString();
        String roomLabel = outPacket.readString();

        // The room the client is in is left out of the list it can switch to.
        if (currentRoom.getId() != roomId) {
          roomSelector.addRoom(roomId, roomName, roomLabel, roomType, roomCount);
        }
      }
      });
      } catch (InterruptedException | java.lang.reflect.InvocationTargetException ex) {
        throw new IOException(ex);
      }

      if (roomSelector.isVisible()) {
        roomSelector.repaint();
      }
    } else if (actionCode == 2) {
      int roomId = outPacket.readInt();
      int roomType = outPacket.readInt();
      int roomCount = outPacket.readInt();

      // A new current room replaces the old one. The table view is resized for it and the player
      // list is emptied. The room type is read only to move past it.
      currentRoom = new ResourceCache(roomId, roomCount);

      lobbyPanel.updateHeight();
      playerListModel.clear();
    } else if (actionCode == 6) {
      int roomId = outPacket.readInt();
      String name = outPacket.readString();
      outPacket.readString();
      byte roomType = outPacket.readByte();
      String label = outPacket.readString();
      outPacket.readByte();

      // Details for another room are read and dropped.
      if ((currentRoom == null) || (currentRoom.getId() != roomId)) {
        return;
      }

      currentRoom.setName(name);

      currentRoom.setFlag(roomType);
      currentRoom.parseBytes(label);

      // The window title shows the new room name.
      setTitle(new StringBuilder("GameHub: ").append(currentRoom.getName()).toString());
    } else if (actionCode == 8) {
      // A refusal is shown as an error, and the selector's cooldown is reset so another switch can
      // be tried.
      outPacket.readInt();

      boolean accepted = outPacket.readBoolean();
      String reason = outPacket.readString();

      if (!accepted) {
        appendErrorText(new StringBuilder("Reject switching room: ").append(reason).toString());
        roomSelector.resetCooldown();
      }
    }
  }

  /**
   * Packet 24 puts a table in state 2 and packet 25 puts it back in state 1. The invite button
   * follows those states only for the client's own table.
   */
  private void handleTableAction(int actionCode)
      throws IOException
  {
    int tableId = inputStream.readInt();

    if (currentRoom == null) {
      return;
    }

    Seat seat;

    if ((seat = currentRoom.getSlot(tableId)) == null) {
      return;
    }

    // The change runs under the table's lock.
    synchronized (seat) {
      switch (actionCode) {
        case 24:
          seat.setState((byte) 2);

          if ((currentPlayer.table != null) &&
              (currentPlayer.table == seat)) {
            inviteButton.setEnabled(false);
          }
          break;
        case 25:
          seat.setState((byte) 1);

          if ((currentPlayer.table != null) &&
              (currentPlayer.table == seat)) {
            inviteButton.setEnabled(true);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Seats or unseats a player. A player id of -1 frees the given seat, and any other id sits that
   * player there.
   */
  private void handleTableSeat()
      throws IOException
  {
    int tableId = inputStream.readInt();
    byte seatIndex = inputStream.readByte();
    byte seatState = inputStream.readByte();
    int playerId = inputStream.readInt();
    Player player;
    Seat seat;

    // The slot must exist and report the requested id, otherwise the packet is only noted in the
    // chat.
    if (((seat = currentRoom.getSlot(tableId)) == null) ||
        (seat.getIndex() != tableId)) {
      appendNoticeText(new StringBuilder("Table ").append(tableId).append(", no such table.").toString());
      return;
    }

    if (playerId == -1) {
      if ((player = seat.players[seatIndex]) == null) {
        appendNoticeText(new StringBuilder("Table ").append(tableId).append(", seat ").append(seatIndex).append(": no such player.").toString());
        return;
      }

      // The departure is announced only at the client's own table, for someone other than the
      // client, while anyone is still seated.
      if ((currentPlayer.table != null) && (seat.getIndex() == currentPlayer.table.getIndex()) && (currentPlayer.turnIndex != seatIndex) && (seat.countPlayers() > 0)) {
        appendNoticeText(new StringBuilder(">> ").append(seat.players[seatIndex].label).append(" left the table.").toString());
      }

      if ((currentPlayer.table != null) && (seat.getIndex() == currentPlayer.table.getIndex()) && (currentPlayer.index == player.index)) {
        setSelectedPlayer(-1);
      }

      if ((currentPlayer.table != null) && (seat.getIndex() == currentPlayer.table.getIndex())) {
        if (currentPlayer.index == player.index) {
          seat.removePlayer(currentPlayer.label);
          quitGame();
        } else if (seat.isValidSeat(seatIndex)) {
          // GameConfig.seatPolicies per game kind decides what a departure does. With policy 0, or
          // with one player left, the game ends for this client. With policy 1 the game goes on
          // and the panel is told which seat changed. Other policies do neither.
          if ((GameConfig.seatPolicies[seat.gameKind] != 0) && (seat.countPlayers() != 1)) {
            if (GameConfig.seatPolicies[seat.gameKind] == 1) {
              forwardGameCommand(seatIndex);
            }
          } else {
            quitGame();
          }
        } else if ((seat.isInvalidSeat(seatIndex)) && (GameConfig.seatPolicies[seat.gameKind] == 1)) {
          forwardGameCommand(seatIndex);
        }

      }

      // A freed seat below seatCount reopens the table (state 1) under the same rule. At the
      // client's own table it enables invite and, with enough players, play.
      if ((seatIndex < seat.seatCount) &&
          ((GameConfig.seatPolicies[seat.gameKind] == 0) || (seat.countPlayers() == 1))) {
        seat.setState((byte) 1);

        if ((currentPlayer.table != null) && (currentPlayer.table == seat)) {
          inviteButton.setEnabled(true);

          if (seat.hasMinPlayers()) {
            playButton.setEnabled(true);
          }
        }
      }

      // The departing player loses its table and turn. If it is the client, play and invite are
      // disabled.
      player.table = null;
      player.turnIndex = -1;

      if (currentPlayer == player) {
        playButton.setEnabled(false);
        inviteButton.setEnabled(false);
      }

      // The seat is emptied and its watcher mark reset, and the slot is cleared if no one is left.
      seat.players[seatIndex] = null;
      seat.seatFlags[seatIndex] = -1;

      seat.clearIfEmpty();
    } else {
      // A game kind of -1 marks a table with no game yet. The first player to sit sets the kind
      // from the state byte, opens the table and sets its player limit and seat count.
      if (seat.gameKind == -1) {
        seat.gameKind = seatState;
        seat.setState((byte) 1);

        if (currentPlayer == currentRoom.get(playerId)) {
          inviteButton.setEnabled(true);
        }

        seat.playerLimit = GameConfig.playerLimit(seatState);
        seat.seatCount = GameConfig.seatCount(seatState);
      }

      (player = currentRoom.get(playerId)).table = seat;
      // The seated player records its seat, and the table records the player.
      player.turnIndex = seatIndex;

      seat.players[seatIndex] = player;

      // Only changes at the client's own table matter. A full table disables play and sends the
      // play request through refreshChatTarget. Otherwise reaching the minimum enables play.
      if (player.table == currentPlayer.table) {
        if (player.table.isFull()) {
          playButton.setEnabled(false);
          refreshChatTarget();
        } else if (player.table.hasMinPlayers()) {
          playButton.setEnabled(true);
        }
      }
    }

    GameRoom room = this;

    room.playerList.repaint();
  }

  /**
   * Records a watcher. seatIndex is the watcher's slot, and watchedSeat is the seat being watched,
   * stored in seatFlags for that slot.
   */
  private void handleWatcher()
      throws IOException
  {
    int tableId = inputStream.readInt();
    byte seatIndex = inputStream.readByte();
    byte watchedSeat = inputStream.readByte();
    int playerId = inputStream.readInt();
    Seat seat;

    if (((seat = currentRoom.getSlot(tableId)) == null) ||
        (seat.getIndex() != tableId)) {
      appendNoticeText(new StringBuilder(">> Table ").append(tableId).append(", no such table!!!").toString());

      return;
    }

    Player player;
    
    (player = currentRoom.get(playerId)).table = seat;
    player.turnIndex = seatIndex;

    seat.players[seatIndex] = player;
    seat.seatFlags[seatIndex] = watchedSeat;

    GameRoom room = this;

    room.playerList.repaint();

    if ((currentPlayer.table != null) &&
        (seat.getIndex() == currentPlayer.table.getIndex())) {
      // The notice and the opponent display apply only to the client's own table. When the watcher
      // is the client, the watched player becomes the selected opponent.
      appendNoticeText(new StringBuilder(">> ").append(seat.players[seatIndex].label).append(" is watching ").append(seat.players[watchedSeat].label).append("'s game.").toString());

      if (player.index == currentPlayer.index) {
        setSelectedPlayer(seat.players[watchedSeat].index);
      }
    }
  }

  private void handleGameUpdate()
      throws IOException
  {
    if (gamePanel == null) {
      return;
    }

    ((AbstractGamePanel) gamePanel).endRound();
  }

  /**
   * Handles the first server packet. It stores the client's id and name, and the player's label
   * and avatar come later with packet type 2.
   */
  private void handleLogin()
      throws IOException
  {
    myPlayerId = inputStream.readInt();
    myPlayerName = inputStream.readUTF();
    currentPlayer = new Player(this);
    currentPlayer.index = myPlayerId;
  }

  /**
   * Sends the same request as "/ignore" with one name: packet 1053, action 3, carrying the
   * client's label and the given name. A null name sends nothing.
   */
  final void showWhisperTarget(String name)
  {
    if (name == null) {
      return;
    }

    commandPacket.clear();
    commandPacket.writeString(currentPlayer.label);
    commandPacket.writeString(name);
    sendBytes(PacketFactory.build(1053, (byte) 3, (byte) 0, commandPacket));
  }

  /**
   * Asks the server to remove the listed names from the ignore list, as packet 1053 action 4.
   * Without a name or with an empty list, nothing is sent.
   */
  final void sendRemoveIgnore(LinkedList list)
  {
    if ((currentPlayer == null) ||
        (currentPlayer.label == null)) {
      return;
    }

    if ((list == null) ||
        (list.size() == 0)) {
      return;
    }

    commandPacket.clear();
    commandPacket.writeString(currentPlayer.label);

    for (int index = 0; index < list.size(); index++) {
      commandPacket.writeString((String) list.get(index));
    }

    sendBytes(PacketFactory.build(1053, (byte) 4, (byte) 0, commandPacket));
  }

  /**
   * Asks the server to empty the ignore list, as packet 1053 action 5.
   */
  final void sendIgnoreClear()
  {
    if ((currentPlayer == null) ||
        (currentPlayer.label == null)) {
      return;
    }

    commandPacket.clear();
    commandPacket.writeString(currentPlayer.label);
    sendBytes(PacketFactory.build(1053, (byte) 5, (byte) 0, commandPacket));
  }

  /**
   * Synchronized on this frame, so packets from the event thread and the network thread are never
   * interleaved on the stream. A failed write closes the connection, stops both threads and cleans
   * up right here.
   */
  public final synchronized void sendBytes(byte[] bytes)
  {
    try {
      outputStream.write(bytes);
      return;
    } catch (IOException ex) {
      onConnectionLost();
      System.out.println("GB on output.");

      // Clearing the field makes run leave its loop once its current read fails.
      if (networkThread != null) {
        networkThread = null;
      }
      
      if (keepAliveThread != null) {
        keepAliveThread.requestStop();
        keepAliveThread = null;
      }

      cleanupResources();

      starter.enableRestart();
    }
  }

  /**
   * Plays the alert clip when chat resumes after a silence of at least GameConfig.alertTimeout.
   * With a 60000 ms timeout and the last activity 90 seconds ago, the clip plays. Every call then
   * records the current time.
   */
  private void updateActivityTime()
  {
    if ((lastActivityTime > 0) &&
        (System.currentTimeMillis() - lastActivityTime >= GameConfig.alertTimeout)) {
      GraphicsUtil.playClip(Assets.alertClip);
    }

    lastActivityTime = System.currentTimeMillis();
  }

  /**
   * Removes the popup items whose text equals the given name exactly, and detaches this frame from
   * each one.
   */
  public final void removeChannelMenuItem(String text)
  {
    Component[] components = channelPopup.getComponents();

    for (int index = 0; index < components.length; index++) {
      if ((components[index] instanceof JMenuItem) &&
          (((JMenuItem) components[index]).getText().equals(text))) {
        ((JMenuItem) components[index]).removeActionListener(this);
        channelPopup.remove(index);
      }
    }
  }

  /**
   * A null player is ignored, so callers may pass the result of a failed lookup.
   */
  private void removePlayerFromList(Player player)
      throws IOException
  {
    if (player == null) {
      return;
    }

    GraphicsUtil.debugPrint(5, new StringBuilder("removePlayerText(").append(player.label).append(")").toString());
    // Removed on the event thread, as the room list is filled: the list may be painting.
    try {
    SwingUtilities.invokeAndWait(() -> {
    playerListModel.removeElement(player);
    });
    } catch (InterruptedException | java.lang.reflect.InvocationTargetException ex) {
      throw new IOException(ex);
    }
  }

  /**
   * Sends the play request only while the client sits at a table. The check and the send run under
   * the lock of currentPlayer.
   */
  private void refreshChatTarget()
  {
    if (currentPlayer == null) {
      return;
    }

    synchronized (currentPlayer) { 
      if (currentPlayer.table == null) {
        return;
      }
  
      if (currentPlayer.turnIndex == -1) {
        return;
      }
  
      sendBytes(PacketFactory.play());
    }
  }

  /**
   * Cycles forward through the chat targets: no target, each channel in list order, then each
   * recent player, then no target again. With channels [a, b] and recent players [p, q], the order
   * is none, a, b, p, q, none.
   */
  public final void selectNextChannel()
  {
    if ((chatPlayerId == -1) && (chatChannelId == -1)) {
      if (channelList.getModel().getSize() > 0) {
        setChannelTarget(chatCommands.findChannelByName((String) channelList.getModel().getElementAt(0)));
      }
    } else if (chatPlayerId == -1) {
      ListModel model = channelList.getModel();

      for (int index = 0; index < model.getSize(); index++) {
        if (chatCommands.findChannelByName((String) model.getElementAt(index)).id == chatChannelId) {
          if (index + 1 < model.getSize()) {
            setChannelTarget(chatCommands.findChannelByName((String) model.getElementAt(index + 1)));
            return;
          }


          // After the last channel the first recent player follows if it is still in the room.
          // Otherwise there is no target.
          if (recentPlayers.size() > 0) {
            Player player;
            
            if ((player = currentRoom.findByName((String) recentPlayers.get(0))) != null) {
              setWhisperTarget(player);
              return;
            }

            clearTarget();
            return;
          }
          clearTarget();
          return;
        }
      } 
    } else {
      Player player;
      if ((player = currentRoom.get(chatPlayerId)) != null) {
        synchronized (recentPlayers) {
          int index;
          // indexOf gives -1 for a target not in the recent list, so the next one is the first
          // recent player. At the last recent player the target is cleared.
          if ((index = recentPlayers.indexOf(player.label)) + 1 >= recentPlayers.size()) {
            clearTarget();
          } else {
            Player player1;
            if ((player1 = currentRoom.findByName((String) recentPlayers.get(index + 1))) == null) {
              clearTarget();
            } else {
              setWhisperTarget(player1);
            }
          } 
        } 
      } else {
        clearTarget();
      } 
    }
  }

  /**
   * Cycles backward, the reverse of selectNextChannel: no target, the last recent player, back to
   * the first recent player, then the last channel down to the first, then no target.
   */
  public final void selectPreviousChannel()
  {
    ListModel model = channelList.getModel();

    if ((chatPlayerId == -1) && (chatChannelId == -1)) {
      synchronized (recentPlayers) {
        if (recentPlayers.size() > 0) {
          Player player2;
          if ((player2 = currentRoom.findByName((String) recentPlayers.getLast())) != null) {
            setWhisperTarget(player2);
          } else {
            clearTarget();
          }
        } else if (model.getSize() > 0) {
          setChannelTarget(chatCommands.findChannelByName((String) model.getElementAt(model.getSize() - 1)));
        }
      } 
    } else if (chatPlayerId == -1) {
      for (int index = 0; index < model.getSize(); index++) {
        if (chatCommands.findChannelByName((String) model.getElementAt(index)).id == chatChannelId) {
          // At the first channel, going back clears the target.
          if (index - 1 >= 0) {
            setChannelTarget(chatCommands.findChannelByName((String) model.getElementAt(index - 1)));
            return;
          }

          clearTarget();
          return;
        }
      } 
    } else {
      Player player;
      if ((player = currentRoom.get(chatPlayerId)) != null) {
        synchronized (recentPlayers) {
          int index;
          // At the first recent player, or for a target not in the list, going back moves to the
          // last channel, or clears the target when there are none.
          if ((index = recentPlayers.indexOf(player.label)) - 1 >= 0) {
            Player player1;
            if ((player1 = currentRoom.findByName((String) recentPlayers.get(index - 1))) != null) {
              setWhisperTarget(player1);
            } else {
              clearTarget();
            }
          } else if (model.getSize() > 0) {
            setChannelTarget(chatCommands.findChannelByName((String) model.getElementAt(model.getSize() - 1)));
          } else {
            clearTarget();
          } 
        } 
      } else {
        clearTarget();
      } 
    }
  }

  /*
   * Receives and dispatches server packets until the connection ends.
   */
  @Override
  public final void run()
  {
    // The loop runs only while networkThread still refers to this thread, so clearing that field
    // elsewhere ends it.
    Thread thread = Thread.currentThread();
    
    receive:
    while (networkThread == thread) {
      try {
        // Every packet starts with an int type. Most types from 30 up then carry a short length.
        int type = inputStream.readInt();
        short packetLength;

        GraphicsUtil.debugPrint(5, new StringBuilder("GameRoom.run:type=").append(type).toString());

        switch (type) {
          case 0:
            handleLogin();
            break;
          case 1: {
              GameRoom room = this;
              byte loginResult;
  
              // A result of 0 means the login was accepted and the lobby is built. Any other
              // result shows a message on the login panel and keeps the loop reading.
              switch (loginResult = inputStream.readByte()) {
                case 0: {
                    GameRoom room2 = room;
  
                    // Built on the event thread: a layout that ran there on the half-built window
                    // left the chat pane reporting its minimum size, and the window was packed to it.
                    try {
                    SwingUtilities.invokeAndWait(() -> {
                    // The login panel is removed and the frame is split into a left column (table
                    // view, chat, input) and the right column.
                    room.contentPane.removeAll();
                    room2.loginPanel = null;
                    room2.contentPane.setLayout(new BoxLayout(room2.contentPane, BoxLayout.X_AXIS));
                    room2.leftPanel.setLayout(room2.leftLayout);
                    room2.rightPanel.setLayout(room2.rightLayout);
                    room2.leftPanel.add(room2.topPanel);
                    room2.leftLayout.putConstraint(SpringLayout.WEST, room2.topPanel, 0, SpringLayout.WEST, room2.leftPanel);
                    room2.leftLayout.putConstraint(SpringLayout.NORTH, room2.topPanel, 0, SpringLayout.NORTH, room2.leftPanel);
                    room2.topPanel.setLayout(new BoxLayout(room2.topPanel, BoxLayout.Y_AXIS));
                    // Four rows of two hold the eight buttons added below, from play to room.
                    room2.buttonPanel.setLayout(new GridLayout(4, 2));
                    room2.buttonPanel.setMaximumSize(new Dimension(140, 88));
                    room2.rightPanel.add(room2.buttonPanel);
                    // The button grid starts 200 pixels below the top of the right column, below
                    // the avatar and arrows.
                    room2.rightLayout.putConstraint(SpringLayout.NORTH,  room2.buttonPanel, 200, SpringLayout.NORTH,  room2.rightPanel);
                    room2.contentPane.add(room2.leftPanel);
                    room2.contentPane.add(room2.rightPanel);
                    room2.setBackground(new Color(0xc0c0c0));
                    room2.chatPane = new JTextPane();
                    room2.chatPane.setEditable(false);
                    room2.chatPane.setBackground(backgroundColor);
                    room2.chatPane.setForeground(foregroundColor);
                    room2.chatDocument = room2.chatPane.getStyledDocument();
                    room2.chatScroll = new JScrollPane(room2.chatPane);
                    room2.chatScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                    room2.leftPanel.add(room2.chatScroll);
                    room2.leftLayout.putConstraint(SpringLayout.WEST, room2.chatScroll, 0, SpringLayout.WEST, room2.leftPanel);
                    room2.leftLayout.putConstraint(SpringLayout.NORTH, room2.chatScroll, 0, SpringLayout.SOUTH, room2.topPanel);
                    room2.lobbyButton = new JButton(" [Lobby] ");
                    room2.lobbyButton.setMargin(new Insets(0, -5, 0, -5));
                    room2.lobbyButton.setFont(new Font("SansSerif", Font.PLAIN, 12));
                    room2.lobbyButton.setPreferredSize(new Dimension(50, 19));
                    room2.leftPanel.add(room2.lobbyButton);
                    room2.leftLayout.putConstraint(SpringLayout.WEST, room2.lobbyButton, 0, SpringLayout.WEST, room2.leftPanel);
                    room2.leftLayout.putConstraint(SpringLayout.NORTH, room2.lobbyButton, 0, SpringLayout.SOUTH, room2.chatScroll);
                    room2.inputField = new JTextField();
                    // The input takes the window width minus the lobby button. Both widths are set
                    // again further down, once the button can measure its text.
                    room2.inputField.setPreferredSize(new Dimension(GameConfig.windowWidth - room2.lobbyButton.getPreferredSize().width, 19));
                    room2.inputField.setFont(new Font("SansSerif", Font.PLAIN, 12));
                    room2.inputField.setForeground(Color.black);
                    room2.inputField.setBackground(Color.white);
                    room2.leftPanel.add(room2.inputField);
                    room2.leftLayout.putConstraint(SpringLayout.EAST, room2.inputField, 0, SpringLayout.EAST, room2.leftPanel);
                    room2.leftLayout.putConstraint(SpringLayout.NORTH, room2.inputField, 0, SpringLayout.SOUTH, room2.chatScroll);
                    room2.opponentAvatar = new JLabel();
                    room2.opponentAvatar.setHorizontalAlignment(0);
                    room2.opponentAvatar.setOpaque(true);
                    room2.opponentAvatar.setBackground(new Color(216, 165, 246));
                    room2.opponentAvatar.setForeground(Color.white);
                    // Both avatar labels take the size of the first suit image.
                    room2.opponentAvatar.setPreferredSize(new Dimension(Assets.suitImages[0].getWidth(room2), Assets.suitImages[0].getHeight(room2)));
                    room2.leftPanel.add(room2.opponentAvatar);
                    room2.leftLayout.putConstraint(SpringLayout.NORTH, room2.opponentAvatar, 0, SpringLayout.SOUTH, room2.topPanel);
                    room2.leftLayout.putConstraint(SpringLayout.EAST,  room2.opponentAvatar, 0, SpringLayout.EAST,  room2.topPanel);
                    room2.opponentName = new JLabel();
                    room2.opponentName.setText("N/A");
                    room2.opponentName.setHorizontalAlignment(0);
                    room2.opponentName.setOpaque(true);
                    room2.opponentName.setBackground(Color.black);
                    room2.opponentName.setForeground(Color.white);
                    room2.opponentName.setFont(AbstractGamePanel.smallFont);
                    room2.opponentName.setPreferredSize(new Dimension(room2.opponentAvatar.getPreferredSize().width, 12));
                    room2.leftPanel.add(room2.opponentName);
                    room2.leftLayout.putConstraint(SpringLayout.NORTH, room2.opponentName, 0, SpringLayout.SOUTH, room2.opponentAvatar);
                    room2.leftLayout.putConstraint(SpringLayout.WEST,  room2.opponentName, 0, SpringLayout.WEST,  room2.opponentAvatar);
                    room2.playerListModel = new DefaultListModel();
                    room2.playerList = new JList(room2.playerListModel);
                    room2.playerList.setSelectionMode(0);
                    room2.playerList.setFont(AbstractGamePanel.listFont);
                    room2.playerList.setForeground(new Color(0x00FF00));
                    room2.playerList.setBackground(new Color(0x000000));
                    room2.playerScroll = new JScrollPane(room2.playerList);
                    room2.playerScroll.setPreferredSize(new Dimension(140, 179));
                    room2.channelListModel = new DefaultListModel();
                    room2.channelList = new JList(room2.channelListModel);
                    room2.channelList.setSelectionMode(0);
                    room2.channelList.setFont(new Font("Courier", Font.PLAIN, 12));
                    room2.channelList.setForeground(new Color(0x00FF00));
                    room2.channelList.setBackground(new Color(0x000000));
                    room2.channelScroll = new JScrollPane(room2.channelList);
                    room2.channelScroll.setMinimumSize(new Dimension(100, 100));
                    room2.playerListPanel = new JPanel();
                    room2.playerListPanel.add(room2.channelScroll);
                    // The separator is the popup's first entry. Player names inserted at index 0
                    // go above it, and channels appended go below it.
                    room2.channelPopup = new JPopupMenu("Channel");
                    room2.channelPopup.addSeparator();
                    room2.rightPanel.add(room2.playerScroll);
                    room2.rightLayout.putConstraint(SpringLayout.SOUTH, room2.playerScroll, 0, SpringLayout.SOUTH, room2.rightPanel);
                    room2.rightLayout.putConstraint(SpringLayout.EAST,  room2.playerScroll, 0, SpringLayout.EAST,  room2.rightPanel);
                    room2.upButton = new JButton();
  
                    try {
                      // The arrow icons come from the graphics folder under GameConfig.baseUrl. If
                      // the URL cannot be built, the buttons show text instead.
                      room2.upButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/button-up-arrow.gif"))));
                    } catch (Exception ex) {
                      room2.upButton.setText("UP");
                    }
  
                    room2.upButton.setPreferredSize(new Dimension(40, 20));
                    room2.rightPanel.add(room2.upButton);
                    room2.rightLayout.putConstraint(SpringLayout.NORTH, room2.upButton, 10, SpringLayout.NORTH,  room2.rightPanel);
                    room2.rightLayout.putConstraint(SpringLayout.WEST,  room2.upButton, 10, SpringLayout.WEST,   room2.rightPanel);
                    room2.downButton = new JButton();
  
                    try {
                      room2.downButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/button-down-arrow.gif"))));
                    } catch (Exception ex) {
                      room2.downButton.setText("DOWN");
                    }
  
                    room2.downButton.setPreferredSize(new Dimension(40, 20));
                    room2.rightPanel.add(room2.downButton);
                    room2.rightLayout.putConstraint(SpringLayout.NORTH, room2.downButton, 5, SpringLayout.SOUTH, room2.upButton);
                    room2.rightLayout.putConstraint(SpringLayout.WEST, room2.downButton, 0, SpringLayout.WEST, room2.upButton);
                    room2.selfAvatar = new JLabel();
                    room2.selfAvatar.setBackground(Color.black);
                    room2.selfAvatar.setForeground(Color.white);
                    room2.selfAvatar.setPreferredSize(new Dimension(Assets.suitImages[0].getWidth(room2), Assets.suitImages[0].getHeight(room2)));
                    room2.rightPanel.add(room2.selfAvatar);
                    room2.rightLayout.putConstraint(SpringLayout.NORTH, room2.selfAvatar, 0, SpringLayout.NORTH, room2.rightPanel);
                    room2.rightLayout.putConstraint(SpringLayout.EAST,  room2.selfAvatar, 0, SpringLayout.EAST,  room2.rightPanel);
                    room2.selfName = new JLabel();
                    room2.selfName.setHorizontalAlignment(0);
                    room2.selfName.setOpaque(true);
                    room2.selfName.setBackground(Color.black);
                    room2.selfName.setForeground(Color.white);
                    room2.selfName.setFont(AbstractGamePanel.smallFont);
                    room2.selfName.setPreferredSize(new Dimension(room2.selfAvatar.getPreferredSize().width, 12));
                    room2.rightPanel.add(room2.selfName);
                    room2.rightLayout.putConstraint(SpringLayout.NORTH, room2.selfName, 0, SpringLayout.SOUTH, room2.selfAvatar);
                    room2.rightLayout.putConstraint(SpringLayout.EAST,  room2.selfName, 0, SpringLayout.EAST,  room2.rightPanel);
                    room2.playButton = new JButton(LocaleManager.bundle.getString("play"));
                    room2.playButton.setFont(AbstractGamePanel.smallFont);
                    room2.playButton.setSize(70, 22);
                    room2.playButton.setPreferredSize(new Dimension(70, 22));
                    room2.playButton.setMaximumSize(new Dimension(70, 22));
                    room2.playButton.setEnabled(false);
                    room2.buttonPanel.add(room2.playButton);
                    room2.scoreButton = new JButton(LocaleManager.bundle.getString("score"));
                    room2.scoreButton.setFont(AbstractGamePanel.smallFont);
                    room2.scoreButton.setSize(70, 22);
                    room2.scoreButton.setPreferredSize(new Dimension(70, 22));
                    room2.scoreButton.setMaximumSize(new Dimension(70, 22));
                    room2.scoreButton.setEnabled(false);
                    room2.buttonPanel.add(room2.scoreButton);
                    room2.optionButton = new JButton(LocaleManager.bundle.getString("option"));
                    room2.optionButton.setFont(AbstractGamePanel.smallFont);
                    room2.optionButton.setSize(70, 22);
                    room2.optionButton.setPreferredSize(new Dimension(70, 22));
                    room2.optionButton.setMaximumSize(new Dimension(70, 22));
                    room2.optionButton.setMargin(zeroInsets);
                    room2.optionButton.setEnabled(true);
                    room2.buttonPanel.add(room2.optionButton);
                    room2.watcherButton = new JButton(LocaleManager.bundle.getString("watcher"));
                    room2.watcherButton.setFont(AbstractGamePanel.smallFont);
                    room2.watcherButton.setSize(70, 22);
                    room2.watcherButton.setPreferredSize(new Dimension(70, 22));
                    room2.watcherButton.setMaximumSize(new Dimension(70, 22));
                    room2.watcherButton.setMargin(zeroInsets);
                    room2.buttonPanel.add(room2.watcherButton);
                    room2.chatBoxButton = new JButton(LocaleManager.bundle.getString("chatbox"));
                    room2.chatBoxButton.setFont(AbstractGamePanel.smallFont);
                    room2.chatBoxButton.setSize(70, 22);
                    room2.chatBoxButton.setPreferredSize(new Dimension(70, 22));
                    room2.chatBoxButton.setMaximumSize(new Dimension(70, 22));
                    room2.chatBoxButton.setMargin(zeroInsets);
                    room2.buttonPanel.add(room2.chatBoxButton);
                    room2.inviteButton = new JButton(LocaleManager.bundle.getString("invite"));
                    room2.inviteButton.setFont(AbstractGamePanel.smallFont);
                    room2.inviteButton.setSize(70, 22);
                    room2.inviteButton.setPreferredSize(new Dimension(70, 22));
                    room2.inviteButton.setMaximumSize(new Dimension(70, 22));
                    room2.inviteButton.setEnabled(false);
                    room2.buttonPanel.add(room2.inviteButton);
                    room2.socialButton = new JButton(LocaleManager.bundle.getString("social"));
                    room2.socialButton.setFont(AbstractGamePanel.smallFont);
                    room2.socialButton.setPreferredSize(new Dimension(70, 22));
                    room2.socialButton.setMaximumSize(new Dimension(70, 22));
                    room2.socialButton.setMargin(zeroInsets);
                    room2.socialButton.setEnabled(false);
                    room2.buttonPanel.add(room2.socialButton);
                    room2.roomButton = new JButton(LocaleManager.bundle.getString("room"));
                    room2.roomButton.setFont(AbstractGamePanel.smallFont);
                    room2.roomButton.setSize(70, 22);
                    room2.roomButton.setPreferredSize(new Dimension(70, 22));
                    room2.roomButton.setMaximumSize(new Dimension(70, 22));
                    room2.roomButton.setEnabled(true);
                    room2.buttonPanel.add(room2.roomButton);
                    room2.playerPopup = new JPopupMenu(LocaleManager.bundle.getString("player"));
                    JMenuItem item;
                    room2.playerPopup.add(item = new JMenuItem("General Profile"));
                    item.addActionListener(room2);
                    JMenuItem item2;
                    room2.playerPopup.add(item2 = new JMenuItem("Bridge Profile"));
                    item2.addActionListener(room2);
                    room2.setTitle("GameHub Game Room");
                    ChatInputKeyListener keyListener = new ChatInputKeyListener(room2);
                    room2.inputField.addKeyListener(keyListener);
                    LoginClickListener mouseHandler = new LoginClickListener(room2);
                    room2.lobbyButton.addMouseListener(mouseHandler);
                    room2.opponentAvatar.addMouseListener(mouseHandler);
                    room2.upButton.addMouseListener(mouseHandler);
                    room2.downButton.addMouseListener(mouseHandler);
                    room2.playButton.addMouseListener(mouseHandler);
                    room2.scoreButton.addMouseListener(mouseHandler);
                    room2.watcherButton.addMouseListener(mouseHandler);
                    room2.optionButton.addMouseListener(mouseHandler);
                    room2.chatBoxButton.addMouseListener(mouseHandler);
                    room2.inviteButton.addMouseListener(mouseHandler);
                    room2.playerList.addMouseListener(mouseHandler);
                    room2.channelList.addMouseListener(mouseHandler);
                    room2.socialButton.addMouseListener(mouseHandler);
                    room2.roomButton.addMouseListener(mouseHandler);
                    ChatFocusListener focusListener = new ChatFocusListener(room2);
                    room2.chatPane.addFocusListener(focusListener);
                    room2.addMouseListener(mouseHandler);
                    room2.addFocusListener(focusListener);
                    // A fresh recent list and an empty ignore list start each session.
                    room2.recentPlayers = new LinkedList();
                    room2.ignoreList = new LinkedList();
                    room2.lobbyPanel = new GameRoomFloor(room2);
                    room2.topPanel.add(room2.lobbyPanel);
                    int left = room2.getInsets().left;
                    int top = room2.getInsets().top;
                    room2.scoreboardDialog = new ScoreboardDialog(room2);
                    room2.watchListDialog = new WatchListDialog(room2, false);
                    room2.optionsDialog = new OptionsDialog(room2, false);
                    room2.chatWindow = new ChatFrame(room2, "Chat Window");
                    room2.friendsWindow = new SocialWindow(room2, false);
                    room2.roomSelector = new RoomSelectorDialog(room2, false);
                    // The button is sized to the width of its text, and the input field takes the
                    // rest of the window width.
                    room2.lobbyButton.setPreferredSize(new Dimension(room2.lobbyButton.getGraphics().getFontMetrics().stringWidth(room2.lobbyButton.getText()), 19));
                    room2.inputField.setPreferredSize(new Dimension(GameConfig.windowWidth - room2.lobbyButton.getPreferredSize().width, 19));
                    // The chat area sits beside the opponent avatar column and matches its height.
                    // With a window width of 800, a 70 by 100 avatar and a 12-pixel name label,
                    // the chat is 730 by 112.
                    room2.chatPane.setMinimumSize(new Dimension(GameConfig.windowWidth - room2.opponentAvatar.getPreferredSize().width,
                                                                room2.opponentAvatar.getPreferredSize().height + room2.opponentName.getPreferredSize().height));
                    room2.chatPane.setPreferredSize(new Dimension(GameConfig.windowWidth - room2.opponentAvatar.getPreferredSize().width,
                                                                  room2.opponentAvatar.getPreferredSize().height + room2.opponentName.getPreferredSize().height));
                    room2.chatScroll.setPreferredSize(room2.chatPane.getPreferredSize());
                    // The left column holds the table view, the chat and the input, so its height
                    // adds the three.
                    room2.leftPanel.setPreferredSize(new Dimension(GameConfig.windowWidth,
                                                                   GameConfig.windowHeight + room2.chatPane.getPreferredSize().height
                                                                   + room2.inputField.getPreferredSize().height));
                    // The right column is 140 pixels wide, the width of the player list, and as
                    // tall as the left column.
                    room2.rightPanel.setPreferredSize(new Dimension(140, room2.leftPanel.getPreferredSize().height));

                    if (room2.chatPane.getPreferredSize().width < 20) {
                      room2.layoutRoomPanels(null, GameConfig.windowWidth, GameConfig.windowHeight);
                    }

                    if (room2.wallpaper == null) {
                      try {
                        room2.wallpaper = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/right_gameroom_wallpaper.jpg"));
                      } catch (Exception ex) {
                        System.out.println(ex);
                      }
                    }

                    // Once logged in, the connection setup is locked and the calendar opens.
                    room2.connectionItem.setEnabled(false);
                    room2.calendarItem.setEnabled(true);
                    room2.pack();
                    room2.setVisible(true);
                    // The keep-alive thread starts only after the window is shown, and the profile
                    // dialog is created after it.
                    room2.keepAliveThread = new StaleEntryCleaner(room2);
                    room2.keepAliveThread.start();
                    room2.profileDialog = new ProfileDialog(room2, false);
                    });
                    } catch (InterruptedException | java.lang.reflect.InvocationTargetException ex) {
                      throw new IOException(ex);
                    }
                    break;
                  }
                case 1:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("You are already logged in.");
                  }
                  break;
                case 2:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("Bad password.");
                  }
                  break;
                case 3:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("That player already exists.");
                  }
                  break;
                case 4:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("No such player.");
                  }
                  break;
                case 5:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("Invalid email address, please update it first.");
                  }
                  break;
                case 6:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("Please activate your email first.");
                  }
                  break;
                case 9:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("Account has been suspended.");
                  }
                  break;
                case 10:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("Invalid client.");
                  }
                  break;
                case 11:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("Client version too old.");
                  }
                  break;
                default:
                  if (room.loginPanel != null) {
                    room.loginPanel.showMessage("Unknown error.");
                  }
                  break;
              } 
            }
            break;
          // Handles a player record for the whole server: id, name, image, a skipped string,
          // score, announce flag, rank and two version strings. The client's own record also fills
          // the self display and enables the social button.
          case 2: {
              GameRoom room = this;
              int playerId = inputStream.readInt();
              String name = room.inputStream.readUTF();
              byte imageIndex = room.inputStream.readByte();
              room.inputStream.readUTF();
              int score = room.inputStream.readInt();
              boolean announceJoin = room.inputStream.readBoolean();
              short rank                   = room.inputStream.readShort();
              String version               = room.inputStream.readUTF();
              String build                 = room.inputStream.readUTF();
              
              Player player;
              if (playerId == room.myPlayerId) {
                player = room.currentPlayer;
                room.selfAvatar.setIcon(new ImageIcon(Assets.suitImages[imageIndex]));
                room.selfName.setText(name);
                room.playerLoggedIn = true;
                room.socialButton.setEnabled(true);
              } else {
                (player = new Player(room)).index = playerId;
              }
  
              player.label = name;
  
              // The player is added to the room before its fields are filled, so the same object
              // is updated in place.
              room.currentRoom.put(player);
              player.imageIndex = imageIndex;
              player.status = rank;
              player.score = score;
              player.label2 = version;
              player.sessionKey = build;
              
              // Joins are announced only when the server asks for it and the player is not the
              // client.
              if (announceJoin && (playerId != room.myPlayerId)) {
                room.appendNoticeText(new StringBuilder(">> ").append(escapeMarkup(player.label)).append(" joined the server. (").append(escapeMarkup(version)).append(" v").append(escapeMarkup(build)).append(")").toString());
              }
  
              room.addPlayerToList(player);
  
              // After its own record arrives, the client asks for its ignore list (packet 1053,
              // action 2). handleIgnoreList loads the reply without printing it.
              if (playerId == room.myPlayerId) {
                GameRoom room2 = room;
  
                room.commandPacket.clear();
                room2.commandPacket.writeString(room2.currentPlayer.label);
                room2.sendBytes(PacketFactory.build(1053, (byte) 2, (byte) 0, room2.commandPacket));
              }
  
              room.repaint();
            }
            break;
          case 3:
            handlePlayerLeft();
            break;
          case 5:
            handleTableSeat();
            break;
          case 6:
            handleChatMessage();
            break;
          // Type 22 opens the crossword panel, and like game type 1 it enables the score button.
          case 22: {
              GameRoom room = this;
  
              scoreButton.setEnabled(true);
  
              if (room.gamePanel == null) {
                room.gamePanel = new CrosswordPanel(room);
              }
              
              ((CrosswordPanel) room.gamePanel).nextTurn();
            }
            break;
          case 23:
            quitGame();
            break;
          case 24:
          case 25:
            handleTableAction(type);
            break;
          case 26:
            handleGameUpdate();
            break;
          case 27:
            handleWatcher();
            break;
          case 28:
            // The word reply goes straight to boardView.
            boardView.onWordReply();
            break;
          // From here, most game kinds use a pair of types: the first opens the game panel through
          // switchGame, and the next hands later packets to that panel.
          case 29:
            switchGame((byte) 1);
            break;
          case 30:
            // The length counts the six bytes already read (four-byte type and two-byte length).
            // With no panel, the rest is skipped, so a length of 20 skips 14 bytes and the next
            // packet stays aligned.
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          // Types 31, 34 and 37 cast the panel to the specific class of their game before starting
          // a round.
          case 31:
            ((BridgeTablePanel) gamePanel).startRound();
            break;
          case 32:
            switchGame((byte) 2);
            break;
          case 33:
            forwardToGame();
            break;
          case 34:
            ((OthelloPanel) gamePanel).startRound();
            break;
          case 35:
            switchGame((byte) 3);
            break;
          case 36:
            forwardToGame();
            break;
          case 37:
            ((BigTwoPanel) gamePanel).startRound();
            break;
          case 38:
            switchGame((byte) 4);
            break;
          case 39:
            forwardToGame();
            break;
          case 40:
            ((AbstractGamePanel) gamePanel).startRound();
            break;
          case 41:
            switchGame((byte) 5);
            break;
          case 42:
            forwardToGame();
            break;
          case 43:
            ((AbstractGamePanel) gamePanel).startRound();
            break;
          case 44:
            switchGame((byte) 6);
            break;
          case 45:
            forwardToGame();
            break;
          case 46:
            ((AbstractGamePanel) gamePanel).startRound();
            break;
          case 47:
            switchGame((byte) 7);
            break;
          case 48:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 49:
            ((AbstractGamePanel) gamePanel).startRound();
            break;
          // The length is read to move past it. switchGame does not use it.
          case 50:
            packetLength = inputStream.readShort();
            switchGame((byte) 8);
            break;
          case 51:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 52:
            packetLength = inputStream.readShort();
            
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              ((AbstractGamePanel) gamePanel).startRound();
            }
  
            break;
          case 53:
            switchGame((byte) 9);
            break;
          case 54:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 55:
            switchGame((byte) 10);
            break;
          case 56:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 57:
            switchGame((byte) 11);
            break;
          case 58:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 59:
            switchGame((byte) 12);
            break;
          case 60:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 61:
            packetLength = inputStream.readShort();
            switchGame((byte) 13);
            break;
          case 62:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 63:
            packetLength = inputStream.readShort();
            switchGame((byte) 14);
            break;
          case 64:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 65:
            packetLength = inputStream.readShort();
            switchGame((byte) 15);
            break;
          case 66:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 67:
            packetLength = inputStream.readShort();
            switchGame((byte) 16);
            break;
          case 68:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 69:
            packetLength = inputStream.readShort();
            switchGame((byte) 17);
            break;
          case 70:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 71:
            packetLength = inputStream.readShort();
            switchGame((byte) 18);
            break;
          case 72:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 73:
            packetLength = inputStream.readShort();
            switchGame((byte) 19);
            break;
          case 74:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 75:
            packetLength = inputStream.readShort();
            switchGame((byte) 20);
            break;
          case 76:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 77:
            packetLength = inputStream.readShort();
            switchGame((byte) 21);
            break;  
          case 78:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 79:
            packetLength = inputStream.readShort();
            switchGame((byte) 22);
            break;  
          case 80:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;           
          // Channel packets are read and handled by the chat manager.
          case 81:
            packetLength = inputStream.readShort();
            chatCommands.handlePacket();
            break;
          case 82:
            packetLength = inputStream.readShort();
            handleSettings();
            break;
          case 83:
            packetLength = inputStream.readShort();
            switchGame((byte) 23);
            break;
          case 84:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          // A seat move reads only the byte and int parameters: player, table, game type, source
          // seat and target seat. A target of -1 means the move failed.
          case 85: {
              packetLength = inputStream.readShort();
              GameRoom room = this;
              inputStream.readByte();
              room.inputStream.readByte();
              room.outPacket.readFrom(room.inputStream);
              int playerId = room.outPacket.intParams[0];
              int tableId = room.outPacket.intParams[1];
              byte gameType = (byte) room.outPacket.intParams[2];
              byte seatFrom = (byte) room.outPacket.intParams[3];
              byte seatTo;
              
              // On a failed move only the client itself hears about it, through its panel and an
              // error line naming the game.
              if ((seatTo = (byte) room.outPacket.intParams[4]) == -1) {
                if (playerId == room.currentPlayer.index) {
                  ((AbstractGamePanel) room.gamePanel).playCard(seatFrom, seatTo);
                  room.appendErrorFrom("Unable to join game!", GameConfig.gameNames[gameType]);
                }
  
                break;
              }
              // The table moves the player between seats. The panel is told only when the move is
              // at the client's own table.
              room.currentRoom.getSlot(tableId).seatPlayer(room.currentRoom.get(playerId), seatFrom, seatTo);
  
              if (room.currentPlayer.turnIndex == seatTo) {
                room.setSelectedPlayer(-1);
              }
  
              if ((room.currentPlayer.table != null) && (room.currentPlayer.table.getIndex() == tableId)) {
                ((AbstractGamePanel) room.gamePanel).playCard(seatFrom, seatTo);
              }
            }
            break;
          case 86:
            packetLength = inputStream.readShort();
            switchGame((byte) 24);
            break;
          case 87:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          // A game invitation. The dialog appears only when it is addressed to this client, the
          // client is not at a table, and the inviter's table is open (state 1) for the same game.
          // Invitations from ignored players are dropped without a reply.
          case 88: {
              packetLength = inputStream.readShort();
              GameRoom room = this;
              inputStream.readByte();
              room.inputStream.readByte();
              room.outPacket.readFrom(room.inputStream);
              byte gameType = room.outPacket.byteParams[0];
              int inviterId = room.outPacket.intParams[0];
              int inviteeId = room.outPacket.intParams[1];
              Player player;
              
              if (((player = room.currentRoom.get(inviterId)) != null) &&
                  (room.ignoreList.contains(player.label))) {
                break;
              }
  
              if ((inviteeId == room.currentPlayer.index) &&
                  (room.currentPlayer.table == null) &&
                  (player != null) &&
                  (player.table != null) &&
                  (player.table.state == 1) &&
                  (player.table.gameKind == gameType)) {
                Object[] options = {LocaleManager.bundle.getString("accept"), LocaleManager.bundle.getString("reject"), LocaleManager.bundle.getString("ignore")};
                int answer;
                // A timeout counts as reject. The answer goes back as the action byte of packet 44
                // together with the received parameters.
                if ((answer = TimedOptionPane.showTimedOptionDialog(room, GraphicsUtil.formatMessage2("invite1", player.label, GameConfig.gameNames[gameType]),
                                                                    LocaleManager.bundle.getString("inviteplayer"),
                                                                    -1,
                                                                    JOptionPane.QUESTION_MESSAGE,
                                                                    options, options[1])) == -1) {
                  // Reject on timed out
                  answer = 1;
                }
                
                if ((answer == 2) &&
                    ( player.label != null) &&
                    (!room.ignoreList.contains(player.label))) {
                  room.ignoreList.add(player.label);
                  room.appendNoticeText(">> Player added to ignore list.");
                }
    
                room.sendBytes(PacketFactory.build(44, (byte) answer, (byte) 0, room.outPacket));
                break;
              }

              // The string count is reset so the error text replaces any received strings, while
              // the byte and int parameters are sent back unchanged with code 10.
              room.outPacket.stringCount = 0;
              room.outPacket.writeString("Invalid player information.");
              room.sendBytes(PacketFactory.build(44, (byte) 10, (byte) 0, room.outPacket));
            }
            break;
          // The answer to an invitation this client sent: code 0, 1, 2 or 10, with the invitee
          // looked up by id. An unknown invitee raises an exception, which the catch swallows so
          // no message appears.
          case 89: {
              packetLength = inputStream.readShort();
              GameRoom room = this;
              byte replyCode = inputStream.readByte();
  
              room.inputStream.readByte();
              room.outPacket.readFromWithStrings(room.inputStream);
  
              byte gameType = room.outPacket.byteParams[0];
  
              int inviterId = room.outPacket.intParams[0];
              int inviteeId = room.outPacket.intParams[1];
              Player player = room.currentRoom.get(inviteeId);
  
              System.out.println(new StringBuilder("OnlineSession.hdInvitePlay: game_type=").append(gameType).append(", reply_code=").append(replyCode).append(", inviter_id=").append(inviterId).append(", invitee_id=").append(inviteeId).toString());
  
              try {
                if (replyCode == 0) {
                  room.appendNoticeText(new StringBuilder(">> ").append(player.label).append(" \u63a5\u53d7\u4f60\u7684\u9080\u8acb.").toString());
                } else if (replyCode == 1) {
                  room.appendNoticeText(new StringBuilder(">> ").append(player.label).append(" \u62d2\u7d55\u4f60\u7684\u9080\u8acb.").toString());
                } else if (replyCode == 2) {
                  room.appendNoticeText(new StringBuilder(">> ").append(player.label).append(" \u5ffd\u7565\u4f60\u7684\u9080\u8acb. \u4f60\u4e0d\u80fd\u518d\u9080\u8acb\u9019\u500b\u73a9\u5bb6.").toString());
                } else if (replyCode == 10) {
                  room.appendErrorText(new StringBuilder("\u9080\u8acb").append(player.label).append("\u932f\u8aa4. (").append(room.outPacket.stringParams[0]).append(")").toString());
                }
              } catch (java.lang.Exception ex) {
                //
              }
  
            }
            break;
          case 90:
            packetLength = inputStream.readShort();
            switchGame((byte) 25);
            break;
          case 91:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 92:
            packetLength = inputStream.readShort();
            handlePlayerInfo();
            break;
          case 93:
            packetLength = inputStream.readShort();
            handleBridgeConvention();
            break;
          case 94:
            packetLength = inputStream.readShort();
            handleBridgePair();
            break;
          case 95:
            packetLength = inputStream.readShort();
            switchGame((byte) 26);
            break;
          case 96:
            packetLength = inputStream.readShort();
  
            if (gamePanel == null) {
              inputStream.skipBytes(packetLength - 6);
            } else {
              forwardToGame();
            }
  
            break;
          case 97:
            packetLength = inputStream.readShort();
            handleGameRecord();
            break;
          case 98:
            packetLength = inputStream.readShort();
            handleRoomUpdate();
            break;
          case 99:
            packetLength = inputStream.readShort();
            handleIgnoreList();
            break;
          // An unknown type cannot be skipped because its length is unknown, so the connection is
          // closed and the loop stops.
          default:
            System.out.println(new StringBuilder("Unrecognizable server packet ").append(type).toString());
            onConnectionLost();
            break receive;
        } 
      } catch (IOException ex) {
        onConnectionLost();
        System.out.println(new StringBuilder("GB on receiving data from server. (").append(ex).append(")").toString());
        break;
      } 
    }
      
    // After the loop, the keep-alive thread is stopped and all windows are released before a
    // restart is allowed.
    if (keepAliveThread != null) {
      keepAliveThread.requestStop();
      keepAliveThread = null;
    }

    cleanupResources();
    networkThread = null;
    starter.enableRestart();
  }

  /**
   * Sends the current settings as packet 39, in the order handleSettings reads them: two bytes,
   * two ints and seven strings.
   */
  final void sendSettingsPacket()
  {
    ParamBuffer settings;

    (settings = new ParamBuffer(2, 2, 7)).writeByte(GameConfig.soundEnabled ? (byte) 1 : (byte) 0);
    settings.writeByte(GameConfig.musicEnabled ? (byte) 1 : (byte) 0);
    settings.writeInt(fontSize);
    settings.writeInt(LocaleManager.languageIndex);
    settings.writeString(GameConfig.language);
    settings.writeString(GraphicsUtil.toHexColor(backgroundColor));
    settings.writeString(GraphicsUtil.toHexColor(foregroundColor));
    settings.writeString(systemColor);
    settings.writeString(whisperColor);
    settings.writeString(infoColor);
    settings.writeString(errorColor);
    sendBytes(PacketFactory.build(39, (byte) 0, (byte) 0, settings));
  }

  /**
   * Sends the client's own profile fields, image, index, name and the two text fields, as packet
   * 1047.
   */
  final void sendProfileRequest(byte mode)
  {
    commandPacket.clear();
    commandPacket.writeByte(currentPlayer.imageIndex);
    commandPacket.writeInt(currentPlayer.index);
    commandPacket.writeString(currentPlayer.label);
    commandPacket.writeString(currentPlayer.bidText);
    commandPacket.writeString(currentPlayer.lastBid);

    sendBytes(PacketFactory.build(1047, (byte) 0, (byte) 0, commandPacket));
  }

  /**
   * The proxy controls are null until the setup dialog exists. The catch turns a call made before
   * that into a no-op.
   */
  private void setProxyFieldsEnabled(boolean enabled)
  {
    try {
      useSystemProxyRadio.setEnabled(enabled);
      overrideProxyRadio.setEnabled(enabled);
      proxyLabel.setEnabled(enabled);
      proxyField.setEnabled(enabled);
      portLabel.setEnabled(enabled);
      portField.setEnabled(enabled);
    } catch (java.lang.Exception ex) {
      //
    }    
  }

  public final void focusInput()
  {
    inputField.requestFocus();
  }

  /**
   * Sets the text of every labelled control again from the current bundle. Each control is checked
   * for null, since most exist only after login or while their dialog is open.
   */
  public final void refreshLabels()
  {
    if (inviteDialog != null) {
      inviteDialog.setTitle(LocaleManager.bundle.getString("inviteplayer"));
    }

    if (inviteOkButton != null) {
      inviteOkButton.setText(LocaleManager.bundle.getString("ok"));
    }

    if (inviteCancelButton != null) {
      inviteCancelButton.setText(LocaleManager.bundle.getString("cancel"));
    }

    if (socialButton != null) {
      socialButton.setText(LocaleManager.bundle.getString("social"));
    }

    // JMenu and JMenuItem are both AbstractButtons, so every registered menu entry gets its text
    // from its key.
    for (Map.Entry entry : (Set<Map.Entry>) menuLabels.entrySet()) {
      Map.Entry entry1;
      Object label = (entry1 = entry).getKey();
      String key = (String) entry1.getValue();

      if (label instanceof AbstractButton) {
        ((AbstractButton) label).setText(LocaleManager.bundle.getString(key));
      }
    }

    if (playButton != null) {
      playButton.setText(LocaleManager.bundle.getString("play"));
    }

    if (scoreButton != null) {
      scoreButton.setText(LocaleManager.bundle.getString("score"));
    }

    if (optionButton != null) {
      optionButton.setText(LocaleManager.bundle.getString("option"));
    }

    if (watcherButton != null) {
      watcherButton.setText(LocaleManager.bundle.getString("watcher"));
    }

    if (chatBoxButton != null) {
      chatBoxButton.setText(LocaleManager.bundle.getString("chatbox"));
    }

    if (inviteButton != null) {
      inviteButton.setText(LocaleManager.bundle.getString("invite"));
    }

    if (roomButton != null) {
      roomButton.setText(LocaleManager.bundle.getString("room"));
    }

    if (setupDialog != null) {
      setupDialog.setTitle(LocaleManager.bundle.getString("consetup"));
    }

    if (directConnectRadio != null) {
      directConnectRadio.setText(LocaleManager.bundle.getString("dircon"));
    }

    if (httpTunnelRadio != null) {
      httpTunnelRadio.setText(LocaleManager.bundle.getString("httptunnel"));
    }

    if (okButton != null) {
      okButton.setText(LocaleManager.bundle.getString("ok"));
    }

    if (cancelButton != null) {
      cancelButton.setText(LocaleManager.bundle.getString("cancel"));
    }

    if (friendsWindow != null) {
      friendsWindow.refreshIgnoreList();
    }

    if (roomSelector != null) {
      roomSelector.updateLabels();
    }

    if (calendarDialog != null) {
      calendarDialog.updateTitle();
    }

    if (gameEventWindow != null) {
      gameEventWindow.updateTexts();
    }
  }

  /**
   * Stores the id and shows that player's avatar and name in the opponent area, then moves focus
   * to the input. A negative id clears the area to "N/A".
   */
  private void setSelectedPlayer(int playerId)
  {
    this.selectedSeat = playerId;

    if (playerId >= 0) {
      opponentAvatar.setIcon(new ImageIcon(Assets.suitImages[currentRoom.get(selectedSeat).imageIndex]));
      opponentName.setText(currentRoom.get(selectedSeat).label);

      GameRoom room = this;

      room.inputField.requestFocus();
      return;
    }

    opponentAvatar.setIcon(null);
    opponentName.setText("N/A");
  }

  /**
   * Sizes the given game panel and fits the chat, input and both columns around it. A null panel
   * means the lobby, where only the surrounding parts change.
   */
  final void layoutRoomPanels(JPanel panel, int width, int height)
  {
    if (panel != null) {
      panel.setSize(width, height);
      panel.setPreferredSize(new Dimension(width, height));
    }

    lobbyButton.setPreferredSize(new Dimension(lobbyButton.getGraphics().getFontMetrics().stringWidth(lobbyButton.getText()), 19));
    inputField.setPreferredSize(new Dimension(width - lobbyButton.getPreferredSize().width, 19));

    // The chat takes the width left by the avatar column and the height of the avatar plus its
    // name label. Its maximum is set to the same size so it cannot grow.
    Dimension dimension = new Dimension(width - opponentAvatar.getPreferredSize().width, opponentAvatar.getPreferredSize().height + opponentName.getPreferredSize().height);
    chatPane.setPreferredSize(dimension);
    chatPane.setMaximumSize(dimension);
    chatPane.setSize(dimension);

    chatScroll.setSize(chatPane.getSize());
    chatScroll.setPreferredSize(chatPane.getSize());
    leftPanel.setPreferredSize(new Dimension(width, height + chatPane.getSize().height + inputField.getPreferredSize().height));
    rightPanel.setPreferredSize(new Dimension(140, leftPanel.getPreferredSize().height));
  }

  /**
   * Shows the chat prompt on lobbyButton. An empty or null text falls back to "[Lobby]", or to
   * "[Table]" while a game panel is open. The button is refitted to the padded text, the input
   * gets the rest of the width, and the frame is packed.
   */
  private void setStatusText(String text)
  {
    if (text == null) {
      text = "";
    }

    if (text.equals("")) {
      if ((currentPlayer == null) ||
          (gamePanel == null)) {
        text = "[Lobby]";
      } else {
        text = "[Table]";
      }
    }

    lobbyButton.setText(new StringBuilder(" ").append(text).append(" ").toString());
    lobbyButton.setPreferredSize(new Dimension(lobbyButton.getGraphics().getFontMetrics().stringWidth(lobbyButton.getText()), 19));
    inputField.setPreferredSize(new Dimension(leftPanel.getPreferredSize().width - lobbyButton.getPreferredSize().width, 19));

    pack();
  }

  /**
   * With language index 0 the index is chosen from the screen: 0 below 800 pixels of height, 1
   * otherwise. Any other language index gives index minus one, so 3 becomes 2. An open game panel
   * is refreshed to pick up the change.
   */
  public final void applyFontSize()
  {
    if (LocaleManager.languageIndex == 0) {
      Dimension screenSize;
      
      if ((screenSize = Toolkit.getDefaultToolkit().getScreenSize()).height < 800) {
        fontSizeIndex = 0;
      } else {
        fontSizeIndex = 1;
      }
    } else {
      fontSizeIndex = LocaleManager.languageIndex - 1;
    }

    if (gamePanel != null) {
      ((AbstractGamePanel) gamePanel).refresh();
    }
  }

  /**
   * Reuses the single alert window for every page, setting its title and size before loading the
   * page.
   */
  public final void openAlertWindow(String title, String url, int width, int height)
  {
    alertWindow.setTitle(title);
    alertWindow.setSize(width, height);
    alertWindow.showPage(url);
    alertWindow.setVisible(true);
  }

  /**
   * Appends one message to the chat. The markup is parsed into plain text and a color, smiley
   * codes are replaced with icons, and a newline ends the line. The raw markup also goes to the
   * separate chat window. Insertion runs under the chatPane lock.
   */
  public final void appendChatText(String text)
  {
    String html;

    synchronized (chatPane) {
      // Once the text reaches 2048 characters, the first 512 are removed, which keeps the pane
      // from growing without bound.
      if (chatPane.getText().length() >= 2048) {
        try {
          chatDocument.remove(0, 512);
        } catch (BadLocationException unused) {
          //
        }
      }


      // Adding a style under an existing name replaces it, so the one "icon" style is reused for
      // every smiley.
      Style style = chatDocument.addStyle("icon", null);
      html = text.replaceAll("\n", "<br>");

      // Cleared before parsing, so a message without a color does not inherit one from the
      // previous message.
      currentAttributes = null;

      try {
        chatBuffer.setLength(0);
        StringReader reader = new StringReader(html);
        new ParserDelegator().parse(reader, parserCallback, false);
      } catch (java.lang.Exception ex) {
        //
      }

      try {
        textAttributes = new SimpleAttributeSet();
        StyleConstants.setForeground(textAttributes, foregroundColor);

        // Only the color attribute of the parsed font is used, and it colors the whole message.
        if (currentAttributes != null) {
          Enumeration attributeNames = currentAttributes.getAttributeNames();

          while (attributeNames.hasMoreElements()) {
            Object name;
            if ((name = attributeNames.nextElement()).toString().equals("color")) {
              StyleConstants.setForeground(textAttributes, GraphicsUtil.parseHexColor((String) currentAttributes.getAttribute(name)));
            }
          }
        }

        String plain = chatBuffer.toString();
        int index = 0;

        // Replace smiley codes with their icons
        while (true) {
          int smileyPos = -1;
          int smileyIndex = -1;

          // Finds the earliest smiley code at or after index. The loop runs from the last code
          // down and replaces only on a strictly earlier position, so codes at indexes 2 and 7
          // that both start at position 4 resolve to index 7.
          for (int i = GameConfig.smileys.length - 1; i >= 0; i--) {
            int found;
            if ((((found = plain.indexOf(GameConfig.smileys[i][0], index)) != -1) && (smileyPos == -1)) ||
                ((found < smileyPos) && (smileyPos != -1) && (found != -1))) {
              smileyIndex = i;
              smileyPos = found;
            }
          }
          
          if (smileyPos == -1) {
            // When no code is left, the rest of the text is inserted and the loop ends.
            chatDocument.insertString(chatPane.getDocument().getLength(), plain.substring(index, plain.length()), textAttributes);
            break;
          }

          if (smileyPos > 0) {
            chatDocument.insertString(chatPane.getDocument().getLength(), plain.substring(index, smileyPos), textAttributes);
          }

          // Icons are loaded on first use from the graphics folder and cached in
          // Assets.iconImages.
          if (Assets.iconImages[smileyIndex] == null) {
            Assets.iconImages[smileyIndex] = new ImageIcon(Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, new StringBuilder("graphics/").append(GameConfig.smileys[smileyIndex][1]).toString())));
          }

          StyleConstants.setIcon(style, Assets.iconImages[smileyIndex]);
          // The code text is inserted with the icon style, so the icon stands in its place. The
          // scan then resumes after the code.
          chatDocument.insertString(chatPane.getDocument().getLength(), GameConfig.smileys[smileyIndex][0], style);
          index = smileyPos + GameConfig.smileys[smileyIndex][0].length();
        }
      } catch (java.lang.Exception ex) {
        System.out.println(ex);
      }

      try {
        chatDocument.insertString(chatPane.getDocument().getLength(), "\n", textAttributes);
      } catch (BadLocationException unused) {
        //
      }

      // Moving the caret to the end scrolls the pane to the newest line.
      chatPane.setCaretPosition(chatPane.getDocument().getLength());
    }

    // The chat window receives the markup rather than the parsed text, outside the lock.
    if (chatWindow != null) {
      chatWindow.appendText(html);
    }
  }

  /**
   * Shows a channel message in the whisper color, with channel, sender and text escaped. It counts
   * as activity for the alert.
   */
  public final void appendChannelMessage(String channel, String sender, String message)
  {
    updateActivityTime();
    appendChatText(new StringBuilder("<font color=").append(whisperColor).append(">")
                   .append("[").append(escapeMarkup(channel)).append("] ")
                   .append("[").append(escapeMarkup(sender)).append("]")
                   .append(": ").append(escapeMarkup(message)).append("</font>")
                   .toString());
  }

  /**
   * Replaces only '<', which is enough to keep the text from opening tags in the parser. Null
   * stays null.
   */
  private static String escapeMarkup(String text)
  {
    return (text == null) ? null : text.replace("<", "&lt;");
  }

  /**
   * World, lobby and table chat count as activity, then go straight to the chat.
   */
  private void appendWorldText(String text)
  {
    updateActivityTime();
    appendChatText(text);
  }

  /**
   * The text is not escaped, so callers may include markup.
   */
  public final void appendErrorText(String text)
  {
    appendChatText(new StringBuilder("<font color=").append(errorColor).append(">[Error]: ")
                   .append(text).append("</font>")
                   .toString());
  }

  /**
   * Without a source this is the same as appendErrorText. Otherwise the source is shown in
   * brackets after "[Error]".
   */
  public final void appendErrorFrom(String text, String source)
  {
    if (source == null || source.length() == 0) {
      appendErrorText(text);
    } else {
      appendChatText(new StringBuilder("<font color=").append(errorColor).append(">")
                     .append("[Error] [").append(source)
                     .append("]: ").append(text).append("</font>")
                     .toString());
    }
  }

  /**
   * Prefixes the name of the table's game. When the client has no table the lookup throws and the
   * line is dropped.
   */
  public final void appendGameText(String text)
  {
    try {
      appendNoticeText(new StringBuilder("[").append(GameConfig.gameNames[currentPlayer.table.gameKind]).append("]: ").append(text).toString());
    } catch (java.lang.Exception ex) {
      //
    }

  }

  public final void appendInfoText(String text)
  {
    updateActivityTime();
    appendChatText(new StringBuilder("<font color=").append(infoColor).append(">")
                   .append(text).append("</font>")
                   .toString());
  }

  public final void  appendNoticeText(String text)
  {
    appendChatText(new StringBuilder("<font color=").append(systemColor).append(">").append(text).append("</font>").toString());
  }


  /**
   * Shows the login panel at a fixed screen position. The streams and the network thread are set
   * up outside this class, through the login panel.
   */
  public final void start(Starter starter, String serverName, int serverPort)
  {
    this.starter = starter;
    this.serverName = serverName;
    this.serverPort = serverPort;

    setTitle("Login");
    contentPane.setLayout(new FlowLayout());
    loginPanel = new LoginPanel(this);
    contentPane.add(loginPanel);
    pack();
    setLocation(250, 150);
    setVisible(true);
    loginPanel.showMessage("Enter name and password to login.");
  }

  /**
   * Handles a close request in three ways. At a table, a confirmed exit asks the server for a seat
   * change with seat -1 and the window stays open. At the login panel the window is closed and
   * disposed. In the lobby, a confirmed exit sends a disconnect and closes the streams.
   */
  final void exit()
  {
    int choice;
    
    if (gamePanel != null) {
      Object[] options = {"Yes",  "No"};
      
      if ((choice = JOptionPane.showOptionDialog(this,
                                                 "Confirm exit table",
                                                 "Exit Table",
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE,
                                                 null, options, options[1])) != JOptionPane.YES_OPTION) {          
        return;
      }

      // Returns before enableRestart is called: leaving a table keeps the session open.
      sendBytes(PacketFactory.seatRequest(currentPlayer.table.getIndex(), (byte) -1, (byte) 0, (byte) 0));
      return;
    } else if (loginPanel != null) {
      setVisible(false);
      onConnectionLost();
      
      if (networkThread != null) {
        networkThread = null;
      }
      
      dispose();
    } else {
      Object[] options = {"Yes", "No"};

      if((choice = JOptionPane.showOptionDialog(this,
                                        GraphicsUtil.getMessage("confirmdisconnect"),
                                        "Confirm quit server",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null, options, options[1])) != JOptionPane.YES_OPTION) {
        return;
      }

      setVisible(false);
      sendBytes(PacketFactory.disconnect());
      // No clean-up here: the network thread cleans up once its read fails, and a second one here
      // raced it, its dispose dropped by this thread's and left waiting for ever.
      onConnectionLost();
      
      if (networkThread != null) {
        networkThread = null;
      }
      
      if (keepAliveThread != null) {
        keepAliveThread.requestStop();
        keepAliveThread = null;
      }
    }

    starter.enableRestart();
  }

  /**
   * Sends the input line. Empty input is ignored and filtered words clear it. Slash commands are
   * handled or forwarded. Other text goes to the channel target, then the whisper target, then the
   * table, and finally the lobby.
   */
  final void sendChatInput()
  {
    if (inputField.getText().length() <= 0) {
      return;
    }

    for (byte index = 0; index < badWords.length; index++) {
      // The check runs on the text lower-cased with all spaces removed, so words spelled with
      // spaces between their letters still match.
      if (inputField.getText().replaceAll(" ", "").toLowerCase().indexOf(badWords[index]) >= 0) {
        inputField.setText("");
        GraphicsUtil.playSound((byte) 1);

        return;
      }
    }

    String escaped = inputField.getText().replaceAll("<", "&lt;");

    String command;
    String args; 
    // The command is the text between '/' and the first space, lower-cased. args is the escaped
    // line after GameUtils.removeDoubleSpaces.
    if (inputField.getText().charAt(0) == '/') {
      if (inputField.getText().indexOf(' ') != -1) {
        command = inputField.getText().toLowerCase().substring(1, inputField.getText().indexOf(' '));
      } else {
        command = inputField.getText().toLowerCase().substring(1, inputField.getText().length());
      }
      
      args = GameUtils.removeDoubleSpaces(escaped);

      System.out.println(command);

      String[] parts;

      // "/join" passes the channel name and the rest of the line to joinChannel, with empty
      // strings for the parts that are missing.
      if (command.equals("join")) {
        if ((parts = args.split(" ", 3)).length >= 3) {
          chatCommands.joinChannel(currentPlayer.index, parts[1], parts[2]);
        } else if (parts.length == 2) {
          chatCommands.joinChannel(currentPlayer.index, parts[1], "");
        } else if (parts.length == 1) {
          chatCommands.joinChannel(currentPlayer.index, "", "");
        }
      } else if (command.equals("leave")) {
        // /leave <channel>
        if ((parts = args.split(" ", 3)).length >= 2) {
          chatCommands.leaveChannel(parts[1]);
        }

      } else if (command.equals("chatwho")) {
        // "/chatwho" alone asks the server for all chat users, which needs a status above 10. With
        // a channel name it lists the members known locally.
        if ((parts = args.split(" ", 3)).length == 1) {
          ChatManager commands = chatCommands;

          GraphicsUtil.debugPrint(9, "queryChatWho()");

          if (commands.client.currentPlayer.status > 10) {
            commands.outBuffer.clear();
            commands.outBuffer.writeInt(commands.client.currentPlayer.index);
            commands.client.sendBytes(PacketFactory.build(38, (byte) 11, (byte) -1, commands.outBuffer));
          } else {
            commands.client.appendErrorText("Insufficient privilege to use this command!");
          }
        } else {
          ChatManager commands = chatCommands;
          String channelName = parts[1];

          ChatManager commands2 = commands;
          ChatChannel channel;

          if ((channel = commands.findChannelByName(channelName)) != null) {
            StringBuffer buffer = new StringBuffer(new StringBuilder("Channel [").append(channelName).append("] member list:").toString());
            ListIterator iterator = channel.cards.listIterator(0);

            while (iterator.hasNext()) {
              Player member = (Player) iterator.next();
              // The first member has no comma because the header lacks ": ". Each later member
              // gets one, so members a and b give "Channel [x] member list: a, b.". A '*' marks
              // the member whose index equals channel.score.
              buffer.append(((buffer.indexOf(": ") >= 0) ? "," : "") + " " + ((member.index == channel.score) ? "*" : "") + member.label);
            }

            buffer.append(".");
            commands2.client.appendNoticeText(buffer.toString());
          } else {
            commands2.client.appendErrorText("Invalid chat channel!");
          }
        }
      } else if (command.equals("invite")) {
        if ((parts = args.split(" ", 4)).length >= 3) {
            chatCommands.invite(parts[1], parts[2]);
        } else {
          appendErrorText("Invalid format! Usage: /chatinvite <player> <channel>");
        }
      } else if (command.equals("ignore")) {
        // "/ignore" alone asks for the list (action 1). "-clear" with names removes them (action
        // 4). "-clearall" empties the list (action 5). Any other names are added (action 3).
        parts = args.split(" ");

        outPacket.clear();
        outPacket.writeString(currentPlayer.label);

        if (parts.length == 1) {
          sendBytes(PacketFactory.build(1053, (byte) 1, (byte) 0, outPacket));
        } else if (parts[1].equals("-clear")) {
          if (parts.length > 2) {
            for (byte index = 2; index < parts.length; index++) {
              outPacket.writeString(parts[index]);
            }

            sendBytes(PacketFactory.build(1053, (byte) 4, (byte) 0, outPacket));
          }
        } else if (parts[1].equals("-clearall")) {
          sendBytes(PacketFactory.build(1053, (byte) 5, (byte) 0, outPacket));
        } else {
          for (byte index = 1; index < parts.length; index++) {
            outPacket.writeString(parts[index]);
          }
          sendBytes(PacketFactory.build(1053, (byte) 3, (byte) 0, outPacket));        
        }
      } else if (command.equals("pack")) {
        pack();
      } else if (args.equals("/apple robot2robot on")) {
        if ((gamePanel != null) && (gamePanel instanceof OthelloPanel)) {
          ((OthelloPanel) gamePanel).mustPass = true;
        }
      } else if (args.equals("/apple robot2robot off")) {
        if ((gamePanel != null) && (gamePanel instanceof OthelloPanel)) {
          ((OthelloPanel) gamePanel).mustPass = false;
        }
      } else if (command.equals("debug")) {
        // "/debug n" sets GameFlags.roundCount, which quitGame also reads as a trace level. The
        // line is forwarded to the server either way.
        parts = args.split(" ", 3);
        try {
        if (parts.length > 1) {
          GameFlags.roundCount = Integer.parseInt(parts[1]);
        }
        } catch (java.lang.Exception ex) {
          appendErrorText("Invalid format! Usage: /debug <leve>");
        }
        sendBytes(PacketFactory.chat((byte) 0, args));
      } else {
        // Other slash commands go to the server as chat of type 0.
        sendBytes(PacketFactory.chat((byte) 0, args));
      }
    } else if (chatChannelId >= 0) {
      // channel message
      ChatManager commands = chatCommands;

      commands.outBuffer.clear();
      commands.outBuffer.writeInt(chatChannelId);
      commands.outBuffer.writeInt(commands.client.myPlayerId);
      commands.outBuffer.writeString(escaped);
      commands.client.sendBytes(PacketFactory.build(38, (byte) 6, (byte) -1, commands.outBuffer));
    } else if (chatPlayerId >= 0) {
      // whisper
      ChatManager commands = chatCommands;
      Player player;

      if ((player = Player.findById(chatPlayerId)) != null) {
        commands.outBuffer.clear();
        commands.outBuffer.writeInt(myPlayerId);
        commands.outBuffer.writeString(player.label);
        commands.outBuffer.writeString(escaped);
        commands.client.sendBytes(PacketFactory.build(38, (byte) 9, (byte) 0, commands.outBuffer));
      }
    } else if (gamePanel != null) {
      if (currentPlayer.table != null) {
        sendBytes(PacketFactory.chat((byte) 1, escaped));
      }
    } else {
      sendBytes(PacketFactory.chat((byte) 4, escaped));
    }

    inputField.setText("");
    // Typing records activity directly, so the alert counts the silence from the client's own last
    // message.
    lastActivityTime = System.currentTimeMillis();
  }

  final void showSocialWindow()
  {
    // The social button is enabled when the client's own record arrives, so the window opens only
    // after that.
    if (!socialButton.isEnabled()) {
      return;
    }

    friendsWindow.setVisible(true);
  }

  final void showChatBox()
  {
    // Showing the chat box also resets the prompt when no target is set.
    chatWindow.setVisible(true);
    clearPlayerStatus();
  }

  final void playGame()
  {
    // The button is disabled at once so that a second click does not send the request again.
    if (!playButton.isEnabled()) {
      return;
    }

    playButton.setEnabled(false);
    refreshChatTarget();
  }

  final void toggleRoomList()
  {
    if (!roomButton.isEnabled()) {
      return;
    }

    roomSelector.setVisible(!roomSelector.isVisible());
  }

  /**
   * Toggles the score view. Bridge tables (game kind 1) use the bridge panel's own score dialog,
   * and other games use the shared scoreboard.
   */
  final void toggleOptions()
  {
    if (!scoreButton.isEnabled()) {
      return;
    }

    if (scoreboardDialog.isVisible()) {
      scoreboardDialog.setVisible(false);
    } else if ((gamePanel == null) || (currentPlayer.table.gameKind != 1)) {
      scoreboardDialog.setVisible(true);
    }


    if ((gamePanel != null) && (currentPlayer.table.gameKind == 1)) {
      if (((BridgeTablePanel) gamePanel).scoreDialog.isVisible()) {
        ((BridgeTablePanel) gamePanel).showScoreBoard(false);
        return;
      }

      ((BridgeTablePanel) gamePanel).showScoreBoard(true);
    }
  }

  final void showWatchers()
  {
    // The watcher list is shown only while the client has a table.
    if (currentPlayer.table != null) {
      watchListDialog.setList(currentPlayer.table);
    }
  }

  final void showProfile()
  {
    optionsDialog.setVisible(true);
  }

  /**
   * Lets the client pick a player to invite. The dialog is built once, and later opens only refill
   * the combo. Only players in the room who are not at a table are listed, the client excluded,
   * read under the room's lock.
   */
  final void showInviteDialog()
  {
    if (!inviteButton.isEnabled()) {
      return;
    }

    GameRoom room = this;

    if (room.inviteDialog != null) {
      room.inviteCombo.removeAllItems();

      if (room.currentRoom != null) {
        synchronized (room.currentRoom) {
          for (Map.Entry entry : (Set<Map.Entry>) room.currentRoom.byId.entrySet()) {
            Map.Entry entry1;
            Player value;
            if (((value = (Player) (entry1 = entry).getValue()) != room.currentPlayer) &&
                (value.table == null)) {
              room.inviteCombo.addItem(value.label);
            }
          }
        }
      }
    } else {
      room.inviteDialog = new JDialog(room, LocaleManager.bundle.getString("inviteplayer"), true);
      room.inviteDialog.setSize(200, 150);
      room.inviteDialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      Container dialogContent;
      (dialogContent = room.inviteDialog.getContentPane()).setLayout(room.inviteLayout = new SpringLayout());
      room.inviteNames = new Vector();

      if (room.currentRoom != null) {
        synchronized (room.currentRoom) {
          for (Map.Entry entry : (Set<Map.Entry>) room.currentRoom.byId.entrySet()) {
            Map.Entry entry1;

            Player value;
            if (((value = (Player) (entry1 = entry).getValue()) != null) &&
                (value != room.currentPlayer) &&
                (value.table == null)) {
              room.inviteNames.add(value.label);
            }
          }
        }
      }

      room.inviteCombo = new JComboBox(room.inviteNames);
      // The prototype value of 20 characters fixes the combo width, whatever the names.
      room.inviteCombo.setPrototypeDisplayValue("01234567890123456789");
      dialogContent.add(room.inviteCombo);
      dialogContent.add(room.inviteOkButton = new JButton(LocaleManager.bundle.getString("ok")));
      dialogContent.add(room.inviteCancelButton = new JButton(LocaleManager.bundle.getString("cancel")));
      room.inviteLayout.putConstraint(SpringLayout.WEST, room.inviteCombo, 10, SpringLayout.WEST, dialogContent);
      room.inviteLayout.putConstraint(SpringLayout.NORTH, room.inviteCombo, 20, SpringLayout.NORTH, dialogContent);
      room.inviteLayout.putConstraint(SpringLayout.WEST, room.inviteOkButton, 20, SpringLayout.WEST, dialogContent);
      room.inviteLayout.putConstraint(SpringLayout.NORTH, room.inviteOkButton, 30, SpringLayout.SOUTH, room.inviteCombo);
      room.inviteLayout.putConstraint(SpringLayout.EAST, room.inviteCancelButton, -20, SpringLayout.EAST, dialogContent);
      room.inviteLayout.putConstraint(SpringLayout.NORTH, room.inviteCancelButton, 30, SpringLayout.SOUTH, room.inviteCombo);
      room.inviteOkButton.addActionListener(room);
      room.inviteCancelButton.addActionListener(room);
      room.inviteDialog.setLocationRelativeTo(room);
    }

    inviteDialog.setVisible(true);
  }

  final void selectPreviousTable()
  {
    lobbyPanel.scrollUp();

    GameRoom room = this;
    
    focusInput();
  }

  final void selectNextTable()
  {
    lobbyPanel.scrollDown();

    GameRoom room = this;

    focusInput();
  }

  /**
   * The popup is shown twice: the first show gives it a real size, and the second places it that
   * many pixels above the source so it opens upward.
   */
  final void onMouseClickChannel(MouseEvent event)
  {
    clearTarget();
    channelPopup.show((Component) event.getSource(), 0, 0);
    channelPopup.show((Component) event.getSource(), 0, -channelPopup.getSize().height);
  }

  /**
   * A name with no matching channel changes nothing. A match becomes the target and is shown in
   * the social window.
   */
  final void selectChannelFromList()
  {
    ChatChannel channel;

    if ((channel = chatCommands.findChannelByName((String) channelList.getSelectedValue())) == null) {
      return;
    }

    setChannelTarget(channel);

    if (friendsWindow != null) {
      friendsWindow.showPlayerDetails(channel);
    }
  }

  /**
   * A right click selects the row under the pointer and opens the profile popup. A left click on
   * another player makes them a recent player and the whisper target. Clicking the client itself
   * does nothing.
   */
  final void handlePlayerListClick(MouseEvent event)
  {
    if (!SwingUtilities.isLeftMouseButton(event) && SwingUtilities.isRightMouseButton(event)) {
      Point point = event.getPoint();
      
      int rowIndex = playerList.locationToIndex(point);
      playerList.setSelectedIndex(rowIndex);       
      
      playerPopup.show((Component) event.getSource(), point.x, point.y);
      return;
    }

    Player selectedValue;
    if ((selectedValue = (Player) playerList.getSelectedValue()) == null) {
      return;
    }

    if (selectedValue == currentPlayer) {
      return;
    }

    addRecentPlayer(selectedValue);
    setWhisperTarget(selectedValue);
  }

  static void doNothing()
  {
  }

  /**
   * Resets the prompt only when no chat target is set, so an active whisper or channel prompt
   * stays.
   */
  private void clearPlayerStatus()
  {
    if ((chatPlayerId == -1) && (chatChannelId == -1)) {
      setStatusText("");

      if (chatWindow != null) {
        chatWindow.setChannel("");
      }
    }

  }

  static void doNothingStatic()
  {
  }

  static void ignoreMouseEvent(MouseEvent event)
  {
    event.getX();
    event.getY();
  }

}
