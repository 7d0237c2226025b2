/*
 * Sends mouse clicks on the options dialog's controls to the matching dialog method. It works by
 * comparing the event source with the dialog's package-private fields. OK applies the staged
 * settings, Cancel disposes the dialog, and each colour control opens its colour chooser.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ButtonClickListener extends MouseAdapter {

    private OptionsDialog dialog;

    ButtonClickListener(final OptionsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * This reacts only to mouse clicks, so activating a button with the keyboard fires an
     * ActionEvent and never reaches this branch chain.
     */
    public final void mouseClicked(MouseEvent e) {
		Object o = e.getSource();

		if (o == dialog.okButton) {
			dialog.applySettings();
		} else if (o == dialog.cancelButton) {
			dialog.dispose();
		} else if (o == dialog.backgroundColorPanel) {
			dialog.chooseBackgroundColor();
		} else if (o == dialog.defaultColorButton) {
			dialog.chooseDefaultColor();
		} else if (o == dialog.systemColorButton) {
			dialog.chooseSystemColor();
		} else if (o == dialog.channelColorButton) {
			dialog.chooseChannelColor();
		} else if (o == dialog.whisperColorButton) {
			dialog.chooseWhisperColor();
		} else if (o == dialog.errorColorButton) {
			dialog.chooseErrorColor();
		}
	}
}
