package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// start: logo, audio question, loading, main menu; the last entry asks, 5 ends the MIDlet and saves
public class StartTest {
    @Test
    public void startsToMainMenuAndExitsThroughTheConfirm() throws Exception {
        Host.start();
        Host.waitFor("Solitaire.mode", 27, 5000);
        Host.toMainMenu();
        assertEquals(0, Host.num("SceneController.curScene"));
        assertFalse(((Boolean) Host.get("SoundPlayer.musicOn")).booleanValue());
        for (int i = 0; i < 4; i++) {
            Host.key(-4);
        }
        assertEquals(4, Host.num("SceneController.menuIndex"));
        Host.key(-5);
        assertTrue(((Boolean) Host.get("SceneController.confirmOpen")).booleanValue());
        // The score is changed only after the confirm is open, so the exit save must carry 123 and
        // not the 0 set later.
        Host.set("baseScore", Integer.valueOf(123));
        Host.key(-5);
        // A null instance works only because running is a static field.
        assertFalse(Host.field(Host.type("game.GameMidlet"), "running").getBoolean(null));
        // what exit saved is what the next start reads back
        Host.set("baseScore", Integer.valueOf(0));
        Host.call("loadRecord", new Object[0]);
        assertEquals(123, Host.num("baseScore"));
    }
}
