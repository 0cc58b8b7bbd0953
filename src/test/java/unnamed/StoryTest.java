package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the story: its texts, the levels' tables, winning and losing, the save and 继续游戏
public class StoryTest {
    private static String page() throws Exception {
        return (String) Host.get("SceneController.currentText");
    }

    // prop 0 before the bidding makes the player the landlord, who leads
    private static void leadAsLandlord() throws Exception {
        Host.set("propCounts.0", Integer.valueOf(1));
        Host.waitFor("game.state", 2, 20000);
        assertTrue(((Boolean) Host.get("game.prompting")).booleanValue());
        Thread.sleep(1500);
        Host.key(-5);
        Host.waitFor("game.state", 5, 5000);
        assertEquals(0, Host.num("game.lordSeat"));
        assertEquals(0, Host.num("propCounts.0"));
        // This wait has no deadline and hangs if the player's turn never comes.
        while (!Host.playerTurn()) {
            Thread.sleep(20);
        }
    }

    // the lowest card, picked and played by keys
    private static void playLowest() throws Exception {
        // This loop never ends if the cursor cannot reach 0.
        while (Host.num("game.cursor") != 0) {
            Host.key(-3);
        }
        Host.key(-1);
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 25, 10000);
        while (Host.num("SceneController.waitTicks") <= 15) {
            Thread.sleep(50);
        }
    }

    @Test
    public void levelsAreWonLostAndSaved() throws Exception {
        Host.start();
        Host.toMainMenu();
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 2, 15000);
        // no save: 继续游戏 shows its notice and stays
        Host.key(-2);
        Host.key(-2);
        Host.key(-5);
        // The notice locks input while the main menu stays on screen, and the following key closes
        // it.
        assertTrue(((Boolean) Host.get("SceneController.inputLocked")).booleanValue());
        assertEquals(2, Host.num("SceneController.curScene"));
        Host.key(-7);
        Host.key(-1);
        Host.key(-1);
        Host.key(-5);
        Host.waitFor("Solitaire.mode", 21, 15000);

        // level 1's text types in; 5 shows it whole, 5 turns the page, 0 skips
        assertTrue(page().startsWith("第1关"));
        int typed = Host.num("SceneController.charIndex");
        Thread.sleep(300);
        // More characters must be shown 300 ms later.
        assertTrue(Host.num("SceneController.charIndex") > typed);
        Host.key(-5);
        Host.key(-5);
        assertFalse(page().startsWith("第1关"));
        Host.key(48);
        Host.waitFor("Solitaire.mode", 3, 15000);
        assertEquals(3, Host.num("game.pileCount"));
        assertEquals(7, Host.num("game.piles.1.characterId"));
        assertEquals(2, Host.num("game.piles.2.characterId"));

        // the leader may not pass; an illegal pick is refused and stays picked
        leadAsLandlord();
        int hand = Host.num("game.piles.0.cardCount");
        Host.key(-7);
        assertEquals(0, Host.num("game.currentPile"));
        Host.key(-1);
        // The first pick is at the current cursor and the second at the last card; the rules
        // refuse this play, so the hand keeps its size and both picks stay.
        while (Host.num("game.cursor") != hand - 1) {
            Host.key(-4);
        }
        Host.key(-1);
        Host.key(-5);
        assertEquals(hand, Host.num("game.piles.0.cardCount"));
        assertEquals(2, Host.picked());
        Host.key(-2);
        Host.set("game.cursor", Integer.valueOf(0));
        Host.key(-2);

        // won with the last two cards, a pair picked up to the cursor at the second:
        // the level is cleared, counted on and saved, and the cursor stays on the empty hand
        Host.set("game.piles.0.cards.0", Byte.valueOf((byte) 1));
        Host.set("game.piles.0.cards.1", Byte.valueOf((byte) 2));
        // A count of 2 makes the two written cards the whole hand.
        Host.set("game.piles.0.cardCount", Integer.valueOf(2));
        Host.key(-1);
        Host.key(-4);
        Host.key(-1);
        Host.key(-5);
        Host.waitFor("game.state", 6, 5000);
        // The cursor was on the second card and must fall back to 0 once the hand is empty.
        assertEquals(0, Host.num("game.cursor"));
        Host.waitFor("SceneController.curScene", 25, 10000);
        // The result screen is checked only after waitTicks passes 15.
        while (Host.num("SceneController.waitTicks") <= 15) {
            Thread.sleep(50);
        }
        assertTrue(((Boolean) Host.get("game.levelCleared")).booleanValue());
        assertEquals(2, Host.num("storyLevel"));
        // Overwriting the level and reloading it shows the save was written at the win.
        Host.set("storyLevel", Integer.valueOf(9));
        Host.call("loadRecord", new Object[0]);
        assertEquals(2, Host.num("storyLevel"));

        Host.key(-5);
        Host.waitFor("Solitaire.mode", 21, 15000);
        assertTrue(page().startsWith("第2关"));
        Host.key(48);
        Host.waitFor("Solitaire.mode", 3, 15000);
        assertEquals(4, Host.num("game.pileCount"));
        assertEquals(6, Host.num("game.piles.3.characterId"));

        // lost: a farmer goes out with the big joker over the landlord's lowest card; replayed
        leadAsLandlord();
        Host.set("game.piles.1.cards.0", Byte.valueOf((byte) 108));
        Host.set("game.piles.1.cardCount", Integer.valueOf(1));
        playLowest();
        // A loss leaves the level where it was, and the next key replays it with the same four
        // piles.
        assertFalse(((Boolean) Host.get("game.levelCleared")).booleanValue());
        assertEquals(2, Host.num("storyLevel"));
        Host.key(-5);
        Host.waitFor("game.state", 1, 5000);
        assertEquals(16, Host.num("SceneController.curScene"));
        assertEquals(4, Host.num("game.pileCount"));

        // new story over the save asks first, then starts at level 1 with 100 points
        Host.set("quickDeal", Boolean.TRUE);
        Host.toPlayerTurn();
        Host.key(-6);
        for (int i = 0; i < 4; i++) {
            Host.key(-2);
        }
        Host.key(-5);
        Host.key(-5);
        Host.waitFor("Solitaire.mode", 2, 15000);
        // after the twelfth level: the ending, then the main menu
        Host.set("storyLevel", Integer.valueOf(13));
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 2, 15000);
        Host.key(-2);
        Host.key(-2);
        Host.key(-5);
        Host.waitFor("Solitaire.mode", 21, 15000);
        assertTrue(page().startsWith("恭喜你"));
        Host.key(48);
        Host.waitFor("Solitaire.mode", 2, 15000);
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 2, 15000);
        Host.key(-5);
        // The first press only moves to the second step of the confirm, and the second press
        // starts the new story.
        assertEquals(1, Host.num("SceneController.confirmStep"));
        Host.key(-5);
        Host.waitFor("Solitaire.mode", 21, 15000);
        assertEquals(1, Host.num("storyLevel"));
        // A new story resets both the level and the score.
        assertEquals(100, Host.num("baseScore"));
    }
}
