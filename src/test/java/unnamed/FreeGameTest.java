/*
 * Drives a whole free game at a three-seat and then a four-seat table through Host: it starts from
 * the main menu, plays one round by keys and checks each seat's score change against the table
 * rule, then starts a second round at the same table and leaves through the round menu. Both tests
 * share one emulator, started once, and run in name order, so fourSeats runs before threeSeats.
 * Each test must therefore end back at the main menu (Solitaire.mode 2), where the next one
 * begins.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// free games at three and four seats, played by keys from the main menu to the results
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FreeGameTest {
    /**
     * Runs once for the class, so both tests drive the same running game and canvas.
     */
    @BeforeClass
    public static void start() throws Exception {
        Host.start();
        Host.toMainMenu();
    }

    /**
     * Precondition: the main menu is showing. The test leaves it showing again on return, which
     * the other test needs.
     */
    private static void playAtTable(int seats) throws Exception {
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 2, 15000);
        Host.key(-2);
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 17, 5000);
        // -3 picks three seats and -4 picks four; the pileCount check confirms the key chose the
        // wanted table.
        Host.key(seats == 3 ? -3 : -4);
        Host.key(-5);
        Host.waitFor("Solitaire.mode", 3, 15000);
        assertEquals(seats, Host.num("game.pileCount"));
        Host.waitFor("game.state", 1, 5000);
        // Half a second into state 1, seat 1 must hold some but not all of its cards. This shows
        // the deal is still under way rather than finished in one step.
        Thread.sleep(500);
        int dealt = Host.num("game.piles.1.dealtCount");
        assertTrue(dealt > 0 && dealt < Host.num("game.piles.1.cardCount"));
        int base = Host.num("baseScore");
        Host.playRound();

        // Rule checked below: unit = roundScore × roundRate, the lord wins or loses (seats − 1) ×
        // unit, and every other seat loses or wins one unit. For example, at three seats with
        // score 3 and rate 2, the lord moves by 12, the others by 6 each the other way, and the
        // sum is 0.
        int change = Host.num("game.piles.0.scoreChange");
        int unit = Host.num("game.roundScore") * Host.num("game.roundRate");
        int lord = Host.num("game.lordSeat");
        int sum = 0;
        for (int i = 0; i < seats; i++) {
            int c = Host.num("game.piles." + i + ".scoreChange");
            assertEquals((i == lord ? seats - 1 : 1) * unit, Math.abs(c));
            // A result of 0 marks a seat that gained points; every other result goes with a loss.
            assertEquals(Host.num("game.piles." + i + ".result") == 0, c > 0);
            sum += c;
        }
        assertEquals(0, sum);
        assertEquals(base + change, Host.num("baseScore"));
        assertEquals(Host.num("baseScore"), Host.num("game.piles.0.score"));

        // nothing deals behind the results; 5 starts the next round at the same table
        Object reserve = Host.get("game.reserve");
        int opponent = Host.num("game.piles.1.characterId");
        while (Host.num("SceneController.waitTicks") <= 15) {
            Thread.sleep(50);
        }
        assertSame(reserve, Host.get("game.reserve"));
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 16, 3000);
        Host.waitFor("game.state", 1, 3000);
        assertEquals(opponent, Host.num("game.piles.1.characterId"));
        // the round menu's last entry goes back to the main menu
        Host.set("quickDeal", Boolean.TRUE);
        Host.toPlayerTurn();
        Host.key(-6);
        assertEquals(8, Host.num("game.state"));
        // From the first entry of the round menu, four presses of -2 reach its last entry.
        for (int i = 0; i < 4; i++) {
            Host.key(-2);
        }
        Host.key(-5);
        assertEquals(11, Host.num("game.state"));
        Host.key(-5);
        Host.waitFor("Solitaire.mode", 2, 15000);
        Host.set("quickDeal", Boolean.FALSE);
    }

    @Test
    public void threeSeats() throws Exception {
        playAtTable(3);
    }

    @Test
    public void fourSeats() throws Exception {
        playAtTable(4);
    }
}
