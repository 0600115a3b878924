package altanix;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The overlay that GameCanvas hands over to when a run ends while one is pending. A key or a tap
 * closes it, and the canvas goes on to its game-over screen.
 */
public final class MenuScreen {
    
    /**
     * The overlay waiting to be shown when a run ends, or null.
     */
    public static Image pendingOverlay;
    private AltaNix midlet;
    
    MenuScreen(final AltaNix midlet) {
        this.midlet = midlet;
    }
    
    /**
     * Loads the overlay at the screen's size and makes it the pending one.
     */
    public final void setSize(final int width, final int height) {
        try {
            MenuScreen.pendingOverlay = GameAssets.scaleImage(Image.createImage("/res/menu/overlay.png"), width, height);
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("Exception loading MenuScreen ").append(ex).toString());
        }
    }
    
    public final void paint(final Graphics g) {
        g.drawImage(MenuScreen.pendingOverlay, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * The right soft key exits, as it does on the canvas. Any other key closes the overlay.
     */
    public final void keyPressed(final int keyCode) {
        if (keyCode == -7) {
            this.midlet.exitGame();
            return;
        }
        this.close();
    }
    
    public final void pointerReleased(final int x, final int y) {
        this.close();
    }
    
    private void close() {
        MenuScreen.pendingOverlay = null;
        GameCanvas.gameState = GameCanvas.statePlaying;
    }
}
