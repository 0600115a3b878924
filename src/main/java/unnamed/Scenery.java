package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import altanix.GameAssets;
import altanix.GameCanvas;

public final class Scenery
{
	private Image image;
	
	private GameCanvas game;
	
	/**
	 * How far the background has scrolled down, from 0 up to one screen height.
	 */
	private int offset;

	public Scenery(GameCanvas theGame)
	{
		game = theGame;
	}
	
	public final void loadImage()
	{
		try
		{
			// The background covers the whole screen, 240x320 on a 240x320 screen.
			image = Image.createImage("/res/items/scenery/scenery.png");
			image = GameAssets.scaleImage(image , game.screenWidth, game.screenHeight);
		}
		catch(Exception e)
		{
			System.out.println("Exception loading Scenery "+e);
		}
	}

	public final void reset()
	{
		offset = 0;
	}

	public final void update()
	{
		// One step is screenHeight / 60, 5 px at height 320. After a whole screen height the copy
		// above stands where the first began, so the offset wraps.
		offset = (offset + game.screenHeight / 60) % game.screenHeight;
	}

	public final void paint(Graphics g)
	{
		// The copy above fills the band that scrolling uncovers.
		g.drawImage(image, 0, offset, Graphics.TOP | Graphics.LEFT);
		g.drawImage(image, 0, offset - game.screenHeight, Graphics.TOP | Graphics.LEFT);
	}
}
