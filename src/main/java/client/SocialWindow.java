/*
 * Shows a player's social data in a non-modal window owned by a GameRoom, with a friend tab that
 * is disabled, an ignore-list tab and a channel tab. Every button click lands in actionPerformed,
 * which picks a branch by comparing the event source with each button field. The join, invite and
 * ignore sub-dialogs are modal and are built on demand, then disposed and nulled so that they can
 * be rebuilt. Channel details are filled by showPlayerDetails and reset by clearDetails, and
 * refreshIgnoreList copies client.ignoreList into the ignore tab. The channel list component
 * itself belongs to the client, and player choices are read from client.currentRoom while holding
 * its lock.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;

import app.cards.LocaleManager;

// A dialog for displaying a player's social network (friend list, ignore list, and channels)
final class SocialWindow extends JDialog implements ActionListener {

    /**
     * The owning room: it is the dialog's parent, it carries out the chat commands, and it
     * supplies the channel list and the players. dispose sets it to null, and onPlayerSelected
     * checks for that.
     */
    private GameRoom client;
    private JTabbedPane tabs;

    private JPanel friendPanel;

    private JPanel ignorePanel;
    private JPanel channelPanel;
    private JLabel ignoreLabel;
    private JList ignoreList;
    private DefaultListModel ignoreModel;
    private JScrollPane ignoreScroll;
    private JSplitPane channelSplit;
    private JPanel ignoreButtons;
    private JButton addButton;
    private JButton clearButton;
    private JButton clearAllButton;
    private JPanel channelLeftPanel;
    private JPanel channelButtons;
    private JButton joinButton;
    private JButton leaveButton;
    private JPanel channelRightPanel;
    private JPanel channelInfoPanel;
    private JPanel channelActions;
    private JLabel channelLabel;
    /**
     * Package-visible. Its text is also the channel name that the invite OK branch sends, so it
     * must show the current channel when an invite is confirmed.
     */
    JLabel channelNameLabel;
    private JLabel passwordLabel;
    private JLabel hasPasswordLabel;
    private JLabel controllerLabel;
    JLabel controllerNameLabel;
    /**
     * Holds Player objects, not label strings, kept in order of their toString text.
     * prepareInviteDialog relies on this when it calls contains(player).
     */
    private DefaultListModel channelMemberModel;
    private JList channelMemberList;
    private JButton inviteButton;
    private JButton kickButton;
    private JButton optionButton;
    private JButton controllerButton;
    private JScrollPane channelMemberScroll;

    /**
     * Built once by prepareIgnoreDialog and reused after that. Cancel disposes it and sets it to
     * null, so the next Add builds it again.
     */
    private JDialog ignoreDialog;
    private JComboBox ignoreCombo;
    private JButton ignoreOkButton;
    private JButton ignoreCancelButton;
    /**
     * Supplies only the combo's first set of items. Later refills go straight into ignoreCombo.
     */
    private Vector ignorableNames;
    private SpringLayout ignoreLayout = null;

    /**
     * Built lazily by prepareInviteDialog. Both OK and Cancel dispose it and set it to null.
     */
    private JDialog inviteDialog;
    private JComboBox inviteCombo;
    private JButton inviteOkButton;
    private JButton inviteCancelButton;
    private Vector inviteNames;
    private SpringLayout inviteLayout = null;

    /**
     * A new dialog is built on each click of Join. It is null again after a successful OK or a
     * Cancel, and refreshLabels tests for that.
     */
    private JDialog joinDialog;
    private JLabel joinChannelLabel;
    private JTextField channelField;
    private JLabel joinPasswordLabel;
    private JTextField passwordField;
    private JButton joinOkButton;
    private JButton joinCancelButton;
    private SpringLayout joinLayout = null;

    /**
     * This one Dimension and this one Insets object are given to every button that styleButton
     * handles.
     */
    private Dimension buttonSize = new Dimension(70, 22);
    private Insets buttonMargin = new Insets(0, 0, 0, 0);

    SocialWindow(GameRoom client, boolean debug) {
        // The GameRoom is the owner, and false makes the window non-modal, so the room stays
        // usable while it is open.
        super(client, false);
        this.setTitle("Social Window");
        // Closing only hides the window, so its lists and fields survive until it is shown again.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        this.client = client;

        Container contentPane = this.getContentPane();
        contentPane.setPreferredSize(new Dimension(350, 400));

// Create a tabbed pane to display different tabs in the social network window
        this.tabs = new JTabbedPane();
        this.tabs.setTabPlacement(JTabbedPane.BOTTOM);

        this.friendPanel = new JPanel();
        this.ignorePanel = new JPanel(new BorderLayout());
        this.ignoreLabel = new JLabel(LocaleManager.bundle.getString("ignorelist"));
        this.ignorePanel.add(this.ignoreLabel, BorderLayout.PAGE_START);
        // The model is stored in a field at the same time, because the clear and refresh code work
        // on the model directly.
        this.ignoreList = new JList(this.ignoreModel = new DefaultListModel());
        this.ignoreList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // HORIZONTAL_WRAP together with a visible row count of -1 lets the names flow in rows
        // across the width that is available, instead of one column.
        this.ignoreList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        this.ignoreList.setVisibleRowCount(-1);
        this.ignoreList.setFont(AbstractGamePanel.plainFont12);
        this.ignoreList.setForeground(new Color(0x00ff00));
        this.ignoreList.setBackground(new Color(0x000000));
        this.ignoreScroll = new JScrollPane(ignoreList);
        this.ignorePanel.add(this.ignoreScroll, BorderLayout.CENTER);
        // A GridLayout with no arguments makes a single row of buttons of equal width. These three
        // buttons are not passed through styleButton.
        this.ignoreButtons = new JPanel(new GridLayout());
        this.ignoreButtons.add(addButton = new JButton(LocaleManager.bundle.getString("add")));
        this.ignoreButtons.add(clearButton = new JButton(LocaleManager.bundle.getString("clear")));
        this.ignoreButtons.add(clearAllButton = new JButton(LocaleManager.bundle.getString("clearall")));
        this.ignorePanel.add(this.ignoreButtons, BorderLayout.PAGE_END);

        this.channelPanel = new JPanel(new BorderLayout());

        this.channelLeftPanel = new JPanel(new BorderLayout());

        this.channelRightPanel = new JPanel(new BorderLayout());

        // Zero rows and two columns: each label and its value share a row, in the order they are
        // added below.
        this.channelInfoPanel = new JPanel(new GridLayout(0, 2));

        // The channel list component comes from the client. A Swing component can have only one
        // parent, so adding it here moves it into this panel.
        this.channelLeftPanel.add(client.channelScroll, BorderLayout.CENTER);
        this.channelButtons = new JPanel(new GridLayout());
        this.channelLeftPanel.add(this.channelButtons, BorderLayout.PAGE_END);
        this.styleButton(this.joinButton = new JButton(LocaleManager.bundle.getString("join")));
        this.channelButtons.add(this.joinButton);
        this.styleButton(this.leaveButton = new JButton(LocaleManager.bundle.getString("leave")));
        this.channelButtons.add(this.leaveButton);

        this.channelLabel = new JLabel(LocaleManager.bundle.getString("channel"));
        this.channelLabel.setPreferredSize(new Dimension(50, 20));
        this.channelNameLabel = new JLabel();
        this.channelNameLabel.setPreferredSize(new Dimension(80, 20));
        this.channelNameLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        this.passwordLabel = new JLabel("Has password?");
        this.hasPasswordLabel = new JLabel();
        this.hasPasswordLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        this.controllerLabel = new JLabel(GraphicsUtil.getMessage("controller"));
        this.controllerNameLabel = new JLabel();
        this.controllerNameLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        this.channelInfoPanel.add(this.channelLabel);
        this.channelInfoPanel.add(this.channelNameLabel);
        this.channelInfoPanel.add(this.passwordLabel);
        this.channelInfoPanel.add(this.hasPasswordLabel);
        this.channelInfoPanel.add(this.controllerLabel);
        this.channelInfoPanel.add(this.controllerNameLabel);
        this.channelRightPanel.add(this.channelInfoPanel, BorderLayout.PAGE_START);

        this.channelMemberList = new JList(this.channelMemberModel = new DefaultListModel());
        this.channelMemberList.setFont(AbstractGamePanel.plainFont12);
        this.channelMemberList.setForeground(new Color(0x00ff00));
        this.channelMemberList.setBackground(new Color(0x000000));
        this.channelMemberScroll = new JScrollPane(this.channelMemberList);
        this.channelRightPanel.add(this.channelMemberScroll, BorderLayout.CENTER);
        // A 2×2 grid holding the four channel action buttons.
        this.channelActions = new JPanel(new GridLayout(2, 2));
        this.styleButton(this.inviteButton = new JButton(LocaleManager.bundle.getString("invite")));
        this.channelActions.add(this.inviteButton);
        this.styleButton(this.kickButton = new JButton("Kick"));
        this.channelActions.add(this.kickButton);
        this.styleButton(this.optionButton = new JButton("Option"));
        this.channelActions.add(this.optionButton);
        this.styleButton(this.controllerButton = new JButton(GraphicsUtil.getMessage("controller")));
        this.channelActions.add(this.controllerButton);
        this.channelRightPanel.add(this.channelActions, BorderLayout.PAGE_END);

        this.channelSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.channelLeftPanel, this.channelRightPanel);
        // Puts the divider 150 px from the left side of the 350 px wide content pane.
        this.channelSplit.setDividerLocation(150);
        this.channelPanel.add(this.channelSplit, BorderLayout.CENTER);

        this.tabs.addTab(LocaleManager.bundle.getString("friend"), this.friendPanel);
        this.tabs.addTab(LocaleManager.bundle.getString("ignore"), this.ignorePanel);
        this.tabs.addTab(LocaleManager.bundle.getString("channel"), this.channelPanel);

        // Indexes 0 and 2 are the friend and channel tabs, because of the addTab order above.
        // Reordering those calls changes which tab is disabled and which one is selected.
        this.tabs.setEnabledAt(0, false);
        this.tabs.setSelectedIndex(2);
        contentPane.add(this.tabs);
        // Runs before pack, so the window starts with empty detail labels and with the channel
        // action buttons disabled.
        this.clearDetails();
        this.pack();

        this.addButton.addActionListener(this);
        this.clearButton.addActionListener(this);
        this.clearAllButton.addActionListener(this);
        this.joinButton.addActionListener(this);
        this.leaveButton.addActionListener(this);
        this.inviteButton.addActionListener(this);
    }

// Event handler for button clicks
    @Override
    public final void actionPerformed(ActionEvent event) {
        // The OK and Cancel buttons of the sub-dialogs also register this window as their
        // listener, so their events arrive here as well. A modal setVisible(true) does not return
        // until that dialog closes, and its button events are handled here in the meantime.
        Object source;

        if ((source = event.getSource()) == this.joinButton) {
            if (this.joinButton.isEnabled()) {
// open the join channel dialog
                SocialWindow window = this;
                window.joinDialog = new JDialog(window, LocaleManager.bundle.getString("joinchannel"), true);
                window.joinDialog.setSize(200, 150);
                // Closing from the title bar does nothing, so the dialog can only be closed
                // through its OK and Cancel branches.
                window.joinDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                Container contentPane = window.joinDialog.getContentPane();
                contentPane.setLayout(window.joinLayout = new SpringLayout());
                window.joinChannelLabel = new JLabel(LocaleManager.bundle.getString("channel"));
                window.joinChannelLabel.setPreferredSize(new Dimension(50, 20));
                contentPane.add(window.joinChannelLabel);
                window.channelField = new JTextField();
                window.channelField.setPreferredSize(new Dimension(100, 20));
                contentPane.add(window.channelField);
                window.joinPasswordLabel = new JLabel(LocaleManager.bundle.getString("password"));
                window.joinPasswordLabel.setPreferredSize(new Dimension(50, 20));
                contentPane.add(window.joinPasswordLabel);
                window.passwordField = new JTextField();
                window.passwordField.setPreferredSize(new Dimension(100, 20));
                contentPane.add(window.passwordField);
                contentPane.add(window.styleButton(window.joinOkButton = new JButton(LocaleManager.bundle.getString("ok"))));
                contentPane.add(window.styleButton(window.joinCancelButton = new JButton(LocaleManager.bundle.getString("cancel"))));
                // The channel label sits 10 px from the left and 20 px from the top, and its field
                // is 10 px to its right on the same top line. The password row is 10 px below, and
                // OK (20 px from the left) and Cancel (20 px from the right) sit 15 px under the
                // password label.
                window.joinLayout.putConstraint(SpringLayout.WEST, window.joinChannelLabel, 10, SpringLayout.WEST, contentPane);
                window.joinLayout.putConstraint(SpringLayout.NORTH, window.joinChannelLabel, 20, SpringLayout.NORTH, contentPane);
                window.joinLayout.putConstraint(SpringLayout.WEST, window.channelField, 10, SpringLayout.EAST, window.joinChannelLabel);
                window.joinLayout.putConstraint(SpringLayout.NORTH, window.channelField, 0, SpringLayout.NORTH, window.joinChannelLabel);
                window.joinLayout.putConstraint(SpringLayout.WEST, window.joinPasswordLabel, 0, SpringLayout.WEST, window.joinChannelLabel);
                window.joinLayout.putConstraint(SpringLayout.NORTH, window.joinPasswordLabel, 10, SpringLayout.SOUTH, window.joinChannelLabel);
                window.joinLayout.putConstraint(SpringLayout.WEST, window.passwordField, 0, SpringLayout.WEST, window.channelField);
                window.joinLayout.putConstraint(SpringLayout.NORTH, window.passwordField, 0, SpringLayout.NORTH, window.joinPasswordLabel);
                window.joinLayout.putConstraint(SpringLayout.WEST, window.joinOkButton, 20, SpringLayout.WEST, contentPane);
                window.joinLayout.putConstraint(SpringLayout.NORTH, window.joinOkButton, 15, SpringLayout.SOUTH, window.joinPasswordLabel);
                window.joinLayout.putConstraint(SpringLayout.EAST, window.joinCancelButton, -20, SpringLayout.EAST, contentPane);
                window.joinLayout.putConstraint(SpringLayout.NORTH, window.joinCancelButton, 15, SpringLayout.SOUTH, window.joinPasswordLabel);
                window.joinOkButton.addActionListener(window);
                window.joinCancelButton.addActionListener(window);
                window.joinDialog.setLocationRelativeTo(window);
                this.joinDialog.setVisible(true);
            }
        } else if (source == this.joinOkButton) {
            // The channel name must be 1 to 20 characters long and the password 0 to 20, so an
            // empty password is accepted. For example, an empty name or a 21-character name is
            // rejected. On an error the dialog stays open so the user can correct the text.
            if (this.channelField.getText().length() <= 0 || this.channelField.getText().length() > 20) {
                this.client.appendErrorFrom("Invalid channel name length!", "Join Channel");
            } else if (this.passwordField.getText().length() > 20) {
                this.client.appendErrorFrom("Invalid password length!", "Join Channel");
            } else {
                // Sends the current player's index along with both fields. The dialog is then
                // disposed and set to null, so the next click on Join builds a new one.
                this.client.chatCommands.joinChannel(this.client.currentPlayer.index, this.channelField.getText(), this.passwordField.getText());
                this.joinDialog.dispose();
                this.joinDialog = null;
            }
        } else if (source == this.joinCancelButton) {
            if (this.joinCancelButton.isEnabled()) {
                this.joinDialog.dispose();
                this.joinDialog = null;
            }
        } else if (source == this.leaveButton) {
            if (this.leaveButton.isEnabled()) {
                // Acts on the entry selected in the client's shared channel list, and does nothing
                // if no entry is selected.
                if (this.client.channelList.getSelectedValue() == null) {
                    return;
                }
                this.client.chatCommands.leaveChannel((String) this.client.channelList.getSelectedValue());
            }
        } else if (source == this.inviteButton) {
            if (this.inviteButton.isEnabled()) {
                // The combo is refilled before the dialog is shown, so the list matches the room
                // and the channel members at this moment.
                this.prepareInviteDialog();
                this.inviteDialog.setVisible(true);
            }
        } else if (source == this.inviteOkButton) {
            if (this.inviteOkButton.isEnabled()) {
                // The channel name is taken from channelNameLabel, which showPlayerDetails filled.
                // The dialog is then disposed and set to null.
                this.client.chatCommands.invite((String) this.inviteCombo.getSelectedItem(), this.channelNameLabel.getText());
                this.inviteDialog.dispose();
                this.inviteDialog = null;
            }
        } else if (source == this.inviteCancelButton) {
            if (this.inviteCancelButton.isEnabled()) {
                this.inviteDialog.dispose();
                this.inviteDialog = null;
            }
        } else if (source == this.addButton) {
            // Unlike the other dialog buttons, there is no enabled check here. The dialog is built
            // or refilled, then shown modally.
            prepareIgnoreDialog();
            this.ignoreDialog.setVisible(true);
        } else if (source == this.clearButton) {
            if (this.ignoreList.isSelectionEmpty()) {
                return;
            }
            // Collects the selected names in index order. For example, with the model [a, b, c]
            // and rows 0 and 2 selected, the list sent is [a, c]. The local model is not changed
            // here; only refreshIgnoreList rebuilds it.
            LinkedList list = new LinkedList();
            int i = 0;
            while (i < this.ignoreModel.size()) {
                if (this.ignoreList.isSelectedIndex(i)) {
                    list.add((String) this.ignoreModel.get(i));
                }

                ++i;
            }
            this.client.sendRemoveIgnore(list);
        } else if (source == this.clearAllButton) {
            this.client.sendIgnoreClear();
        } else if (source == this.ignoreOkButton) {
            // Passes the chosen name to the client. This branch leaves the dialog open; only
            // Cancel disposes it.
            this.client.showWhisperTarget((String) this.ignoreCombo.getSelectedItem());
        } else if (source == this.ignoreCancelButton) {
            // Disposing and setting the field to null means the next Add goes through the
            // first-build branch of prepareIgnoreDialog.
            this.ignoreDialog.dispose();
            this.ignoreDialog = null;
        }
    }

// Clear channel details and disable controls
    public final void clearDetails() {
        // Resets everything that describes one selected channel. The Join button is not touched,
        // so joining stays possible while nothing is shown. showPlayerDetails enables Leave and
        // Invite again.
        this.channelNameLabel.setText("");
        this.hasPasswordLabel.setText("");
        this.controllerNameLabel.setText("");
        this.channelMemberModel.clear();
        this.inviteButton.setEnabled(false);
        this.kickButton.setEnabled(false);
        this.optionButton.setEnabled(false);
        this.controllerButton.setEnabled(false);
        this.leaveButton.setEnabled(false);
    }

// Builds the ignore dialog on first use, otherwise refills its player choices
    private void prepareIgnoreDialog() {
        Player player;
        // Reuse branch: the old items are dropped and the combo is refilled with room players that
        // are not null, are not the current player, and whose label is not already in the ignore
        // model.
        if (this.ignoreDialog != null) {
            this.ignoreCombo.removeAllItems();
            // The room's player map is iterated while holding the room's lock, so code that
            // changes the map under the same lock cannot change it during the walk.
            synchronized (this.client.currentRoom) {
                Iterator iterator = this.client.currentRoom.byId.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry;
                    if ((player = (Player) (entry = (Map.Entry) iterator.next()).getValue()) == null || player == this.client.currentPlayer || this.ignoreModel.contains(player.label)) {
                        continue;
                    }
                    this.ignoreCombo.addItem(player.label);
                }
            }
        } else {
            this.ignoreDialog = new JDialog(this, LocaleManager.bundle.getString("ignoreplayer"), true);
            this.ignoreDialog.setSize(200, 150);
            this.ignoreDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

            Container contentPane = this.ignoreDialog.getContentPane();
            contentPane.setLayout(this.ignoreLayout = new SpringLayout());
            // On first use the names go into a Vector that is handed to the JComboBox constructor,
            // rather than being added item by item.
            this.ignorableNames = new Vector();
            synchronized (this.client.currentRoom) {
                Iterator iterator = this.client.currentRoom.byId.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry;
                    if ((player = (Player) (entry = (Map.Entry) iterator.next()).getValue()) == null || player == this.client.currentPlayer || this.ignoreModel.contains(player.label)) {
                        continue;
                    }
                this.ignorableNames.add(player.label);
                }
            }
            this.ignoreCombo = new JComboBox(this.ignorableNames);
            // The combo is made as wide as a 20-character string, so its width does not depend on
            // which names are present.
            this.ignoreCombo.setPrototypeDisplayValue("01234567890123456789");
            contentPane.add(this.ignoreCombo);
            contentPane.add(this.ignoreOkButton = new JButton(LocaleManager.bundle.getString("ok")));
            contentPane.add(this.ignoreCancelButton = new JButton(LocaleManager.bundle.getString("cancel")));
            // The combo sits 10 px from the left and 20 px from the top. OK (20 px from the left)
            // and Cancel (20 px from the right edge) both sit 30 px below it.
            this.ignoreLayout.putConstraint(SpringLayout.WEST, this.ignoreCombo, 10, SpringLayout.WEST, contentPane);
            this.ignoreLayout.putConstraint(SpringLayout.NORTH, this.ignoreCombo, 20, SpringLayout.NORTH, contentPane);
            this.ignoreLayout.putConstraint(SpringLayout.WEST, this.ignoreOkButton, 20, SpringLayout.WEST, contentPane);
            this.ignoreLayout.putConstraint(SpringLayout.NORTH, this.ignoreOkButton, 30, SpringLayout.SOUTH, this.ignoreCombo);
            this.ignoreLayout.putConstraint(SpringLayout.EAST, this.ignoreCancelButton, -20, SpringLayout.EAST, contentPane);
            this.ignoreLayout.putConstraint(SpringLayout.NORTH, this.ignoreCancelButton, 30, SpringLayout.SOUTH, this.ignoreCombo);
            this.ignoreOkButton.addActionListener(this);
            this.ignoreCancelButton.addActionListener(this);

            this.ignoreDialog.setLocationRelativeTo(this);
            }
    }

// Builds the invite dialog on first use, otherwise refills its player choices
    private void prepareInviteDialog() {
        Player player;
        if (this.inviteDialog != null) {
            this.inviteCombo.removeAllItems();
            synchronized (this.client.currentRoom) {
                Iterator iterator = this.client.currentRoom.byId.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry;
                    // The member model holds Player objects, so this contains test compares
                    // players, not labels, and leaves out anyone already listed in the channel.
                    if ((player = (Player) (entry = (Map.Entry) iterator.next()).getValue()) == null || player == this.client.currentPlayer || this.channelMemberModel.contains(player)) {
                        continue;
                    }
                    this.inviteCombo.addItem(player.label);
                }
            }
        } else {
            this.inviteDialog = new JDialog(this, LocaleManager.bundle.getString("inviteplayer"), true);
            this.inviteDialog.setSize(200, 150);
            this.inviteDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            Container inviteContentPane = this.inviteDialog.getContentPane();
            inviteContentPane.setLayout(this.inviteLayout = new SpringLayout());
            this.inviteNames = new Vector();
            synchronized (this.client.currentRoom) {
                Iterator iterator = this.client.currentRoom.byId.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry;
                    if ((player = (Player) (entry = (Map.Entry) iterator.next()).getValue()) == null || player == this.client.currentPlayer || this.channelMemberModel.contains(player)) {
                        continue;
                    }
                    this.inviteNames.add(player.label);
                }
            }
            this.inviteCombo = new JComboBox(this.inviteNames);
            this.inviteCombo.setPrototypeDisplayValue("01234567890123456789");
            inviteContentPane.add(this.inviteCombo);
            inviteContentPane.add(this.inviteOkButton = new JButton(LocaleManager.bundle.getString("ok")));
            inviteContentPane.add(this.inviteCancelButton = new JButton(LocaleManager.bundle.getString("cancel")));
            this.inviteLayout.putConstraint(SpringLayout.WEST, this.inviteCombo, 10, SpringLayout.WEST, inviteContentPane);
            this.inviteLayout.putConstraint(SpringLayout.NORTH, this.inviteCombo, 20, SpringLayout.NORTH, inviteContentPane);
            this.inviteLayout.putConstraint(SpringLayout.WEST, this.inviteOkButton, 20, SpringLayout.WEST, inviteContentPane);
            this.inviteLayout.putConstraint(SpringLayout.NORTH, this.inviteOkButton, 30, SpringLayout.SOUTH, this.inviteCombo);
            this.inviteLayout.putConstraint(SpringLayout.EAST, this.inviteCancelButton, -20, SpringLayout.EAST, inviteContentPane);
            this.inviteLayout.putConstraint(SpringLayout.NORTH, this.inviteCancelButton, 30, SpringLayout.SOUTH, this.inviteCombo);
            this.inviteOkButton.addActionListener(this);
            this.inviteCancelButton.addActionListener(this);
            this.inviteDialog.setLocationRelativeTo(this);
        }
    }

    /**
     * The owner reference is cleared before the Swing teardown in super.dispose.
     */
    @Override
    public final void dispose() {
        System.out.println("SocialWindow dispose()");
        this.client = null;
        super.dispose();
    }

    /**
     * Returns the same button, so the call can be nested inside an add call, as the join dialog
     * does.
     */
    private JButton styleButton(JButton button) {
        button.setFont(AbstractGamePanel.smallFont);
        button.setPreferredSize(this.buttonSize);
        button.setMargin(this.buttonMargin);
        return button;
    }

// Called when a channel changes
    public final void onPlayerSelected(ChatChannel chatChannel) {
        // A null channel is ignored.
        if (chatChannel == null) {
            return;
        }
// only refresh the detail panel when this channel is the selected one
        if (this.isVisible()) {
            if (this.client != null && this.client.channelList != null && this.client.channelList.getSelectedValue() != null) {
                if (chatChannel.name != null && chatChannel.name.equals(this.client.channelList.getSelectedValue())) {
                    this.client.friendsWindow.showPlayerDetails(chatChannel);
                }
            }
        }
    }

    /**
     * Rebuilds the model completely from client.ignoreList, in that list's order, so entries
     * removed elsewhere disappear here.
     */
    public final void refreshIgnoreList() {
        int i;
        this.ignoreModel.clear();
        for (i = 0; i < this.client.ignoreList.size(); ++i) {
            this.ignoreModel.addElement(this.client.ignoreList.get(i));
        }
    }

    /**
     * Fills the right-hand panel from one channel. The persistent flag alone decides between "Yes"
     * and "No". A negative score sets the controller to "Nil" with the three controller buttons
     * disabled. A score of 3 with no matching player also shows "Nil", but the buttons are
     * enabled, because the string passed to setControllerName is not empty.
     */
    public final void showPlayerDetails(ChatChannel chatChannel) {
        DefaultListModel model;
        ListIterator iterator;
        this.channelNameLabel.setText(chatChannel.name);
        if (chatChannel.persistent) {
            this.hasPasswordLabel.setText("Yes");
        } else {
            this.hasPasswordLabel.setText("No");
        }
        if (chatChannel.score < 0) {
            this.setControllerName("");
        } else {
            Player player = Player.findById(chatChannel.score);
            this.setControllerName(player != null ? player.label : "Nil");
        }
        // This is the same model that channelMemberModel refers to, so it is emptied before the
        // members are inserted again.
        model = (DefaultListModel) this.channelMemberList.getModel();
        model.clear();
        // The channel's member list is walked while holding the channel's lock. Null entries are
        // skipped, and each player is placed by addPlayerText.
        synchronized (chatChannel) {
            iterator = chatChannel.cards.listIterator();
            while (iterator.hasNext()) {
                Player player = (Player) iterator.next();
                GraphicsUtil.debugPrint(5, new StringBuilder().append("addPlayerText(").append(player).append(")").toString());
                if (player == null) {
                    continue;
                }
                this.addPlayerText(player);
            }
        }
        // Leave and Invite become usable only once a channel is shown, and clearDetails turns them
        // off again.
        this.leaveButton.setEnabled(true);
        this.inviteButton.setEnabled(true);
    }

// Inserts the player into the member list, keeping it sorted by text
    private void addPlayerText(Player player) {
        // Insertion by a linear scan: the player goes in front of the first element whose toString
        // compares greater, or at the end otherwise. For example, inserting "bob" into [amy, zed]
        // puts it at index 1. A name equal to an existing one goes after that entry, because only
        // a result above 0 triggers the insert.
        DefaultListModel model = (DefaultListModel) this.channelMemberList.getModel();
        int size = model.getSize();
        for (int i = 0; i < size; i++) {
            if (model.getElementAt(i).toString().compareTo(player.toString()) > 0) {
                model.insertElementAt(player, i);
                return;
            }
        }
        model.addElement(player);
    }

    private void setControllerName(String string) {
        // A null or empty name shows "Nil" and disables the Kick, Option and Controller buttons.
        // Any other text shows as given and enables them.
        if (string == null || string.equals("")) {
            this.controllerNameLabel.setText("Nil");
            this.kickButton.setEnabled(false);
            this.optionButton.setEnabled(false);
            this.controllerButton.setEnabled(false);
        } else {
            this.controllerNameLabel.setText(string);
            this.kickButton.setEnabled(true);
            this.optionButton.setEnabled(true);
            this.controllerButton.setEnabled(true);
        }
    }

    /**
     * Re-reads the text from the current bundle. Tab positions are found through indexOfComponent,
     * so the titles stay correct even if the tab order changes.
     */
    public final void refreshLabels() {
        this.tabs.setTitleAt(this.tabs.indexOfComponent(this.friendPanel), LocaleManager.bundle.getString("friend"));
        this.tabs.setTitleAt(this.tabs.indexOfComponent(this.ignorePanel), LocaleManager.bundle.getString("ignore"));
        this.tabs.setTitleAt(this.tabs.indexOfComponent(this.channelPanel), LocaleManager.bundle.getString("channel"));
        this.ignoreLabel.setText(LocaleManager.bundle.getString("ignorelist"));
        this.addButton.setText(LocaleManager.bundle.getString("add"));
        this.clearButton.setText(LocaleManager.bundle.getString("clear"));
        this.clearAllButton.setText(LocaleManager.bundle.getString("clearall"));
        this.joinButton.setText(LocaleManager.bundle.getString("join"));
        this.leaveButton.setText(LocaleManager.bundle.getString("leave"));
        this.channelLabel.setText(LocaleManager.bundle.getString("channel"));
        this.controllerLabel.setText(GraphicsUtil.getMessage("controller"));
        this.inviteButton.setText(LocaleManager.bundle.getString("invite"));
        this.controllerButton.setText(GraphicsUtil.getMessage("controller"));
        // The sub-dialog fields are null until that dialog has been built, so each one is updated
        // only when its dialog exists.
        if (this.joinDialog != null) {
            this.joinDialog.setTitle(LocaleManager.bundle.getString("joinchannel"));
            this.joinChannelLabel.setText(LocaleManager.bundle.getString("channel"));
            this.joinOkButton.setText(LocaleManager.bundle.getString("ok"));
            this.joinCancelButton.setText(LocaleManager.bundle.getString("cancel"));
        }
        if (this.ignoreDialog != null) {
            this.ignoreDialog.setTitle(LocaleManager.bundle.getString("ignoreplayer"));
        }
    }
}
