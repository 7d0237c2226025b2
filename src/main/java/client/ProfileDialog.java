/*
 * Builds a user profile dialog with a SpringLayout grid of caption labels, beveled value labels, a
 * flag, an avatar and a read-only remarks box, then fills it from a Player. The constructor lays
 * out every component once and packs. showProfile only replaces texts and icons, so the same
 * dialog can be reused for each player shown. The Player fields are read by role rather than by
 * name: status as grade, bidText as location, lastUpdateTime as join date, score as gold and
 * lastBid as remarks.
 */
package client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.net.URL;
import java.sql.Date;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import app.Assets;
import app.GameConfig;
import app.GameUtils;

final class ProfileDialog extends JDialog {
	private JPanel panel;
	private JLabel usernameLabel, gradeLabel, locationLabel, flagLabel, joinDateLabel, goldLabel, remarksLabel, nameValue, gradeValue, locationValue, avatarLabel, joinDateValue, goldValue;
	private JTextArea remarksArea;
	private SpringLayout layout;
	private byte status;

	public ProfileDialog(Frame objParent, boolean isModal) {
		super(objParent, false);
		setTitle("User Profile");

		// initialize components
		panel = new JPanel(layout = new SpringLayout());
		// 290 by 250 fits the tallest column traced below: rows start at y 5, 30, 55, 80 and 105,
		// the remarks caption at 125, and the 100-high scroll pane at 145, ending at 245.
		panel.setPreferredSize(new Dimension(290, 250));

		// username
		usernameLabel = new JLabel("Username");
		usernameLabel.setPreferredSize(new Dimension(80, 20));
		panel.add(usernameLabel);
		// Username is the anchor. Every caption hangs 5 pixels under the one above it at the same
		// left edge, and each value sits 5 pixels right of its caption, so the value column starts
		// at x 5 + 80 + 5 = 90.
		layout.putConstraint(SpringLayout.WEST, usernameLabel, 5, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.NORTH, usernameLabel, 5, SpringLayout.NORTH, panel);

		// username text
		nameValue = new JLabel("");
		nameValue.setPreferredSize(new Dimension(80, 20));
		nameValue.setBorder(BorderFactory.createLoweredBevelBorder());
		panel.add(nameValue);
		layout.putConstraint(SpringLayout.WEST, nameValue, 5, SpringLayout.EAST, usernameLabel);
		layout.putConstraint(SpringLayout.NORTH, nameValue, 0, SpringLayout.NORTH, usernameLabel);

		// grade
		gradeLabel = new JLabel("Grade");
		gradeLabel.setPreferredSize(new Dimension(80, 20));
		panel.add(gradeLabel);
		layout.putConstraint(SpringLayout.WEST, gradeLabel, 0, SpringLayout.WEST, usernameLabel);
		layout.putConstraint(SpringLayout.NORTH, gradeLabel, 5, SpringLayout.SOUTH, usernameLabel);

		// grade data
		gradeValue = new JLabel("");
		gradeValue.setPreferredSize(new Dimension(80, 20));
		gradeValue.setBorder(BorderFactory.createLoweredBevelBorder());
		panel.add(gradeValue);
		layout.putConstraint(SpringLayout.WEST, gradeValue, 5, SpringLayout.EAST, gradeLabel);
		layout.putConstraint(SpringLayout.NORTH, gradeValue, 0, SpringLayout.NORTH, gradeLabel);

		// location
		locationLabel = new JLabel("Location");
		locationLabel.setPreferredSize(new Dimension(80, 20));
		panel.add(locationLabel);
		layout.putConstraint(SpringLayout.WEST, locationLabel, 0, SpringLayout.WEST, gradeLabel);
		layout.putConstraint(SpringLayout.NORTH, locationLabel, 5, SpringLayout.SOUTH, gradeLabel);

		// country data
		locationValue = new JLabel("");
		// The location value is narrower, 50 wide, to leave room for the flag at x 90 + 50 + 2 =
		// 142.
		locationValue.setPreferredSize(new Dimension(50, 20));
		panel.add(locationValue);
		layout.putConstraint(SpringLayout.WEST, locationValue, 5, SpringLayout.EAST, locationLabel);
		layout.putConstraint(SpringLayout.NORTH, locationValue, 0, SpringLayout.NORTH, locationLabel);

		// flag
		flagLabel = new JLabel();
		flagLabel.setPreferredSize(new Dimension(30, 20));
		panel.add(flagLabel);
		layout.putConstraint(SpringLayout.WEST, flagLabel, 2, SpringLayout.EAST, locationValue);
		layout.putConstraint(SpringLayout.NORTH, flagLabel, 0, SpringLayout.NORTH, locationValue);

		// avatar
		avatarLabel = new JLabel();
		avatarLabel.setBackground(Color.black);
		avatarLabel.setOpaque(true);
		// The avatar is sized to the first suit image and shows it until a profile is loaded; it
		// sits 20 pixels right of the name value, at x 190, level with the first row.
		avatarLabel.setPreferredSize(new Dimension(Assets.suitImages[0].getWidth(this), Assets.suitImages[0].getHeight(this)));
		avatarLabel.setIcon(new ImageIcon(Assets.suitImages[0]));
		panel.add(avatarLabel);
		layout.putConstraint(SpringLayout.WEST, avatarLabel, 20, SpringLayout.EAST, nameValue);
		layout.putConstraint(SpringLayout.NORTH, avatarLabel, 0, SpringLayout.NORTH, usernameLabel);

		// join date
		joinDateLabel = new JLabel("Join Date");
		joinDateLabel.setPreferredSize(new Dimension(80, 20));
		panel.add(joinDateLabel);
		layout.putConstraint(SpringLayout.WEST, joinDateLabel, 0, SpringLayout.WEST, locationLabel);
		layout.putConstraint(SpringLayout.NORTH, joinDateLabel, 5, SpringLayout.SOUTH, locationLabel);

		// join date data
		joinDateValue = new JLabel("");
		joinDateValue.setPreferredSize(new Dimension(80, 20));
		joinDateValue.setBorder(BorderFactory.createLoweredBevelBorder());
		panel.add(joinDateValue);
		layout.putConstraint(SpringLayout.WEST, joinDateValue, 5, SpringLayout.EAST, joinDateLabel);
		layout.putConstraint(SpringLayout.NORTH, joinDateValue, 0, SpringLayout.NORTH, joinDateLabel);

		// total gold
		goldLabel = new JLabel("Gold");
		goldLabel.setPreferredSize(new Dimension(80, 20));
		panel.add(goldLabel);
		layout.putConstraint(SpringLayout.WEST, goldLabel, 0, SpringLayout.WEST, joinDateLabel);
		layout.putConstraint(SpringLayout.NORTH, goldLabel, 5, SpringLayout.SOUTH, joinDateLabel);

		// total gold data
		goldValue = new JLabel("");
		goldValue.setPreferredSize(new Dimension(80, 20));
		goldValue.setBorder(BorderFactory.createLoweredBevelBorder());
		panel.add(goldValue);
		layout.putConstraint(SpringLayout.WEST, goldValue, 5, SpringLayout.EAST, goldLabel);
		layout.putConstraint(SpringLayout.NORTH, goldValue, 0, SpringLayout.NORTH, goldLabel);

		// remarks
		remarksLabel = new JLabel("User Remarks");
		remarksLabel.setPreferredSize(new Dimension(120, 20));
		panel.add(remarksLabel);
		layout.putConstraint(SpringLayout.WEST, remarksLabel, 0, SpringLayout.WEST, goldLabel);
		// The gap is 0 here, unlike the other rows, so the remarks caption sits directly under the
		// gold row and the text area directly under the caption.
		layout.putConstraint(SpringLayout.NORTH, remarksLabel, 0, SpringLayout.SOUTH, goldLabel);

		// remarks area
		remarksArea = new JTextArea();
		// Wrapping lines keeps long remarks inside the 280-wide pane, so only vertical scrolling
		// is needed.
		remarksArea.setLineWrap(true);
		remarksArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(remarksArea);
		scrollPane.setPreferredSize(new Dimension(280, 100));
		panel.add(scrollPane);
		layout.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, remarksLabel);
		layout.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.SOUTH, remarksLabel);

		add(panel);

		status = 0;
		// pack sizes the dialog to the panel's preferred 290 by 250.
		pack();
	}

	/**
	 * Loads one player's data into the existing components; a null player leaves the previous
	 * contents on screen.
	 */
	final void showProfile(Player objPlayer) {
		if (objPlayer == null) {
			return;
		}

		// update name
		nameValue.setText(objPlayer.label);
		// status stands for grade
		gradeValue.setText(GameUtils.formatHoursMinutes(objPlayer.status));
		// bid text stands for location
		locationValue.setText(objPlayer.bidText);

		// set the flag image
		String strLang = objPlayer.bidText;
		// The flag file name is the location text lowercased, so a location of "FR" loads
		// graphics/flag/fr.gif relative to GameConfig.baseUrl.
		try {
			Image objFlag = ImageIO.read(new URL(GameConfig.baseUrl, "graphics/flag/" + strLang.toLowerCase() + ".gif"));

			// Scaled to 30 by 20 to match the flag label's preferred size.
			flagLabel.setIcon(new ImageIcon(objFlag.getScaledInstance(30, 20, Image.SCALE_SMOOTH)));
		} catch (Exception objError) {
			System.out.println(objError);
			flagLabel.setIcon(null);
		}

		// set total gold
		goldValue.setText(objPlayer.score + "g");

		// set the join date
		joinDateValue.setText(new java.sql.Date(objPlayer.lastUpdateTime).toString());

		// set the avatar
		avatarLabel.setIcon(new ImageIcon(Assets.suitImages[objPlayer.imageIndex]));

		// set the remarks area
		remarksArea.setText(objPlayer.lastBid);
	}
}
