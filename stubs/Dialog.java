import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator billing SDK's dialog. No payment can be made here, so every request
 * answers unpaid. show opens the game's exit screen (gameState 106).
 */
public class Dialog {
    public boolean request(MIDlet midlet, Canvas canvas, int units, String hint, int index) {
        return false;
    }

    public void show(MIDlet midlet) {
        GameMain.gameState = 106;
    }
}
