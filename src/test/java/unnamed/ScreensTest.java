package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// music on at the question, the settings' toggles, the scrolling help, the about screen, the loading tips
public class ScreensTest {
    private static boolean flag(String path) throws Exception {
        return ((Boolean) Host.get(path)).booleanValue();
    }

    @Test
    public void menusSettingsHelpAndAbout() throws Exception {
        Host.start();
        Host.waitFor("SceneController.curScene", 27, 15000);
        Host.key(-5);
        Host.waitFor("Solitaire.mode", 2, 15000);
        assertTrue(flag("SoundPlayer.musicOn"));
        assertTrue(flag("SoundPlayer.isPlaying"));

        Host.key(-4);
        Host.key(-5);
        assertEquals(18, Host.num("SceneController.curScene"));
        Host.key(-5);
        assertTrue(flag("hintShown"));
        assertEquals(8, Host.num("SpriteManager.sprites.2.sequenceIndex"));
        Host.key(-2);
        Host.key(-5);
        assertFalse(flag("SoundPlayer.musicOn"));
        assertFalse(flag("SoundPlayer.isPlaying"));
        assertEquals(6, Host.num("SpriteManager.sprites.3.sequenceIndex"));
        Host.key(-5);
        assertTrue(flag("SoundPlayer.isPlaying"));
        Host.key(-7);
        Host.waitFor("Solitaire.mode", 2, 15000);

        // help scrolls up and starts over at the bottom of its box
        Host.key(-4);
        Host.key(-5);
        assertEquals(6, Host.num("SceneController.curScene"));
        int top = Host.num("SceneController.scrollY");
        Thread.sleep(1000);
        assertTrue(Host.num("SceneController.scrollY") < top);
        short[] box = (short[]) Host.get("SceneController.scrollRect");
        long end = System.currentTimeMillis() + 120000;
        while (Host.num("SceneController.scrollY") != box[1] + box[3]) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Host.key(-7);
        Host.waitFor("Solitaire.mode", 2, 15000);
        Host.key(-4);
        Host.key(-5);
        assertEquals(5, Host.num("SceneController.curScene"));
        assertEquals(4, ((String[]) Host.get("DoudizhuCanvas.creditLines")).length);
        Host.key(-7);

        // the loading screen always has a tip to show
        int tips = ((String[]) Host.get("DoudizhuCanvas.loadingTips")).length;
        for (int i = 0; i < 60; i++) {
            Host.call("SceneController.enterLoading", new Object[0]);
            assertTrue(Host.num("SceneController.tipIndex") < tips);
        }
    }
}
