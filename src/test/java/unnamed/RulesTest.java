/*
 * Checks the card rules in Solitaire against hands built from plain values. cards turns values
 * into card ids, combo runs Solitaire.analyze on them, and type reduces the result to its type
 * code, with 0 for a hand analyze rejects as null. The tests then pass these combos to beats,
 * doubles, findPlays and sortHand. Level 1 uses one deck with ids 1..54, and level 2 uses two
 * decks with ids 1..108.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

// the card rules of the help text, at three seats (level 1) and four seats (level 2)
public class RulesTest {
    // card ids from values (0..12 = 3..2, 13 small joker, 14 big joker); n-th copy of a value
    private static byte[] cards(int level, int[] values) {
        byte[] c = new byte[values.length];
        // used counts the copies seen of each value 0..14, so repeated values get distinct ids.
        int[] used = new int[15];
        for (int i = 0; i < values.length; i++) {
            int v = values[i];
            // one is the card's index within a single deck: a suit slot of used[v]%4 for values
            // 0..12, or 52 and 53 for the jokers; for example the second card of value 5 is 5*4+1
            // = 21.
            int one = v < 13 ? v * 4 + used[v] % 4 : 52 + v - 13;
            // At level 2 the deck copy is used[v]/4 for values and used[v] for jokers, and the id
            // is one*2+copy+1; the fifth card of value 4 is 16*2+1+1 = 34, and the two small
            // jokers are 105 and 106. Ids start at 1. Callers give at most four of a value and one
            // of each joker at level 1, or eight and two at level 2, or ids repeat.
            c[i] = (byte) (level == 2 ? one * 2 + (v < 13 ? used[v] / 4 : used[v]) + 1 : one + 1);
            used[v]++;
        }
        return c;
    }

    private static int[] combo(int level, int[] values) {
        return Solitaire.analyze(cards(level, values), values.length, level);
    }

    private static int type(int level, int[] values) {
        int[] c = combo(level, values);
        // A rejected hand reads as 0, which is the value the illegal cases below assert.
        return c == null ? 0 : c[0];
    }

    @Test
    public void combinationsAtThreeSeats() {
        assertEquals(Solitaire.SINGLE, type(1, new int[] {14}));
        assertEquals(Solitaire.PAIR, type(1, new int[] {5, 5}));
        assertEquals(Solitaire.PAIRS, type(1, new int[] {3, 3, 4, 4, 5, 5}));
        assertEquals(Solitaire.TRIPLE_ONE, type(1, new int[] {7, 7, 7, 2}));
        assertEquals(Solitaire.TRIPLE_PAIR, type(1, new int[] {7, 7, 7, 2, 2}));
        assertEquals(Solitaire.PLANE, type(1, new int[] {7, 7, 7, 8, 8, 8}));
        assertEquals(Solitaire.PLANE_SINGLES, type(1, new int[] {7, 7, 7, 8, 8, 8, 0, 1}));
        assertEquals(Solitaire.PLANE_PAIRS, type(1, new int[] {7, 7, 7, 8, 8, 8, 0, 0, 1, 1}));
        assertEquals(Solitaire.BOMB, type(1, new int[] {9, 9, 9, 9}));
        assertEquals(Solitaire.STRAIGHT, type(1, new int[] {7, 3, 4, 5, 6}));
        assertEquals(Solitaire.ROCKET, type(1, new int[] {13, 14}));
        // no 2 or joker in a sequence, at least three pairs, no two jokers as a pair
        assertEquals(0, type(1, new int[] {8, 9, 10, 11, 12}));
        assertEquals(0, type(1, new int[] {3, 3, 4, 4}));
        // Four singles are one card short of the five-card straight accepted above.
        assertEquals(0, type(1, new int[] {3, 4, 5, 6}));
        // This plane of aces and 2s is refused because value 12 is the 2.
        assertEquals(0, type(1, new int[] {11, 11, 11, 12, 12, 12}));
        assertEquals(0, type(1, new int[] {5, 5, 6}));
    }

    @Test
    public void combinationsAtFourSeats() {
        assertEquals(Solitaire.PAIR, type(2, new int[] {13, 13}));
        assertEquals(Solitaire.BOMB, type(2, new int[] {4, 4, 4, 4, 4, 4, 4, 4}));
        assertEquals(Solitaire.ROCKET, type(2, new int[] {13, 13, 14, 14}));
        assertEquals(Solitaire.TRIPLE_PAIR, type(2, new int[] {7, 7, 7, 2, 2}));
        assertEquals(Solitaire.PLANE_PAIRS, type(2, new int[] {7, 7, 7, 8, 8, 8, 0, 0, 1, 1}));
        // no triple with a single, no two triples with singles, two jokers are no rocket
        assertEquals(0, type(2, new int[] {7, 7, 7, 2}));
        assertEquals(0, type(2, new int[] {7, 7, 7, 8, 8, 8, 0, 1}));
        assertEquals(0, type(2, new int[] {13, 14}));
    }

    @Test
    public void whatBeatsWhatAndWhatDoubles() {
        int[] straight = combo(1, new int[] {0, 1, 2, 3, 4});
        assertTrue(Solitaire.beats(combo(1, new int[] {1, 2, 3, 4, 5}), straight, 1));
        assertFalse(Solitaire.beats(combo(1, new int[] {1, 2, 3, 4, 5, 6}), straight, 1));
        // An equal pair does not beat the pair on the table.
        assertFalse(Solitaire.beats(combo(1, new int[] {0, 0}), combo(1, new int[] {0, 0}), 1));
        assertTrue(Solitaire.beats(combo(1, new int[] {0, 0, 0, 0}), straight, 1));
        assertTrue(Solitaire.beats(combo(1, new int[] {13, 14}), combo(1, new int[] {12, 12, 12, 12}), 1));
        assertFalse(Solitaire.beats(combo(1, new int[] {12, 12, 12, 12}), combo(1, new int[] {13, 14}), 1));
        // A null table stands for leading, and any combo beats it.
        assertTrue(Solitaire.beats(combo(1, new int[] {5}), null, 1));
        // four seats: a longer bomb beats a higher shorter one
        assertTrue(Solitaire.beats(combo(2, new int[] {0, 0, 0, 0, 0}), combo(2, new int[] {12, 12, 12, 12}), 2));
        assertFalse(Solitaire.beats(combo(2, new int[] {12, 12, 12, 12}), combo(2, new int[] {0, 0, 0, 0, 0}), 2));

        // At level 1 the four-card bomb and the rocket double, while at level 2 a bomb needs six
        // cards; a pair never doubles.
        assertTrue(Solitaire.doubles(combo(1, new int[] {3, 3, 3, 3}), 1));
        assertTrue(Solitaire.doubles(combo(1, new int[] {13, 14}), 1));
        assertFalse(Solitaire.doubles(combo(2, new int[] {3, 3, 3, 3, 3}), 2));
        assertTrue(Solitaire.doubles(combo(2, new int[] {3, 3, 3, 3, 3, 3}), 2));
        assertFalse(Solitaire.doubles(combo(1, new int[] {3, 3}), 1));
    }

    @Test
    public void playsFoundSmallestFirstBombsAndRocketLast() {
        byte[] hand = cards(1, new int[] {0, 4, 9, 9, 9, 9, 12, 13, 14});
        byte[] table = cards(1, new int[] {3});
        Vector plays = Solitaire.findPlays(hand, hand.length, table, 1, 1);
        // The first play is the single of value 4, the next value above the table's 3, so the
        // hand's lower 0 is skipped.
        assertEquals(1, Solitaire.value(((byte[]) plays.elementAt(0))[0], 1) - 3);
        // The found plays end with the rocket, and the bomb of 9s comes just before it.
        int[] last = Solitaire.analyze((byte[]) plays.lastElement(), ((byte[]) plays.lastElement()).length, 1);
        assertEquals(Solitaire.ROCKET, last[0]);
        int[] beforeLast = Solitaire.analyze((byte[]) plays.elementAt(plays.size() - 2), 4, 1);
        assertEquals(Solitaire.BOMB, beforeLast[0]);
        // nothing beats the rocket; the player's sorted hand reads from small to big
        assertEquals(0, Solitaire.findPlays(hand, hand.length, cards(1, new int[] {13, 14}), 2, 1).size());
        byte[] mixed = cards(1, new int[] {14, 0, 12, 5});
        Solitaire.sortHand(mixed, 4, 1);
        // Each value appears only once, so the sorted ids match cards() of the sorted values.
        assertArrayEquals(cards(1, new int[] {0, 5, 12, 14}), mixed);
    }
}
