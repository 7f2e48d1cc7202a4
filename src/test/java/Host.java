import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts cMIDlet in MicroEmulator inside the test JVM and plays it with keys, delivered to the
 * canvas the way the host delivers them.
 */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A billing dialog that pays: only tests install it. */
    static final Dialog PAYING = new Dialog() {
        public boolean request(javax.microedition.midlet.MIDlet m, Canvas c, int units, String hint, int index) {
            return true;
        }
    };

    static void start() throws Exception {
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--resizableDevice", "320", "240", "--rms", "memory", "--appclassloader", "system", "cMIDlet"});
            }
        }).start();
        waitForMainMenu();
    }

    /**
     * Starts the MIDlet and pays through a paying Dialog: the success screen's left soft key goes
     * to the main menu, whose entry 1 takes the same press and opens the story. The host then
     * ends the MIDlet and starts it again, and the new GameMain reads the unlock back; the
     * billing stand-in answers unpaid again.
     */
    static void startUnlocked() throws Exception {
        start();
        Connector.dialog = PAYING;
        select(1);
        waitFor("payment success screen", state(102));
        tap(SOFT_LEFT);
        waitFor("story", state(22));
        Connector.dialog = new Dialog();
        restart();
    }

    /** The host ends the MIDlet, then starts it again with the same record stores. */
    static void restart() throws Exception {
        final cMIDlet old = cMIDlet.midlet;
        MIDletBridge.getMIDletAccess(old).destroyApp(true);
        Thread.sleep(1000);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("new MIDlet", new Callable<Boolean>() {
            public Boolean call() {
                return cMIDlet.midlet != old;
            }
        });
        waitForMainMenu();
    }

    static void waitForMainMenu() throws Exception {
        waitFor("main menu after loading", new Callable<Boolean>() {
            public Boolean call() {
                return GameMain.gameState == 5 && (Integer) get("stage") == 6 && (Integer) get("pauseTimer") == 0;
            }
        }, 90000);
    }

    static GameMain canvas() {
        return (GameMain) Display.getDisplay(cMIDlet.midlet).getCurrent();
    }

    static Callable<Boolean> state(final int gameState) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return GameMain.gameState == gameState;
            }
        };
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 20000);
    }

    static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (gameState " + GameMain.gameState + ")");
            }
            Thread.sleep(10);
        }
    }

    static void frames(int count) throws InterruptedException {
        Thread.sleep(count * 80L);
    }

    /** Presses a key once input is unlocked, holds it until a frame has read it, and lets it go. */
    static void tap(int code) throws Exception {
        hold(code);
        canvas().keyReleased(code);
        frames(1);
    }

    static void hold(int code) throws Exception {
        final int mask = (Integer) call("keyCodeToMask", code);
        waitFor("input unlocked", new Callable<Boolean>() {
            public Boolean call() {
                return (Integer) get("inputLock") == 0;
            }
        });
        canvas().keyPressed(code);
        waitFor("a frame to read the key", new Callable<Boolean>() {
            public Boolean call() {
                return (GameMain.keyPrev & mask) != 0 || (GameMain.keyState & mask) == 0;
            }
        });
    }

    /** A key for a menu, pressed once the cursor is free to move again. */
    static void menuTap(int code) throws Exception {
        waitFor("menu ready", new Callable<Boolean>() {
            public Boolean call() {
                return (Integer) get("pauseTimer") == 0 && (Integer) get("delay") == 0;
            }
        });
        tap(code);
    }

    /** Moves the main menu cursor to an entry and selects it with Enter. */
    static void select(int entry) throws Exception {
        for (int moves = 0; (Integer) get("menuIndex") != entry; moves++) {
            if (moves > 5 || GameMain.gameState != 5) {
                throw new AssertionError("main menu cursor does not reach entry " + entry + " (gameState " + GameMain.gameState + ")");
            }
            menuTap(DOWN);
        }
        menuTap(FIRE);
    }

    static Object get(String name) {
        try {
            Field field = GameMain.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? null : canvas());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(String name, int arg) throws Exception {
        Method method = GameMain.class.getDeclaredMethod(name, int.class);
        method.setAccessible(true);
        return method.invoke(null, arg);
    }
}
