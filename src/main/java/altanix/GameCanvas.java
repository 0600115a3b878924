/*
 * Runs a three-lane runner game on a MIDP Canvas. While gameState is statePlaying, each paint()
 * both draws a frame and advances the game, and key and pointer handlers mostly set flags and
 * state that the next paint() acts on. The constructor builds the scenery, the runner, five
 * hurdles, six coins, a sparkle effect, a vibrator and a MenuScreen, then loads and scales images,
 * creates sprites and resets the round. It then starts a Timer that runs a FrameTask built with
 * this canvas every 50 ms. The public static fields gameState, running, statePlaying and
 * stateOverlay, plus the private static paused and gameOver, carry the mode, and the best score is
 * kept through RecordStorage under "MAXscore".
 */
package altanix;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import unnamed.BombEffect;
import unnamed.CarSprite;
import unnamed.Hurdle;
import unnamed.Scenery;
import unnamed.SparkleEffect;
import unnamed.Vibrator;

/**
 * Layout works in a 240 x 320 reference frame scaled to the real screen, for example x = 70 *
 * screenWidth / 240, so most positions move in proportion to the screen size.
 */
public final class GameCanvas extends Canvas {
    
    private Timer timer;
    /**
     * Focus index for keys and the HUD. 0 is the top banner, gameFocus (1) is the game, and
     * gameFocus + 1 is the bottom banner.
     */
    private int focusIndex = 1;
    /**
     * Vertical inset of both banners and of the score line: 35 for heights up to 320 and 50 above.
     * It is static, so the most recently constructed canvas decides it.
     */
    private static int hudOffset = 0;
    /**
     * The bounds the up and down keys wrap between. The constructor derives them from
     * bannerEnabled and they do not change afterwards.
     */
    private int minFocus;
    private int maxFocus;
    /**
     * With both entries true, minFocus is 0 and maxFocus is 2, so the up and down keys cycle
     * through all three focus positions.
     */
    private static boolean[] bannerEnabled = {true, true};
    /**
     * False while the canvas size differs from Screen.WIDTH x Screen.HEIGHT. paint() then shows
     * only a notice, and the key handlers return at once.
     */
    private boolean sizeSupported = true;
    private int ticks;
    /**
     * The x at which coins drop while the runner sits in the left or right lane: 83 and 156 on a
     * 240 px width.
     */
    private int spawnXLeft;
    private int spawnXRight;
    /**
     * The runner's three lane x positions. Lane changes compare the runner's x with these values
     * exactly, so the runner must already be on one of them to move.
     */
    private int leftX;
    private int centerX;
    private int rightX;
    public int score;
    private int bestScore;
    /**
     * Shared frame counter. It times the ready image, lets coins animate on even values, paces the
     * delay after a collision, and wraps to 0 after 10000 during play.
     */
    private int frameCount;
    /**
     * A field used as the loop variable by several methods. updateHurdles also writes it to
     * restart its own loop.
     */
    private int loopIndex;
    /**
     * Set by a key press or a touch. paint() moves the runner one lane and then clears the flag,
     * so a held key gives one step, not a repeat.
     */
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean bumped;
    /**
     * True while coins should drop, which happens when the runner is in an outer lane and
     * hurdles[0] is still in the top third of the screen.
     */
    private boolean coinSpawning;
    /**
     * While true, updateRunnerFrame turns the runner toward a visible coin (frame 0 or 4), and
     * only those two frames let collectCoins pick coins up.
     */
    private boolean centerHeld;
    /**
     * Worked out again on every active frame. Once it is true, paint() skips the game step and
     * runs the countdown to the game-over screen.
     */
    private boolean collided;
    /**
     * Set by resetGame. While it is true, paint() shows the ready image and holds the game step
     * back.
     */
    private boolean readyShown;
    private boolean started;
    private int spawnX;
    /**
     * Counts frames while coins are dropping. A new coin falls when it is a multiple of
     * screenHeight / 40.
     */
    private int spawnTicks;
    /**
     * Index of the next coin to drop. Reaching coinCount ends the batch.
     */
    private int nextCoin;
    /**
     * Chooses what paint and input handle. statePlaying runs the game here and stateOverlay passes
     * both to the MenuScreen, while pointerReleased also treats stateHelp as game input.
     */
    public static int gameState;
    public static int statePlaying = 1;
    private static int stateHelp = 2;
    public static int stateOverlay = 3;
    /**
     * True while the game may advance. It is cleared by pausing, by moving focus to a banner, by
     * an unsupported screen size and on the way to the overlay.
     */
    public static boolean running = true;
    /**
     * When true, paint() draws the pause sprite, stops the vibrator and shows frame 0 of the pause
     * button, and the game step is skipped.
     */
    private static boolean paused;
    /**
     * When true, paint() draws the final score overlay and hides the pause button.
     */
    private static boolean gameOver;
    private AltaNix midlet;
    private Font scoreFont;
    private Image gameOverImage;
    private Image ballImage;
    private Image proxyImage;
    private Image pauseImage;
    private Image readyImage;
    private Image overlayImage;
    private Image soundImage;
    /**
     * A thin strip kept at the runner's center. Every collision test against hurdles goes through
     * it rather than through the runner sprite.
     */
    private Sprite ballSprite;
    /**
     * Six proxy sprites built from the same strip image as ballSprite. Entries 0 to 4 follow the
     * hurdle with the same index, and all six are tested against ballSprite.
     */
    private Sprite[] hurdleSprites;
    private Sprite pauseSprite;
    private Sprite soundSprite;
    private int hurdleCount;
    private int coinCount;
    private MenuScreen menu;
    /**
     * Touch band limits set in resetGame from the height of the top banner image. touchDirection
     * ignores taps outside them.
     */
    private static int topBarHeight;
    private static int bottomBarY;
    /**
     * The focus value that means the game itself. The top banner sits one below it and the bottom
     * banner one above.
     */
    private int gameFocus = 1;
    public int screenWidth = Screen.WIDTH;
    public int screenHeight = Screen.HEIGHT;
    private Scenery scenery;
    private CarSprite runner;
    private Hurdle[] hurdles;
    private BombEffect[] coins;
    private Vibrator vibrator;
    private SparkleEffect bonus;
    {
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
        this.hurdleCount = 5;
        this.coinCount = 6;
        this.ticks = 0;
        this.hurdles = new Hurdle[this.hurdleCount];
        this.coins = new BombEffect[this.coinCount];
        // The best score of earlier sessions, read back from the record store.
        this.bestScore = Integer.parseInt(RecordStorage.load("MAXscore", "0"));
        // Sized hurdleCount + 1, because createSprites fills indices 0 to 5.
        this.hurdleSprites = new Sprite[6];
        this.setFullScreenMode(true);
    }
    
    GameCanvas(final AltaNix midlet) {
        this.midlet = midlet;
        // For example, a 240 x 320 screen gets an inset of 35 and a 360 x 640 screen gets 50.
        if (this.screenHeight <= 320) {
            GameCanvas.hudOffset = 35;
        }
        else {
            GameCanvas.hudOffset = 50;
        }
        // The score font is small up to 240 px height and large above.
        if (this.screenHeight <= 240) {
            this.scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        else {
            this.scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }
        // The collaborators must exist before loadImages and createSprites, which call loadImage
        // and createSprite on each of them. resetGame in turn needs the sprites those calls
        // create.
        this.menu = new MenuScreen(this.midlet);
        this.scenery = new Scenery(this);
        this.runner = new CarSprite(this);
        for (int i = 0; i < this.hurdleCount; ++i) {
            // Each hurdle is also told the total hurdle count.
            this.hurdles[i] = new Hurdle(this, this.hurdleCount);
        }
        for (int i = 0; i < this.coinCount; ++i) {
            this.coins[i] = new BombEffect(this);
        }
        this.bonus = new SparkleEffect(this);
        this.vibrator = new Vibrator();
        // For example, with only the top banner enabled, minFocus is 0 and maxFocus is 1, so focus
        // cycles between the top banner and the game.
        if (GameCanvas.bannerEnabled[0]) {
            this.minFocus = 0;
        }
        else {
            this.minFocus = 1;
        }
        if (GameCanvas.bannerEnabled[1]) {
            this.maxFocus = this.gameFocus + 1;
        }
        else {
            this.maxFocus = this.gameFocus;
        }
        this.loadImages();
        this.createSprites();
        this.resetGame();
        // Timer.schedule with a delay and a period runs the task first after 100 ms and then
        // repeatedly, 50 ms apart, on the timer's own thread.
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new FrameTask(this), 100L, 50L);
        }
    }
    
    /**
     * Puts every actor and flag back to the start of a round. Because frameCount becomes 0 and
     * readyShown true, paint() shows the ready image for 37 frames before play begins.
     */
    public final void resetGame() {
        this.focusIndex = 1;
        this.readyShown = true;
        GameCanvas.paused = false;
        GameCanvas.gameOver = false;
        this.collided = false;
        this.bumped = false;
        this.started = false;
        this.centerHeld = false;
        // Both touch limits use the top banner's height. bottomBarY is that height measured up
        // from the bottom edge.
        GameCanvas.topBarHeight = Links.topImage.getHeight();
        GameCanvas.bottomBarY = this.screenHeight - Links.topImage.getHeight();
        // The proxies are parked at their hurdles and hidden. MIDP collidesWith reports no hit for
        // an invisible sprite, so hidden proxies cannot end the round.
        for (this.loopIndex = 0; this.loopIndex < this.hurdleCount; ++this.loopIndex) {
            this.hurdleSprites[this.loopIndex].setPosition(this.hurdles[this.loopIndex].getSprite().getX(), this.hurdles[this.loopIndex].getSprite().getY());
            this.hurdleSprites[this.loopIndex].setVisible(false);
        }
        this.ballSprite.setPosition(this.runner.getSprite().getX(), this.runner.getSprite().getY());
        this.scenery.reset();
        this.frameCount = 0;
        this.spawnTicks = 1;
        // Centers the pause sprite. pointerReleased resumes play when a tap lands inside it while
        // paused.
        this.pauseSprite.setPosition(this.screenWidth / 2 - this.pauseSprite.getWidth() / 2, this.screenHeight / 2 - this.pauseSprite.getHeight() / 2);
        // Puts the pause button in the bottom-left corner. Frame 1 means the game is running and
        // frame 0 means paused, and the pause handlers read the frame to decide which way to
        // toggle.
        GameAssets.pauseButton.setPosition(0, this.screenHeight - GameAssets.pauseButtonImage.getHeight());
        GameAssets.pauseButton.setFrame(1);
        this.ticks = 0;
        // Right-aligns the sound toggle at 238/240 of the width, just below the top banner. On a
        // 240 x 320 screen with a 26 px frame it sits at x = 212, y = banner height + 8.
        this.soundSprite.setPosition(238 * this.screenWidth / 240 - this.soundSprite.getWidth(), Links.topImage.getHeight() + this.screenHeight / 40);
        this.soundSprite.setFrame(0);
        this.runner.updatePosition();
        this.runner.getSprite().setVisible(true);
        this.runner.getSprite().setFrame(1);
        // On a 240 px width the lanes are at x = 10, 90 and 170. On 360 px they are at 15, 135 and
        // 255.
        this.leftX = 10 * this.screenWidth / 240;
        this.centerX = 90 * this.screenWidth / 240;
        this.rightX = 170 * this.screenWidth / 240;
        this.spawnXLeft = 83 * this.screenWidth / 240;
        this.spawnXRight = 156 * this.screenWidth / 240;
        // Hurdles 1 to 3 go back to their own lane and are deactivated. updateHurdles brings each
        // one into view in turn.
        for (int i = 1; i < this.hurdleCount - 1; ++i) {
            this.hurdles[i].setLane(i);
            this.hurdles[i].activate(false);
        }
        // Only hurdle 0 is visible at the start. Hurdle 4 starts hidden, and updateHurdles forces
        // it visible on the first active frame.
        this.hurdles[0].setLane(0);
        this.hurdles[0].getSprite().setVisible(true);
        this.hurdles[4].setLane(4);
        this.hurdles[4].getSprite().setVisible(false);
        for (int i = 0; i < this.coinCount; ++i) {
            this.coins[i].getSprite().setVisible(false);
        }
        this.bonus.getSprite().setVisible(false);
        this.score = 0;
        GameCanvas.running = true;
    }
    
    /**
     * Any size other than the one the layout was computed for turns the game off. Returning to
     * that size allows painting again, but running stays false until an input such as fire sets
     * it.
     */
    protected final void sizeChanged(final int newWidth, final int newHeight) {
        if (newWidth != Screen.WIDTH || newHeight != Screen.HEIGHT) {
            this.sizeSupported = false;
        }
        else {
            this.sizeSupported = true;
        }
    }
    
    /**
     * In statePlaying, each call draws the round and, when the gate below allows it, advances the
     * round by one step.
     */
    protected final void paint(final Graphics g) {
        if (!this.sizeSupported) {
            // Clearing running here keeps the game halted while the notice is shown.
            GameCanvas.running = false;
            g.setColor(25, 25, 25);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(255, 255, 255);
            g.drawString("screen orientation change", this.getWidth() / 2, 55, Graphics.HCENTER | Graphics.TOP);
            g.drawString("is not supported", this.getWidth() / 2, 75, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Please switch back to", this.getWidth() / 2, 95, Graphics.HCENTER | Graphics.TOP);
            g.drawString("previous screen orientation", this.getWidth() / 2, 115, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        g.setColor(25, 25, 25);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(255, 255, 255);
        if (GameCanvas.gameState == GameCanvas.statePlaying) {
            // The proxies and the ball strip are painted first, beneath everything drawn after
            // them.
            for (this.loopIndex = 0; this.loopIndex < this.hurdleCount; ++this.loopIndex) {
                this.hurdleSprites[this.loopIndex].paint(g);
            }
            this.ballSprite.paint(g);
            this.scenery.paint(g);
            for (int i = 0; i < this.hurdleCount; ++i) {
                this.hurdles[i].paint(g);
            }
            this.runner.paint(g);
            for (int i = 0; i < this.coinCount; ++i) {
                this.coins[i].paint(g);
            }
            if (this.bonus.getSprite().isVisible()) {
                this.bonus.paint(g);
            }
            this.soundSprite.paint(g);
            g.setFont(this.scoreFont);
            g.setColor(255, 0, 0);
            // The score is centered at 70/240 of the width. Above 320 px height it drops a further
            // 2 px per 320 px, for example to y = 54 on a 640 px screen.
            if (this.screenHeight <= 320) {
                g.drawString(new StringBuffer().append("SCORE: ").append(this.score).toString(), 70 * this.screenWidth / 240, GameCanvas.hudOffset, Graphics.HCENTER | Graphics.TOP);
            }
            else if (this.screenHeight > 320) {
                g.drawString(new StringBuffer().append("SCORE: ").append(this.score).toString(), 70 * this.screenWidth / 240, GameCanvas.hudOffset + 2 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
            }
            // These effects repeat on every paint while paused, which keeps the vibrator stopped
            // and the button showing its paused frame.
            if (GameCanvas.paused) {
                this.pauseSprite.paint(g);
                this.vibrator.stop(1);
                GameAssets.pauseButton.setFrame(0);
            }
            // frameCount starts at 0 and is checked before it is incremented. Paints 1 to 36 raise
            // it to 36, and paint 37 sees 36 > 35, clears the flag and resets the count, so the
            // game step runs in that same paint.
            if (this.readyShown) {
                g.drawImage(this.readyImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                if (this.frameCount > 35) {
                    this.readyShown = false;
                    this.frameCount = 0;
                }
                ++this.frameCount;
            }
            // The game advances only when every halting condition is clear. A pause, a collision,
            // the ready image or the game-over screen each freeze the round while it stays drawn.
            if (GameCanvas.running && !this.collided && !this.readyShown && !GameCanvas.paused && !GameCanvas.gameOver) {
                // Frame 0 of the sound toggle means on, so the vibrator is started again on every
                // active frame.
                if (this.soundSprite.getFrame() == 0) {
                    this.vibrator.vibrate(1);
                }
                this.scenery.update();
                // The strip's top-left corner, not its center, is placed at the runner's center.
                this.ballSprite.setPosition(this.runner.getSprite().getX() + this.runner.getSprite().getWidth() / 2, this.runner.getSprite().getY() + this.runner.getSprite().getHeight() / 2);
                // Left is checked before right, so if both flags are set, left wins and right
                // stays set for the next frame. A move toward a wall from an outer lane does
                // nothing, but the flag is still consumed.
                if (this.leftHeld) {
                    this.leftHeld = false;
                    if (this.runner.getSprite().getX() == this.centerX) {
                        this.runner.getSprite().setPosition(this.leftX, 165 * this.screenHeight / 320);
                    }
                    else if (this.runner.getSprite().getX() == this.rightX) {
                        this.runner.getSprite().setPosition(this.centerX, 165 * this.screenHeight / 320);
                    }
                }
                else if (this.rightHeld) {
                    this.rightHeld = false;
                    if (this.runner.getSprite().getX() == this.centerX) {
                        this.runner.getSprite().setPosition(this.rightX, 165 * this.screenHeight / 320);
                    }
                    else if (this.runner.getSprite().getX() == this.leftX) {
                        this.runner.getSprite().setPosition(this.centerX, 165 * this.screenHeight / 320);
                    }
                }
                // Order within a step: coins are collected first, then hurdles move, then the
                // bonus effect, the counter, coin spawning and falling and the runner frame. The
                // collision test runs last, against the positions after the move.
                this.collectCoins();
                this.updateHurdles();
                if (this.bonus.isActive()) {
                    this.bonus.update();
                }
                if (this.frameCount >= 10000) {
                    this.frameCount = 0;
                }
                else {
                    ++this.frameCount;
                }
                this.updateCoins();
                this.updateRunnerFrame();
                // Touching any visible proxy ends the round. The proxies hold each hurdle's
                // position from before this frame's update, so they trail their hurdles by one
                // step.
                if (this.ballSprite.collidesWith(this.hurdleSprites[4], true) || this.ballSprite.collidesWith(this.hurdleSprites[0], true) || this.ballSprite.collidesWith(this.hurdleSprites[1], true) || this.ballSprite.collidesWith(this.hurdleSprites[2], true) || this.ballSprite.collidesWith(this.hurdleSprites[3], true) || this.ballSprite.collidesWith(this.hurdleSprites[5], true)) {
                    this.collided = true;
                }
                else if ((this.runner.getSprite().isVisible() && this.ballSprite.collidesWith(this.hurdles[0].getSprite(), true)) || this.ballSprite.collidesWith(this.hurdles[1].getSprite(), true) || this.ballSprite.collidesWith(this.hurdles[2].getSprite(), true) || this.ballSprite.collidesWith(this.hurdles[3].getSprite(), true) || this.ballSprite.collidesWith(this.hurdles[4].getSprite(), true)) {
                    this.collided = false;
                }
                else {
                    this.collided = true;
                }
                // Keeps the pause button showing the running frame while play advances.
                GameAssets.pauseButton.setFrame(1);
            }
            // After a collision frameCount climbs, drawing the game-over image, until it reaches a
            // multiple of 60. For example, a collision at 1234 shows the image for 26 paints
            // before acting at 1260.
            if (this.collided) {
                this.vibrator.stop(1);
                if (this.frameCount % 60 == 0) {
                    // A new best is saved at the first multiple of 60. frameCount is left
                    // unchanged, so the next paint hits the same multiple and takes one of the
                    // branches below.
                    if (this.score > this.bestScore) {
                        this.bestScore = this.score;
                        RecordStorage.save("MAXscore", new StringBuffer().append(this.bestScore).toString());
                    }
                    else if (MenuScreen.pendingOverlay != null) {
                        GameCanvas.running = false;
                        GameCanvas.gameState = GameCanvas.stateOverlay;
                    }
                    else {
                        this.frameCount = 0;
                        GameCanvas.gameOver = true;
                    }
                }
                else {
                    g.drawImage(this.gameOverImage, this.getWidth() / 2 - this.gameOverImage.getWidth() / 2, this.screenHeight / 2 - this.gameOverImage.getHeight() / 2, 0);
                    ++this.frameCount;
                }
            }
            // The score overlay image covers the screen. The best score and the current score sit
            // at two thirds of the width, on rows scaled from the 320 px layout.
            if (GameCanvas.gameOver) {
                this.vibrator.stop(1);
                g.setColor(0, 0, 0);
                this.scenery.paint(g);
                g.drawImage(this.overlayImage, 0, 0, 0);
                g.setFont(this.scoreFont);
                // For example, at 320 px height the rows are y = 101 and 151. At 400 px they are
                // 128 and 187, and at 240 px they are 72 and 111.
                if (this.screenHeight == 320) {
                    g.drawString(new StringBuffer().append(" ").append(this.bestScore).toString(), 2 * this.screenWidth / 3, 101 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(new StringBuffer().append(" ").append(this.score).toString(), 2 * this.screenWidth / 3, 151 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                }
                else if (this.screenHeight == 400) {
                    g.drawString(new StringBuffer().append(" ").append(this.bestScore).toString(), 2 * this.screenWidth / 3, 103 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(new StringBuffer().append(" ").append(this.score).toString(), 2 * this.screenWidth / 3, 150 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                }
                else if (this.screenHeight > 400) {
                    g.drawString(new StringBuffer().append(" ").append(this.bestScore).toString(), 2 * this.screenWidth / 3, 103 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(new StringBuffer().append(" ").append(this.score).toString(), 2 * this.screenWidth / 3, 150 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                }
                else if (this.screenHeight < 320) {
                    g.drawString(new StringBuffer().append(" ").append(this.bestScore).toString(), 2 * this.screenWidth / 3, 97 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(new StringBuffer().append(" ").append(this.score).toString(), 2 * this.screenWidth / 3, 148 * this.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
                }
            }
            // The banners, the exit icon and the pause button are painted last, so they stay on
            // top of the game and of the overlays.
            this.drawBanners(g);
            // The exit icon sits in the bottom-right corner, matching the hit test in
            // pointerPressed().
            g.drawImage(GameAssets.exitIcon, this.screenWidth - GameAssets.exitIcon.getWidth(), this.screenHeight - GameAssets.exitIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
            if (!GameCanvas.gameOver) {
                GameAssets.pauseButton.paint(g);
            }
        }
        else if (GameCanvas.gameState == GameCanvas.stateOverlay) {
            this.menu.paint(g);
        }
    }
    
    /**
     * Moves the hurdles and keeps each proxy on its hurdle. It also brings hurdles into view one
     * after another and recycles those that have fallen far below the screen.
     */
    private void updateHurdles() {
        // Hurdle 4 is made visible again on every call, so it runs on its own cycle apart from the
        // chain below.
        if (!this.hurdles[4].getSprite().isVisible()) {
            this.hurdles[4].getSprite().setVisible(true);
        }
        if (this.hurdles[4].getSprite().isVisible()) {
            this.hurdleSprites[4].setPosition(this.hurdles[4].getSprite().getX(), this.hurdles[4].getSprite().getY());
            this.hurdleSprites[4].setVisible(true);
            this.hurdles[4].update();
            // Hurdle 4 is deactivated once its top passes the bottom edge, yet it stays visible
            // and keeps being updated.
            if (this.hurdles[4].getSprite().getY() >= this.screenHeight) {
                this.hurdles[4].activate(false);
            }
        }
        // A hurdle whose bottom edge reaches 6/7 of the height reveals the next one. At 320 px
        // height that is y = 274, so hurdle 1 appears when hurdle 0 gets there.
        for (this.loopIndex = 0; this.loopIndex < this.hurdleCount - 1; ++this.loopIndex) {
            if (this.hurdles[this.loopIndex].getSprite().getY() + this.hurdles[this.loopIndex].getSprite().getHeight() >= 6 * this.screenHeight / 7 && !this.hurdles[this.loopIndex + 1].getSprite().isVisible()) {
                this.hurdles[this.loopIndex + 1].getSprite().setVisible(true);
            }
        }
        // Each visible hurdle among 0 to 3 first copies its current position to its proxy and then
        // moves.
        for (this.loopIndex = 0; this.loopIndex < this.hurdleCount - 1; ++this.loopIndex) {
            if (this.hurdles[this.loopIndex].getSprite().isVisible()) {
                this.hurdleSprites[this.loopIndex].setPosition(this.hurdles[this.loopIndex].getSprite().getX(), this.hurdles[this.loopIndex].getSprite().getY());
                this.hurdleSprites[this.loopIndex].setVisible(true);
                this.hurdles[this.loopIndex].update();
                // A hurdle is recycled once its top passes the height plus 11/20 of it, which is y
                // = 496 at 320 px. It is hidden, sent back to its own lane and deactivated.
                if (this.hurdles[this.loopIndex].getSprite().getY() >= this.screenHeight + 11 * this.screenHeight / 20) {
                    this.hurdles[this.loopIndex].getSprite().setVisible(false);
                    this.hurdles[this.loopIndex].setLane(this.loopIndex);
                    this.hurdles[this.loopIndex].activate(false);
                    // Recycling hurdle 1 activates hurdle 0 again. Because loopIndex is set to 0,
                    // the loop's increment resumes at 1, which is now hidden and skipped.
                    if (this.loopIndex == 1) {
                        this.loopIndex = 0;
                        this.hurdles[this.loopIndex].activate(true);
                    }
                }
            }
        }
    }
    
    /**
     * Drops coins in batches while the runner sits in an outer lane, moves every visible coin down
     * and hides coins that leave the screen.
     */
    private void updateCoins() {
        if (this.runner.getSprite().getX() == this.leftX) {
            this.coinSpawning = true;
            this.spawnX = this.spawnXLeft;
        }
        else if (this.runner.getSprite().getX() == this.rightX) {
            this.coinSpawning = true;
            this.spawnX = this.spawnXRight;
        }
        // The center lane stops spawning, and so does hurdles[0] reaching a third of the height (y
        // = 106 at 320 px). This check runs after the lane checks, so it overrides them.
        if (this.runner.getSprite().getX() == this.centerX || this.hurdles[0].getSprite().getY() >= this.screenHeight / 3) {
            this.coinSpawning = false;
        }
        if (this.coinSpawning) {
            // A coin drops every screenHeight / 40 ticks, which is every 8 ticks at 320 px.
            if (this.spawnTicks % (this.screenHeight / 40) == 0) {
                // After the sixth coin the batch ends and the counters reset. This same call can
                // still drop coins[0] if it is hidden.
                if (this.nextCoin >= this.coinCount) {
                    this.nextCoin = 0;
                    this.spawnTicks = 0;
                    this.coinSpawning = false;
                }
                // A coin that is still falling is not reused. nextCoin stays on it and tries again
                // at the next spawn tick.
                if (!this.coins[this.nextCoin].getSprite().isVisible()) {
                    this.coins[this.nextCoin].setVisible(true);
                    this.coins[this.nextCoin].placeAt(this.spawnX, 0);
                    ++this.nextCoin;
                }
            }
            ++this.spawnTicks;
        }
        // Coins fall screenHeight / 60 px per frame (5 px at 320) below a score of 500, and
        // screenHeight / 40 px (8 px) from 500 on.
        for (int i = 0; i < this.coinCount; ++i) {
            if (this.coins[i].getSprite().isVisible()) {
                if (this.coins[i].getSprite().getY() < this.getHeight()) {
                    if (this.score < 500) {
                        this.coins[i].moveVertically(0, this.screenHeight / 60);
                    }
                    else {
                        this.coins[i].moveVertically(0, this.screenHeight / 40);
                    }
                }
                else {
                    this.coins[i].setVisible(false);
                }
            }
        }
        // Coin animation advances on even frame counts only, which is half the frame rate.
        if (this.frameCount % 2 == 0) {
            for (int i = 0; i < this.coinCount; ++i) {
                if (this.coins[i].getSprite().isVisible()) {
                    this.coins[i].update();
                }
            }
        }
    }
    
    /**
     * While the center input is held, the runner faces a visible coin: frame 0 when the coin is to
     * its right and frame 4 when it is to its left. With several coins, the last one in the array
     * decides.
     */
    private void updateRunnerFrame() {
        if (this.centerHeld) {
            for (this.loopIndex = 0; this.loopIndex < this.coinCount; ++this.loopIndex) {
                if (this.runner.getSprite().getX() < this.coins[this.loopIndex].getSprite().getX() && this.coins[this.loopIndex].getSprite().isVisible()) {
                    this.runner.getSprite().setFrame(0);
                }
                else if (this.runner.getSprite().getX() > this.coins[this.loopIndex].getSprite().getX() && this.coins[this.loopIndex].getSprite().isVisible()) {
                    this.runner.getSprite().setFrame(4);
                }
            }
        }
        else if (this.runner.getSprite().getFrame() != 4 || this.runner.getSprite().getFrame() != 0) {
            this.runner.getSprite().nextFrame();
            if (this.runner.getSprite().getFrame() == 4) {
                this.runner.getSprite().setFrame(1);
            }
        }
    }
    
    /**
     * Awards 10 points for each visible coin the runner touches while it faces a coin, that is,
     * while it shows frame 0 or 4.
     */
    private void collectCoins() {
        for (int i = 0; i < this.coinCount; ++i) {
            // In frames 1 to 3 the runner passes through coins without collecting them.
            if (this.coins[i].getSprite().isVisible() && (this.runner.getSprite().getFrame() == 0 || this.runner.getSprite().getFrame() == 4)) {
                boolean touched;
                try {
                    touched = this.coins[i].getSprite().collidesWith(this.runner.getSprite(), true);
                }
                catch (IllegalArgumentException ex) {
                    // MicroEmulator 2.0.4's pixel-level test reads a strip's later frames outside
                    // the image and throws; there the frames' boxes decide.
                    touched = this.coins[i].getSprite().collidesWith(this.runner.getSprite(), false);
                }
                if (touched) {
                    this.coins[i].getSprite().setVisible(false);
                    final int coinX = this.coins[i].getSprite().getX();
                    final int coinY = this.coins[i].getSprite().getY();
                    // Only one sparkle plays at a time. It is centered on the collected coin by
                    // moving its reference pixel to the sprite's middle, and a coin collected
                    // during an active sparkle still scores.
                    if (!this.bonus.isActive()) {
                        this.bonus.activate(true);
                        this.bonus.getSprite().setVisible(true);
                        this.bonus.getSprite().defineReferencePixel(this.bonus.getSprite().getWidth() / 2, this.bonus.getSprite().getHeight() / 2);
                        this.bonus.getSprite().setRefPixelPosition(coinX, coinY);
                    }
                    this.score += 10;
                }
            }
        }
    }
    
    /**
     * Loads images scaled to fixed fractions of the screen, then has every collaborator load its
     * own images.
     */
    private void loadImages() {
        // One try covers every load, so the first resource that fails leaves its own field and all
        // later image fields unset.
        try {
            this.overlayImage = GameAssets.scaleImage(Image.createImage("/res/items/score/exit.png"), this.screenWidth, this.screenHeight);
            // On a 240 x 320 screen the ball and proxy strips are 48 x 8 px, and the game-over and
            // pause images are 150 x 65 px.
            this.ballImage = GameAssets.scaleImage(Image.createImage("/res/items/hurdle/p.png"), (int)(this.screenWidth * 0.2), (int)(this.screenHeight * 0.025));
            this.proxyImage = GameAssets.scaleImage(Image.createImage("/res/items/hurdle/p.png"), (int)(this.screenWidth * 0.2), (int)(this.screenHeight * 0.025));
            GameAssets.scaleImage(Image.createImage("/res/items/score/score.png"), (int)(this.screenWidth * 0.2916666666666667), (int)(this.screenHeight * 0.0625));
            this.gameOverImage = GameAssets.scaleImage(Image.createImage("/res/items/score/gameover.png"), (int)(this.screenWidth * 0.625), (int)(this.screenHeight * 0.203125));
            this.pauseImage = GameAssets.scaleImage(Image.createImage("/res/items/score/pause.png"), (int)(this.screenWidth * 0.625), (int)(this.screenHeight * 0.203125));
            this.readyImage = GameAssets.scaleImage(Image.createImage("/res/items/score/ready.png"), this.screenWidth, this.screenHeight);
            GameAssets.scaleImage(Image.createImage("/res/items/score/score.png"), (int)(this.screenWidth * 0.625), (int)(this.screenHeight * 0.3125));
            // The sound image is scaled to two frames side by side. Each frame is (int)(width *
            // 0.10833) wide, so a 240 x 320 screen gets a 52 x 25 strip.
            this.soundImage = GameAssets.scaleImage(Image.createImage("/res/items/score/sound.png"), 2 * (int)(this.screenWidth * 0.10833333333333334), (int)(this.screenHeight * 0.078125));
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("Exception loadImage--MyGameCanvas ").append(ex).toString());
        }
        // The collaborators' image loads run even after a failed load above.
        this.menu.setSize(this.screenWidth, this.screenHeight);
        this.scenery.loadImage();
        this.runner.loadImage();
        for (this.loopIndex = 0; this.loopIndex < this.hurdleCount; ++this.loopIndex) {
            this.hurdles[this.loopIndex].loadImage();
        }
        for (int i = 0; i < this.coinCount; ++i) {
            this.coins[i].loadImage();
        }
        this.bonus.loadImage();
    }
    
    /**
     * Needs loadImages to have run first, because each sprite wraps an image loaded there.
     */
    private void createSprites() {
        this.runner.createSprite();
        for (this.loopIndex = 0; this.loopIndex < this.hurdleCount; ++this.loopIndex) {
            this.hurdles[this.loopIndex].createSprite();
        }
        for (int i = 0; i < this.coinCount; ++i) {
            this.coins[i].createSprite();
        }
        this.bonus.createSprite();
        this.pauseSprite = new Sprite(this.pauseImage);
        // The <= bound creates hurdleCount + 1 proxies, filling all six slots.
        for (this.loopIndex = 0; this.loopIndex <= this.hurdleCount; ++this.loopIndex) {
            this.hurdleSprites[this.loopIndex] = new Sprite(this.proxyImage, this.proxyImage.getWidth(), this.proxyImage.getHeight());
        }
        // The sound toggle uses two frames cut from the half-width strip: 0 for on and 1 for off.
        this.soundSprite = new Sprite(this.soundImage, this.soundImage.getWidth() / 2, this.soundImage.getHeight());
        this.ballSprite = new Sprite(this.ballImage);
        // The pause button also has two frames taken from a half-width split of its image.
        GameAssets.pauseButton = new Sprite(GameAssets.pauseButtonImage, GameAssets.pauseButtonImage.getWidth() / 2, GameAssets.pauseButtonImage.getHeight());
    }
    
    /**
     * Key codes -7, -6, -5, -1 and -2 are the right soft key, left soft key, fire, up and down on
     * common handsets. 117, 102, 103 and 104 are ASCII u, f, g and h for QWERTY keyboards.
     */
    protected final void keyPressed(final int keyCode) {
        // Input is ignored while the screen has an unsupported size.
        if (!this.sizeSupported) {
            return;
        }
        if (GameCanvas.gameState == GameCanvas.statePlaying) {
            switch (keyCode) {
                // Right soft key: the midlet's exitGame runs first, then the vibrator is stopped.
                case -7: {
                    this.midlet.exitGame();
                    this.pauseSound();
                    break;
                }
                case Canvas.KEY_STAR:
                case 117: {
                    this.toggleSound();
                    break;
                }
                // The left soft key toggles pause according to the button's frame. Pausing stops
                // the vibrator. Resuming restarts it when sound is on and puts focus back on the
                // game.
                case -6: {
                    if (GameAssets.pauseButton.getFrame() == 1) {
                        GameAssets.pauseButton.setFrame(0);
                        this.pauseSound();
                        GameCanvas.paused = true;
                        GameCanvas.running = false;
                        break;
                    }
                    if (GameAssets.pauseButton.getFrame() == 0) {
                        GameAssets.pauseButton.setFrame(1);
                        if (this.soundSprite.getFrame() == 0) {
                            this.vibrator.vibrate(1);
                        }
                        GameCanvas.paused = false;
                        GameCanvas.running = true;
                        this.focusIndex = 1;
                        break;
                    }
                    break;
                }
                // These keys only set flags. paint() and updateRunnerFrame act on them on the next
                // active frame.
                case Canvas.KEY_NUM5:
                case 103: {
                    this.centerHeld = true;
                    break;
                }
                case Canvas.KEY_NUM4:
                case 102: {
                    this.leftHeld = true;
                    break;
                }
                case Canvas.KEY_NUM6:
                case 104: {
                    this.rightHeld = true;
                    break;
                }
                // Down moves focus forward and wraps from maxFocus to minFocus. Only while focus is
                // on the game does running stay true.
                case -2: {
                    if (!GameCanvas.paused) {
                        GameCanvas.paused = true;
                    }
                    // For example, from focus 1 a down press pauses and moves to 2. The next press
                    // moves to 3, which wraps to 0. The one after that returns to 1 with running
                    // true, but paused stays set, so play waits for fire or the pause key.
                    ++this.focusIndex;
                    if (this.focusIndex != this.gameFocus) {
                        GameCanvas.running = false;
                    }
                    if (this.focusIndex == this.gameFocus) {
                        GameCanvas.running = true;
                    }
                    if (this.focusIndex > this.maxFocus) {
                        this.focusIndex = this.minFocus;
                    }
                    if (this.focusIndex == 1 && !GameCanvas.paused && !this.readyShown) {
                        GameCanvas.paused = true;
                    }
                    break;
                }
                // Up moves focus backward and wraps from minFocus to maxFocus.
                case -1: {
                    if (!GameCanvas.paused) {
                        GameCanvas.paused = true;
                    }
                    --this.focusIndex;
                    if (this.focusIndex != this.gameFocus) {
                        GameCanvas.running = false;
                    }
                    if (this.focusIndex == this.gameFocus) {
                        GameCanvas.running = true;
                    }
                    if (this.focusIndex < this.minFocus) {
                        this.focusIndex = this.maxFocus;
                    }
                    if (this.focusIndex == 1 && !GameCanvas.paused) {
                        GameCanvas.paused = true;
                    }
                    break;
                }
                // Fire opens the link of the focused banner. On the game focus it resumes play,
                // clears any pause and starts or stops the vibrator to match the sound toggle.
                case -5: {
                    if (this.focusIndex == 0) {
                        this.openStoreLink(Links.topLink);
                        break;
                    }
                    if (this.focusIndex == this.gameFocus + 1) {
                        this.openStoreLink(Links.bottomLink);
                        break;
                    }
                    if (GameCanvas.paused) {
                        GameCanvas.paused = false;
                    }
                    this.focusIndex = 1;
                    GameCanvas.running = true;
                    if (this.soundSprite.getFrame() == 1) {
                        this.vibrator.stop(1);
                        break;
                    }
                    this.vibrator.vibrate(1);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        else {
            // In any other state the MenuScreen handles the key.
            this.menu.keyPressed(keyCode);
        }
        // Each key press repaints at once rather than waiting for the timer.
        this.repaint();
    }
    
    protected final void keyReleased(final int keyCode) {
        if (!this.sizeSupported) {
            return;
        }
        // Releases are ignored while the game is halted, so a flag set before a pause stays set
        // until a later release or a lane move clears it.
        if (!GameCanvas.running) {
            return;
        }
        switch (keyCode) {
            // Releasing the right soft key stops the game and calls exitGame again after the press
            // has already done so.
            case -7: {
                GameCanvas.running = false;
                this.midlet.exitGame();
                break;
            }
            case -2:
            case -1: {
                break;
            }
            case Canvas.KEY_NUM4:
            case 102: {
                this.leftHeld = false;
                break;
            }
            case Canvas.KEY_NUM6:
            case 104: {
                this.rightHeld = false;
                break;
            }
            case Canvas.KEY_NUM5:
            case 103: {
                this.centerHeld = false;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Draws a 2 px green marker at the focused banner, then the banners: the top one's bottom edge
     * at hudOffset, the bottom one's top edge at height - hudOffset.
     */
    private void drawBanners(final Graphics g) {
        // Any exception while drawing the banners is printed and swallowed, so the rest of paint()
        // still runs.
        try {
            if (this.focusIndex == 0) {
                g.setColor(0, 255, 0);
                g.fillRect(0, GameCanvas.hudOffset, this.screenWidth, 2);
            }
            if (this.focusIndex == this.gameFocus + 1) {
                g.setColor(0, 255, 0);
                g.fillRect(0, this.screenHeight - 2 - GameCanvas.hudOffset, this.screenWidth, 2);
            }
            g.drawImage(Links.bottomImage, this.screenWidth / 2, this.screenHeight - GameCanvas.hudOffset, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(Links.topImage, this.screenWidth / 2, GameCanvas.hudOffset, Graphics.HCENTER | Graphics.BOTTOM);
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception drawAdd with GameCanvas : ").append(ex).toString());
        }
    }
    
    /**
     * Stopping the vibrator is the only thing done when play is paused or the canvas is hidden.
     */
    private void pauseSound() {
        this.vibrator.stop(1);
    }
    
    /**
     * Advances the two-frame sound toggle, which wraps from 1 back to 0. Frame 1 stops the
     * vibrator and frame 0 starts it.
     */
    private void toggleSound() {
        this.soundSprite.nextFrame();
        if (this.soundSprite.getFrame() == 1) {
            this.vibrator.stop(1);
            return;
        }
        this.vibrator.vibrate(1);
    }
    
    /**
     * A press in the bottom-right exit icon area leaves the game. Otherwise the press is treated
     * like a drag and may set a lane or center flag.
     */
    protected final void pointerPressed(final int x, final int y) {
        if (x > this.screenWidth - GameAssets.exitIcon.getWidth() && y > this.screenHeight - GameAssets.exitIcon.getHeight()) {
            this.midlet.exitGame();
            this.vibrator.stop(1);
            return;
        }
        // Direction touches also count while paused, so they are stored and take effect once play
        // resumes.
        if (GameCanvas.running || GameCanvas.paused) {
            this.touchDirection(x, y);
        }
    }
    
    /**
     * A touch left or right of the runner sets the matching lane flag, but only inside the band
     * between topBarHeight + screenHeight / 6 and bottomBarY. A touch inside the runner's box sets
     * the center flag.
     */
    private void touchDirection(final int x, final int y) {
        if (x > 0 && x < this.runner.getSprite().getX() && y < GameCanvas.bottomBarY && y > GameCanvas.topBarHeight + this.screenHeight / 6) {
            this.leftHeld = true;
        }
        else if (x > this.runner.getSprite().getX() + this.runner.getSprite().getWidth() && x < this.screenWidth && y < GameCanvas.bottomBarY && y > GameCanvas.topBarHeight + this.screenHeight / 6) {
            this.rightHeld = true;
        }
        else if (x < this.runner.getSprite().getX() + this.runner.getSprite().getWidth() && x > this.runner.getSprite().getX() && y > this.runner.getSprite().getY() && y < this.runner.getSprite().getY() + this.runner.getSprite().getHeight()) {
            this.centerHeld = true;
        }
    }
    
    /**
     * Release checks run in a set order: the sound toggle, the pause button, the top banner and
     * then the bottom banner. The pause button area is therefore tested before the bottom banner
     * it overlaps.
     */
    protected final void pointerReleased(final int x, final int y) {
        if (this.sizeSupported) {
            if (GameCanvas.gameState == GameCanvas.statePlaying || GameCanvas.gameState == GameCanvas.stateHelp) {
                // The sound toggle's hit area runs from its left edge to the screen's right edge,
                // over the sprite's height.
                if (x >= this.soundSprite.getX() && x <= this.screenWidth && y >= this.soundSprite.getY() && y <= this.soundSprite.getY() + this.soundSprite.getHeight()) {
                    this.toggleSound();
                }
                else if (x < GameAssets.pauseButton.getWidth() + 3 && y > this.screenHeight - GameAssets.pauseButton.getHeight()) {
                    if (GameAssets.pauseButton.getFrame() == 1) {
                        GameCanvas.paused = true;
                        GameCanvas.running = false;
                        GameAssets.pauseButton.setFrame(0);
                    }
                    else if (GameAssets.pauseButton.getFrame() == 0) {
                        GameCanvas.paused = false;
                        GameCanvas.running = true;
                        this.focusIndex = 1;
                        GameAssets.pauseButton.setFrame(1);
                    }
                }
                else if (y < Links.topImage.getHeight()) {
                    this.focusIndex = 0;
                    this.openStoreLink(Links.topLink);
                }
                else if (y >= this.screenHeight - Links.topImage.getHeight()) {
                    this.focusIndex = this.gameFocus + 1;
                    GameCanvas.paused = true;
                    GameAssets.pauseButton.setFrame(0);
                    this.pauseSound();
                    try {
                        this.midlet.platformRequest(Links.bottomLink);
                    }
                    catch (Exception ex) {
                        System.out.println(new StringBuffer().append("Exception ").append(ex).toString());
                    }
                }
                // Separately from the checks above, a tap inside the centered pause sprite while
                // paused resumes play.
                if (x > this.pauseSprite.getX() && x < this.pauseSprite.getX() + this.pauseSprite.getWidth() && y > this.screenHeight / 4 - this.pauseImage.getHeight() && y > this.pauseSprite.getY() && y < this.pauseSprite.getY() + this.pauseSprite.getHeight() && GameCanvas.paused) {
                    GameCanvas.paused = false;
                    GameCanvas.running = true;
                    this.focusIndex = 1;
                }
            }
            else {
                this.menu.pointerReleased(x, y);
            }
            this.repaint();
        }
        // Whatever the outcome, lifting the finger clears all three direction flags, even when the
        // screen size is unsupported.
        this.leftHeld = false;
        this.rightHeld = false;
        this.centerHeld = false;
    }
    
    /**
     * Called by the platform when the canvas leaves the display. The vibrator is stopped, but the
     * pause state is not touched.
     */
    protected final void hideNotify() {
        this.pauseSound();
    }
    
    /**
     * A drag sets direction flags just like a press. Flags set during the drag stay until the
     * release clears them or paint() consumes them.
     */
    protected final void pointerDragged(final int x, final int y) {
        this.touchDirection(x, y);
    }
    
    /**
     * Pauses the game, shows the paused button frame and stops the vibrator before asking the
     * platform to open the link. A failed request is ignored silently.
     */
    private void openStoreLink(final String link) {
        GameCanvas.paused = true;
        GameAssets.pauseButton.setFrame(0);
        this.pauseSound();
        try {
            this.midlet.platformRequest(link);
        }
        catch (Exception ex) {}
    }
    
    static {
        // This block runs after the static field initializers above, so statePlaying already holds
        // 1 and the game starts in the playing state.
        GameCanvas.hudOffset = 0;
        GameCanvas.gameState = GameCanvas.statePlaying;
    }
}
