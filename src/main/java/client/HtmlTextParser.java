/*
 * Swing HTML parser callback that flattens parsed markup into the owning GameRoom's chatBuffer.
 * Text runs are appended and each BR tag adds a newline. The attributes of the most recent FONT
 * start tag are copied into currentAttributes; all other tags are ignored.
 */
package client;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

final class HtmlTextParser extends HTMLEditorKit.ParserCallback {

	private GameRoom owner;

	HtmlTextParser(final GameRoom owner) {
		this.owner = owner;
	}

    public final void handleText(char[] data, int pos) {
		owner.chatBuffer.append(String.valueOf(data));
    }

	public final void handleStartTag(HTML.Tag tag, MutableAttributeSet attributeSet, int pos) {
		if (tag == HTML.Tag.FONT) {
			owner.currentAttributes = new SimpleAttributeSet(attributeSet);
		}
    }

	public final void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributeSet, int pos) {
		if (tag == HTML.Tag.BR) {
			owner.chatBuffer.append("\n");
		}
    }
}
