/*
 * Sets the BackgammonPanel's active seat to the stored choice and flags that a roll is requested
 * when perform runs.
 */
package client;

final class ChoiceAction {

    private byte choice;

    private BackgammonPanel game;

    public ChoiceAction(BackgammonPanel game, byte choice) {
        this.game = game;
        this.choice = choice;
    }

    final void perform() {
        game.activeSeat = choice;
        game.rollRequested = true;
    }

}
