package altanix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game. It shows the full-screen GameCanvas and ends when the canvas
 * calls exitGame().
 */
public final class AltaNix extends MIDlet {
    
    /**
     * The running MIDlet's display. Vibrator reaches the phone's vibration through it.
     */
    public static Display display;
    private GameCanvas canvas;
    
    protected final void startApp() {
        AltaNix.display = Display.getDisplay(this);
        // The canvas is created once; a MIDlet resumed after pauseApp() shows the same game.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        AltaNix.display.setCurrent(this.canvas);
    }
    
    protected final void pauseApp() {
    }
    
    protected final void destroyApp(final boolean unconditional) {
    }
    
    public final void exitGame() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
