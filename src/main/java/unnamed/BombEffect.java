/*
 * Animated six-frame blast sprite sized relative to the screen. Call loadImage before
 * createSprite, which cuts the scaled strip into frames. After that, placeAt and moveVertically
 * position the sprite, update steps it, and paint draws it. If loading fails, the image stays null
 * and createSprite throws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import altanix.GameAssets;
import altanix.GameCanvas;

public final class BombEffect
{
	private Sprite sprite;
	
	private Image image;
	
	private GameCanvas game;

	public BombEffect(GameCanvas theGame)
	{
		game = theGame;
	}
	
	public final void loadImage()
	{
		try
		{			
			// On a 240 by 320 screen each frame is 26 by 24 pixels, so the whole strip is scaled
			// to 156 by 24.
			int width 	= (int)(game.screenWidth * 0.10833333333333334);
			int height 	= (int)(game.screenHeight * 0.075);
			// the image is a strip of 6 frames
			width = width * 6;
			image = Image.createImage("/res/items/blast/gold.png");
			image = GameAssets.scaleImage(image , width, height);
		}
		catch(Exception e)
		{
			System.out.println("Exception loading Bomb "+e);
		}
	}

	public final void createSprite()
	{
		sprite = new Sprite(image , image.getWidth() / 6,image.getHeight());
	}

	public final void placeAt(int x ,int y)
	{
		sprite.setPosition(x,0);
	}

	public final void setVisible(boolean changeVisibility)
	{
		sprite.setVisible(changeVisibility);
	}
	
	public final void moveVertically(int vx , int vy)
	{
		sprite.move(0,vy);
	}

	public final Sprite getSprite()
	{
		return sprite;
	}

	public final void update()
	{
		sprite.nextFrame();
	}

	public final void paint(Graphics g)
	{
		sprite.paint(g);
	}
}
