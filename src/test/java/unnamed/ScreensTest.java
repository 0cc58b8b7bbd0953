package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// music on at the question, the settings' toggles, the scrolling help, the about screen, the loading tips;
// the sprite layer: an action played backwards, a sheet reset beside another
public class ScreensTest {
    private static boolean flag(String path) throws Exception {
        // Throws if the path holds no Boolean.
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
        assertTrue(flag("quickDeal"));
        // The toggle's sprite changes its sequence along with the flag.
        assertEquals(8, Host.num("SpriteManager.sprites.2.sequenceIndex"));
        Host.key(-2);
        Host.key(-5);
        assertFalse(flag("SoundPlayer.musicOn"));
        assertFalse(flag("SoundPlayer.isPlaying"));
        assertEquals(6, Host.num("SpriteManager.sprites.3.sequenceIndex"));
        Host.key(-5);
        // Another press restarts playback.
        assertTrue(flag("SoundPlayer.isPlaying"));
        Host.key(-7);
        Host.waitFor("Solitaire.mode", 2, 15000);

        // help scrolls up and starts over at the bottom of its box
        Host.key(-4);
        Host.key(-5);
        assertEquals(6, Host.num("SceneController.curScene"));
        int top = Host.num("SceneController.scrollY");
        Thread.sleep(1000);
        // After one second scrollY must be lower than it was, so the text moves upward as it
        // scrolls.
        assertTrue(Host.num("SceneController.scrollY") < top);
        short[] box = (short[]) Host.get("SceneController.scrollRect");
        long end = System.currentTimeMillis() + 120000;
        // Waits until scrollY reaches box[1] + box[3], the box's top plus its height, which is
        // where the text starts over; with y 40 and height 200 that is 240. The 120 s deadline
        // fails the test instead of letting it hang.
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
            // Each fresh entry to loading sets tipIndex again, and sixty entries must all index
            // inside loadingTips.
            assertTrue(Host.num("SceneController.tipIndex") < tips);
        }
    }

    // one action of two steps on picture 0
    private static SpriteSheet sheet() {
        SpriteSheet s = new SpriteSheet();
        s.actionOffsets = new short[] {0};
        s.sequenceCounts = new byte[] {2};
        s.sequenceData = new short[] {0, 0, 1, 0};
        s.frameBoxIndexes = new byte[4];
        s.primaryBoxes = new short[4];
        s.secondaryBoxes = new short[4];
        s.baseImages = new int[] {0};
        s.paletteImages = new int[][] {{}};
        s.layerCount = 1;
        return s;
    }

    @Test
    public void reversePlayAndSheetReset() {
        // played backwards (flag 2), the action wraps from its first step to its last
        ActorSprite sprite = new ActorSprite(sheet());
        sprite.setAction(0, 1, 2);
        for (int i = 0; i < 6; i++) {
            sprite.tick();
            // Six ticks over a two-step action wrap around more than once, and the index must stay
            // 0 or 1 on every tick.
            assertTrue(sprite.sequenceIndex >= 0 && sprite.sequenceIndex < 2);
        }

        // a picture stays while another loaded sheet draws with it
        SpriteSheet[] sheets = {sheet(), sheet()};
        SpritePart[] parts = {new SpritePart(null, new short[4])};
        SpriteSheet.resetSheets(new int[] {0}, sheets, parts);
        assertNotNull(parts[0]);
        // Passing index 1 instead of 0 clears the same part, though both sheets use picture 0.
        SpriteSheet.resetSheets(new int[] {1}, sheets, parts);
        assertNull(parts[0]);
    }
}
