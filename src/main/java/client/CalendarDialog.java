/*
 * Shows a non-modal month calendar that pages back and forth at most three months either side of
 * the starting month, and opens the owning room's event dialog for a clicked day. Each month panel
 * is built once and cached in panelCache under a year-month key, and building it also sends a
 * request for that month's data through the owner. The constructor lays out the arrows, header
 * label and an empty holder but shows no month itself; refresh or an arrow click fills the grid.
 * Clicking a day fills the event dialog with the rooms whose time span covers that moment, selects
 * the first one and requests its details.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;

import app.cards.LocaleManager;
import app.PacketFactory;
import app.ParamBuffer;
import app.Room;

final class CalendarDialog extends JDialog implements ActionListener, MouseListener
{
    /**
     * The parent frame cast to GameRoom; it supplies the player label, the send method and the
     * shared event dialog.
     */
    private GameRoom owner;
    private Calendar today;
    private long todayMillis;
    /**
     * The calendar of the month on display; the arrows move it one month at a time, and day clicks
     * copy it and change only its day.
     */
    private Calendar shown;
    private long shownMillis;
    /**
     * Maps a monthKey to that month's JPanel, and the same key with "D" appended to the month's
     * array of day labels.
     */
    HashMap panelCache;
    private Border dayBorder;
    private Border todayBorder;
    private SpringLayout layout;
    private JButton prevButton;
    private JButton nextButton;
    private JLabel monthLabel;
    private JPanel calendarHolder;
    /**
     * Months between the displayed month and the starting one, kept within -maxOffset..maxOffset
     * by the arrow handler.
     */
    private int offset;
    private int maxOffset;
    
    /**
     * The modal argument is not used: the dialog is created non-modal, sized, centred over the
     * parent and made visible at once. The parent must be a GameRoom or the cast below throws
     * ClassCastException.
     */
    CalendarDialog(final JFrame parent, final boolean modal) {
        super(parent, false);
        this.today = Calendar.getInstance();
        this.todayMillis = this.today.getTimeInMillis();
        this.shown = Calendar.getInstance();
        this.shownMillis = this.todayMillis;
        this.panelCache = new HashMap();
        this.dayBorder = BorderFactory.createLineBorder(Color.black);
        this.todayBorder = BorderFactory.createLineBorder(Color.MAGENTA);
        this.layout = new SpringLayout();
        this.prevButton = new JButton("\u2190");
        this.nextButton = new JButton("\u2192");
        this.calendarHolder = new JPanel(new BorderLayout());
        this.offset = 0;
        this.maxOffset = 3;
        this.owner = (GameRoom)parent;
        this.setTitle(LocaleManager.bundle.getString("calendar"));
        final JPanel contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(this.layout);
        contentPane.add(this.prevButton);
        // SpringLayout pins the arrows to the top corners, stretches the month label between them
        // at the same height, and lets the holder fill everything below.
        this.layout.putConstraint("West", this.prevButton, 0, "West", contentPane);
        this.layout.putConstraint("North", this.prevButton, 0, "North", contentPane);
        contentPane.add(this.nextButton);
        this.layout.putConstraint("East", this.nextButton, 0, "East", contentPane);
        this.layout.putConstraint("North", this.nextButton, 0, "North", contentPane);
        (this.monthLabel = new JLabel()).setFont(AbstractGamePanel.boldFont16);
        this.monthLabel.setHorizontalAlignment(0);
        this.monthLabel.setVerticalAlignment(0);
        contentPane.add(this.monthLabel);
        this.layout.putConstraint("West", this.monthLabel, 0, "East", this.prevButton);
        this.layout.putConstraint("East", this.monthLabel, 0, "West", this.nextButton);
        this.layout.putConstraint("North", this.monthLabel, 0, "North", this.prevButton);
        this.layout.putConstraint("South", this.monthLabel, 0, "South", this.prevButton);
        contentPane.add(this.calendarHolder);
        this.layout.putConstraint("West", this.calendarHolder, 0, "West", contentPane);
        this.layout.putConstraint("East", this.calendarHolder, 0, "East", contentPane);
        this.layout.putConstraint("North", this.calendarHolder, 0, "South", this.nextButton);
        this.layout.putConstraint("South", this.calendarHolder, 0, "South", contentPane);
        this.prevButton.addActionListener(this);
        this.nextButton.addActionListener(this);
        this.setSize(640, 260);
        this.setLocationRelativeTo(parent);
        this.setVisible(true);
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        final Object source;
        if ((source = e.getSource()) == this.prevButton) {
            if (this.offset <= -this.maxOffset) {
                return;
            }
            --this.offset;
            this.nextButton.setEnabled(true);
            if (this.offset <= -this.maxOffset) {
                this.prevButton.setEnabled(false);
            }
            // Field 2 is MONTH; Calendar.add keeps the day within the new month's length.
            this.shown.add(2, -1);
            this.shownMillis = this.shown.getTimeInMillis();
            this.showMonth(this.shownMillis);
        }
        else if (source == this.nextButton) {
            if (this.offset >= this.maxOffset) {
                return;
            }
            ++this.offset;
            this.prevButton.setEnabled(true);
            if (this.offset >= this.maxOffset) {
                this.nextButton.setEnabled(false);
            }
            this.shown.add(2, 1);
            this.shownMillis = this.shown.getTimeInMillis();
            this.showMonth(this.shownMillis);
        }
    }
    
    /**
     * Builds a header row of weekday names above a grid of day labels for the month containing n,
     * and stores the day labels in panelCache under the month key plus "D". Sunday, which is index
     * 1 both in DateFormatSymbols and in DAY_OF_WEEK, is drawn red in the header and in the grid.
     */
    private JPanel buildMonthPanel(final long n) {
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(n);
        final SpringLayout layout = new SpringLayout();
        final JPanel panel = new JPanel(layout);
        // getWeekdays returns eight entries with an empty one at index 0, which is why the loop
        // runs from 1 to 7.
        final String[] weekdays = new DateFormatSymbols().getWeekdays();
        final JPanel headerPanel = new JPanel(new GridLayout(1, 7, 1, 1));
        for (int i = 1; i < 8; ++i) {
            final JLabel label = new JLabel(weekdays[i]);
            if (i == 1) {
                label.setForeground(Color.red);
            }
            label.setBorder(this.dayBorder);
            label.setHorizontalAlignment(0);
            headerPanel.add(label);
        }
        panel.add(headerPanel);
        layout.putConstraint("West", headerPanel, 1, "West", panel);
        layout.putConstraint("East", headerPanel, 0, "East", panel);
        layout.putConstraint("North", headerPanel, 0, "North", panel);
        // Field 5 is DAY_OF_MONTH; the row count is the number of Sunday-first weeks this month
        // spans.
        final int actualMaximum = instance.getActualMaximum(5);
        instance.set(5, 1);
        // Field 7 is DAY_OF_WEEK, 1 for Sunday. Example: a 31-day month that starts on a Saturday
        // (7) gives (6 + 31 + 6) / 7 = 6 rows.
        final int actualMaximum2 = (instance.get(7) - 1 + actualMaximum + 6) / 7;
        final JPanel panel2 = new JPanel(new GridLayout(actualMaximum2, 7, 1, 1));
        final JLabel[] array = new JLabel[actualMaximum];
        this.panelCache.put(monthKey(n) + "D", array);
        instance.set(5, 1);
        // cells before the first weekday of the month stay empty
        final int n2 = instance.get(7) - 1;
        int n3 = 0;
        // Fills rows * 7 cells, and n3 counts the days placed. In the Saturday example the first 6
        // cells are blank, days 1 to 31 fill cells 6 to 36, and cells 37 to 41 are blank, because
        // n3 has reached the day count.
        for (int j = 0; j < actualMaximum2 * 7; ++j) {
            if (j < n2 || n3 >= actualMaximum) {
                final JLabel label2 = new JLabel();
                label2.setBorder(this.dayBorder);
                panel2.add(label2);
            }
            else {
                array[n3] = new JLabel(Integer.toString(n3 + 1));
                instance.set(5, n3 + 1);
                // A day gets the magenta border when its year (1), month (2) and day (5) match the
                // today calendar captured when the dialog was built.
                if (instance.get(1) == this.today.get(1) && instance.get(2) == this.today.get(2) && instance.get(5) == this.today.get(5)) {
                    array[n3].setBorder(this.todayBorder);
                }
                else {
                    array[n3].setBorder(this.dayBorder);
                }
                final JLabel label3 = array[n3];
                // Only day labels get this listener, so blank cells never reach mouseClicked.
                label3.addMouseListener(this);
                label3.setHorizontalAlignment(0);
                if (instance.get(7) == 1) {
                    label3.setForeground(Color.red);
                }
                panel2.add(array[n3]);
                ++n3;
            }
        }
        panel.add(panel2);
        layout.putConstraint("West", panel2, 1, "West", panel);
        layout.putConstraint("East", panel2, 0, "East", panel);
        layout.putConstraint("North", panel2, 1, "South", headerPanel);
        // Ties the panel's bottom edge to the grid so that the panel's preferred height follows
        // its row count.
        layout.putConstraint("South", panel, 1, "South", panel2);
        return panel;
    }
    
    @Override
    public final void dispose() {
        // The owner reference is cleared only after the window has been released.
        super.dispose();
        this.owner = null;
    }
    
    /**
     * The cache key is the year and the one-based month without zero padding: a MONTH value of 0
     * in year Y gives "Y-1".
     */
    static String monthKey(final long timeInMillis) {
        final Calendar instance;
        (instance = Calendar.getInstance()).setTimeInMillis(timeInMillis);
        return Integer.toString(instance.get(1)) + "-" + Integer.toString(instance.get(2) + 1);
    }
    
    @Override
    public final void mouseClicked(final MouseEvent e) {
        final Object source;
        if ((source = e.getSource()) instanceof JLabel) {
            final JLabel label = (JLabel)source;
            if (this.owner.gameEventWindow == null) {
                this.owner.gameEventWindow = new GameEventDialog(this.owner, false);
            }
            final String[] split = label.getText().split(" ");
            int day;
            try {
                if ((day = Integer.parseInt(split[0])) <= 0 || day > 31) {
                    return;
                }
            }
            catch (Exception ex) {
                return;
            }
            final Calendar clone;
            (clone = (Calendar)this.shown.clone()).set(5, day);
            final GameEventDialog gameEventWindow = this.owner.gameEventWindow;
            final long timeInMillis = clone.getTimeInMillis();
            gameEventWindow.calendar.setTimeInMillis(timeInMillis);
            gameEventWindow.comboItems.clear();
            // Room.rooms is locked while it is scanned. A room is listed when startTime <= t <=
            // endTime, so both ends are inclusive.
            synchronized (Room.rooms) {
                for (int i = 0; i < Room.rooms.size(); ++i) {
                    final Room room;
                    if ((room = (Room)Room.rooms.get(i)).startTime <= timeInMillis && room.endTime >= timeInMillis) {
                        gameEventWindow.comboItems.addElement(room);
                    }
                }
            }
            // When the combo has any items, the first one is selected, recorded, re-added to
            // comboItems if missing and shown, and its id is sent in a packet built with 1051 and
            // sub-code 1.
            if (gameEventWindow.eventCombo.getItemCount() != 0) {
                gameEventWindow.eventCombo.setSelectedIndex(0);
                final Room selectedEvent;
                if ((selectedEvent = (Room)gameEventWindow.eventCombo.getSelectedItem()) != null) {
                    gameEventWindow.selectedEvent = selectedEvent;
                    if (!gameEventWindow.comboItems.contains(selectedEvent)) {
                        gameEventWindow.comboItems.add(selectedEvent);
                    }
                    gameEventWindow.showEvent(selectedEvent);
                }
                final Room selectedEvent2;
                if ((selectedEvent2 = (Room)gameEventWindow.eventCombo.getSelectedItem()) != null) {
                    final ParamBuffer paramBuffer = new ParamBuffer(2, 2, 2);
                    paramBuffer.writeInt(selectedEvent2.id);
                    gameEventWindow.gameFrame.sendBytes(PacketFactory.build(1051, (byte)1, (byte)0, paramBuffer));
                }
            }
            // The dialog is shown even when no room matched, in which case it only has its
            // calendar reset and its list cleared.
            this.owner.gameEventWindow.setVisible(true);
        }
    }
    
    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
    }
    
    final void updateTitle() {
        this.setTitle(LocaleManager.bundle.getString("calendar"));
    }
    
    /**
     * Redraws the month currently shown. Because the constructor shows nothing, the first call
     * builds that month and sends its request.
     */
    final void refresh() {
        this.showMonth(this.shownMillis);
    }
    
    /**
     * A cache miss builds and stores the panel, then sends the current player's label (or an empty
     * string when there is none) with time n in a packet built with 1051 and sub-code 0. A hit
     * sends nothing, so a month is not requested again while its cache entry remains.
     */
    private void showMonth(final long n) {
        // In SimpleDateFormat a pattern of four or more M letters gives the full month name.
        this.monthLabel.setText(new SimpleDateFormat("yyyy MMMMM").format(new Date(n)));
        JPanel monthPanel;
        final JPanel panel;
        if (this.panelCache.containsKey(monthKey(n))) {
            panel = (JPanel)this.panelCache.get(monthKey(n));
        }
        else {
            // first time this month is shown: build it and request its data
            monthPanel = (panel = this.buildMonthPanel(n));
            this.panelCache.put(monthKey(n), monthPanel);
            final ParamBuffer paramBuffer = new ParamBuffer(2, 2, 7);
            if (this.owner.currentPlayer != null) {
                paramBuffer.writeString(this.owner.currentPlayer.label);
            }
            else {
                paramBuffer.writeString("");
            }
            paramBuffer.writeLong(n);
            this.owner.sendBytes(PacketFactory.build(1051, (byte)0, (byte)0, paramBuffer));
        }
        monthPanel = panel;
        // The old panel is removed before the new one is added, and revalidate and repaint make
        // the swapped panel lay out and draw.
        this.calendarHolder.removeAll();
        this.calendarHolder.add(monthPanel, "Center");
        this.calendarHolder.revalidate();
        this.repaint();
    }
}
