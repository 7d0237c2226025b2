/*
 * Routes mouse clicks from the login panel and the room window to GameRoom actions. Login opens a
 * socket, or an HTTP tunnel when GameFlags.debugMode is set, and starts the owner's network thread
 * once. It then waits on a separate thread for the server to supply myPlayerName before sending a
 * login packet whose password is hashed with that name. Register sends its packet at once, cancel
 * ends the session, and each other source maps to one owner method.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import app.GameFlags;
import app.GameUtils;
import app.PacketFactory;
import app.ServerDefaults;
import net.calnelin.HttpTunnel;

final class LoginClickListener extends MouseAdapter {
	/**
	 * Counts half-second polls while waiting for the player name; it is reset on each login click
	 * and capped at 100, about 50 seconds.
	 */
	private int waitCount;
	private GameRoom owner;
	
	LoginClickListener(GameRoom owner) {
		this.owner = owner;
	}
	
	@Override
	public final void mouseClicked(MouseEvent objEvent) {
		// get click event source
		Object objSource = objEvent.getSource();

		// The login buttons are checked only while a login panel exists; otherwise clicks fall
		// through to the room controls below.
		if (owner.loginPanel != null) {
			// the login button is clicked
			if (objSource == owner.loginPanel.okButton) {
				if (!owner.loginPanel.okButton.isEnabled()) {
					return;
				}

				if (owner.loginPanel.usernameField.getText().length() == 0) {
					owner.loginPanel.showMessage("Invalid username.");
					return;
				}

				if (!GameFlags.debugMode) {
					try {
						// The socket is opened once and reused; later login clicks skip this while
						// it is set.
						if (owner.socket == null) {
							owner.socket = new Socket(owner.serverName, owner.serverPort);
							owner.inputStream = new DataInputStream(owner.socket.getInputStream());
							owner.outputStream = new DataOutputStream(owner.socket.getOutputStream());
						}
					} catch (Exception objError) {
						owner.loginPanel.showMessage("Server connection failed!");
						return;
					}
				} else {
					try {
						if (owner.httpTunnel == null) {
							owner.httpTunnel = new HttpTunnel(ServerDefaults.servletHost, 80);
							owner.httpTunnel.setKeepAlive(GameFlags.gameOver);
							owner.httpTunnel.login(owner.loginPanel.usernameField.getText().trim(), new String(owner.loginPanel.passwordField.getPassword()).trim());
							owner.inputStream = new DataInputStream(owner.httpTunnel.getInputStream());
							owner.outputStream = new DataOutputStream(owner.httpTunnel.getOutputStream());
						}
					} catch (Exception objError) {
						// Clearing the tunnel lets the next click retry the full tunnel login.
						owner.httpTunnel = null;
						owner.loginPanel.showMessage("Http tunnel connection failed!");
						return;
					}
				}

				// Client starts listening
				if (owner.networkThread == null) {
					// The owner itself is the Runnable; a thread is started only when none is
					// held.
					owner.networkThread = new Thread(owner);
					owner.networkThread.start();
				}

				// change the login panel state
				owner.loginPanel.showWaiting();

				// wait for at most 50 seconds for the user name to be received, on a thread of its
				// own, so the window keeps answering (Cancel among it) while the server is slow
				new Thread(() -> {
					waitCount = 0;
					// The wait ends early once the network thread sets myPlayerName or inputStream
					// becomes null; if all 100 polls pass, the packet below is sent anyway.
					while (waitCount < 100 && owner.myPlayerName == null && owner.inputStream != null) {
						GameUtils.sleepMillis(500);
						waitCount++;
					}

					// send login packet
					try {
						// sha1Hash takes myPlayerName, which is why this step waits for the name
						// first.
						owner.sendBytes(PacketFactory.createLoginPacket((byte)1, owner.loginPanel.usernameField.getText().trim(), GameUtils.sha1Hash(owner.myPlayerName, new String(owner.loginPanel.passwordField.getPassword()).trim()), (byte)0, "Generic Client", "1.16.0", "Checksum not used!"));
					} catch (Exception objError) {
						// Any failure here reports a busy server and closes the owner's streams;
						// the panel check covers the panel being removed during the wait.
						if (owner.loginPanel != null) {
							owner.loginPanel.showMessage("Server is busy.");
						}
						owner.closeStreams();
						return;
					}
				}).start();

				return;
			} else if (objSource == owner.loginPanel.registerButton) {
				if (!owner.loginPanel.registerButton.isEnabled()) {
					return;
				}

				owner.loginPanel.showWaiting();

				owner.sendBytes(PacketFactory.createLoginPacket((byte)0, owner.loginPanel.usernameField.getText().trim(), new String(owner.loginPanel.passwordField.getPassword()).getBytes(), (byte)0, "Generic Client", "1.16.0", "Checksum not used!"));

				return;
			} else if (objSource == owner.loginPanel.cancelButton) {
				// log out when authenticating
				owner.onConnectionLost();

				// Dropping the reference lets a later login start a fresh network thread.
				if (owner.networkThread != null) {
					owner.networkThread = null;
				}

				owner.dispose();
				owner.starter.enableRestart();
				return;
			}
		}

		// Outside the login buttons, each source maps to one GameRoom action; clicks on the own
		// avatar or on the window itself go to GameRoom.doNothing and GameRoom.ignoreMouseEvent.
		if (objSource == owner.playButton) {
			owner.playGame();
		} else if (objSource == owner.scoreButton) {
			owner.toggleOptions();
		} else if (objSource == owner.watcherButton) {
			owner.showWatchers();
		} else if (objSource == owner.optionButton) {
			owner.showProfile();
		} else if (objSource == owner.chatBoxButton) {
			owner.showChatBox();
		} else if (objSource == owner.inviteButton) {
			owner.showInviteDialog();
		} else if (objSource == owner.playerList) {
			owner.handlePlayerListClick(objEvent);
		} else if (objSource == owner.channelList) {
			owner.selectChannelFromList();
		} else if (objSource == owner.selfAvatar) {
			GameRoom.doNothing();
		} else if (objSource == owner.upButton) {
			owner.selectPreviousTable();
		} else if (objSource == owner.downButton) {
			owner.selectNextTable();
		} else if (objSource == owner.socialButton) {
			owner.showSocialWindow();
		} else if (objSource == owner.roomButton) {
			owner.toggleRoomList();
		} else if (objSource == owner.lobbyButton) {
			owner.onMouseClickChannel(objEvent);
		} else if (objSource == owner) {
			GameRoom.ignoreMouseEvent(objEvent);
		}
	}
}
