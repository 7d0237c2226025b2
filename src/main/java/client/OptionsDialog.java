/*
 * Modeless two-tab options dialog covering language, sound, music, screen size, chat message
 * colours and font size, and the player's profile. The constructor lays out the controls and wires
 * ButtonClickListener, WindowCloseListener and its own combo and scroll-bar handlers. Colour
 * choosers and other controls only stage values in component colours and selections. applySettings
 * then copies them into GameConfig, GameRoom statics and the chat panes, converts message colours
 * to hex strings, and sends a settings packet. A profile request is sent only when location,
 * avatar or remarks changed, and then the dialog is disposed.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.net.URL;
import java.sql.Date;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.cards.LocaleManager;

public final class OptionsDialog extends JDialog implements ActionListener, AdjustmentListener {

	/**
	 * Owning frame, assigned by casting the constructor's frame argument; setVisible,
	 * centerOnParent and applySettings all read and write game state through it.
	 */
	private GameRoom gameFrame;

	private JTabbedPane tabbedPane;

	private JLabel languageLabel = new JLabel("Language:");
	private JComboBox languageCombo = new JComboBox(LocaleManager.languageNames);

	private JCheckBox soundCheckBox = new JCheckBox("Sound");
	private JCheckBox musicCheckBox = new JCheckBox("Background Music");

	private JLabel screenSizeLabel = new JLabel("Screen Size:");
	private String[] screenSizes = {"Default", "Small", "Large"};
	private JComboBox screenSizeCombo = new JComboBox(screenSizes);

	private JPanel messageBoxPanel = new JPanel();

	private JLabel backgroundColorLabel = new JLabel("Backgound Color");
	/**
	 * Package-private so ButtonClickListener can match event sources; its background holds the
	 * staged chat background colour until OK is pressed.
	 */
	JPanel backgroundColorPanel = new JPanel();

	private JLabel defaultColorLabel = new JLabel("Default Color");
	/**
	 * The button's foreground holds the staged text colour and its background mirrors the staged
	 * background, so the button previews how chat text will look.
	 */
	JButton defaultColorButton = new JButton("[Default]");

	private JLabel systemColorLabel = new JLabel("System Color");
	JButton systemColorButton = new JButton("[System]");

	private JLabel channelColorLabel = new JLabel("Channel Color");
	JButton channelColorButton = new JButton("[Channel]");

	private JLabel whisperColorLabel = new JLabel("Whisper Color");
	JButton whisperColorButton = new JButton("[Whisper]");

	private JLabel errorColorLabel = new JLabel("Error Color");
	JButton errorColorButton = new JButton("[Error]");

	private JLabel fontSizeLabel = new JLabel("Font Size");
	/**
	 * Filled with the items "10" to "14" in the constructor; the selected index also indexes
	 * fontSizes.
	 */
	private JComboBox fontSizeCombo = new JComboBox();

	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	private Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);

	/**
	 * Entry i is a (10 + i)-point font, matching fontSizeCombo item i, so index 3 means item "13"
	 * and a 13-point font.
	 */
	private Font[] fontSizes = {new Font("SansSerif", Font.PLAIN, 10), new Font("SansSerif", Font.PLAIN, 11),
			new Font("SansSerif", Font.PLAIN, 12), new Font("SansSerif", Font.PLAIN, 13), new Font("SansSerif", Font.PLAIN, 14)};

	private SpringLayout springLayout = new SpringLayout();

	private JLabel usernameLabel;
	private JLabel usernameValue;

	private JLabel gradeLabel;
	private JLabel gradeValue;

	private JLabel locationLabel;
	private JComboBox locationCombo;
	private JLabel flagLabel;

	private JLabel avatarLabel;
	private JScrollBar avatarScrollBar;
	/**
	 * Index into Assets.suitImages of the avatar shown in the profile tab, kept as a byte like
	 * currentPlayer.imageIndex.
	 */
	private byte avatarIndex = 0;

	private JLabel joinDateLabel;
	private JLabel joinDateValue;

	private JLabel goldLabel;
	private JLabel goldValue;

	private JLabel remarksLabel;
	private JTextArea remarksArea;

	/**
	 * One listener instance serves every clickable control and tells them apart by event source.
	 */
	private ButtonClickListener mouseListener = new ButtonClickListener(this);

    public OptionsDialog(Frame frame, boolean modal) {
		// Always passes false for modality, so the dialog never blocks its owner whatever the
		// modal argument holds.
		super(frame, false);

		// tab1 has no layout manager, so every control added to it needs explicit setBounds; tab2
		// is positioned entirely by springLayout constraints.
		JPanel tab1 = new JPanel(null);
		JPanel tab2 = new JPanel(springLayout);

		getContentPane().setLayout(new BorderLayout());

		// This runs the overridden setVisible; with false only the super call executes, so the
		// still-null tabbedPane and gameFrame are not touched.
		setVisible(false);
		// pack() later sizes the dialog from this preferred content size plus the window
		// decorations.
		getContentPane().setPreferredSize(new Dimension(295, 350));
		setFont(new Font("Dialog", 0, 10));
		setTitle("Game Option");

		languageLabel.setBounds(20, 10, 70, 20);
		languageLabel.setFont(defaultFont);
		tab1.add(languageLabel);

		languageCombo.setFont(defaultFont);
		languageCombo.setBounds(100, 10, 150, 20);
		tab1.add(languageCombo);

		GraphicsUtil.selectItemByPrefix(languageCombo, GameConfig.language, false);

		soundCheckBox.setFont(defaultFont);
		soundCheckBox.setBounds(20, 40, 80, 20);
		soundCheckBox.setSelected(GameConfig.soundEnabled);
		tab1.add(soundCheckBox);

		musicCheckBox.setFont(defaultFont);
		musicCheckBox.setBounds(100, 40, 140, 20);
		musicCheckBox.setSelected(GameConfig.musicEnabled);
		tab1.add(musicCheckBox);

		screenSizeLabel.setFont(defaultFont);
		screenSizeLabel.setBounds(20, 70, 70, 20);
		tab1.add(screenSizeLabel);

		screenSizeCombo.setFont(defaultFont);
		screenSizeCombo.setBounds(100, 70, 150, 20);
		tab1.add(screenSizeCombo);

		messageBoxPanel.setFont(defaultFont);
		messageBoxPanel.setBorder(BorderFactory.createTitledBorder("Message Box"));
		// Zero rows with two columns lets rows grow as needed and fills cells in add order, so
		// each label must be added directly before its control to share a row.
		messageBoxPanel.setLayout(new GridLayout(0, 2));
		messageBoxPanel.setBounds(20, 100, 250, 170);
		tab1.add(messageBoxPanel);

		backgroundColorLabel.setFont(defaultFont);
		messageBoxPanel.add(backgroundColorLabel);

		backgroundColorPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		backgroundColorPanel.setBackground(GameRoom.backgroundColor);
		messageBoxPanel.add(backgroundColorPanel);

		defaultColorLabel.setFont(defaultFont);
		messageBoxPanel.add(defaultColorLabel);

		defaultColorButton.setBackground(GameRoom.backgroundColor);
		defaultColorButton.setForeground(GameRoom.foregroundColor);
		messageBoxPanel.add(defaultColorButton);

		systemColorLabel.setFont(defaultFont);
		messageBoxPanel.add(systemColorLabel);

		systemColorButton.setBackground(GameRoom.backgroundColor);
		// Message colours other than default and background are stored in GameRoom as hex strings
		// and parsed here for display; applySettings converts them back with toHexColor.
		systemColorButton.setForeground(GraphicsUtil.parseHexColor(GameRoom.systemColor));
		messageBoxPanel.add(systemColorButton);

		channelColorLabel.setFont(defaultFont);
		messageBoxPanel.add(channelColorLabel);

		channelColorButton.setBackground(GameRoom.backgroundColor);
		// channelColorButton shows GameRoom.whisperColor and whisperColorButton shows
		// GameRoom.infoColor; setVisible and applySettings use the same pairing, so all three
		// places must change together.
		channelColorButton.setForeground(GraphicsUtil.parseHexColor(GameRoom.whisperColor));
		messageBoxPanel.add(channelColorButton);

		whisperColorLabel.setFont(defaultFont);
		messageBoxPanel.add(whisperColorLabel);

		whisperColorButton.setBackground(GameRoom.backgroundColor);
		whisperColorButton.setForeground(GraphicsUtil.parseHexColor(GameRoom.infoColor));
		messageBoxPanel.add(whisperColorButton);

		errorColorLabel.setFont(defaultFont);
		messageBoxPanel.add(errorColorLabel);

		errorColorButton.setBackground(GameRoom.backgroundColor);
		errorColorButton.setForeground(GraphicsUtil.parseHexColor(GameRoom.errorColor));
		messageBoxPanel.add(errorColorButton);

		fontSizeLabel.setFont(defaultFont);
		messageBoxPanel.add(fontSizeLabel);

		fontSizeCombo.setFont(defaultFont);
		fontSizeCombo.addItem("10");
		fontSizeCombo.addItem("11");
		fontSizeCombo.addItem("12");
		fontSizeCombo.addItem("13");
		fontSizeCombo.addItem("14");
		// This initial choice is overwritten from GameRoom.fontSize each time the dialog is shown.
		fontSizeCombo.setSelectedIndex(0);
		messageBoxPanel.add(fontSizeCombo);

		// tab3 is never added to tabbedPane; it goes to the content pane's PAGE_END, so OK and
		// Cancel stay visible under both tabs.
		JPanel tab3 = new JPanel(new FlowLayout());

        okButton.setFont(defaultFont);
		okButton.setPreferredSize(new Dimension(80, 25));
		tab3.add(okButton);

		cancelButton.setFont(defaultFont);
		cancelButton.setPreferredSize(new Dimension(80, 25));
		tab3.add(cancelButton);

		// Profile
		usernameLabel = new JLabel("Username");
		usernameLabel.setPreferredSize(new Dimension(80, 20));
		tab2.add(usernameLabel);
		// Each profile row pins its label 5 pixels below the previous label and its value 5 pixels
		// east of the label, aligned on their top edges, forming one chain down the left side.
		springLayout.putConstraint(SpringLayout.WEST, usernameLabel, 5, SpringLayout.WEST, tab2);
		springLayout.putConstraint(SpringLayout.NORTH, usernameLabel, 5, SpringLayout.NORTH, tab2);

		usernameValue = new JLabel("");
		usernameValue.setPreferredSize(new Dimension(80, 20));
		usernameValue.setBorder(BorderFactory.createLoweredBevelBorder());
		tab2.add(usernameValue);
		springLayout.putConstraint(SpringLayout.WEST, usernameValue, 5, SpringLayout.EAST, usernameLabel);
		springLayout.putConstraint(SpringLayout.NORTH, usernameValue, 0, SpringLayout.NORTH, usernameLabel);

		gradeLabel = new JLabel("Grade");
		gradeLabel.setPreferredSize(new Dimension(80, 20));
		tab2.add(gradeLabel);
		springLayout.putConstraint(SpringLayout.WEST, gradeLabel, 0, SpringLayout.WEST, usernameLabel);
		springLayout.putConstraint(SpringLayout.NORTH, gradeLabel, 5, SpringLayout.SOUTH, usernameLabel);

		gradeValue = new JLabel("");
		gradeValue.setPreferredSize(new Dimension(80, 20));
		gradeValue.setBorder(BorderFactory.createLoweredBevelBorder());
		tab2.add(gradeValue);
		springLayout.putConstraint(SpringLayout.WEST, gradeValue, 5, SpringLayout.EAST, gradeLabel);
		springLayout.putConstraint(SpringLayout.NORTH, gradeValue, 0, SpringLayout.NORTH, gradeLabel);

		locationLabel = new JLabel("Location");
		locationLabel.setPreferredSize(new Dimension(80, 20));
		tab2.add(locationLabel);
		springLayout.putConstraint(SpringLayout.WEST, locationLabel, 0, SpringLayout.WEST, gradeLabel);
		springLayout.putConstraint(SpringLayout.NORTH, locationLabel, 5, SpringLayout.SOUTH, gradeLabel);

		// Items come from the comma-separated GameConfig.locationList, so "US,FR" gives the two
		// items "US" and "FR".
		locationCombo = new JComboBox(GameConfig.locationList.split(","));
		locationCombo.setPreferredSize(new Dimension(50, 20));
		tab2.add(locationCombo);
		springLayout.putConstraint(SpringLayout.WEST, locationCombo, 5, SpringLayout.EAST, locationLabel);
		springLayout.putConstraint(SpringLayout.NORTH, locationCombo, 0, SpringLayout.NORTH, locationLabel);

		flagLabel = new JLabel();
		flagLabel.setPreferredSize(new Dimension(30, 20));
		tab2.add(flagLabel);
		springLayout.putConstraint(SpringLayout.WEST, flagLabel, 2, SpringLayout.EAST, locationCombo);
		springLayout.putConstraint(SpringLayout.NORTH, flagLabel, 0, SpringLayout.NORTH, locationCombo);

		avatarLabel = new JLabel();
		avatarLabel.setBackground(Color.black);
		avatarLabel.setOpaque(true);
		// The label is sized to the first suit image, which requires Assets.suitImages to be
		// non-empty.
		avatarLabel.setPreferredSize(new Dimension(Assets.suitImages[0].getWidth(this), Assets.suitImages[0].getHeight(this)));
		avatarLabel.setIcon(new ImageIcon(Assets.suitImages[0]));
		tab2.add(avatarLabel);
		// Places the avatar 20 pixels right of the username value, level with the top row, so it
		// sits beside the text rows.
		springLayout.putConstraint(SpringLayout.WEST, avatarLabel, 20, SpringLayout.EAST, usernameValue);
		springLayout.putConstraint(SpringLayout.NORTH, avatarLabel, 0, SpringLayout.NORTH, usernameLabel);

		// With extent 1, minimum 0 and maximum suitImages.length, the reachable values are 0 to
		// length - 1, so the value is always a valid image index; for 4 images that is 0 to 3.
		avatarScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, Assets.suitImages.length);
		avatarScrollBar.setBlockIncrement(1);
		avatarScrollBar.setPreferredSize(new Dimension(89, 20));
		tab2.add(avatarScrollBar);
		springLayout.putConstraint(SpringLayout.WEST, avatarScrollBar, 0, SpringLayout.WEST, avatarLabel);
		springLayout.putConstraint(SpringLayout.NORTH, avatarScrollBar, 0, SpringLayout.SOUTH, avatarLabel);

		joinDateLabel = new JLabel("Join Date");
		joinDateLabel.setPreferredSize(new Dimension(80, 20));
		tab2.add(joinDateLabel);
		springLayout.putConstraint(SpringLayout.WEST, joinDateLabel, 0, SpringLayout.WEST, locationLabel);
		springLayout.putConstraint(SpringLayout.NORTH, joinDateLabel, 5, SpringLayout.SOUTH, locationLabel);

		joinDateValue = new JLabel("");
		joinDateValue.setPreferredSize(new Dimension(80, 20));
		joinDateValue.setBorder(BorderFactory.createLoweredBevelBorder());
		tab2.add(joinDateValue);
		springLayout.putConstraint(SpringLayout.WEST, joinDateValue, 5, SpringLayout.EAST, joinDateLabel);
		springLayout.putConstraint(SpringLayout.NORTH, joinDateValue, 0, SpringLayout.NORTH, joinDateLabel);

		goldLabel = new JLabel("Gold");
		goldLabel.setPreferredSize(new Dimension(80, 20));
		tab2.add(goldLabel);
		springLayout.putConstraint(SpringLayout.WEST, goldLabel, 0, SpringLayout.WEST, joinDateLabel);
		springLayout.putConstraint(SpringLayout.NORTH, goldLabel, 5, SpringLayout.SOUTH, joinDateLabel);

		goldValue = new JLabel("");
		goldValue.setPreferredSize(new Dimension(80, 20));
		goldValue.setBorder(BorderFactory.createLoweredBevelBorder());
		tab2.add(goldValue);
		springLayout.putConstraint(SpringLayout.WEST, goldValue, 5, SpringLayout.EAST, goldLabel);
		springLayout.putConstraint(SpringLayout.NORTH, goldValue, 0, SpringLayout.NORTH, goldLabel);

		remarksLabel = new JLabel("My Remarks");
		remarksLabel.setPreferredSize(new Dimension(80, 20));
		tab2.add(remarksLabel);
		springLayout.putConstraint(SpringLayout.WEST, remarksLabel, 0, SpringLayout.WEST, goldLabel);
		springLayout.putConstraint(SpringLayout.NORTH, remarksLabel, 0, SpringLayout.SOUTH, goldLabel);

		remarksArea = new JTextArea();
		remarksArea.setLineWrap(true);
		
		JScrollPane remarksScrollPane = new JScrollPane(remarksArea);
		remarksScrollPane.setPreferredSize(new Dimension(280, 130));
		tab2.add(remarksScrollPane);
		springLayout.putConstraint(SpringLayout.WEST, remarksScrollPane, 0, SpringLayout.WEST, remarksLabel);
		springLayout.putConstraint(SpringLayout.NORTH, remarksScrollPane, 0, SpringLayout.SOUTH, remarksLabel);

		tabbedPane = new JTabbedPane();
		// Tab titles come from the locale bundle and are reset in setVisible, so a language change
		// applied earlier shows up on the next opening.
		tabbedPane.addTab(LocaleManager.bundle.getString("interface"), tab1);
		tabbedPane.addTab(LocaleManager.bundle.getString("myprofile"), tab2);

		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(tab3, BorderLayout.PAGE_END);

		// The frame must be a GameRoom, or this cast throws ClassCastException before any
		// listeners are attached.
		gameFrame = (GameRoom)frame;

		pack();

		// Closing through the window decoration disposes the dialog without applying the staged
		// settings.
		addWindowListener(new WindowCloseListener(this));

        // Mouse listeners rather than action listeners are used, so only pointer clicks reach
        // ButtonClickListener.
        okButton.addMouseListener(mouseListener);
		cancelButton.addMouseListener(mouseListener);
		backgroundColorPanel.addMouseListener(mouseListener);
		defaultColorButton.addMouseListener(mouseListener);
		systemColorButton.addMouseListener(mouseListener);
		channelColorButton.addMouseListener(mouseListener);
		whisperColorButton.addMouseListener(mouseListener);
		errorColorButton.addMouseListener(mouseListener);

		// The location combo and avatar scroll bar are handled by this dialog's own
		// actionPerformed and adjustmentValueChanged.
		locationCombo.addActionListener(this);
		avatarScrollBar.addAdjustmentListener(this);

	}

	/**
	 * Reloads the flag image whenever the location combo fires an action event.
	 */
	public final void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == locationCombo) {
			loadFlag((String)locationCombo.getSelectedItem());
		}
	}

	/**
	 * Shows the avatar image at the scroll bar's new value, which the constructor's range keeps
	 * within suitImages.
	 */
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		Object o = e.getSource();

		if (o == avatarScrollBar) {
			this.avatarIndex = (byte)e.getValue();

			avatarScrollBar.setValue(avatarIndex);
			avatarLabel.setIcon(new ImageIcon(Assets.suitImages[this.avatarIndex]));
		}
	}

	/**
	 * Loads the flag from graphics/flag/ under GameConfig.baseUrl, lower-casing the code, so "US"
	 * loads graphics/flag/us.gif. The image is scaled to the label's 30×20 size. Any failure, such
	 * as a bad URL, a null code, or a null image from ImageIO.read, is printed and clears the
	 * icon.
	 */
	private void loadFlag(final String countryCode) {
		Image flag;

		try {
			flag = ImageIO.read(new URL(GameConfig.baseUrl, "graphics/flag/" + countryCode.toLowerCase() + ".gif"));
			flagLabel.setIcon(new ImageIcon(flag.getScaledInstance(30, 20, Image.SCALE_SMOOTH)));
		} catch (Exception err) {
			System.out.println(err);
			flagLabel.setIcon(null);
		}
	}

    private synchronized void centerOnParent() {
		Rectangle parent = gameFrame.getBounds();
		Rectangle options = OptionsDialog.this.getBounds();

		// Centres the dialog on the owner; for an owner at x = 100 with width 800 and a dialog 295
		// wide, x = 100 + (800 - 295) / 2 = 352 using integer division.
		OptionsDialog.this.setLocation(parent.x + (parent.width - options.width) / 2, parent.y + (parent.height - options.height) / 2);
    }

	/**
	 * Each showing reloads every control from GameConfig, GameRoom and currentPlayer, so edits
	 * left from a cancelled visit are discarded.
	 */
	public final void setVisible(boolean visible) {
		// Shows or hides the dialog first; the reload below runs only when showing.
		super.setVisible(visible);

		if (visible) {
			centerOnParent();

			GraphicsUtil.selectItemByPrefix(languageCombo, GameConfig.language, false);

			soundCheckBox.setSelected(GameConfig.soundEnabled);
			musicCheckBox.setSelected(GameConfig.musicEnabled);

			tabbedPane.setTitleAt(0, LocaleManager.bundle.getString("interface"));
			tabbedPane.setTitleAt(1, LocaleManager.bundle.getString("myprofile"));

			backgroundColorPanel.setBackground(GameRoom.backgroundColor);
			defaultColorButton.setBackground(GameRoom.backgroundColor);
			systemColorButton.setBackground(GameRoom.backgroundColor);
			channelColorButton.setBackground(GameRoom.backgroundColor);
			whisperColorButton.setBackground(GameRoom.backgroundColor);
			errorColorButton.setBackground(GameRoom.backgroundColor);

			defaultColorButton.setForeground(GameRoom.foregroundColor);
			systemColorButton.setForeground(GraphicsUtil.parseHexColor(GameRoom.systemColor));
			channelColorButton.setForeground(GraphicsUtil.parseHexColor(GameRoom.whisperColor));
			whisperColorButton.setForeground(GraphicsUtil.parseHexColor(GameRoom.infoColor));
			errorColorButton.setForeground(GraphicsUtil.parseHexColor(GameRoom.errorColor));

			// The stored size is compared as text against the items "10" to "14"; any other value
			// matches no item and leaves the previous selection.
			fontSizeCombo.setSelectedItem(Integer.toString(GameRoom.fontSize));

			// The screen size selection is read from and written back to
			// LocaleManager.languageIndex, and applySettings compares against that same field.
			screenSizeCombo.setSelectedIndex(LocaleManager.languageIndex);

			usernameValue.setText(gameFrame.currentPlayer.label);
			gradeValue.setText(GameUtils.formatHoursMinutes(gameFrame.currentPlayer.status));

			avatarIndex = gameFrame.currentPlayer.imageIndex;
			// Changing the scroll bar's value fires adjustmentValueChanged, which updates the
			// avatar icon to match.
			avatarScrollBar.setValue(avatarIndex);

			locationCombo.setSelectedItem(gameFrame.currentPlayer.bidText);
			// The flag is loaded explicitly as well as through the combo's handler, so the image
			// reflects currentPlayer.bidText on every opening.
			loadFlag(gameFrame.currentPlayer.bidText);

			goldValue.setText(gameFrame.currentPlayer.score + "g");
			// java.sql.Date treats lastUpdateTime as milliseconds since the epoch and prints it in
			// yyyy-mm-dd form.
			joinDateValue.setText(new Date(gameFrame.currentPlayer.lastUpdateTime).toString());
			remarksArea.setText(gameFrame.currentPlayer.lastBid);
		}
	}

    /**
     * Commits every staged value, in this order: language and labels, sound and music, screen
     * size, chat font and colours, settings packet, then profile changes, and finally closes the
     * dialog.
     */
    final void applySettings() {
        String[] splittedLanguageName;

		// Apply Interface Settings
		splittedLanguageName = languageCombo.getSelectedItem().toString().split(" ");
		// Only the text before the first space of the selected item is passed on, so an item "A B"
		// sets language "A".
		LocaleManager.setLanguage(splittedLanguageName[0]);

		// Called after setLanguage so the refreshed labels use the newly set language.
		gameFrame.refreshLabels();

		GameConfig.soundEnabled = soundCheckBox.isSelected();

		// The assignment stores the checkbox state and tests it in one step; checked starts the
		// lobby music and unchecked stops it.
		if ((GameConfig.musicEnabled = musicCheckBox.isSelected()) == true) {
			gameFrame.lobbyPanel.startMusic();
		} else {
			gameFrame.lobbyPanel.stopMusic();
		}

		// applyFontSize runs only when the screen size selection differs from the stored index,
		// which avoids redoing layout on every OK.
		if (screenSizeCombo.getSelectedIndex() != LocaleManager.languageIndex) {
			LocaleManager.languageIndex = screenSizeCombo.getSelectedIndex();
			gameFrame.applyFontSize();
		}

		// Apply Appearance Settings
		gameFrame.chatPane.setFont(fontSizes[fontSizeCombo.getSelectedIndex()]);
		GameRoom.fontSize = Integer.parseInt((String)fontSizeCombo.getSelectedItem());
		gameFrame.chatPane.setBackground(backgroundColorPanel.getBackground());
		GameRoom.backgroundColor = backgroundColorPanel.getBackground();

		gameFrame.chatPane.setForeground(defaultColorButton.getForeground());
		GameRoom.foregroundColor = defaultColorButton.getForeground();
		// Message colours are saved as hex strings from the preview buttons' foregrounds,
		// mirroring the parsing done when the dialog is shown.
		GameRoom.systemColor = GraphicsUtil.toHexColor(systemColorButton.getForeground());
		GameRoom.whisperColor = GraphicsUtil.toHexColor(channelColorButton.getForeground());
		GameRoom.infoColor = GraphicsUtil.toHexColor(whisperColorButton.getForeground());
		GameRoom.errorColor = GraphicsUtil.toHexColor(errorColorButton.getForeground());

		// The separate chat window may not exist; it is restyled only when it does.
		if (gameFrame.chatWindow != null) {
			gameFrame.chatWindow.textPane.setFont(fontSizes[fontSizeCombo.getSelectedIndex()]);
			gameFrame.chatWindow.textPane.setBackground(backgroundColorPanel.getBackground());
			gameFrame.chatWindow.textPane.setForeground(defaultColorButton.getForeground());
		}

		// The settings packet is sent on every OK, whether or not anything changed.
		gameFrame.sendSettingsPacket();

		// Apply Profile Settings
		if (!((String)locationCombo.getSelectedItem()).equals(gameFrame.currentPlayer.bidText) || avatarScrollBar.getValue() != gameFrame.currentPlayer.imageIndex || !remarksArea.getText().equals(gameFrame.currentPlayer.lastBid)) {
			gameFrame.currentPlayer.bidText = (String)locationCombo.getSelectedItem();
			gameFrame.currentPlayer.imageIndex = (byte)avatarScrollBar.getValue();
			// The player's own avatar in the game frame is refreshed immediately from the new
			// image index.
			gameFrame.selfAvatar.setIcon(new ImageIcon(Assets.suitImages[gameFrame.currentPlayer.imageIndex]));
			gameFrame.currentPlayer.lastBid = remarksArea.getText();
	
			gameFrame.sendProfileRequest((byte)0x00);
		}

		// After disposing, the chat pane scrolls to a 1×1 rectangle near its bottom edge, keeping
		// the newest messages visible after the restyling.
		dispose();
		gameFrame.chatPane.scrollRectToVisible(new Rectangle(0, gameFrame.chatPane.getHeight() - 2, 1, 1));
    }

	/**
	 * JColorChooser.showDialog returns null when cancelled, which keeps the old colour; a chosen
	 * colour is only staged on the button until applySettings.
	 */
	final void chooseChannelColor() {
		Color newColor;

		if ((newColor = JColorChooser.showDialog(channelColorButton, "Channel Msg. Color", channelColorButton.getForeground())) != null) {
			channelColorButton.setForeground(newColor);
		}
	}

	final void chooseErrorColor() {
		Color newColor;

		if ((newColor = JColorChooser.showDialog(errorColorButton, "Error Color", errorColorButton.getForeground())) != null) {
			errorColorButton.setForeground(newColor);
		}
	}

	/**
	 * The chosen background is copied to all five preview buttons so each text colour is previewed
	 * against the new background.
	 */
	final void chooseBackgroundColor() {
		Color newColor;

		if ((newColor = JColorChooser.showDialog(backgroundColorPanel, "Background Color", backgroundColorPanel.getBackground())) != null) {
			backgroundColorPanel.setBackground(newColor);

			defaultColorButton.setBackground(newColor);
			systemColorButton.setBackground(newColor);
			channelColorButton.setBackground(newColor);
			whisperColorButton.setBackground(newColor);
			errorColorButton.setBackground(newColor);
		}
	}

	final void chooseDefaultColor() {
		Color newColor;

		if ((newColor = JColorChooser.showDialog(defaultColorButton, "Foreground Color", defaultColorButton.getForeground())) != null) {
			defaultColorButton.setForeground(newColor);
		}
	}

	final void chooseSystemColor() {
		Color newColor;

		if ((newColor = JColorChooser.showDialog(systemColorButton, "System Color", systemColorButton.getForeground())) != null) {
			systemColorButton.setForeground(newColor);
		}
	}

	final void chooseWhisperColor() {
		Color newColor;

		if ((newColor = JColorChooser.showDialog(whisperColorButton, "Whisper Color", whisperColorButton.getForeground())) != null) {
			whisperColorButton.setForeground(newColor);
		}
	}

    /**
     * Disposes the dialog without applying any settings; WindowCloseListener uses it when the
     * window is closed.
     */
    final void close() {
   		dispose();
    }
}
