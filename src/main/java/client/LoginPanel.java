/*
 * Login form shown inside a GameRoom frame. The constructor lays out username and password fields,
 * OK, cancel and register buttons and a status line with SpringLayout. It also sets the frame
 * title, enables the frame's connection menu item and starts loading a wallpaper image.
 * showWaiting and showMessage switch the form between waiting for the server and taking input
 * again, and paintComponent draws the wallpaper behind the controls.
 */
package client;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import app.GameConfig;
import app.cards.LocaleManager;

final class LoginPanel extends JPanel {

  private Image wallpaper = null;
  private JLabel usernameLabel;
  JTextField usernameField;
  private JLabel passwordLabel;
  JPasswordField passwordField;
  JButton okButton;
  JButton cancelButton;
  JButton registerButton;
  private JLabel statusLabel;
  private SpringLayout layout = new SpringLayout();

  public LoginPanel(GameRoom frame) {
    this.setLayout(this.layout);
    this.setPreferredSize(new Dimension(300, 180));
    this.setFont(new Font("Dialog", 0, 14));
    this.usernameLabel = new JLabel(LocaleManager.bundle.getString("username"));
    this.usernameLabel.setPreferredSize(new Dimension(72, 25));
    this.add(this.usernameLabel);
    // Each constraint ties a component to the panel or to an earlier component. Labels sit 40 px
    // from the left edge, each field sits 20 px right of its label on the same top line, and the
    // password row sits 10 px below the username row.
    this.layout.putConstraint("West", this.usernameLabel, 40, "West", this);
    this.layout.putConstraint("North", this.usernameLabel, 20, "North", this);
    this.usernameField = new JTextField();
    this.usernameField.setPreferredSize(new Dimension(108, 25));
    this.usernameField.setFont(new Font("Dialog", 0, 14));
    this.add(this.usernameField);
    this.layout.putConstraint("West", this.usernameField, 20, "East", this.usernameLabel);
    this.layout.putConstraint("North", this.usernameField, 0, "North", this.usernameLabel);
    this.passwordLabel = new JLabel(LocaleManager.bundle.getString("password"));
    this.passwordLabel.setPreferredSize(new Dimension(72, 25));
    this.add(this.passwordLabel);
    this.layout.putConstraint("West", this.passwordLabel, 0, "West", this.usernameLabel);
    this.layout.putConstraint("North", this.passwordLabel, 10, "South", this.usernameLabel);
    this.passwordField = new JPasswordField();
    this.passwordField.setPreferredSize(new Dimension(108, 25));
    this.passwordField.setFont(new Font("Dialog", 0, 14));
    this.passwordField.setEchoChar('*');
    this.add(this.passwordField);
    this.layout.putConstraint("West", this.passwordField, 20, "East", this.passwordLabel);
    this.layout.putConstraint("North", this.passwordField, 0, "North", this.passwordLabel);
    this.okButton = new JButton(LocaleManager.bundle.getString("ok"));
    this.okButton.setPreferredSize(new Dimension(75, 24));
    this.add(this.okButton);
    // OK is indented 20 px from the labels and placed 20 px under the password row; cancel follows
    // 50 px to its right.
    this.layout.putConstraint("West", this.okButton, 20, "West", this.passwordLabel);
    this.layout.putConstraint("North", this.okButton, 20, "South", this.passwordLabel);
    this.cancelButton = new JButton(LocaleManager.bundle.getString("cancel"));
    this.cancelButton.setPreferredSize(new Dimension(75, 24));
    this.add(this.cancelButton);
    this.layout.putConstraint("West", this.cancelButton, 50, "East", this.okButton);
    this.layout.putConstraint("North", this.cancelButton, 0, "North", this.okButton);
    this.registerButton = new JButton("Register at HomePage");
    this.registerButton.setPreferredSize(new Dimension(200, 24));
    // The register button starts disabled, and both showWaiting and showMessage keep it disabled.
    this.registerButton.setEnabled(false);
    this.add(this.registerButton);
    this.layout.putConstraint("West", this.registerButton, 0, "West", this.okButton);
    this.layout.putConstraint("North", this.registerButton, 5, "South", this.okButton);
    this.statusLabel = new JLabel("");
    this.statusLabel.setPreferredSize(new Dimension(338, 22));
    this.statusLabel.setFont(new Font("Dialog", 0, 12));
    this.add(this.statusLabel);
    this.layout.putConstraint("West", this.statusLabel, 0, "West", this);
    // Pinning South to the panel's South keeps the status line on the bottom edge whatever the
    // panel's height.
    this.layout.putConstraint("South", this.statusLabel, 0, "South", this);
    frame.setTitle("We We Web Login");
    frame.connectionItem.setEnabled(true);

    // Any failure building the URL is swallowed and leaves wallpaper null, which paintComponent
    // checks. Toolkit.getImage may return before the image is loaded; passing the panel as
    // observer to drawImage repaints it as pixels arrive.
    try {
      this.wallpaper = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/login_wallpaper.jpg"));
    } catch (Exception e) {
    }

    // All three buttons share frame.loginClickListener, which must tell them apart by event source.
    this.okButton.addMouseListener(frame.loginClickListener);
    this.registerButton.addMouseListener(frame.loginClickListener);
    this.cancelButton.addMouseListener(frame.loginClickListener);
  }

  public final void showWaiting() {
    // OK is disabled so the form cannot be submitted again while a reply is pending.
    this.okButton.setEnabled(false);
    this.registerButton.setEnabled(false);
    this.statusLabel.setText("Waiting for the server to respond...");
  }

  public final void showMessage(String message) {
    this.okButton.setEnabled(true);
    this.registerButton.setEnabled(false);
    // Focus returns to the username field so typing can resume at once.
    this.usernameField.requestFocus();
    this.statusLabel.setText(message);
  }

  @Override
  public final void paintComponent(Graphics g) {
    // The superclass call paints the background first, and children are painted after
    // paintComponent, so the wallpaper ends up under the fields and buttons.
    super.paintComponent(g);
    if (this.wallpaper != null) {
      g.drawImage(this.wallpaper, 0, 0, this);
    }

  }
}
