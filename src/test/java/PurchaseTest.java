/*
 * Three ordered tests share one MIDlet. The first pays through Host.PAYING and checks the byte in
 * record 1 of "myRms". The second plays out the trial this run is still in. The third restarts and
 * finds the unlock read back with the trial off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A payment unlocks the game, the trial ends play, a restart reads the unlock. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
    }

    @Test
    public void a_paidRequestStoresTheUnlock() throws Exception {
        Connector.dialog = Host.PAYING;
        Host.select(1);
        Host.waitFor("payment success screen", Host.state(102));
        RecordStore store = RecordStore.openRecordStore("myRms", false);
        // Record 1's first byte holds 1 once the payment succeeds.
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
        Host.tap(Host.SOFT_LEFT);
        Host.waitFor("story, by way of the main menu, whose entry 1 takes the same press", Host.state(22));
    }

    @Test
    public void b_trialEndsPlayAfterAThousandFrames() throws Exception {
        // demoMode is still set after paying, because it was read when this MIDlet started.
        assertTrue((Boolean) Host.get("demoMode"));
        Host.frames(10);
        Host.tap(Host.FIRE);
        Host.waitFor("level 0", Host.state(7));
        Host.waitFor("trial end", Host.state(5), 180000);
        // Play is cut at exactly 1000 alive ticks; the trial is then turned off and the game
        // returns to the main menu.
        assertEquals(1000, Host.get("aliveTicks"));
        assertFalse((Boolean) Host.get("demoMode"));
    }

    @Test
    public void c_restartReadsTheUnlockAndTurnsTheTrialOff() throws Exception {
        Host.restart();
        assertFalse((Boolean) Host.get("demoMode"));
        Host.select(1);
        Host.waitFor("story", Host.state(22));
    }
}
