package client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import app.PacketFactory;
import app.ParamBuffer;
import app.SessionHeader;

/**
 * A player's bridge profile: the conventions (trees of BridgeConventionNode) and the pairs the
 * player belongs to. Requests go out as packets 1048 (conventions) and 1049 (pairs) with the same
 * action codes that GameRoom's replies for server packets 93 and 94 carry: 9 list, 10 one tree,
 * 16 create and 18 copy a convention; 12 create a pair, 13 list the pairs, 14 invite a partner.
 */
final class BridgeProfileDialog extends JDialog implements ActionListener
{
	private GameRoom game;
	private ParamBuffer packet = new ParamBuffer(8, 8, 8);

	/** The player whose profile is shown. */
	JTextField nameField = new JTextField(12);
	private JTextField partnerField = new JTextField(12);

	/** The player's conventions as TreeNodeHolder items; a null node is not loaded yet. */
	JComboBox conventionCombo = new JComboBox();
	private JTree conventionTree = new JTree(createEmptyTree());
	private JTextArea remarkArea = new JTextArea(4, 20);
	private JButton newButton = new JButton("New");
	private JButton copyButton = new JButton("Copy");

	private DefaultListModel pairModel = new DefaultListModel();
	private JTextField pairNameField = new JTextField(10);
	private JTextField inviteField = new JTextField(10);
	private JButton createButton = new JButton("Create Pair");
	private JButton inviteButton = new JButton("Invite");

	/** Shows a server's error about a pair; GameRoom fills the label and shows it. */
	JLabel messageLabel = new JLabel();
	JDialog messageDialog;
	private JButton messageOkButton = new JButton("OK");

	BridgeProfileDialog(GameRoom game, boolean modal)
	{
		super(game, "Bridge Profile", modal);
		this.game = game;

		nameField.setEditable(false);
		partnerField.setEditable(false);
		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		namePanel.add(new JLabel("Player:"));
		namePanel.add(nameField);
		namePanel.add(new JLabel("Partner:"));
		namePanel.add(partnerField);

		remarkArea.setEditable(false);
		remarkArea.setLineWrap(true);
		conventionTree.addTreeSelectionListener(e -> {
			Object node = e.getPath().getLastPathComponent();
			Object bean = ((DefaultMutableTreeNode) node).getUserObject();
			remarkArea.setText(bean instanceof BridgeConventionNode ? ((BridgeConventionNode) bean).getRemark() : "");
		});
		JPanel conventionButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		conventionButtons.add(newButton);
		conventionButtons.add(copyButton);
		JPanel conventionPanel = new JPanel(new BorderLayout());
		conventionPanel.add(conventionCombo, BorderLayout.NORTH);
		conventionPanel.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(conventionTree),
				new JScrollPane(remarkArea)), BorderLayout.CENTER);
		conventionPanel.add(conventionButtons, BorderLayout.SOUTH);

		JPanel pairEditor = new JPanel(new GridLayout(2, 3));
		pairEditor.add(new JLabel("Pair name:"));
		pairEditor.add(pairNameField);
		pairEditor.add(createButton);
		pairEditor.add(new JLabel("Partner:"));
		pairEditor.add(inviteField);
		pairEditor.add(inviteButton);
		JPanel pairPanel = new JPanel(new BorderLayout());
		pairPanel.add(new JScrollPane(new JList(pairModel)), BorderLayout.CENTER);
		pairPanel.add(pairEditor, BorderLayout.SOUTH);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Conventions", conventionPanel);
		tabs.addTab("Pairs", pairPanel);
		getContentPane().add(namePanel, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().setPreferredSize(new Dimension(420, 360));
		pack();

		messageDialog = new JDialog(this, "Bridge Pair", false);
		messageDialog.getContentPane().add(messageLabel, BorderLayout.CENTER);
		messageDialog.getContentPane().add(messageOkButton, BorderLayout.SOUTH);
		messageDialog.setSize(320, 120);
		messageDialog.setLocationRelativeTo(this);

		conventionCombo.addActionListener(this);
		newButton.addActionListener(this);
		copyButton.addActionListener(this);
		createButton.addActionListener(this);
		inviteButton.addActionListener(this);
		messageOkButton.addActionListener(this);
	}

	/** The tree of a convention that has no data yet. */
	static DefaultMutableTreeNode createEmptyTree()
	{
		return new DefaultMutableTreeNode(new BridgeConventionNode("Conventions"));
	}

	final void setNames(String name, String partner)
	{
		nameField.setText(name);
		partnerField.setText(partner);
	}

	/** Loads the player's profile; the caller shows the dialog. */
	final void showPlayer(Player player)
	{
		setNames(player.label, "");
		request(player);
	}

	/** Loads the player's profile under the names set before, and shows the dialog. */
	final void show(Player player)
	{
		request(player);
		setLocationRelativeTo(game);
		setVisible(true);
	}

	private void request(Player player)
	{
		clearConventions();
		pairModel.clear();
		packet.clear();
		packet.writeInt(player.index);
		packet.writeString(player.label);
		game.sendBytes(PacketFactory.build(1048, (byte) 9, (byte) 0, packet));
		game.sendBytes(PacketFactory.build(1049, (byte) 13, (byte) 0, packet));
	}

	/** A convention already listed under the same sequence number is replaced. */
	final void addConvention(TreeNodeHolder item)
	{
		TreeNodeHolder old = findConvention(item.sequence);
		if (old == null)
		{
			conventionCombo.addItem(item);
			return;
		}
		conventionCombo.insertItemAt(item, indexOf(old));
		// The new item is selected before the old one goes, so no other item gets selected.
		if (conventionCombo.getSelectedItem() == old)
		{
			conventionCombo.setSelectedItem(item);
		}
		conventionCombo.removeItem(old);
	}

	/** Copies the item's texts, and its tree when it has one, into the listed convention. */
	final void updateConvention(TreeNodeHolder item)
	{
		TreeNodeHolder listed = findConvention(item.sequence);
		if (listed == null)
		{
			return;
		}
		listed.label = item.label;
		listed.kind = item.kind;
		listed.detail = item.detail;
		listed.updated = item.updated;
		if (item.node != null)
		{
			listed.node = item.node;
		}
		conventionCombo.repaint();
		if (conventionCombo.getSelectedItem() == listed)
		{
			refreshList();
		}
	}

	final void clearConventions()
	{
		conventionCombo.removeAllItems();
		showTree(createEmptyTree());
	}

	final TreeNodeHolder findConvention(int id)
	{
		for (int i = 0; i < conventionCombo.getItemCount(); i++)
		{
			TreeNodeHolder item = (TreeNodeHolder) conventionCombo.getItemAt(i);
			if (item.sequence == id)
			{
				return item;
			}
		}
		return null;
	}

	private int indexOf(TreeNodeHolder item)
	{
		for (int i = 0; i < conventionCombo.getItemCount(); i++)
		{
			if (conventionCombo.getItemAt(i) == item)
			{
				return i;
			}
		}
		return -1;
	}

	/** Shows the selected convention's tree, asking the server for it when it is not loaded. */
	final void refreshList()
	{
		TreeNodeHolder item = (TreeNodeHolder) conventionCombo.getSelectedItem();
		copyButton.setEnabled(item != null);
		if (item == null)
		{
			showTree(createEmptyTree());
		}
		else if (item.node != null)
		{
			showTree(item.node);
		}
		else
		{
			sendConvention((byte) 10, item.sequence);
		}
	}

	private void showTree(DefaultMutableTreeNode root)
	{
		conventionTree.setModel(new DefaultTreeModel(root));
		remarkArea.setText("");
	}

	private void sendConvention(byte action, int sequence)
	{
		packet.clear();
		packet.writeInt(sequence);
		game.sendBytes(PacketFactory.build(1048, action, (byte) 0, packet));
	}

	final void clearEditor()
	{
		pairNameField.setText("");
		inviteField.setText("");
	}

	/** The header's fields are copied, so the caller may read the next pair into the same one. */
	final void addPair(SessionHeader header)
	{
		pairModel.addElement(header.title + " (" + header.host + ", " + header.region + ")");
	}

	/** An invitation was answered: another one may be sent. */
	final void refresh()
	{
		inviteButton.setEnabled(true);
		repaint();
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == conventionCombo)
		{
			refreshList();
		}
		else if (source == newButton)
		{
			String title = JOptionPane.showInputDialog(this, "Convention name:");
			if (title != null && title.trim().length() > 0)
			{
				packet.clear();
				packet.writeString(title.trim());
				game.sendBytes(PacketFactory.build(1048, (byte) 16, (byte) 0, packet));
			}
		}
		else if (source == copyButton)
		{
			TreeNodeHolder item = (TreeNodeHolder) conventionCombo.getSelectedItem();
			if (item != null)
			{
				sendConvention((byte) 18, item.sequence);
			}
		}
		else if (source == createButton)
		{
			if (pairNameField.getText().trim().length() > 0)
			{
				packet.clear();
				packet.writeString(pairNameField.getText().trim());
				game.sendBytes(PacketFactory.build(1049, (byte) 12, (byte) 0, packet));
			}
		}
		else if (source == inviteButton)
		{
			String invitee = inviteField.getText().trim();
			if (invitee.length() > 0 && pairNameField.getText().trim().length() > 0)
			{
				Player player = Player.findByName(invitee);
				packet.clear();
				packet.writeInt(game.currentPlayer.index);
				packet.writeInt(player != null ? player.index : -1);
				packet.writeString(invitee);
				packet.writeString(pairNameField.getText().trim());
				game.sendBytes(PacketFactory.build(1049, (byte) 14, (byte) 0, packet));
				inviteButton.setEnabled(false);
			}
		}
		else if (source == messageOkButton)
		{
			messageDialog.setVisible(false);
		}
	}
}
