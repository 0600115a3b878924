package altanix;

import java.util.TimerTask;

/**
 * The frame timer's task. The game advances inside GameCanvas.paint(), so each run asks for one
 * repaint, which is one step of the game.
 */
final class FrameTask extends TimerTask {
    
    private GameCanvas canvas;
    
    FrameTask(final GameCanvas canvas) {
        this.canvas = canvas;
    }
    
    public final void run() {
        this.canvas.repaint();
    }
}
