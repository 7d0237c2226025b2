/*
 * A separate chat window for a GameRoom: a read-only styled text pane above a channel button and
 * an input line. appendText parses each incoming HTML fragment with ChatParserCallback, which
 * fills textBuffer with the plain text and fontAttrs with the last font tag's attributes. The text
 * is then inserted in that color, with smiley codes swapped for icons. Enter in the input line
 * copies the text into the room's own input field and calls its send method, and closing the
 * window hides and disposes it.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import app.Assets;
import app.GameConfig;

final class ChatFrame extends JFrame
{
    GameRoom app;
    private JScrollPane scrollPane;
    JTextPane textPane;
    private StyledDocument document;
    /**
     * Written by ChatParserCallback; it stays null when a message has no font tag.
     */
    SimpleAttributeSet fontAttrs;
    private SimpleAttributeSet textAttrs;
    /**
     * Shared with ChatParserCallback, which appends to it during parsing; appendText clears it
     * before each parse.
     */
    StringBuffer textBuffer;
    private JPanel inputPanel;
    JButton channelButton;
    JTextField inputField;
    private HTMLEditorKit.ParserCallback parserCallback;
    
    public ChatFrame(final GameRoom app, final String title) {
        super(title);
        this.textBuffer = new StringBuffer();
        this.parserCallback = new ChatParserCallback(this);
        this.app = app;
        // 0 is DO_NOTHING_ON_CLOSE, so closing is left to ChatWindowAdapter.
        this.setDefaultCloseOperation(0);
        this.setSize(450, 330);
        this.getContentPane().setLayout(new BorderLayout());
        this.textPane = new JTextPane();
        this.textPane.setEditable(false);
        final JTextPane textPane = this.textPane;
        final GameRoom app2 = this.app;
        textPane.setBackground(GameRoom.backgroundColor);
        final JTextPane textPane2 = this.textPane;
        final GameRoom app3 = this.app;
        textPane2.setForeground(GameRoom.foregroundColor);
        this.document = this.textPane.getStyledDocument();
        this.scrollPane = new JScrollPane(this.textPane);
        // 22 is VERTICAL_SCROLLBAR_ALWAYS.
        this.scrollPane.setVerticalScrollBarPolicy(22);
        this.getContentPane().add(this.scrollPane, "Center");
        (this.inputPanel = new JPanel()).setLayout(new BorderLayout());
        (this.channelButton = new JButton()).setMargin(new Insets(0, -5, 0, -5));
        // A preferred width of 0 is only an initial value; setChannel later copies the lobby
        // button's preferred size.
        this.channelButton.setPreferredSize(new Dimension(0, 19));
        this.channelButton.setFont(new Font("SansSerif", 0, 12));
        // "Before" is BorderLayout.LINE_START, and "Last" below is PAGE_END.
        this.inputPanel.add(this.channelButton, "Before");
        (this.inputField = new JTextField()).setFont(new Font("SansSerif", 0, 12));
        this.inputField.setBackground(Color.white);
        this.inputField.setForeground(Color.black);
        this.inputPanel.add(this.inputField, "Center");
        this.getContentPane().add(this.inputPanel, "Last");
        this.addWindowListener(new ChatWindowAdapter(this));
        final ChatKeyAdapter keyAdapter;
        this.inputField.addKeyListener(keyAdapter = new ChatKeyAdapter(this));
        final ChatButtonMouseAdapter buttonMouseAdapter;
        this.channelButton.addMouseListener(buttonMouseAdapter = new ChatButtonMouseAdapter(this));
    }
    
    /**
     * A null or empty channel falls back to "[Table]" when the room has both a current player and
     * a game panel, otherwise to "[Lobby]". The label is padded with a space on each side.
     */
    final void setChannel(String s) {
        if (s == null) {
            s = "";
        }
        if (s.equals("")) {
            if (this.app.currentPlayer != null && this.app.gamePanel != null) {
                s = "[Table]";
            }
            else {
                s = "[Lobby]";
            }
        }
        this.channelButton.setText(" " + s + " ");
        this.channelButton.setPreferredSize(this.app.lobbyButton.getPreferredSize());
    }
    
    public final void appendText(final String s) {
        // Appends are serialized on the text pane, so the parse results held in the shared fields
        // cannot mix between two messages.
        synchronized (this.textPane) {
            // keep the chat history bounded
            if (this.textPane.getText().length() >= 8192) {
                try {
                    this.document.remove(0, 1024);
                }
                catch (BadLocationException ex) {}
            }
            final Style addStyle = this.document.addStyle("icon", null);
            // Newlines become BR tags, so they reach the callback as BR tags, which it turns back
            // into newlines.
            final String s2 = s.replaceAll("\n", "<br>");
            // Reset so that a color from the previous message is not reused when this one has no
            // font tag.
            this.fontAttrs = null;
            try {
                this.textBuffer.setLength(0);
                final StringReader stringReader = new StringReader(s2);
                // Parse failures are swallowed, and whatever text had been collected is still
                // inserted.
                new ParserDelegator().parse(stringReader, this.parserCallback, false);
            }
            catch (Exception ex2) {}
            try {
                this.textAttrs = new SimpleAttributeSet();
                final SimpleAttributeSet textAttrs = this.textAttrs;
                final GameRoom app = this.app;
                // The default color is the room's foreground; a color attribute on a font tag
                // overrides it through GraphicsUtil.parseHexColor.
                StyleConstants.setForeground(textAttrs, GameRoom.foregroundColor);
                if (this.fontAttrs != null) {
                    final Enumeration attributeNames = this.fontAttrs.getAttributeNames();
                    while (attributeNames.hasMoreElements()) {
                        final Object nextElement;
                        if ((nextElement = attributeNames.nextElement()).toString().equals("color")) {
                            StyleConstants.setForeground(this.textAttrs, GraphicsUtil.parseHexColor((String)this.fontAttrs.getAttribute(nextElement)));
                        }
                    }
                }
                final String string = this.textBuffer.toString();
                int length = 0;
                // replace the earliest smiley code with its icon until none is left
                while (true) {
                    int n2 = -1;
                    int n4;
                    int n3 = -1;
                    // Scans the smileys from last to first and keeps the earliest match at or
                    // after length. On a tie, the higher index found first wins, because a later
                    // match must be strictly earlier. Example: for "a:)b" with ":)" at 1, "a" is
                    // inserted, then the icon, then length becomes 3 and "b" follows.
                    for (int i = GameConfig.smileys.length - 1; i >= 0; --i) {
                        if ((n4 = string.indexOf(GameConfig.smileys[i][0], length)) != -1 && n2 == -1 || (n4 < n2 && n2 != -1 && n4 != -1)) {
                            n3 = i;
                            n2 = n4;
                        }
                    }
                    if (n2 == -1) {
                        break;
                    }
                    if ((n4 = n2) > 0) {
                        this.document.insertString(this.textPane.getDocument().getLength(), string.substring(length, n4), this.textAttrs);
                    }
                    // Icons are loaded lazily from graphics/ under baseUrl and cached in
                    // Assets.iconImages by smiley index.
                    if (Assets.iconImages[n3] == null) {
                        Assets.iconImages[n3] = new ImageIcon(Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.baseUrl, "graphics/" + GameConfig.smileys[n3][1])));
                    }
                    StyleConstants.setIcon(addStyle, Assets.iconImages[n3]);
                    // The smiley code is inserted with the icon style, so the pane draws the icon
                    // while the document keeps the code characters.
                    this.document.insertString(this.textPane.getDocument().getLength(), GameConfig.smileys[n3][0], addStyle);
                    length = n4 + GameConfig.smileys[n3][0].length();
                }
                this.document.insertString(this.textPane.getDocument().getLength(), string.substring(length, string.length()), this.textAttrs);
            }
            catch (Exception ex3) {
                System.out.println(ex3);
            }
            try {
                this.document.insertString(this.textPane.getDocument().getLength(), "\n", this.textAttrs);
            }
            catch (BadLocationException ex4) {}
            // Moving the caret to the end scrolls the pane to the newest line.
            this.textPane.setCaretPosition(this.textPane.getDocument().getLength());
        }
    }
    
    /**
     * The key event is not used: the text moves to the room's input field, this field is cleared,
     * and the room sends it.
     */
    final void sendInput(final KeyEvent keyEvent) {
        this.app.inputField.setText(this.inputField.getText());
        this.inputField.setText("");
        this.app.sendChatInput();
    }
    
    final void closeChat() {
        this.setVisible(false);
        this.dispose();
    }
}
