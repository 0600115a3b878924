/*
 * One-shot five-frame sparkle animation scaled to the screen. After loadImage and createSprite,
 * activate sets the flag that isActive reports. update then advances the frames until the run ends
 * and the flag is cleared, and paint draws the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import altanix.GameAssets;
import altanix.GameCanvas;

public final class SparkleEffect
{
	private GameCanvas game;
	
	private Sprite sprite;
	
	private Image image;
	
	private boolean active;

	public SparkleEffect(GameCanvas theGame)
	{
		game = theGame;
		active = false;
	}
	
	public final void loadImage()
	{
		try
		{			
			int width 	= (int)(game.screenWidth * 0.1708333333333333);
			int height 	= (int)(game.screenHeight * 0.065625);	
			// the image is a strip of 5 frames
			width = width * 5;
			image = Image.createImage("/res/items/blast/sparkle.png");
			image = GameAssets.scaleImage(image , width, height);
		}
		catch(Exception e)
		{
			System.out.println("Exception in loading Sparkle "+e);
		}
	}

	public final void createSprite()
	{
		sprite = new Sprite(image , image.getWidth()/5,image.getHeight());
	}

	public final Sprite getSprite()
	{
		return sprite;
	}

	public final void activate(boolean changeVisibility)
	{
		active = true;
	}

	public final boolean isActive()
	{
		return active;
	}

	public final void update()
	{
		// Frame 4 is the last of the five frames. Reaching it rewinds to frame 0, hides the sprite
		// and clears active, so the animation plays once per activation.
		if(sprite.getFrame() == 4)
		{
			sprite.setFrame(0);
			sprite.setVisible(false);
			active = false;
		}
		else
		{
			sprite.nextFrame();
		}
	}

	public final void paint(Graphics g)
	{	
		sprite.paint(g);
	}
}
