package altanix;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The banners drawn at the top and the bottom of the screen and the links they open. The images
 * are screen wide and hudOffset (35 px at height 320) tall; the top one also bounds the touch
 * band. Nothing serves the links here: the phone, or MicroEmulator, only gets their URLs.
 */
public final class Links {
    
    public static Image topImage;
    public static Image bottomImage;
    public static String topLink = "http://localhost/top";
    public static String bottomLink = "http://localhost/bottom";
    
    static {
        try {
            Links.topImage = Image.createImage("/res/links/top.png");
            Links.bottomImage = Image.createImage("/res/links/bottom.png");
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("Exception loading Links ").append(ex).toString());
        }
    }
}
