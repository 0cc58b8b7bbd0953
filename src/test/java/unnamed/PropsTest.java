/*
 * Buys props in the shop by keys, checking the price and the stock, then uses props at a
 * three-seat table through the round menu. Each prop's effect is checked on the hand, the played
 * cards, the table, the multiplier and the score of this round and the next. Props the shop
 * purchases cannot supply are written straight into propCounts. The test starts the emulator
 * itself and needs no other test to run first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// props bought in the shop and used from the round menu; the results apply their factors
public class PropsTest {
    /**
     * propCounts is indexed by prop number, the same number use() counts -4 presses by.
     */
    private static int stock(int prop) throws Exception {
        return Host.num("propCounts." + prop);
    }

    // one move by keys: the hint's play, or a pass
    private static void move() throws Exception {
        Host.toPlayerTurn();
        Host.key(48);
        Host.key(Host.picked() > 0 ? -5 : -7);
        Thread.sleep(300);
    }

    // round menu, 使用道具, the prop, 5; false (and back in the play) when it is refused
    private static boolean use(int prop) throws Exception {
        Host.toPlayerTurn();
        Host.key(-6);
        assertEquals(8, Host.num("game.state"));
        while (Host.num("SceneController.menuSel") != 1) {
            Host.key(-2);
        }
        Host.key(-5);
        assertEquals(10, Host.num("game.state"));
        for (int i = 0; i < prop; i++) {
            Host.key(-4);
        }
        int before = stock(prop);
        Host.key(-5);
        if (Host.num("game.state") == 10) {
            assertEquals(before, stock(prop));
            Host.key(-7);
            while (Host.num("SceneController.menuSel") != 0) {
                Host.key(-1);
            }
            Host.key(-5);
            return false;
        }
        assertEquals(before - 1, stock(prop));
        // the nuke shakes the screen
        assertEquals(prop == 8, ((Boolean) Host.get("shaking")).booleanValue());
        Host.waitFor("pendingProp", -1, 5000);
        assertEquals(1, Host.num("propFlags." + prop));
        return true;
    }

    private static void buy(int slot, int quantity) throws Exception {
        // Moves right until the slot is selected. -5 opens it, each -1 adds one beyond the first,
        // and -5 confirms.
        while (Host.num("SceneController.selectedSlot") != slot) {
            Host.key(-4);
        }
        Host.key(-5);
        for (int i = 1; i < quantity; i++) {
            Host.key(-1);
        }
        Host.key(-5);
    }

    @Test
    public void boughtPropsChangeTheRound() throws Exception {
        Host.start();
        Host.toMainMenu();
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 2, 15000);
        Host.key(-1);
        Host.key(-5);
        Host.waitFor("Solitaire.mode", 14, 15000);
        buy(4, 2);
        buy(6, 1);
        buy(1, 1);
        buy(2, 1);
        // The sum assumes a starting score of 100 and the four purchases costing 10, 30, 5 and 5,
        // which leaves 50.
        assertEquals(100 - 10 - 30 - 5 - 5, Host.num("baseScore"));
        assertEquals(2, stock(4));
        // Two of prop 8 are not bought: subState becomes 2 and the stock stays 0; -5 then
        // dismisses the message.
        buy(8, 2);
        assertEquals(2, Host.num("SceneController.subState"));
        assertEquals(0, stock(8));
        Host.key(-5);
        Host.set("propCounts.3", Integer.valueOf(1));
        Host.set("propCounts.5", Integer.valueOf(1));
        Host.set("propCounts.7", Integer.valueOf(1));
        Host.set("propCounts.8", Integer.valueOf(1));

        Host.key(-7);
        Host.waitFor("SceneController.curScene", 2, 15000);
        Host.key(-2);
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 17, 5000);
        Host.key(-3);
        Host.key(-5);
        Host.waitFor("Solitaire.mode", 3, 15000);
        Host.set("quickDeal", Boolean.TRUE);

        // hand is taken after prop 6, so the change from prop 4 alone is three fewer cards.
        assertTrue(use(6));
        int hand = Host.num("game.piles.0.cardCount");
        assertTrue(use(4));
        assertEquals(hand - 3, Host.num("game.piles.0.cardCount"));
        // each prop once a round: refused and kept
        assertFalse(use(4));
        // The hand's first card must be gone after prop 5 while the count stays the same.
        byte smallest = ((byte[]) Host.get("game.piles.0.cards"))[0];
        assertTrue(use(5));
        assertEquals(hand - 3, Host.num("game.piles.0.cardCount"));
        byte[] cards = (byte[]) Host.get("game.piles.0.cards");
        for (int i = 0; i < hand - 3; i++) {
            assertTrue(cards[i] != smallest);
        }
        // a joker among the played cards comes back with 3
        int played = Host.num("game.playedCount");
        Host.set("game.played." + played, Byte.valueOf((byte) 54));
        Host.set("game.playedCount", Integer.valueOf(played + 1));
        assertTrue(use(3));
        assertEquals(54, ((byte[]) Host.get("game.piles.0.cards"))[Host.num("game.piles.0.cardCount") - 1]);
        while (Host.num("game.playedCount") < 3) {
            move();
        }
        hand = Host.num("game.piles.0.cardCount");
        assertTrue(use(7));
        assertEquals(hand + 3, Host.num("game.piles.0.cardCount"));
        // the nuke beats what an opponent left on the table: the player leads, the multiplier stays
        while (true) {
            Host.toPlayerTurn();
            byte[] table = (byte[]) Host.get("game.lastPlayed");
            if (Host.num("game.lastSource") > 0
                    && Solitaire.analyze(table, table.length, 1)[0] != Solitaire.ROCKET) {
                break;
            }
            move();
        }
        int rate = Host.num("game.roundRate");
        assertTrue(use(8));
        assertNull(Host.get("game.lastPlayed"));
        assertEquals(0, Host.num("game.pickedCount"));
        assertEquals(rate, Host.num("game.roundRate"));
        // 1: the round does not count
        assertTrue(use(1));
        int points = Host.num("baseScore");
        Host.playRound();
        assertEquals(0, Host.num("game.piles.0.scoreChange"));
        assertEquals(points, Host.num("baseScore"));

        // 2, next round: double
        while (Host.num("SceneController.waitTicks") <= 15) {
            Thread.sleep(50);
        }
        Host.key(-5);
        Host.waitFor("SceneController.curScene", 16, 3000);
        assertTrue(use(2));
        Host.playRound();
        // Prop 2 doubles the unit. Seat 0 gains or loses two units as lord (two opponents at three
        // seats) and one unit otherwise.
        int unit = 2 * Host.num("game.roundScore") * Host.num("game.roundRate");
        int seats = Host.num("game.lordSeat") == 0 ? 2 : 1;
        assertEquals(unit * seats, Math.abs(Host.num("game.piles.0.scoreChange")));
    }
}
