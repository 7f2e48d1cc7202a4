/*
 * Tests run in name order against one MIDlet, started once with an in-memory record store that
 * holds no unlock, so the start entry leads to a refused payment. Each test begins and ends on the
 * main menu. Private GameMain fields such as menuIndex, menuAction, soundOn and pageCursor are
 * read through Host.get. The z test ends the MIDlet and must stay last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** On a fresh record store: start, main menu, its pages, the locked start and the exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
    }

    static void openTextPage(int entry) throws Exception {
        Host.select(entry);
        // Every text page uses state 11; frameState >= 2 means the page has been drawn.
        // menuAction, equal to the chosen entry, tells the pages apart.
        Host.waitFor("text page drawn", () -> GameMain.gameState == 11 && GameMain.frameState >= 2);
        assertEquals((byte) entry, Host.get("menuAction"));
    }

    static void backToTheMenu() throws Exception {
        Host.tap(Host.SOFT_RIGHT);
        Host.waitFor("main menu", Host.state(5));
    }

    @Test
    public void a_startLoadsEverythingAndOpensTheMainMenu() {
        // 11 sprite definitions and sprite sets for 6 levels are loaded before the menu appears.
        assertEquals(11, CameraView.layers.length);
        assertEquals(6, CameraView.sprites.length);
        assertTrue(GameMain.mapWidth[0] > 0);
        assertTrue("entry 33 turns the music on", (Boolean) Host.get("soundOn"));
        assertEquals(1, Host.get("menuIndex"));
    }

    @Test
    public void b_cursorMovesOverEntriesOneToFiveAndWraps() throws Exception {
        // Down from 1 gives 2, two Ups from 2 wrap to 5, and 't' moves up one to 4. 'b' then 'h'
        // take 4 to 1, 'f' from 1 wraps up to 5, and Down from 5 wraps to 1.
        Host.menuTap(Host.DOWN);
        assertEquals(2, Host.get("menuIndex"));
        Host.menuTap(Host.UP);
        Host.menuTap(Host.UP);
        assertEquals(5, Host.get("menuIndex"));
        Host.menuTap('t');
        assertEquals(4, Host.get("menuIndex"));
        Host.menuTap('b');
        Host.menuTap('h');
        assertEquals(1, Host.get("menuIndex"));
        Host.menuTap('f');
        assertEquals(5, Host.get("menuIndex"));
        Host.menuTap(Host.DOWN);
        assertEquals(1, Host.get("menuIndex"));
    }

    @Test
    public void c_soundPageTogglesTheMusic() throws Exception {
        openTextPage(2);
        // Fire, the left soft key and 'g' each flip soundOn. The last 'g' leaves sound on, as it
        // was at start, for the tests that follow.
        Host.tap(Host.FIRE);
        assertFalse((Boolean) Host.get("soundOn"));
        Host.tap(Host.SOFT_LEFT);
        assertTrue((Boolean) Host.get("soundOn"));
        Host.tap('g');
        assertFalse((Boolean) Host.get("soundOn"));
        Host.tap('g');
        backToTheMenu();
    }

    @Test
    public void d_keyHelpPageGoesBackWithTheRightSoftKey() throws Exception {
        openTextPage(3);
        backToTheMenu();
    }

    @Test
    public void e_aboutPageShowsTheSettingsHelpOnTwoPages() throws Exception {
        openTextPage(4);
        assertTrue(((String) Host.get("helpText")).split("\\^").length > 10);
        Host.tap(Host.DOWN);
        Host.waitFor("second page", () -> (Integer) Host.get("pageCursor") == 1);
        assertEquals((byte) 10, Host.get("textOffset"));
        Host.tap(Host.UP);
        Host.waitFor("first page", () -> (Integer) Host.get("pageCursor") == 0);
        backToTheMenu();
    }

    @Test
    public void f_lockedStartAsksForPaymentAndFails() throws Exception {
        Host.select(1);
        // With no paying dialog the request is refused (state 101). The left soft key asks again
        // and the right one returns to the menu, leaving saveLevel at 0.
        Host.waitFor("payment refused", Host.state(101));
        Host.tap(Host.SOFT_LEFT);
        Host.waitFor("payment refused again", Host.state(101));
        Host.tap(Host.SOFT_RIGHT);
        Host.waitFor("main menu", Host.state(5));
        assertEquals((byte) 0, Host.get("saveLevel"));
    }

    @Test
    public void z_exitScreenVisitsTheSettingsUrlAndEnds() throws Exception {
        final List<String> messages = new ArrayList<String>();
        // A platform request shows up as an emulator message, so the listener collects them to
        // find the settings URL.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.add(text);
            }
        });
        Host.select(5);
        Host.waitFor("exit screen", Host.state(106));
        assertTrue(((String[]) Host.get("endingLines"))[0].startsWith("感谢"));
        // Only pressed, because the left soft key here makes the platform request and ends the
        // MIDlet.
        Host.canvas().keyPressed(Host.SOFT_LEFT);
        Host.waitFor("MIDlet ended", Host.state(0));
        Host.waitFor("platform request", () -> messages.toString().contains("http://localhost/"));
    }
}
