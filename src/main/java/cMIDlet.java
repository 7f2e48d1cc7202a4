import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. The first start creates GameMain, which makes itself current and
 * starts its thread; later starts show it again.
 */
public class cMIDlet extends MIDlet {
    static cMIDlet midlet;
    private GameMain game;
    private boolean destroyed;

    public cMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        if (game == null) {
            game = new GameMain();
        } else {
            game.showCurrent();
        }
    }

    protected void pauseApp() {
        GameMain.stopBackgroundMusic();
    }

    /**
     * Ends the game loop and the MIDlet. The host calls this again while it handles
     * notifyDestroyed, so only the first call acts.
     */
    public void destroyApp(boolean unconditional) {
        if (destroyed) {
            return;
        }
        destroyed = true;
        GameMain.gameState = 0;
        notifyDestroyed();
    }
}
