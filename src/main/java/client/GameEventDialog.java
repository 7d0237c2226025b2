/*
 * Shows one game event in a non-modal dialog and lets the current player act on it. The
 * constructor uses SpringLayout to lay out read-only fields, a participant table with action
 * buttons, and a remarks tab, then shows the dialog at once. showEvent fills every field from a
 * Room, rebuilds the table, and enables buttons by the event's status and by whether the current
 * player is listed. actionPerformed then sends request 1051 against selectedEvent for the pressed
 * button. updateTexts reapplies the localized texts using the same bundle keys as the constructor.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableModel;

import app.GameConfig;
import app.PacketFactory;
import app.ParamBuffer;
import app.Room;
import app.cards.LocaleManager;

final class GameEventDialog extends JDialog implements ActionListener {

    /**
     * Owning window, cast from the constructor's frame; its currentPlayer, playerList and
     * sendBytes supply the name, the invitee and the send path used by actionPerformed.
     */
    GameRoom gameFrame;
    /**
     * Event the action buttons work on; while it is null every action returns without sending, and
     * showEvent does not assign it.
     */
    Room selectedEvent = null;
    /**
     * Item list given to the event combo box when it is created.
     */
    Vector comboItems = new Vector();
    Calendar calendar = Calendar.getInstance();
    /**
     * Day/month hour:minutes plus zone offset, so 5 March 14:07 at UTC+8 prints as 5/3 14:07+0800;
     * used by all four date fields.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d/M H:mmZ");
    JComboBox eventCombo;
    private JLabel heldDateLabel;
    private JTextField heldDateField;
    private JLabel toLabel;
    private JTextField heldToField;
    private JLabel gameTypeLabel;
    private JTextField gameTypeField;
    private JLabel quotaLabel;
    private JTextField quotaField;
    private JLabel ruleLabel;
    private JTextField ruleField;
    private JLabel controllerLabel;
    private JTextField controllerField;
    private JLabel applyMethodLabel;
    private JTextField applyMethodField;
    private JLabel applyDateLabel;
    private JTextField applyDateField;
    private JLabel applyToLabel;
    private JTextField applyToField;
    private JTextArea remarksArea;
    /**
     * Participant table headers, player then apply status, filled once in the constructor.
     */
    private Vector columnNames = new Vector();
    /**
     * Empty starting rows; showEvent swaps in a fresh vector rather than adding to this one.
     */
    private Vector rowData = new Vector();
    private JTable participantTable;
    private JScrollPane tableScroll;
    private JTabbedPane tabs;
    private JPanel participantPanel;
    private JPanel buttonPanel;
    private JButton joinButton;
    private JButton removeButton;
    private JButton inviteButton;
    private JButton acceptButton;
    private JButton rejectButton;
    private JButton newButton;
    private JButton editButton;
    private JButton resultButton;
    private JPanel toolbarPanel;
    /**
     * Reused by every action, which clears it and then writes the event id and a player name
     * before building the packet.
     */
    private ParamBuffer packetBuilder = new ParamBuffer(2, 2, 10);
    /**
     * Every placement below is a SpringLayout constraint that ties a component's edges to an
     * earlier component, so moving one component shifts everything chained to it.
     */
    private SpringLayout layout = new SpringLayout();

    /**
     * The frame must be a GameRoom or the cast throws ClassCastException; the dialog is created
     * non-modal and is sized, centred on the frame and shown before the constructor returns.
     */
    GameEventDialog(JFrame frame, boolean modal) {
        super(frame, false);
        this.gameFrame = (GameRoom) frame;
        this.setTitle(LocaleManager.bundle.getString("gameevent"));
        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(this.layout);
        this.eventCombo = new JComboBox(this.comboItems);
        this.add(this.eventCombo);
        // The combo spans the content pane with a 5-pixel margin on each side; the East offset is
        // negative because it is measured inward from the pane's right edge.
        this.layout.putConstraint("West", this.eventCombo, 5, "West", contentPane);
        this.layout.putConstraint("East", this.eventCombo, -5, "East", contentPane);
        this.layout.putConstraint("North", this.eventCombo, 5, "North", contentPane);
        this.toolbarPanel = new JPanel(new GridLayout(1, 0));
        this.add(this.toolbarPanel);
        // The toolbar takes the combo's left and right edges and sits 5 pixels below it.
        this.layout.putConstraint("West", this.toolbarPanel, 0, "West", this.eventCombo);
        this.layout.putConstraint("East", this.toolbarPanel, 0, "East", this.eventCombo);
        this.layout.putConstraint("North", this.toolbarPanel, 5, "South", this.eventCombo);
        // New, Edit and Result start disabled and get no listener here; showEvent disables them
        // again on every call.
        this.newButton = new JButton(LocaleManager.bundle.getString("new"));
        this.newButton.setEnabled(false);
        this.toolbarPanel.add(this.newButton);
        this.editButton = new JButton(LocaleManager.bundle.getString("edit"));
        this.editButton.setEnabled(false);
        this.toolbarPanel.add(this.editButton);
        this.resultButton = new JButton(LocaleManager.bundle.getString("result"));
        this.resultButton.setEnabled(false);
        this.toolbarPanel.add(this.resultButton);
        // Each following row has a label tied to the row above (10 pixels lower after this first
        // row) and a read-only field whose West edge meets the label's East edge; the padding
        // spaces keep text off the neighbouring fields.
        this.heldDateLabel = new JLabel(LocaleManager.bundle.getString("helddate") + " ");
        this.add(this.heldDateLabel);
        this.layout.putConstraint("West", this.heldDateLabel, 5, "West", this.toolbarPanel);
        this.layout.putConstraint("North", this.heldDateLabel, 5, "South", this.toolbarPanel);
        this.heldDateField = new JTextField();
        // Read-only: these fields only display what showEvent writes into them.
        this.heldDateField.setEditable(false);
        this.add(this.heldDateField);
        this.layout.putConstraint("West", this.heldDateField, 0, "East", this.heldDateLabel);
        this.layout.putConstraint("North", this.heldDateField, 0, "North", this.heldDateLabel);
        // Held date uses one line: label, start field, "to" label, end field, each chained to the
        // East edge of the one before.
        this.toLabel = new JLabel(" " + LocaleManager.bundle.getString("to") + " ");
        this.add(this.toLabel);
        this.layout.putConstraint("West", this.toLabel, 0, "East", this.heldDateField);
        this.layout.putConstraint("North", this.toLabel, 0, "North", this.heldDateLabel);
        this.heldToField = new JTextField();
        this.heldToField.setEditable(false);
        this.add(this.heldToField);
        this.layout.putConstraint("West", this.heldToField, 0, "East", this.toLabel);
        this.layout.putConstraint("North", this.heldToField, 0, "North", this.toLabel);
        this.gameTypeLabel = new JLabel(LocaleManager.bundle.getString("gametype"));
        this.add(this.gameTypeLabel);
        this.layout.putConstraint("West", this.gameTypeLabel, 0, "West", this.heldDateLabel);
        this.layout.putConstraint("North", this.gameTypeLabel, 10, "South", this.heldDateLabel);
        this.gameTypeField = new JTextField();
        this.gameTypeField.setEditable(false);
        this.add(this.gameTypeField);
        this.layout.putConstraint("West", this.gameTypeField, 5, "East", this.gameTypeLabel);
        this.layout.putConstraint("North", this.gameTypeField, 0, "North", this.gameTypeLabel);
        this.quotaLabel = new JLabel(LocaleManager.bundle.getString("playersquota"));
        this.add(this.quotaLabel);
        // The quota pair sits on the game-type line, 10 pixels to the right of the game-type
        // field.
        this.layout.putConstraint("West", this.quotaLabel, 10, "East", this.gameTypeField);
        this.layout.putConstraint("North", this.quotaLabel, 0, "North", this.gameTypeField);
        this.quotaField = new JTextField();
        this.quotaField.setEditable(false);
        this.add(this.quotaField);
        this.layout.putConstraint("West", this.quotaField, 5, "East", this.quotaLabel);
        this.layout.putConstraint("North", this.quotaField, 0, "North", this.quotaLabel);
        this.ruleLabel = new JLabel(LocaleManager.bundle.getString("gamerule"));
        this.add(this.ruleLabel);
        this.layout.putConstraint("West", this.ruleLabel, 0, "West", this.gameTypeLabel);
        this.layout.putConstraint("North", this.ruleLabel, 10, "South", this.gameTypeLabel);
        this.ruleField = new JTextField();
        this.ruleField.setEditable(false);
        this.add(this.ruleField);
        this.layout.putConstraint("West", this.ruleField, 5, "East", this.ruleLabel);
        this.layout.putConstraint("North", this.ruleField, 0, "North", this.ruleLabel);
        this.controllerLabel = new JLabel(LocaleManager.bundle.getString("controller"));
        this.add(this.controllerLabel);
        // The controller pair shares the rule line in the same way the quota pair shares the
        // game-type line.
        this.layout.putConstraint("West", this.controllerLabel, 10, "East", this.ruleField);
        this.layout.putConstraint("North", this.controllerLabel, 0, "North", this.ruleField);
        this.controllerField = new JTextField();
        this.controllerField.setEditable(false);
        this.add(this.controllerField);
        this.layout.putConstraint("West", this.controllerField, 5, "East", this.controllerLabel);
        this.layout.putConstraint("North", this.controllerField, 0, "North", this.controllerLabel);
        this.applyMethodLabel = new JLabel(LocaleManager.bundle.getString("applymethod"));
        this.add(this.applyMethodLabel);
        this.layout.putConstraint("West", this.applyMethodLabel, 0, "West", this.ruleLabel);
        this.layout.putConstraint("North", this.applyMethodLabel, 10, "South", this.ruleLabel);
        this.applyMethodField = new JTextField();
        this.applyMethodField.setEditable(false);
        this.add(this.applyMethodField);
        this.layout.putConstraint("West", this.applyMethodField, 5, "East", this.applyMethodLabel);
        this.layout.putConstraint("North", this.applyMethodField, 0, "North", this.applyMethodLabel);
        this.applyDateLabel = new JLabel(LocaleManager.bundle.getString("applydate") + " ");
        this.add(this.applyDateLabel);
        this.layout.putConstraint("West", this.applyDateLabel, 0, "West", this.applyMethodLabel);
        this.layout.putConstraint("North", this.applyDateLabel, 10, "South", this.applyMethodLabel);
        this.applyDateField = new JTextField();
        this.applyDateField.setEditable(false);
        this.add(this.applyDateField);
        this.layout.putConstraint("West", this.applyDateField, 0, "East", this.applyDateLabel);
        this.layout.putConstraint("North", this.applyDateField, 0, "North", this.applyDateLabel);
        // The apply dates repeat the held-date line's layout: start field, "to" label, end field.
        this.applyToLabel = new JLabel(" " + LocaleManager.bundle.getString("to") + " ");
        this.add(this.applyToLabel);
        this.layout.putConstraint("West", this.applyToLabel, 0, "East", this.applyDateField);
        this.layout.putConstraint("North", this.applyToLabel, 0, "North", this.applyDateLabel);
        this.applyToField = new JTextField();
        this.applyToField.setEditable(false);
        this.add(this.applyToField);
        this.layout.putConstraint("West", this.applyToField, 0, "East", this.applyToLabel);
        this.layout.putConstraint("North", this.applyToField, 0, "North", this.applyToLabel);
        // Headers must be in place before the setDataVector call below, which takes the table's
        // columns from this vector.
        this.columnNames.add(LocaleManager.bundle.getString("player"));
        this.columnNames.add(LocaleManager.bundle.getString("applystatus"));
        this.tabs = new JTabbedPane();
        // Besides the preferred size, the tabs are pinned to the pane's left, right and bottom
        // edges and 10 pixels under the apply-date row, so they fill the space left below the
        // fields.
        this.tabs.setPreferredSize(new Dimension(285, 200));
        this.add(this.tabs);
        this.layout.putConstraint("West", this.tabs, 5, "West", contentPane);
        this.layout.putConstraint("East", this.tabs, -5, "East", contentPane);
        this.layout.putConstraint("North", this.tabs, 10, "South", this.applyDateLabel);
        this.layout.putConstraint("South", this.tabs, -5, "South", contentPane);
        // With NonEditableTableModel the rows can be viewed but not edited in place.
        this.participantTable = new JTable(new NonEditableTableModel(this));
        ((DefaultTableModel) this.participantTable.getModel()).setDataVector(this.rowData, this.columnNames);
        this.tableScroll = new JScrollPane(this.participantTable);
        // All five action buttons report to actionPerformed and stay disabled until showEvent
        // enables them by status.
        this.joinButton = new JButton(LocaleManager.bundle.getString("join"));
        this.joinButton.setEnabled(false);
        this.joinButton.addActionListener(this);
        this.removeButton = new JButton(LocaleManager.bundle.getString("remove"));
        this.removeButton.setEnabled(false);
        this.removeButton.addActionListener(this);
        this.inviteButton = new JButton(LocaleManager.bundle.getString("invite"));
        this.inviteButton.setEnabled(false);
        this.inviteButton.addActionListener(this);
        this.acceptButton = new JButton(LocaleManager.bundle.getString("accept"));
        this.acceptButton.setEnabled(false);
        this.acceptButton.addActionListener(this);
        this.rejectButton = new JButton(LocaleManager.bundle.getString("reject"));
        this.rejectButton.setEnabled(false);
        this.rejectButton.addActionListener(this);
        // One column of buttons placed after the table (on its right in left-to-right layouts),
        // with the table taking the centre.
        this.buttonPanel = new JPanel(new GridLayout(0, 1));
        this.buttonPanel.add(this.joinButton);
        this.buttonPanel.add(this.removeButton);
        this.buttonPanel.add(this.inviteButton);
        this.buttonPanel.add(this.acceptButton);
        this.buttonPanel.add(this.rejectButton);
        this.participantPanel = new JPanel(new BorderLayout());
        this.participantPanel.add(this.tableScroll, "Center");
        this.participantPanel.add(this.buttonPanel, "After");
        // Participants is tab 0 and remarks is tab 1; showEvent and updateTexts address the tabs
        // by these indexes.
        this.tabs.addTab(LocaleManager.bundle.getString("participant"), this.participantPanel);
        this.remarksArea = new JTextArea();
        this.tabs.addTab(LocaleManager.bundle.getString("remarks"), this.remarksArea);
        // Fixed 300 by 400 size; setVisible(true) shows the dialog as soon as it is constructed.
        this.setSize(300, 400);
        this.setLocationRelativeTo(frame);
        this.setVisible(true);
    }

    /**
     * Every button sends request 1051 with the event id and the current player's name, Invite
     * with the name of the player selected in the lobby's list. The
     * sub-codes are join 2, remove 3, accept 4, reject 5 and invite 6. Nothing is sent without a
     * selected event or with a status the action does not allow.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source;
        // Each branch is chosen by reference equality with one button and returns after sending,
        // so one event causes at most one request.
        if ((source = event.getSource()) == this.joinButton) {
            if (this.selectedEvent == null) {
                return;
            }
            // matches requires the whole status to fit the class, so only "1" or "2" pass; status
            // "3", for example, fails here and Join sends nothing.
            if (!this.selectedEvent.status.matches("[12]")) {
                return;
            }
            this.packetBuilder.clear();
            // Every branch writes the same payload order: event id as an int, then a player name
            // as a string.
            this.packetBuilder.writeInt(this.selectedEvent.id);
            this.packetBuilder.writeString(this.gameFrame.currentPlayer.label);
            this.gameFrame.sendBytes(PacketFactory.build(1051, (byte) 2, (byte) 0, this.packetBuilder));
            return;
        }
        if (source == this.removeButton) {
            if (this.selectedEvent == null) {
                return;
            }
            // Remove is allowed for status 1, 2 or 3.
            if (!this.selectedEvent.status.matches("[123]")) {
                return;
            }
            this.packetBuilder.clear();
            this.packetBuilder.writeInt(this.selectedEvent.id);
            this.packetBuilder.writeString(this.gameFrame.currentPlayer.label);
            this.gameFrame.sendBytes(PacketFactory.build(1051, (byte) 3, (byte) 0, this.packetBuilder));
            return;
        }
        if (source == this.acceptButton) {
            if (this.selectedEvent == null) {
                return;
            }
            // Accept and reject share one rule: status 2 or 3.
            if (!this.selectedEvent.status.matches("[23]")) {
                return;
            }
            this.packetBuilder.clear();
            this.packetBuilder.writeInt(this.selectedEvent.id);
            this.packetBuilder.writeString(this.gameFrame.currentPlayer.label);
            this.gameFrame.sendBytes(PacketFactory.build(1051, (byte) 4, (byte) 0, this.packetBuilder));
            return;
        }
        if (source == this.rejectButton) {
            if (this.selectedEvent == null) {
                return;
            }
            if (!this.selectedEvent.status.matches("[23]")) {
                return;
            }
            this.packetBuilder.clear();
            this.packetBuilder.writeInt(this.selectedEvent.id);
            this.packetBuilder.writeString(this.gameFrame.currentPlayer.label);
            this.gameFrame.sendBytes(PacketFactory.build(1051, (byte) 5, (byte) 0, this.packetBuilder));
            return;
        }
        if (source == this.inviteButton) {
            if (this.selectedEvent == null) {
                return;
            }
            // Invite is allowed only for status 3.
            if (!this.selectedEvent.status.matches("[3]")) {
                return;
            }
            // The invitee is the player selected in the lobby's player list.
            final Player invitee = (Player) this.gameFrame.playerList.getSelectedValue();
            // If no player is selected in the list, nothing is sent.
            if (invitee == null) {
                return;
            }
            this.packetBuilder.clear();
            this.packetBuilder.writeInt(this.selectedEvent.id);
            this.packetBuilder.writeString(invitee.label);
            this.gameFrame.sendBytes(PacketFactory.build(1051, (byte) 6, (byte) 0, this.packetBuilder));
        }
    }

    /**
     * Copies room into every field and into the participant table, and decides which buttons are
     * enabled. The tab and button rules run only when room.status is non-null, but the field texts
     * are always written, so room's times, type and entries must be usable either way.
     */
    final void showEvent(Room room) {
        // These three are disabled on every call, whatever the status.
        this.newButton.setEnabled(false);
        this.editButton.setEnabled(false);
        this.resultButton.setEnabled(false);
        if (room.status != null) {
            Room current = room;
            GameEventDialog self = this;
            // Status "0" disables the participants tab and switches to remarks; any other status
            // re-enables tab 0 and selects it.
            if (current.status.equals("0")) {
                self.tabs.setEnabledAt(0, false);
                self.tabs.setSelectedIndex(1);
            } else {
                self.tabs.setEnabledAt(0, true);
                self.tabs.setSelectedIndex(0);
            }
            // A null from findEntry means the current player is not listed, so Join is offered;
            // otherwise only Remove is.
            if (current.findEntry(self.gameFrame.currentPlayer.label) == null) {
                self.joinButton.setEnabled(true);
                self.removeButton.setEnabled(false);
            } else {
                self.joinButton.setEnabled(false);
                self.removeButton.setEnabled(true);
            }
            // Invite starts off and is turned on only by status 3 below.
            self.inviteButton.setEnabled(false);
            // Status 1 turns accept and reject off and status 2 turns them on; a status other than
            // 1, 2 or 3 leaves them as the previous call set them.
            if (current.status.equals("1")) {
                self.acceptButton.setEnabled(false);
                self.rejectButton.setEnabled(false);
            }
            if (current.status.equals("2")) {
                self.acceptButton.setEnabled(true);
                self.rejectButton.setEnabled(true);
            }
            // Status 3 overrides the join choice above: a listed player at status 3 ends with Join
            // off and Remove, Invite, Accept and Reject on.
            if (current.status.equals("3")) {
                self.joinButton.setEnabled(false);
                self.inviteButton.setEnabled(true);
                self.acceptButton.setEnabled(true);
                self.rejectButton.setEnabled(true);
            }
        }
        // startTime and endTime are passed to Date, so they are read as milliseconds since the
        // epoch.
        this.heldDateField.setText(this.dateFormat.format(new Date(room.startTime)));
        this.heldToField.setText(this.dateFormat.format(new Date(room.endTime)));
        // room.type is a game kind and is used as an index, so it must be within gameNames.
        this.gameTypeField.setText(GameConfig.gameNames[room.type]);
        this.quotaField.setText(Integer.toString(room.priority));
        this.ruleField.setText(room.bridgeName());
        this.controllerField.setText(room.owner);
        // The apply-method field shows describeStatus rather than a stored field of room.
        this.applyMethodField.setText(room.describeStatus());
        // A zero or negative timestamp shows "N/A" instead of a date at or before the epoch.
        this.applyDateField.setText(room.lastUpdate > 0L ? this.dateFormat.format(new Date(room.lastUpdate)) : "N/A");
        // duration is formatted as a point in time and uses the same "N/A" rule.
        this.applyToField.setText(room.duration > 0L ? this.dateFormat.format(new Date(room.duration)) : "N/A");
        this.remarksArea.setText(room.description);
        // Each entry is a vector: element 0 is the player shown in column one, and element 1 is a
        // code that codeToAction turns into a bundle key, localized for column two.
        Vector entries = room.entries;
        // A new row vector is built on each call and swapped in with setDataVector, so no rows
        // from the previous event remain.
        Vector rows = new Vector();
        for (int i = 0; i < entries.size(); ++i) {
            rows.add(new Vector());
            ((Vector) rows.get((int) i)).add(((Vector) entries.get((int) i)).get(0));
            ((Vector) rows.get((int) i)).add(LocaleManager.bundle.getString(Room.codeToAction((String) ((Vector) entries.get((int) i)).get(1))));
        }
        ((DefaultTableModel) this.participantTable.getModel()).setDataVector(rows, this.columnNames);
        // pack lays the dialog out again for the new texts, and the setSize after it restores the
        // fixed 300 by 400 window.
        this.pack();
        this.setSize(300, 400);
    }

    /**
     * Reapplies the active bundle's strings to the title, labels, buttons and tab titles, using
     * the constructor's keys and padding spaces so that widths and gaps match.
     */
    final void updateTexts() {
        this.setTitle(LocaleManager.bundle.getString("gameevent"));
        this.newButton.setText(LocaleManager.bundle.getString("new"));
        this.editButton.setText(LocaleManager.bundle.getString("edit"));
        this.resultButton.setText(LocaleManager.bundle.getString("result"));
        this.heldDateLabel.setText(LocaleManager.bundle.getString("helddate") + " ");
        this.toLabel.setText(" " + LocaleManager.bundle.getString("to") + " ");
        this.gameTypeLabel.setText(LocaleManager.bundle.getString("gametype"));
        this.quotaLabel.setText(LocaleManager.bundle.getString("playersquota"));
        this.ruleLabel.setText(LocaleManager.bundle.getString("gamerule"));
        this.controllerLabel.setText(LocaleManager.bundle.getString("controller"));
        this.applyMethodLabel.setText(LocaleManager.bundle.getString("applymethod"));
        this.applyDateLabel.setText(LocaleManager.bundle.getString("applydate") + " ");
        this.applyToLabel.setText(" " + LocaleManager.bundle.getString("to") + " ");
        this.joinButton.setText(LocaleManager.bundle.getString("join"));
        this.removeButton.setText(LocaleManager.bundle.getString("remove"));
        this.inviteButton.setText(LocaleManager.bundle.getString("invite"));
        this.acceptButton.setText(LocaleManager.bundle.getString("accept"));
        this.rejectButton.setText(LocaleManager.bundle.getString("reject"));
        // Tab titles are set by index, so the participants tab must stay at 0 and remarks at 1, as
        // added in the constructor.
        this.tabs.setTitleAt(0, LocaleManager.bundle.getString("participant"));
        this.tabs.setTitleAt(1, LocaleManager.bundle.getString("remarks"));
    }
}
