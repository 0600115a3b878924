/*
 * Player car sprite built from a five-frame strip scaled to the screen. The scaled image is
 * static, so every instance shares it and each call to loadImage replaces it for all of them.
 * createSprite must follow loadImage, and updatePosition pins the sprite at a screen-proportional
 * spot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import altanix.GameAssets;
import altanix.GameCanvas;

public final class CarSprite
{
	private static Image carImage;
	private GameCanvas game;
	
	private Sprite sprite;

	public CarSprite(GameCanvas theGame)
	{
		game = theGame;
	}
	
	public final void loadImage()
	{
		try
		{
			int width 	= ((int)(game.screenWidth * 0.3333333333333333)); 
			int height 	= (int)(game.screenHeight * 0.30625);
			// the image is a strip of 5 frames
			width = width * 5;
			carImage = Image.createImage("/res/items/player/player.png");
			carImage = GameAssets.scaleImage(carImage , width, height);
		}
		catch(Exception e)
		{
			System.out.println("Exception in loading Car "+e);
		}
	}

	public final void createSprite()
	{
		sprite = new Sprite(Image.createImage(carImage), carImage.getWidth()/5, carImage.getHeight());
	}

	public final Sprite getSprite()
	{
		return sprite;
	}

	public final void updatePosition()
	{
		// Positions are scaled from a 240 by 320 layout, which gives (90, 180) on a screen of that
		// size.
		sprite.setPosition(90*game.screenWidth/240,180*game.screenHeight/320);
	}
	public final void paint(Graphics g)
	{
		sprite.paint(g);
	}
}
