/*
 * Shows the rooms the server reports in a name-sorted list and lets the user ask to move to the
 * selected one. Rooms arrive through addRoom and clearRooms. Opening the dialog with an empty
 * list, or pressing refresh, sends a list request through the room window. A switch request starts
 * a cooldown of refreshSeconds from lastRefreshTime. The daemon refreshTimer later runs a
 * RoomRefreshTask, so updateSwitchEnabled can enable the switch button once a room is selected and
 * the cooldown has passed.
 */
package client;

import app.Assets;
import app.PacketFactory;
import app.cards.LocaleManager;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public final class RoomSelectorDialog extends JDialog implements ActionListener {
   private GameRoom room;
   private JButton switchButton;
   private JButton cancelButton;
   JButton refreshButton;
   private DefaultListModel roomModel = new DefaultListModel();
   JList roomList = new JList(this.roomModel);
   private RoomSelectorClickListener roomListener = new RoomSelectorClickListener(this, (byte)0);
   private int refreshSeconds = 10;
   private long lastRefreshTime;
   /**
    * A daemon timer, so pending tasks do not keep the program alive; dispose cancels it.
    */
   private final Timer refreshTimer = new Timer(true);

   RoomSelectorDialog(GameRoom room, boolean modal) {
      super(room, false);
      // Backdating by a full cooldown makes cooldownElapsed true at once, so the first switch is
      // not blocked.
      this.lastRefreshTime = System.currentTimeMillis() - (long)(this.refreshSeconds * 1000);
      this.setTitle("Room Selector");
      // 1 is HIDE_ON_CLOSE: closing only hides the dialog, and its list stays for the next
      // showing.
      this.setDefaultCloseOperation(1);
      this.room = room;
      Container contentPane;
      (contentPane = this.getContentPane()).setLayout(new FlowLayout(0));
      contentPane.setPreferredSize(new Dimension(350, 245));
      this.roomList.setCellRenderer(new BevelCellRenderer(this));
      this.roomList.setBorder(new LineBorder(Color.black));
      this.roomList.setPreferredSize(new Dimension(340, 200));
      this.roomList.setBackground(Color.LIGHT_GRAY);
      this.roomList.setVisible(true);
      contentPane.add(this.roomList);
      JPanel buttonPanel;
      (buttonPanel = new JPanel(new GridLayout(1, 0))).setPreferredSize(new Dimension(340, 30));
      buttonPanel.add(this.switchButton = new JButton(LocaleManager.bundle.getString("switch")));
      buttonPanel.add(this.cancelButton = new JButton(LocaleManager.bundle.getString("cancel")));
      buttonPanel.add(this.refreshButton = new JButton(LocaleManager.bundle.getString("refresh")));
      contentPane.add(buttonPanel);
      this.pack();
      this.roomList.addMouseListener(this.roomListener);
      this.switchButton.addActionListener(this);
      this.cancelButton.addActionListener(this);
      this.refreshButton.addActionListener(this);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Object source;
      if((source = event.getSource()) == this.switchButton) {
         // After a request is sent the button stays disabled until the scheduled task checks it
         // again; it is turned back on at once only when nothing was sent.
         this.switchButton.setEnabled(false);
         if(!this.switchRoom()) {
            this.switchButton.setEnabled(true);
         }

         // With the default 10 seconds, the task fires 10000 ms later.
         this.lastRefreshTime = System.currentTimeMillis();
         this.refreshTimer.schedule(new RoomRefreshTask(this), (long)(this.refreshSeconds * 1000));
      } else if(source == this.cancelButton) {
         this.setVisible(false);
      } else if(source == this.refreshButton) {
         this.refreshButton.setEnabled(false);
         this.requestRoomList();
         this.refreshTimer.schedule(new ReenableTask(this), (long)(this.refreshSeconds * 1000));
      }

   }

   private boolean cooldownElapsed() {
      // Example: with refreshSeconds 10, switching is allowed once 10000 ms have passed since
      // lastRefreshTime.
      return System.currentTimeMillis() - this.lastRefreshTime >= (long)(this.refreshSeconds * 1000);
   }

   private boolean switchRoom() {
      JPanel selected;
      if((selected = (JPanel)this.roomList.getSelectedValue()) == null) {
         return false;
      } else if(this.room.currentPlayer.table != null) {
         this.room.appendErrorText("Reject switching room: You are sitting in table.");
         return false;
      } else {
         int roomId;
         // split keeps the text after '#', so "Room #42" gives 42; any failure here returns false
         // without sending anything.
         try {
            // The first label reads "Room #<id>".
            roomId = Integer.parseInt(((JLabel)selected.getComponent(0)).getText().split("#")[1]);
         } catch (Exception e) {
            return false;
         }

         // The shared commandPacket is cleared first, so the body holds only the room id.
         this.room.commandPacket.clear();
         this.room.commandPacket.writeInt(roomId);
         this.room.sendBytes(PacketFactory.build(1052, (byte)7, (byte)-1, this.room.commandPacket));
         return true;
      }
   }

   final void resetCooldown() {
      this.lastRefreshTime = System.currentTimeMillis() - (long)(this.refreshSeconds * 1000);
   }

   final void updateSwitchButton() {
      // Only ever enables the button; unlike updateSwitchEnabled, it never turns it off.
      if(this.roomList.getSelectedValue() != null && this.cooldownElapsed()) {
         this.switchButton.setEnabled(true);
      }
   }

   public final void addRoom(int roomId, String name, String description, int players, int capacity) {
      JPanel entry;
      (entry = new JPanel(new GridLayout(0, 1))).add(new JLabel("Room #" + Integer.toString(roomId)));
      JLabel nameLabel = new JLabel(name + " (" + players + "/" + capacity + ")");
      JLabel label;
      entry.add(label = nameLabel);
      label.setFont(Assets.boldFont);
      entry.add(label = new JLabel(description));
      label.setFont(Assets.normalFont);
      boolean inserted = false;

      // Keep the list sorted by room name.
      for(int i = 0; i < this.roomModel.size(); ++i) {
         // The stored label carries the " (players/capacity)" suffix and name does not. So "Beta
         // (2/4)" against "Alpha" puts Alpha first. A new room named like an existing one goes
         // before it, because the longer string compares greater.
         if((((JLabel)((JPanel)this.roomModel.get(i)).getComponent(1)).getText()).compareTo(name) > 0) {
            this.roomModel.add(i, entry);
            inserted = true;
            break;
         }
      }

      if(!inserted) {
         this.roomModel.addElement(entry);
      }

   }

   public final void clearRooms() {
      this.roomModel.clear();
      // With the selection cleared, the update that follows always disables the switch button.
      this.roomList.clearSelection();
      this.updateSwitchEnabled();
   }

   @Override
   public final void dispose() {
      this.room = null;
      // Once cancelled, the Timer rejects any new schedule with IllegalStateException, so a
      // disposed dialog cannot start a cooldown again.
      this.refreshTimer.cancel();
      super.dispose();
   }

   public final void updateLabels() {
      this.switchButton.setText(LocaleManager.bundle.getString("switch"));
      this.cancelButton.setText(LocaleManager.bundle.getString("cancel"));
      this.refreshButton.setText(LocaleManager.bundle.getString("refresh"));
   }

   public final void updateSwitchEnabled() {
      this.switchButton.setEnabled(this.roomList.getSelectedValue() != null && this.cooldownElapsed());
   }

   @Override
   public final void setVisible(boolean visible) {
      if(visible) {
         RoomSelectorDialog dialog = this;
         Rectangle ownerBounds = this.room.getBounds();
         Rectangle dialogBounds = dialog.getBounds();
         // Centres the dialog on the room window, using the dialog's current size from pack.
         dialog.setLocation(ownerBounds.x + (ownerBounds.width - dialogBounds.width) / 2, ownerBounds.y + (ownerBounds.height - dialogBounds.height) / 2);
         // An empty list triggers one request, so the first showing fills itself.
         if(this.roomModel.isEmpty()) {
            this.requestRoomList();
         }
      }

      super.setVisible(visible);
   }

   public final void requestRoomList() {
      // The list request carries an empty body under command 1052, code 5.
      this.room.commandPacket.clear();
      this.room.sendBytes(PacketFactory.build(1052, (byte)5, (byte)-1, this.room.commandPacket));
   }
}
