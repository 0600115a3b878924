package altanix;

/**
 * The fixed design size. GameCanvas lays everything out for it and shows a notice on any other
 * size.
 */
public final class Screen {
    
    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;
}
