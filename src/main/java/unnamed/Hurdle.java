package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import altanix.GameAssets;
import altanix.GameCanvas;

/**
 * A stretch of ground that the runner keeps to. Each hurdle is one lane wide and one screen tall
 * and falls down its lane; the runner's centre must lie on one of them.
 */
public final class Hurdle
{
	/**
	 * Static, so every Hurdle shares the most recently loaded image.
	 */
	private static Image hurdleImage;
	
	private GameCanvas game;
	
	private Sprite sprite;

	public Hurdle(GameCanvas theGame, int count)
	{
		// count, the number of hurdles in play, needs no keeping: a slot's lane follows from its
		// index alone.
		game = theGame;
	}
	
	public final void loadImage()
	{
		try
		{
			// On a 240x320 screen a hurdle is one lane, 80x320 pixels.
			int width 	= game.screenWidth / 3;
			int height 	= game.screenHeight;
			hurdleImage = Image.createImage("/res/items/hurdle/hurdle.png");
			hurdleImage = GameAssets.scaleImage(hurdleImage , width, height);
		}
		catch(Exception e)
		{
			System.out.println("Exception loading Hurdle "+e);
		}
	}

	public final void createSprite()
	{
		sprite = new Sprite(hurdleImage);
	}

	public final Sprite getSprite()
	{
		return sprite;
	}

	public final void setLane(int slot)
	{
		// Slot i runs in lane (i + 1) % 3, so slot 0 lies in the middle lane under the runner and
		// from its start covers the whole screen; the others wait just above the top edge.
		int lane = (slot + 1) % 3;
		if(slot == 0)
		{
			sprite.setPosition(lane * game.screenWidth / 3, 0);
		}
		else
		{
			sprite.setPosition(lane * game.screenWidth / 3, -sprite.getHeight());
		}
	}

	public final void activate(boolean changeVisibility)
	{
		sprite.setVisible(changeVisibility);
	}

	public final void update()
	{
		// Hurdles fall as the coins do: screenHeight / 60 per frame below 500 points, screenHeight
		// / 40 from 500 on.
		if(game.score < 500)
		{
			sprite.move(0, game.screenHeight / 60);
		}
		else
		{
			sprite.move(0, game.screenHeight / 40);
		}
	}

	public final void paint(Graphics g)
	{
		sprite.paint(g);
	}
}
