/*
 * Tests run in name order against one game that @BeforeClass prepares: unlocked by a paid start
 * and a restart, level 0 played and left at its right end. Each test therefore begins where the
 * one before stopped, mostly on level 1 and then on the later levels. Helpers read GameMain and
 * CameraView static fields directly, and a private Walker field through reflection. They drive
 * play with Host taps and waits on state numbers rather than fixed delays. A boss fight is cut
 * short by setting the boss's penalty to 1 before the special. The last test ends the MIDlet, so
 * its name starts with z to keep it last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play, pause and continue on the battle levels 1, 3 and 5, and the way through to the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleLevelTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // After startUnlocked, selecting entry 1 in playLevelZero goes straight to the story
        // instead of to the billing screens.
        Host.startUnlocked();
        RunningLevelTest.playLevelZero();
        // Every test below assumes level 1 is playing and its opening dialogue is finished.
        leaveAtTheRightEnd(1);
    }

    static Walker hero() {
        return RunningLevelTest.hero();
    }

    static Walker record(int index) {
        // sprites is indexed by the level now playing, so an index names a different walker once
        // the level changes. Indexes 3, 2, 11, 17 and 12 below belong to whichever level is
        // current at that moment.
        return CameraView.sprites[GameMain.levelIndex][index];
    }

    /** Walks to the right end of the map and waits for the given level to start its dialogue. */
    static void leaveAtTheRightEnd(final int level) throws Exception {
        // Puts the hero 200 units short of mapWidth[0] * 16, in the same units that moveHeroTo
        // takes.
        RunningLevelTest.moveHeroTo(GameMain.mapWidth[0] * 16 - 200);
        // Levels entered with an odd number are reached from even levels, where the hero runs by
        // itself as on level 0. Even-numbered levels are reached from battle levels, where the
        // hero moves only while a key is held.
        if (level % 2 == 0) {
            Host.hold(Host.RIGHT);
        }
        Host.waitFor("level " + level, new Callable<Boolean>() {
            public Boolean call() {
                // Checking both the index and state 7 (play) waits until the new level is actually
                // running, not just until the index has changed.
                return GameMain.levelIndex == level && GameMain.gameState == 7;
            }
        });
        // Released in every case, so a Right held for an even level does not carry into the new
        // level's dialogue.
        Host.canvas().keyReleased(Host.RIGHT);
        RunningLevelTest.finishIntro();
    }

    /** Walks the hero (keys held) until it is within reach of the walker and faces it. */
    static void approach(Walker target, int reach) throws Exception {
        // Walker.x carries 8 fraction bits, so >> 8 compares whole units; >> binds tighter than >.
        // Example: hero at 100, target at 180, reach 24. The gap is 80 > 24, so Right is held for
        // about four frames and the loop checks again. At most 40 passes are made.
        for (int tries = 0; tries < 40 && Math.abs(target.x - hero().x) >> 8 > reach; tries++) {
            int key = target.x > hero().x ? Host.RIGHT : Host.LEFT;
            Host.hold(key);
            Host.frames(4);
            Host.canvas().keyReleased(key);
        }
        // The last release leaves the hero facing the way it walked, which is toward the target.
        Host.waitFor("standing", RunningLevelTest.heroIn(0));
    }

    /** Spends the boss's penalty down to one, then the special (n) finishes it. */
    static void killBoss(final Walker boss, final int dyingState) throws Exception {
        RunningLevelTest.moveHeroTo((boss.x >> 8) - 120);
        // Waits until the boss counts as near the player and the hero is standing, before the
        // boss's state is touched.
        Host.waitFor("camera on the boss", new Callable<Boolean>() {
            public Boolean call() {
                return Walker.isNearPlayer(boss) && hero().state == 0;
            }
        });
        // Written directly, so that a single special is enough; the fight itself is not what this
        // helper checks.
        boss.penalty = 1;
        Host.waitFor("boss open to a hit", new Callable<Boolean>() {
            public Boolean call() {
                return boss.state <= 2;
            }
        });
        // 'n' is the special on battle levels; it also costs the hero one HP (see the e test).
        Host.tap('n');
        Host.waitFor("boss dying", new Callable<Boolean>() {
            public Boolean call() {
                // dyingState differs per boss: 9 for the bosses of levels 1 and 5, 6 for the boss
                // of level 3.
                return boss.state == dyingState;
            }
        });
        Host.waitFor("boss gone", new Callable<Boolean>() {
            public Boolean call() {
                // flags[3] is the alive flag here; it is cleared once the dying walker is removed.
                return !boss.flags[3];
            }
        });
        // Only after the boss is gone is the advance pending; the g test shows the right end does
        // not move on before that.
        assertTrue(CameraView.pendingAdvance);
    }

    static void pauseInLevelZero() throws Exception {
        RunningLevelTest.playLevelZero();
        // The left soft key during play opens the pause menu, state 9.
        Host.tap(Host.SOFT_LEFT);
        Host.waitFor("pause menu", Host.state(9));
    }

    @Test
    public void a_levelOneStartsWithAFullHpBar() {
        assertEquals(1, GameMain.levelIndex);
        assertEquals(0, hero().state);
        // bossHealth is read throughout these tests as the hero's HP: 5 at level start, lowered by
        // enemy hits and by the special.
        assertEquals(5, GameMain.bossHealth);
        assertTrue((Boolean) Host.get("menuShown"));
    }

    @Test
    public void b_heroWalksTurnsJumpsAndCrouches() throws Exception {
        int x = hero().x;
        Host.hold(Host.RIGHT);
        Host.waitFor("walking", RunningLevelTest.heroIn(1));
        Host.frames(4);
        Host.canvas().keyReleased(Host.RIGHT);
        Host.waitFor("standing", RunningLevelTest.heroIn(0));
        assertTrue(hero().x > x);
        // flags[0] is false after walking right and true after walking left with 'f', so it marks
        // facing left.
        assertFalse(hero().flags[0]);
        x = hero().x;
        Host.hold('f');
        Host.waitFor("walking", RunningLevelTest.heroIn(1));
        Host.frames(4);
        Host.canvas().keyReleased('f');
        Host.waitFor("standing", RunningLevelTest.heroIn(0));
        assertTrue(hero().flags[0]);
        assertTrue(hero().x < x);
        Host.tap(Host.UP);
        // State 13 is a jump on Up and state 10 a crouch on Down. Each is checked right after tap
        // returns, so it must outlast the frame that tap waits.
        assertEquals(13, hero().state);
        Host.waitFor("landed", RunningLevelTest.heroIn(0));
        Host.tap(Host.DOWN);
        assertEquals(10, hero().state);
        // On this level 't' ends the crouch at once and returns the hero to standing.
        Host.tap('t');
        assertEquals(0, hero().state);
    }

    static boolean followUpQueued() throws Exception {
        // attackQueued is private, so it is read through reflection.
        java.lang.reflect.Field field = Walker.class.getDeclaredField("attackQueued");
        field.setAccessible(true);
        return field.getBoolean(hero());
    }

    /** Fire during an attack queues one follow-up (state 3), and fire during that one another. */
    @Test
    public void ab_firePressedDuringAnAttackChainsOneFollowUp() throws Exception {
        Host.tap(Host.FIRE);
        Host.tap(Host.FIRE);
        // The second Fire does not change the state; it only queues a follow-up.
        assertEquals(11, hero().state);
        Host.waitFor("follow-up", RunningLevelTest.heroIn(3));
        // The queue is cleared when the follow-up (state 3) starts.
        assertFalse(followUpQueued());
        Host.tap(Host.FIRE);
        // Fire during the follow-up keeps state 3 and queues one more attack.
        assertEquals(3, hero().state);
        assertTrue(followUpQueued());
        Host.waitFor("standing", RunningLevelTest.heroIn(0));
    }

    @Test
    public void c_attacksHurtAndKillAnEnemy() throws Exception {
        Walker enemy = record(3);
        int penalty = enemy.penalty;
        // At most 60 passes while the enemy is alive. No strike is made while the enemy is in
        // state 3, the state it is left in once dead, and 6 frames pass each time.
        for (int tries = 0; tries < 60 && enemy.flags[3]; tries++) {
            if (enemy.state != 3) {
                approach(enemy, 24);
                Host.tap(Host.FIRE);
                assertEquals(11, hero().state);
            }
            Host.frames(6);
        }
        assertTrue(enemy.penalty < penalty);
        assertFalse(enemy.flags[3]);
        assertEquals(3, enemy.state);
    }

    @Test
    public void d_enemyAttacksTakeHpUntilTheContinueScreen() throws Exception {
        final int hp = GameMain.bossHealth;
        Walker enemy = record(2);
        // The hero only closes in and does not attack, so the enemy's own attacks drive this test;
        // hence the longer timeouts.
        approach(enemy, 40);
        Host.waitFor("hit by an enemy", new Callable<Boolean>() {
            public Boolean call() {
                return GameMain.bossHealth < hp;
            }
        }, 60000);
        // Read right after HP drops, the hero is in state 5, the hit reaction.
        assertEquals(5, hero().state);
        // The continue screen shares state 9 with the pause menu; showExit set is what marks it as
        // the continue screen.
        Host.waitFor("continue screen", Host.state(9), 120000);
        assertEquals(0, GameMain.bossHealth);
        assertTrue((Boolean) Host.get("showExit"));
        // The right soft key restarts the level, which puts HP back to 5.
        Host.tap(Host.SOFT_RIGHT);
        Host.waitFor("level restarted", Host.state(7));
        RunningLevelTest.finishIntro();
        assertEquals(5, GameMain.bossHealth);
    }

    @Test
    public void e_specialCostsOneHpAndHurtsTheEnemiesNear() throws Exception {
        Walker enemy = record(3);
        // A wider reach than for a normal attack, since the special hurts enemies that are near
        // rather than touching.
        approach(enemy, 80);
        int penalty = enemy.penalty;
        Host.tap('n');
        assertEquals(4, hero().state);
        // HP was restored to 5 by the restart in the d test, so one special leaves 4.
        assertEquals(4, GameMain.bossHealth);
        Host.waitFor("special over", RunningLevelTest.heroIn(0));
        assertTrue(GameMain.animTick > 17);
        assertTrue(enemy.penalty < penalty);
    }

    @Test
    public void f_pauseMenuResumesTogglesSoundAndShowsHelp() throws Exception {
        // Fire on the first entry resumes play.
        Host.tap(Host.SOFT_LEFT);
        Host.waitFor("pause menu", Host.state(9));
        Host.tap(Host.FIRE);
        Host.waitFor("play", Host.state(7));
        Host.tap(Host.SOFT_LEFT);
        Host.waitFor("pause menu", Host.state(9));
        // Cursor trace: two Downs reach the sound entry, where each Fire flips soundOn. One more
        // Down reaches entry 3, which opens the help page with menuAction 3. Three Ups then return
        // to the first entry, resume.
        Host.tap(Host.DOWN);
        Host.tap(Host.DOWN);
        Host.tap(Host.FIRE);
        assertFalse((Boolean) Host.get("soundOn"));
        Host.tap(Host.FIRE);
        assertTrue((Boolean) Host.get("soundOn"));
        Host.tap(Host.DOWN);
        Host.tap(Host.FIRE);
        Host.waitFor("help page", Host.state(11));
        assertEquals((byte) 3, Host.get("menuAction"));
        Host.tap(Host.SOFT_RIGHT);
        Host.waitFor("pause menu", Host.state(9));
        Host.tap(Host.UP);
        Host.tap(Host.UP);
        Host.tap(Host.UP);
        Host.tap(Host.FIRE);
        Host.waitFor("play", Host.state(7));
    }

    @Test
    public void g_rightEndWaitsForTheLevelOneBoss() throws Exception {
        // With the level 1 boss still alive, holding Right at the end for 30 frames leaves
        // levelIndex at 1.
        RunningLevelTest.moveHeroTo(GameMain.mapWidth[0] * 16 - 200);
        Host.hold(Host.RIGHT);
        Host.frames(30);
        Host.canvas().keyReleased(Host.RIGHT);
        assertEquals(1, GameMain.levelIndex);
        killBoss(record(11), 9);
        // Level 2 is left by itself after level 1's boss is dead; level 3 then needs its own boss
        // killed in the next test.
        leaveAtTheRightEnd(2);
        leaveAtTheRightEnd(3);
    }

    @Test
    public void h_levelThreeBossOpensTheWayToLevelFour() throws Exception {
        killBoss(record(17), 6);
        leaveAtTheRightEnd(4);
        leaveAtTheRightEnd(5);
    }

    @Test
    public void i_levelFiveEndsInTheEndingStoryAndTheMenu() throws Exception {
        killBoss(record(12), 9);
        RunningLevelTest.moveHeroTo(GameMain.mapWidth[0] * 16 - 200);
        Host.hold(Host.RIGHT);
        // After level 5's boss, the right end opens the ending story (state 23) instead of a new
        // level.
        Host.waitFor("ending story", Host.state(23));
        Host.canvas().keyReleased(Host.RIGHT);
        // Waits eight frames before Fire, as playLevelZero does on the opening story.
        Host.frames(8);
        Host.tap(Host.FIRE);
        Host.waitFor("main menu", Host.state(5));
    }

    @Test
    public void j_pauseMenuReturnsToTheMainMenu() throws Exception {
        // Starts again from the main menu the ending returned to; Down then Fire selects the pause
        // menu's main-menu entry.
        pauseInLevelZero();
        Host.tap(Host.DOWN);
        Host.tap(Host.FIRE);
        Host.waitFor("main menu", Host.state(5));
    }

    @Test
    public void z_pauseMenuExitEndsTheGame() throws Exception {
        // Waits until the menu is fully loaded (stage 6, pauseTimer 0), not just until gameState
        // is 5.
        Host.waitForMainMenu();
        pauseInLevelZero();
        // Up from the first pause entry wraps to exit, which opens the exit screen, state 106.
        Host.tap(Host.UP);
        Host.tap(Host.FIRE);
        Host.waitFor("exit screen", Host.state(106));
        // Only pressed, not tapped, because this key ends the MIDlet; destroyApp then sets
        // gameState to 0.
        Host.canvas().keyPressed(Host.SOFT_RIGHT);
        Host.waitFor("MIDlet ended", Host.state(0));
    }
}
