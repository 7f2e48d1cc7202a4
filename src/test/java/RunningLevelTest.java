/*
 * Ordered tests over one unlocked game on level 0, where the hero runs by itself in state 19.
 * Instead of waiting for the hero to arrive, tests move it with moveHeroTo to the gap at 576 and
 * the low ceiling at 1392. Walker.x carries 8 fraction bits. playLevelZero, finishIntro,
 * moveHeroTo, hero and heroIn are also used by BattleLevelTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story, play, continue and interruption on level 0 of an unlocked game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RunningLevelTest {
    /**
     * Whole-unit x positions on level 0: the gap the hero falls into, and the low ceiling that
     * needs a slide.
     */
    static final int GAP = 576, CEILING = 1392;

    @BeforeClass
    public static void startGame() throws Exception {
        Host.startUnlocked();
    }

    static Walker hero() {
        return CameraView.sprites[GameMain.levelIndex][0];
    }

    static Callable<Boolean> heroIn(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return hero().state == state;
            }
        };
    }

    static Callable<Boolean> heroPast(final int x) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Example: heroPast(552) becomes true once hero().x >= 552 << 8 = 141312.
                return hero().x >> 8 >= x;
            }
        };
    }

    /** Enters level 0 from the main menu through the story, then pages through its dialogue. */
    static void playLevelZero() throws Exception {
        Host.select(1);
        Host.waitFor("story", Host.state(22));
        Host.frames(8);
        Host.tap(Host.FIRE);
        Host.waitFor("level 0", Host.state(7));
        finishIntro();
    }

    static void finishIntro() throws Exception {
        Host.waitFor("banner shown", new Callable<Boolean>() {
            public Boolean call() {
                // The dialogue is paged only after introTick passes 30, once the banner has been
                // shown.
                return (Integer) Host.get("introTick") > 30;
            }
        });
        // Each Fire turns one dialogue page until introRunning clears; more than ten pages fails
        // the test.
        for (int page = 0; GameMain.introRunning; page++) {
            assertTrue("the dialogue ends", page < 10);
            Host.tap(Host.FIRE);
        }
    }

    static void moveHeroTo(int x) {
        // x is stored with 8 fraction bits, and the camera is set 44 units to its left. Example:
        // moveHeroTo(476) sets x to 121856 and scrollX to 432.
        hero().x = x << 8;
        CameraView.scrollX = x - 44;
    }

    @Test
    public void a_storyLeadsIntoLevelZeroWhereTheHeroRuns() throws Exception {
        playLevelZero();
        assertEquals(0, GameMain.levelIndex);
        assertEquals(19, hero().state);
        int x = hero().x;
        Host.frames(5);
        assertTrue(hero().x > x);
    }

    @Test
    public void b_diamondsAreCollectedAndTheClockRuns() throws Exception {
        Host.waitFor("hero near the gap", heroPast(GAP - 60));
        // Diamonds are read as two digits (digit0 tens, digit1 units) and the clock from digits 4
        // and 5; each must have moved off zero.
        assertTrue(GameMain.scoreDigit1 + GameMain.scoreDigit0 * 10 > 0);
        assertTrue(GameMain.scoreDigit5 > 0 || GameMain.scoreDigit4 > 0);
    }

    @Test
    public void c_bothJumpsClearTheGap() throws Exception {
        // 't' gives jump state 13 and 'y' state 15. Each must land back in state 19 beyond 576 +
        // 48 = 624.
        int[][] jumps = {{'t', 13}, {'y', 15}};
        for (int[] jump : jumps) {
            moveHeroTo(GAP - 100);
            // Waits until 552, 24 units before the gap, so the jump starts on solid ground.
            Host.waitFor("hero at the gap", heroPast(GAP - 24));
            Host.tap(jump[0]);
            assertEquals(jump[1], hero().state);
            Host.waitFor("landed past the gap", heroIn(19));
            assertTrue(hero().x >> 8 > GAP + 48);
        }
    }

    @Test
    public void e_specialCostsALifeAndIsRefusedAtOne() throws Exception {
        assertEquals(3, GameMain.heroLife);
        // The special 'r' costs one of 3 lives and goes state 4, then dash 20, then running 19.
        // The second use leaves 1 life; the third is refused at 1, so the state stays 19.
        Host.tap('r');
        assertEquals(4, hero().state);
        assertEquals(2, GameMain.heroLife);
        Host.waitFor("dash after the effect", heroIn(20));
        assertTrue(GameMain.animTick > 17);
        Host.waitFor("running again", heroIn(19));
        Host.tap('r');
        Host.waitFor("running again", heroIn(19), 30000);
        Host.tap('r');
        assertEquals(19, hero().state);
        assertEquals(1, GameMain.heroLife);
    }

    @Test
    public void f_slideIsHeldUnderTheLowCeiling() throws Exception {
        moveHeroTo(CEILING - 60);
        // Stopped means x is unchanged over two frames while still left of the ceiling; Down then
        // slides, state 17, under it.
        Host.waitFor("stopped at the ceiling", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int x = hero().x;
                Host.frames(2);
                return hero().x == x && x >> 8 < CEILING;
            }
        });
        Host.tap(Host.DOWN);
        Host.waitFor("under the ceiling", heroPast(CEILING + 60));
        assertEquals(17, hero().state);
        Host.waitFor("out from under it", heroPast(CEILING + 110));
        Host.waitFor("running again", heroIn(19));
    }

    @Test
    public void g_hidingAndShowingDuringPlayReturnsOnThePauseMenu() throws Exception {
        Display display = Display.getDisplay(cMIDlet.midlet);
        GameMain game = Host.canvas();
        // Showing another screen hides the canvas, and x stays still while hidden. Showing the
        // canvas again opens the pause menu with showExit false, unlike the continue screen.
        display.setCurrent(new Form("call"));
        Host.waitFor("hidden", () -> (Boolean) Host.get("hidden"));
        int x = hero().x;
        Host.frames(5);
        assertEquals(x, hero().x);
        display.setCurrent(game);
        Host.waitFor("pause menu", Host.state(9));
        assertFalse((Boolean) Host.get("showExit"));
        Host.tap(Host.FIRE);
        Host.waitFor("play", Host.state(7));
    }

    @Test
    public void h_fallingInTheGapOpensTheContinueScreen() throws Exception {
        // Placed at 476, the hero runs into the gap and dies, which clears flags[3]. The right
        // soft key restarts level 0; the left one returns to the main menu.
        moveHeroTo(GAP - 100);
        Host.waitFor("continue screen", Host.state(9));
        assertTrue((Boolean) Host.get("showExit"));
        assertFalse(hero().flags[3]);
        Host.tap(Host.SOFT_RIGHT);
        Host.waitFor("level restarted", Host.state(7));
        assertEquals(0, GameMain.levelIndex);
        finishIntro();
        moveHeroTo(GAP - 100);
        Host.waitFor("continue screen", Host.state(9));
        Host.tap(Host.SOFT_LEFT);
        Host.waitFor("main menu", Host.state(5));
    }

    static void dieThreeTimesInARow() throws Exception {
        // Two deaths are continued; the third placement is left for the caller to wait on.
        for (int death = 1; death < 3; death++) {
            moveHeroTo(GAP - 100);
            Host.waitFor("continue screen", Host.state(9));
            Host.tap(Host.SOFT_RIGHT);
            Host.waitFor("level restarted", Host.state(7));
            finishIntro();
        }
        moveHeroTo(GAP - 100);
    }

    @Test
    public void i_thirdDeathInARowAsksForTheSecondPayment() throws Exception {
        // A one-element array, since the anonymous class can only use final locals. It counts each
        // request and then answers as the default dialog does.
        final int[] asked = {0};
        Connector.dialog = new Dialog() {
            public boolean request(javax.microedition.midlet.MIDlet m, javax.microedition.lcdui.Canvas c, int units, String hint, int index) {
                asked[0]++;
                return super.request(m, c, units, hint, index);
            }
        };
        playLevelZero();
        dieThreeTimesInARow();
        // The third death in a row asks for the second payment; refused, it shows state 104. The
        // left soft key asks again.
        Host.waitFor("second payment refused", Host.state(104));
        assertEquals(1, asked[0]);
        Host.tap(Host.SOFT_LEFT);
        Host.waitFor("asked again", () -> asked[0] == 2);
        Host.waitFor("second payment refused", Host.state(104));
        Host.tap(Host.SOFT_RIGHT);
        Host.waitFor("main menu", Host.state(5));
    }

    @Test
    public void j_paidSecondRequestRestartsTheLevel() throws Exception {
        playLevelZero();
        Connector.dialog = Host.PAYING;
        dieThreeTimesInARow();
        // Paid, it shows state 105; the default dialog is put back before the left soft key
        // restarts the level.
        Host.waitFor("second payment made", Host.state(105));
        Connector.dialog = new Dialog();
        Host.tap(Host.SOFT_LEFT);
        Host.waitFor("level restarted", Host.state(7));
    }

    @Test
    public void k_rightEndLoadsLevelOne() throws Exception {
        // The restart in the j test replays the opening dialogue, so it is finished first.
        finishIntro();
        moveHeroTo(GameMain.mapWidth[0] * 16 - 200);
        Host.waitFor("level 1", new Callable<Boolean>() {
            public Boolean call() {
                return GameMain.levelIndex == 1 && GameMain.gameState == 7;
            }
        });
    }
}
