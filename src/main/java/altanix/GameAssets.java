package altanix;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Art shared by the screens, loaded when the class is first used, and the image scaling that all
 * loaders use.
 */
public final class GameAssets {
    
    /**
     * Two frames side by side: frame 0 shows the game paused, frame 1 running.
     */
    public static Image pauseButtonImage;
    /**
     * Created by GameCanvas from pauseButtonImage.
     */
    public static Sprite pauseButton;
    /**
     * Drawn in the bottom-right corner; a tap there exits.
     */
    public static Image exitIcon;
    
    /**
     * Returns the image resampled to exactly width x height, nearest pixel, transparency kept. A
     * strip of n equal frames stays a strip of n equal frames when width is a multiple of n.
     */
    public static Image scaleImage(final Image image, final int width, final int height) {
        final int sourceWidth = image.getWidth();
        final int sourceHeight = image.getHeight();
        final int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        final int[] scaled = new int[width * height];
        for (int y = 0; y < height; ++y) {
            final int row = y * sourceHeight / height * sourceWidth;
            for (int x = 0; x < width; ++x) {
                scaled[y * width + x] = source[row + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }
    
    static {
        try {
            GameAssets.pauseButtonImage = Image.createImage("/res/items/buttons/pause.png");
            GameAssets.exitIcon = Image.createImage("/res/items/buttons/exit.png");
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("Exception loading GameAssets ").append(ex).toString());
        }
    }
}
