/*
 * Plays the AirRaid MIDlet in MicroEmulator's headless runner, with record stores kept in memory,
 * and checks its public fields, its record-store readers and the text it paints. Before each test,
 * start() launches the MIDlet and keeps the instance. Keys go straight to the canvases' keyPressed
 * and keyReleased. The await helper polls a condition every 5 ms while the MIDlet's own timer
 * acts, and paint runs a canvas's paint on the display's serial queue with a Graphics that only
 * records text. Game tests call toMenu, chooseFirstRow and freeze in that order, after which the
 * game moves on only when frame() paints it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays AirRaid in MicroEmulator, headless, with the keys a player presses on its canvases; the
 * results are read from its fields, its record stores and the text it paints.
 */
public class AirRaidTest {
    /**
     * The running MIDlet. The helpers read and write its fields directly from the test thread,
     * with no lock.
     */
    AirRaid a;
    /**
     * paint clears this before each call, so the text it returns comes from that one paint.
     */
    final StringBuilder painted = new StringBuilder();
    /** Keeps the text a paint draws; the rest of the drawing is dropped. */
    final Graphics g = new Graphics() {
        // Each string ends with a newline, so a test can match several lines in order, such as the
        // status bar.
        public void drawString(String s, int x, int y, int anchor) {
            painted.append(s).append('\n');
        }
        // These are no-ops so a paint needs no real surface to draw on.
        public void drawImage(Image img, int x, int y, int anchor) {}
        public void fillRect(int x, int y, int width, int height) {}
        public void setColor(int rgb) {}
        public void setFont(Font font) {}
    };

    @Before
    public void start() {
        // The system class loader puts AirRaid in the same loader as this test; otherwise the cast
        // on the next line would fail.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "AirRaid"});
        a = (AirRaid) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Polls every 5 ms and fails after 20 s, so a test never hangs on a state the timer does not
     * reach.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    /** Paints a canvas on the host's event thread, between its own paints, and returns the text. */
    String paint(Canvas canvas) throws InterruptedException {
        // The latch makes the test thread wait until the queued paint has run.
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the paint on the event thread behind the emulator's own repaints, so
        // two paints never touch the game's fields at once.
        a.display.callSerially(() -> {
            painted.setLength(0);
            // Canvases are matched by identity, and any canvas other than these two is painted as
            // the game-over canvas.
            if (canvas == a.intro) a.intro.paint(g);
            else if (canvas == a.gameCanvas) a.gameCanvas.paint(g);
            else a.gameover.paint(g);
            done.countDown();
        });
        // Fails after 20 s if the event thread never runs the paint.
        assertTrue("painted", done.await(20, TimeUnit.SECONDS));
        return painted.toString();
    }

    /** Presses a key on the menu canvas and waits until its tick has taken it. */
    void menu(int action) throws InterruptedException {
        // getKeyCode turns the game action into this canvas's key code.
        a.intro.keyPressed(a.intro.getKeyCode(action));
        // All three flags must read zero, because the tick may clear a key on a later pass than
        // the one that sees it.
        await("the menu tick", () -> a.up == 0 && a.down == 0 && a.fire == 0);
    }

    void toMenu() throws InterruptedException {
        // Screen 1 is the title; FIRE moves to screen 2, the menu.
        await("the title", () -> a.screen == 1);
        menu(Canvas.FIRE);
        assertEquals(2, a.screen);
    }

    void chooseFirstRow() throws InterruptedException {
        // With the first row selected, FIRE opens the game canvas.
        menu(Canvas.FIRE);
        await("the game", () -> a.display.getCurrent() == a.gameCanvas);
    }

    /** Parks the timer on a screen whose tick changes nothing, so that frame() steps the game. */
    void freeze() throws InterruptedException {
        // Screen 5 is the Top Score screen, as topScoreShowsTheStoredRecordsOrZero shows.
        a.screen = 5;
        // Only the menu tick clears up: once it is clear, the game tick has stopped.
        a.up = 1;
        await("the timer to leave the game", () -> a.up == 0);
        // Runs any queued game paint now, so that no stray paint moves the game after it is
        // frozen.
        a.gameCanvas.serviceRepaints();
        // Missiles are armed under a column no plane passes over.
        a.yes1 = a.yes2 = a.yes3 = 1;
        // A done flag of 1 means that missile is falling, so 0 holds all three back until their
        // plane passes.
        a.done1 = a.done2 = a.done3 = 0;
        a.mx = a.nx = a.ox = -1000;
    }

    void startFrozenGame() throws InterruptedException {
        toMenu();
        chooseFirstRow();
        freeze();
    }

    String frame() throws InterruptedException {
        return paint(a.gameCanvas);
    }

    void release(int action) {
        // In the game, releasing UP fires, as releasingUpFiresTheTwoShotSlotsInTurn shows.
        a.gameCanvas.keyReleased(a.gameCanvas.getKeyCode(action));
    }

    @Test
    public void startLoadsTheImagesShowsTheTitleAndFireOpensTheMenu() throws Exception {
        // getFields returns only public fields, so this checks that each public Image was loaded
        // when the MIDlet started.
        for (Field f : AirRaid.class.getFields()) {
            if (f.getType() == Image.class) assertNotNull(f.getName(), f.get(a));
        }
        toMenu();
        assertSame(a.intro, a.display.getCurrent());
        a.pauseApp();
        // pauseApp must stop the timer, and startApp must bring the title back.
        assertNoTick();
        a.startApp();
        toMenu();
    }

    /** Fails if a menu tick still runs: only a tick clears a pending UP. */
    void assertNoTick() throws InterruptedException {
        // The first sleep lets a tick that is already running finish, so the UP set next can only
        // be cleared by a new tick within 300 ms.
        Thread.sleep(200);
        a.up = 1;
        Thread.sleep(300);
        assertEquals("a tick ran", 1, a.up);
    }

    @Test
    public void menuMovesOverSixRowsAndStopsAtTheFirstAndLast() throws Exception {
        toMenu();
        assertTrue(paint(a.intro).startsWith("Start2Play\n"));
        // UP on the first row keeps it at row 1 and DOWN moves to row 2. The wait then shows that
        // the selection holds once no key is pending.
        menu(Canvas.UP);
        menu(Canvas.DOWN);
        int count = a.count;
        await("two more ticks", () -> a.count > count + 2);
        assertEquals(2, a.selectno);
        // Six DOWNs from row 2 stop at row 6, and six UPs stop at row 1, whose highlight sits at y
        // 83.
        for (int i = 0; i < 6; i++) menu(Canvas.DOWN);
        assertEquals(6, a.selectno);
        for (int i = 0; i < 6; i++) menu(Canvas.UP);
        assertEquals(1, a.selectno);
        assertEquals(83, a.selecty);
    }

    @Test
    public void start2PlayRunsTheGameAndPaintsItsStatusBar() throws Exception {
        toMenu();
        chooseFirstRow();
        int clock = a.clock;
        // Lets the timer run the game for three clock steps before freezing it.
        await("frames", () -> a.clock > clock + 2);
        freeze();
        String bar = frame();
        assertTrue(bar, bar.contains("Score : 0\nLevels : 1\nLife's : 5"));
    }

    @Test
    public void heldLeftOrRightMovesTheTankUpToTheEdges() throws Exception {
        startFrozenGame();
        // Screen 10 lets the timer step the game again, as the waits on clock below rely on.
        a.screen = 10;
        a.gameCanvas.keyPressed(a.gameCanvas.getKeyCode(Canvas.RIGHT));
        await("the right edge", () -> a.tx >= a.gameCanvas.getWidth() - 50);
        int right = a.tx;
        int clock = a.clock;
        await("more frames", () -> a.clock > clock + 3);
        assertEquals(right, a.tx);
        release(Canvas.RIGHT);
        a.gameCanvas.keyPressed(a.gameCanvas.getKeyCode(Canvas.LEFT));
        await("the left edge", () -> a.tx <= 0);
        int left = a.tx;
        int clock2 = a.clock;
        await("more frames", () -> a.clock > clock2 + 3);
        assertEquals(left, a.tx);
        // Each edge may be overshot by at most 3 px, past 0 or w-50.
        assertTrue(left > -4 && right < a.gameCanvas.getWidth() - 46);
    }

    @Test
    public void releasingUpFiresTheTwoShotSlotsInTurn() throws Exception {
        startFrozenGame();
        // A shot starts at h-35 and rises 7 px a frame: after two frames the first slot is at
        // start-14 and the second at start-7.
        int start = a.h - 35;
        release(Canvas.UP);
        assertEquals(1, a.ufire);
        // The shot leaves from the tank's centre, 22 px right of tx.
        assertEquals(a.tx + 22, a.ux);
        frame();
        release(Canvas.UP);
        assertEquals(1, a.ufire1);
        frame();
        assertEquals(start - 14, a.uy);
        assertEquals(1, a.ufire1);
        assertEquals(start - 7, a.uy1);
        // The third press falls to the first slot, still in flight: nothing fires.
        a.tx += 8;
        release(Canvas.UP);
        frame();
        assertEquals(start - 21, a.uy);
        assertEquals(a.tx - 8 + 22, a.ux);
    }

    @Test
    public void aShotThatMeetsAPlaneScoresByPlaneAndLevelAndThePlaneComesBack() throws Exception {
        startFrozenGame();
        // Each row is {plane, level, expected points}. For example, plane 1 gives 1 point at level
        // 1 and 2 at level 2, and plane 3 at level 3 gives 2.
        int[][] cases = {{1, 1, 1}, {1, 2, 2}, {2, 1, 2}, {3, 3, 2}};
        for (int[] c : cases) {
            int plane = c[0];
            a.levels = c[1];
            // Setting x to 50 and state to 0 puts the plane under the shot at x 60. The shot's y
            // is 10 below the plane, so the two overlap on the next frame.
            if (plane == 1) { a.p1x = 50; a.p1l = 0; }
            if (plane == 2) { a.p2x = 50; a.p2l = 0; }
            if (plane == 3) { a.p3x = 50; a.p3l = 0; }
            a.p1y = 30; a.p2y = 70; a.p3y = 110;
            a.ux = 60;
            a.uy = (plane == 1 ? a.p1y : plane == 2 ? a.p2y : a.p3y) + 10;
            a.ufire = 1;
            int score = a.score, fired = a.fired;
            frame();
            assertEquals("plane " + plane + " level " + c[1], score + c[2], a.score);
            assertEquals(fired + 1, a.fired);
            assertEquals(0, a.ufire);
            // Two more frames let the hit plane come back past either edge, in state 0 or 1.
            frame();
            frame();
            int x = plane == 1 ? a.p1x : plane == 2 ? a.p2x : a.p3x;
            int state = plane == 1 ? a.p1l : plane == 2 ? a.p2l : a.p3l;
            assertTrue("plane " + plane + " back at an edge: " + x, state <= 1 && (x < 0 || x > a.w));
        }
    }

    @Test
    public void planesTurnAtTheEdgesAndMissilesDropWhenTheirPlanePasses() throws Exception {
        startFrozenGame();
        // A plane 8 px past the right edge turns (p1l becomes 1), and on the next frame it sits at
        // w+27.
        a.p1x = a.w + 8;
        a.p1l = 0;
        frame();
        assertEquals(1, a.p1l);
        frame();
        assertEquals(a.w + 27, a.p1x);
        // Missile 1 waits under column 100. A plane at 120 has not passed it, but at 98 it has, so
        // the missile drops from m1x = 100.
        a.mx = 100;
        a.p1x = 120;
        frame();
        assertEquals(0, a.done1);
        a.p1x = 98;
        frame();
        assertEquals(1, a.done1);
        assertEquals(100, a.m1x);
    }

    @Test
    public void aMissileThatMeetsTheTankCostsOneLifeAfterItsBlast() throws Exception {
        startFrozenGame();
        int lives = a.lives;
        // Missile 2 hits while missiles 1 and 3 fall beside the tank.
        a.done1 = a.done2 = a.done3 = 1;
        // For example, with tx at 100, missile 2 sits at x 110 and the tank moves to 92, putting
        // the missile 18 px into the tank and 2 px above ty.
        a.nx = a.tx + 10;
        a.n1y = a.ty - 2;
        a.tx -= 8;
        a.mx = a.ox = 1;
        frame();
        // The hit starts the blast, and the life is taken only two frames later. After that the
        // tank is centred at w/2-7 and only missile 2 is reset.
        assertEquals(1, a.vis);
        frame();
        assertEquals(lives, a.lives);
        frame();
        assertEquals(lives - 1, a.lives);
        assertEquals(0, a.blast);
        assertEquals(a.w / 2 - 7, a.tx);
        assertEquals(0, a.done2);
        assertEquals(1, a.done1 & a.done3);
    }

    @Test
    public void score16GivesLevel2AndScore36Level3WithTheThirdPlane() throws Exception {
        startFrozenGame();
        // A score of 15 stays at level 1, 16 reaches level 2 and 36 reaches level 3, where plane 3
        // moves 9 px a frame.
        a.score = 15;
        frame();
        assertEquals(1, a.levels);
        a.score = 16;
        frame();
        assertEquals(2, a.levels);
        a.score = 36;
        frame();
        assertEquals(3, a.levels);
        int x = a.p3x;
        frame();
        assertEquals(x + 9, a.p3x);
    }

    /**
     * One frame lets the game see its end condition. The second wait holds until the
     * highscorecheck flag falls, which the test then treats as the records being written.
     */
    void endGame() throws InterruptedException {
        frame();
        await("the game over screen", () -> a.display.getCurrent() == a.gameover);
        await("the score stored", () -> !a.highscorecheck);
    }

    @Test
    public void gameOverStoresTheScoreAndPlayAgainStartsAFreshGame() throws Exception {
        startFrozenGame();
        a.score = 3;
        a.fired = 2;
        a.lives = 0;
        endGame();
        assertEquals(3, a.HighScoreDisplayDB());
        assertEquals(2, a.NoofPlaneDB());
        // The shown points are the score times 25: 3 gives 75.
        assertTrue(paint(a.gameover).contains("You Scored 75 Points"));
        a.gameover.keyPressed(a.gameover.getKeyCode(Canvas.FIRE));
        await("the menu", () -> a.display.getCurrent() == a.intro);
        assertEquals(2, a.screen);
        assertTrue(paint(a.intro).startsWith("Play Again\n"));
        chooseFirstRow();
        assertEquals(5, a.lives);
        assertEquals(0, a.score);
        // A fresh game restarts the clock, which stays under 100 after the short wait to enter the
        // game.
        assertTrue(a.clock < 100);
    }

    @Test
    public void theGameEndsAfter2000FramesOrAtScore120AndKeepsOnlyGreaterRecords() throws Exception {
        startFrozenGame();
        a.score = 120;
        a.fired = 1;
        endGame();
        // -6, the left soft key, returns from the game-over screen to the menu.
        a.gameover.keyPressed(-6);
        assertEquals(2, a.screen);
        chooseFirstRow();
        freeze();
        a.score = 5;
        a.fired = 4;
        // Clock 1999 reaches the 2000-frame end on the next frame. Score 5 is below the stored
        // 120, so both records keep the values of the 120 game.
        a.clock = 1999;
        endGame();
        // The planes stored are those of the game with the best score.
        assertEquals(120, a.HighScoreDisplayDB());
        assertEquals(1, a.NoofPlaneDB());
    }

    @Test
    public void leftSoftKeyLeavesTheGameAndContinue2playResumesIt() throws Exception {
        startFrozenGame();
        a.score = 3;
        a.lives = 2;
        int clock = a.clock;
        // The left soft key keeps the game's score and lives, and the menu's first row then
        // resumes it.
        a.gameCanvas.keyPressed(-6);
        await("the menu", () -> a.display.getCurrent() == a.intro);
        assertTrue(paint(a.intro).startsWith("Continue2play\n"));
        chooseFirstRow();
        await("frames", () -> a.clock > clock + 2);
        assertEquals(3, a.score);
        assertEquals(2, a.lives);
    }

    @Test
    public void game2playAndHow2playOpenFromTheirRowsAndReturnToTheMenu() throws Exception {
        toMenu();
        menu(Canvas.DOWN);
        // Row 2 opens screen 3 and row 3 opens screen 4; FIRE on either returns to the menu.
        menu(Canvas.FIRE);
        assertEquals(3, a.screen);
        menu(Canvas.FIRE);
        assertEquals(2, a.screen);
        menu(Canvas.DOWN);
        menu(Canvas.FIRE);
        assertEquals(4, a.screen);
        menu(Canvas.FIRE);
        assertEquals(2, a.screen);
        menu(Canvas.FIRE);
        // The soft key on the menu leaves the screen at 2.
        a.intro.keyPressed(-6);
        assertEquals(2, a.screen);
    }

    @Test
    public void theFourthRowSwitchesSoundOffAndOn() throws Exception {
        toMenu();
        // Row 4 flips sound, where 1 means off.
        for (int i = 0; i < 3; i++) menu(Canvas.DOWN);
        menu(Canvas.FIRE);
        assertEquals(1, a.sound);
        assertTrue(paint(a.intro).contains("Sound(off)"));
        menu(Canvas.FIRE);
        assertEquals(0, a.sound);
    }

    @Test
    public void topScoreShowsTheStoredRecordsOrZero() throws Exception {
        toMenu();
        for (int i = 0; i < 4; i++) menu(Canvas.DOWN);
        menu(Canvas.FIRE);
        assertEquals(5, a.screen);
        assertTrue(paint(a.intro).contains("0 with 0 planes downed"));
        menu(Canvas.FIRE);
        assertEquals(2, a.screen);
        // Stores a score of 4 and 3 planes, shown as 4 × 25 = 100.
        a.HighScore(4);
        a.NoofPlanes(3);
        menu(Canvas.FIRE);
        assertTrue(paint(a.intro).contains("100 with 3 planes downed"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMenu();
        for (int i = 0; i < 5; i++) menu(Canvas.DOWN);
        // The key is pressed directly, not through menu(), because no tick will clear it once the
        // MIDlet has ended.
        a.intro.keyPressed(a.intro.getKeyCode(Canvas.FIRE));
        await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != a);
        assertNoTick();
    }

    @Test
    public void hexToBytesReadsUpperAndLowerCase() {
        // Each pair of hex digits becomes one byte, and either letter case is read.
        byte[] bytes = {0x4A, (byte) 0xC9, 0x04};
        assertArrayEquals(bytes, AirRaid.hexToBytes("4AC904"));
        assertArrayEquals(bytes, AirRaid.hexToBytes("4ac904"));
    }
}
