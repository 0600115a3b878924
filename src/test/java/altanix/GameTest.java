/*
 * The tests run the game in MicroEmulator through Phone, which steps frames by calling the
 * canvas's paint itself, sends keys and touches, and reads pixels of the last stepped frame and
 * fields through reflection. The helpers bring a run to a known point first: collectACoin takes
 * the first coin, stepUntil waits for a boolean field of the canvas to turn true, and runToOverlay
 * waits for the overlay state. Most tests start a fresh Phone. The best-score tests write the
 * "MAXscore" store before the run and read it back after the run ends.
 */
package altanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * What the game does, each part played through MicroEmulator and the MIDlet. The colours are
 * those of the placeholder art.
 */
public class GameTest {

    /**
     * Each colour, read at pixel (120, 160) or, for SCORES, at (5, 60), tells which full-screen
     * image the last stepped frame drew. FOCUS is the banner highlight.
     */
    private static final int READY = 0x2040a0;
    private static final int GAME_OVER = 0xc01010;
    private static final int PAUSE = 0xe08000;
    private static final int OVERLAY = 0x80b0e0;
    private static final int SCORES = 0xd8d8d8;
    private static final int FOCUS = 0x00ff00;

    /**
     * The runner's x. The columns the tests expect are 10, 90 and 170, 80 px apart, which is one
     * lane of the 240 px screen.
     */
    private static int runnerX(Phone phone) throws Exception {
        return phone.sprite("runner.sprite").getX();
    }

    private static int score(Phone phone) throws Exception {
        return (Integer) phone.get("score");
    }

    /**
     * Frame 0 shows the game paused and frame 1 shows it running.
     */
    private static int pauseFrame(Phone phone) throws Exception {
        return ((Sprite) phone.get("altanix.GameAssets", "pauseButton")).getFrame();
    }

    private static boolean flag(Phone phone, String name) throws Exception {
        return (Boolean) phone.get(name);
    }

    /**
     * Scans the half-open box left <= x < right, top <= y < bottom for an exact 0xRRGGBB match. It
     * returns on the first hit and gives false for an empty box.
     */
    private static boolean seen(Phone phone, int colour, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (phone.pixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Past the ready image, on the left column, holding 5 until a coin is taken. */
    private static void collectACoin(Phone phone) throws Exception {
        // The tests count 37 frames as the start of play. The ready image is still up after 36.
        phone.step(37);
        phone.press(Canvas.KEY_NUM4);
        phone.press(Canvas.KEY_NUM5);
        // At most 60 frames, stopping as soon as the score moves, so the assert checks that the
        // first coin is worth exactly 10.
        for (int i = 0; i < 60 && score(phone) == 0; i++) {
            phone.step(1);
        }
        assertEquals(10, score(phone));
    }

    /**
     * Up to 300 frames. The flag's name doubles as the failure message.
     */
    private static void stepUntil(Phone phone, String flag) throws Exception {
        for (int i = 0; i < 300 && !flag(phone, flag); i++) {
            phone.step(1);
        }
        assertTrue(flag, flag(phone, flag));
    }

    private static void runToOverlay(Phone phone) throws Exception {
        // Both values come boxed through reflection, so they are compared with equals. The extra
        // frame after the switch is the one that paints the overlay.
        for (int i = 0; i < 300 && !phone.get("altanix.GameCanvas", "stateOverlay").equals(phone.get("altanix.GameCanvas", "gameState")); i++) {
            phone.step(1);
        }
        phone.step(1);
        assertEquals(OVERLAY, phone.pixel(120, 160));
    }

    @Test
    public void startShowsTheReadyImageThenTheRun() throws Exception {
        Phone phone = new Phone();
        assertEquals(240, phone.canvas.getWidth());
        assertEquals(320, phone.canvas.getHeight());
        // The hurdle must not move while the ready image shows.
        int hurdleY = phone.sprite("hurdles.0.sprite").getY();
        phone.step(36);
        assertTrue(flag(phone, "readyShown"));
        assertEquals(READY, phone.pixel(120, 160));
        assertEquals(hurdleY, phone.sprite("hurdles.0.sprite").getY());
        phone.step(3);
        assertFalse(flag(phone, "readyShown"));
        assertTrue(phone.sprite("hurdles.0.sprite").getY() > hurdleY);
        assertTrue((Integer) phone.get("scenery.offset") > 0);
        assertEquals(0, score(phone));
        // Red pixels in the band just under the top banner, which is 35 px tall at this height.
        assertTrue("the score line", seen(phone, 0xff0000, 40, 35, 200, 60));
        assertFalse(flag(phone, "collided"));
    }

    @Test
    public void keysTapsAndDragsSteerOneColumnAtATime() throws Exception {
        Phone phone = new Phone();
        phone.step(37);
        phone.press(Canvas.KEY_NUM4);
        // A second press of 4 on the left column leaves the runner at 10, so steering stops at the
        // edge.
        assertEquals(10, runnerX(phone));
        phone.press(Canvas.KEY_NUM4);
        assertEquals(10, runnerX(phone));
        phone.tap(200, 200);
        assertEquals(90, runnerX(phone));
        // The right lane's hurdle is under the right column from about frame 45 of the run.
        phone.step(45);
        phone.press(Canvas.KEY_NUM6);
        assertEquals(170, runnerX(phone));
        phone.press(Canvas.KEY_NUM6);
        assertEquals(170, runnerX(phone));
        // Above the play band a tap does not steer.
        phone.tap(50, 60);
        assertEquals(170, runnerX(phone));
        // A drag at x 50 moves the runner one column left, from 170 to 90, not straight to the
        // left column.
        phone.drag(50, 200);
        assertEquals(90, runnerX(phone));
        assertFalse(flag(phone, "collided"));
    }

    @Test
    public void holdingFiveBesideACoinCollectsItWithASparkle() throws Exception {
        Phone phone = new Phone();
        collectACoin(phone);
        Sprite sparkle = phone.sprite("bonus.sprite");
        assertTrue(sparkle.isVisible());
        assertTrue(flag(phone, "bonus.active"));
        Sprite coin = phone.sprite("coins.0.sprite");
        assertFalse(coin.isVisible());
        // The sparkle is placed with its reference pixel at the taken coin's x.
        assertEquals(coin.getX(), sparkle.getRefPixelX());
        assertFalse(flag(phone, "collided"));
    }

    @Test
    public void aCoinThatMeetsTheRunnerWithoutAReachIsNotTaken() throws Exception {
        Phone phone = new Phone();
        phone.step(37);
        phone.press(Canvas.KEY_NUM4);
        boolean met = false;
        // Without holding 5 the run goes on until the runner collides. Meanwhile, met records
        // whether the first coin's bounding box ever overlapped the runner's.
        while (!flag(phone, "collided")) {
            phone.step(1);
            met |= phone.sprite("coins.0.sprite").collidesWith(phone.sprite("runner.sprite"), false);
        }
        assertTrue(met);
        assertEquals(0, score(phone));
    }

    @Test
    public void aRunLeftAloneEndsAndANewBestReplacesTheStoredOne() throws Exception {
        Phone phone = new Phone();
        // With no pending overlay, the end of the run leads straight to the collision image and
        // then the scores screen.
        phone.set("altanix.MenuScreen", "pendingOverlay", null);
        // The stored best is 5, below the 10 this run scores, so the run's score must replace it
        // in the same single record.
        RecordStore store = RecordStore.openRecordStore("MAXscore", true);
        store.addRecord("5".getBytes(), 0, 1);
        store.closeRecordStore();
        collectACoin(phone);
        stepUntil(phone, "collided");
        assertEquals(GAME_OVER, phone.pixel(120, 160));
        stepUntil(phone, "gameOver");
        phone.step(1);
        assertEquals(SCORES, phone.pixel(5, 60));
        // The best score and the last score are drawn in separate boxes on the right of the scores
        // screen.
        assertTrue("the best score", seen(phone, 0x000000, 140, 101, 200, 120));
        assertTrue("the last score", seen(phone, 0x000000, 140, 151, 200, 170));
        store = RecordStore.openRecordStore("MAXscore", false);
        assertEquals(1, store.getNumRecords());
        assertEquals("10", new String(store.getRecord(1)));
        store.closeRecordStore();
    }

    @Test
    public void aScoreBelowTheBestLeavesTheBestAsItWas() throws Exception {
        Phone phone = new Phone();
        RecordStore store = RecordStore.openRecordStore("MAXscore", true);
        store.addRecord("50".getBytes(), 0, 2);
        store.closeRecordStore();
        // Exits, then starts again in the same emulator, so the new session reads the stored 50 as
        // a user's next launch would.
        phone.access.keyPressed(-7);
        assertTrue(phone.awaitExit());
        phone = new Phone(phone);
        phone.set("altanix.MenuScreen", "pendingOverlay", null);
        collectACoin(phone);
        stepUntil(phone, "gameOver");
        // A run of 10 leaves both the in-game best and the stored record at 50.
        assertEquals(50, phone.get("bestScore"));
        store = RecordStore.openRecordStore("MAXscore", false);
        assertEquals("50", new String(store.getRecord(1)));
        store.closeRecordStore();
    }

    @Test
    public void theOverlayFollowsTheFirstRunAndAKeyOrATapClosesIt() throws Exception {
        Phone phone = new Phone();
        runToOverlay(phone);
        // Key 5 clears the pending overlay at once, and the next frame shows the scores screen.
        phone.press(Canvas.KEY_NUM5);
        assertNull(phone.get("altanix.MenuScreen", "pendingOverlay"));
        phone.step(1);
        assertEquals(SCORES, phone.pixel(5, 60));

        phone = new Phone();
        runToOverlay(phone);
        phone.tap(120, 160);
        phone.step(1);
        assertEquals(SCORES, phone.pixel(5, 60));
    }

    @Test
    public void pauseStopsTheWorldAndResumeMovesItOn() throws Exception {
        Phone phone = new Phone();
        phone.step(37);
        // Key code -6 pauses the world and -5 resumes it. The pause button's frame follows the
        // state.
        phone.press(-6);
        int hurdleY = phone.sprite("hurdles.0.sprite").getY();
        phone.step(5);
        assertEquals(hurdleY, phone.sprite("hurdles.0.sprite").getY());
        assertEquals(PAUSE, phone.pixel(120, 160));
        assertEquals(0, pauseFrame(phone));
        phone.press(-5);
        phone.step(1);
        assertTrue(phone.sprite("hurdles.0.sprite").getY() > hurdleY);
        assertEquals(1, pauseFrame(phone));

        // A tap near the bottom-left corner pauses as well, and a tap in the middle of the play
        // band resumes.
        phone.tap(10, 310);
        hurdleY = phone.sprite("hurdles.0.sprite").getY();
        phone.step(5);
        assertEquals(hurdleY, phone.sprite("hurdles.0.sprite").getY());
        phone.tap(120, 150);
        phone.step(1);
        assertTrue(phone.sprite("hurdles.0.sprite").getY() > hurdleY);
    }

    @Test
    public void theSoundIconTurnsVibrationOffAndOn() throws Exception {
        Phone phone = new Phone();
        phone.step(38);
        // During the run the vibrator receives durations of 1. The star key switches sound off and
        // passes 0, which stops any running vibration.
        assertTrue(phone.vibrations.contains(1));
        phone.press(Canvas.KEY_STAR);
        assertEquals(1, phone.sprite("soundSprite").getFrame());
        assertEquals(0, (int) phone.vibrations.get(phone.vibrations.size() - 1));
        phone.vibrations.clear();
        phone.step(5);
        assertFalse(phone.vibrations.contains(1));
        // A tap at (225, 50) switches sound back on, and the next frame vibrates again.
        phone.tap(225, 50);
        assertEquals(0, phone.sprite("soundSprite").getFrame());
        phone.step(1);
        assertTrue(phone.vibrations.contains(1));
    }

    @Test
    public void theFocusedOrTappedBannerOpensItsLink() throws Exception {
        Phone phone = new Phone();
        phone.step(37);
        // Key code -1 focuses the top banner and -2 twice focuses the bottom one, and each -5
        // opens the focused link. Taps on the banners open them too. So four URLs go out, in this
        // order, and the game is left paused.
        phone.press(-1);
        phone.step(1);
        assertEquals(FOCUS, phone.pixel(120, 35));
        phone.press(-5);
        phone.press(-2);
        phone.press(-2);
        phone.step(1);
        assertEquals(FOCUS, phone.pixel(120, 283));
        phone.press(-5);
        phone.tap(120, 10);
        phone.tap(120, 300);
        Object top = phone.get("altanix.Links", "topLink");
        Object bottom = phone.get("altanix.Links", "bottomLink");
        assertEquals(Arrays.asList(top, bottom, top, bottom), phone.requests);
        assertTrue(flag(phone, "paused"));
    }

    @Test
    public void theRightSoftKeyOrTheExitIconEndsTheMidletAlsoFromTheOverlay() throws Exception {
        Phone phone = new Phone();
        phone.access.keyPressed(-7);
        assertTrue(phone.awaitExit());

        phone = new Phone();
        // A press alone on the exit icon ends the MIDlet, with no release needed.
        phone.access.pointerPressed(230, 310);
        assertTrue(phone.awaitExit());

        phone = new Phone();
        runToOverlay(phone);
        phone.access.keyPressed(-7);
        assertTrue(phone.awaitExit());
    }

    @Test
    public void anotherSizeShowsOnlyTheNoticeAndIgnoresKeys() throws Exception {
        Phone phone = new Phone();
        phone.step(37);
        // At 320x240 the frame shows only the dark notice, and key -6 leaves the pause button at
        // frame 1. Once the size is back, -6 pauses again.
        phone.resize(320, 240);
        phone.step(1);
        assertEquals(0x191919, phone.pixel(5, 5));
        assertTrue("the notice", seen(phone, 0xffffff, 0, 55, 240, 75));
        phone.press(-6);
        assertEquals(1, pauseFrame(phone));
        phone.resize(240, 320);
        phone.press(-6);
        assertEquals(0, pauseFrame(phone));
    }
}
