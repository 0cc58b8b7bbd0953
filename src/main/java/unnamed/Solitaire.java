package unnamed;

import java.util.Vector;

// the round engine: seats the table, deals, runs the bidding and the play, the props and the settlement
public final class Solitaire {
    /**
     * The screen mode read outside the round; setState and settle write it, while state is the
     * round's own step.
     */
    public static byte mode;

    // the screen mode while the results are shown: not a round, so nothing deals behind them
    private static final byte RESULTS_MODE = 19;

    private DoudizhuCanvas canvas;
    public byte state;
    public Pile[] piles;
    public int pileCount;
    public int level = 1;
    public int playerType;
    public boolean levelCleared;
    public byte[] reserve;
    public int lordSeat = -1;
    public int currentPile;
    public int cursor;
    public boolean[] selected = new boolean[48];
    public int heldKey;
    public boolean animating;
    public boolean lockedInput;
    public byte[] lastPlayed;
    public int lastSource = -1;
    public int pickedCount = -1;
    public int playerWaitTicks = -1;
    public int actionCount;
    public boolean prompting;
    public boolean waiting;
    public int placedCount;
    public boolean dirty;
    public int roundScore;
    public int roundRate = 1;
    public int stepCount;

    private int highBid;
    private int bidder;
    private int bidTurns;
    private int waitCount;
    private int animTicks;
    private int hintIndex;
    private int noticeTicks;
    private byte[] played = new byte[108];
    private int playedCount;

    public Solitaire(DoudizhuCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Sets the static screen mode, not state; only enterState moves the round.
     */
    public final void setState(byte s) {
        mode = s;
    }

    // seats the table for a new match: story levels from the level's data, a free game from scene 17's choice
    public final void reset() {
        int m = canvas.storyLevel - 1;
        if (playerType == 1) {
            level = canvas.seatRoles[m];
        }
        // Level 1 seats three, level 2 four; seat 0 is always the player.
        pileCount = level + 2;
        piles = new Pile[pileCount];
        // Computer seats get distinct characters from 0..7. With at most three computer seats, the
        // redraw loop always finds a free one.
        boolean[] taken = new boolean[8];
        for (int i = 0; i < pileCount; i++) {
            piles[i] = new Pile();
            piles[i].ranks = new byte[15];
            piles[i].handGroups = new byte[0][];
            piles[i].tricks = new byte[0];
            piles[i].setMode((byte) (i == 0 ? 0 : 1), (byte) 0);
            if (i == 0) {
                continue;
            }
            if (playerType == 1) {
                // Only every second entry of the story row is read: seat i takes entry (i - 1) *
                // 2.
                piles[i].characterId = canvas.seatCardPositions[m][(i - 1) * 2];
            } else {
                int c;
                do {
                    c = DrawUtil.random(8);
                } while (taken[c]);
                taken[c] = true;
                piles[i].characterId = c;
            }
        }
        // Only the player's score carries between rounds, through canvas.baseScore, which settle
        // writes back.
        piles[0].score = canvas.baseScore;
        state = 0;
    }

    public final int mapPile(int seat) {
        // The next seat in turn order, wrapping: with three seats 0 -> 1 -> 2 -> 0.
        return (seat + 1) % pileCount;
    }

    public final void enterState(byte s) {
        byte from = state;
        state = s;
        placedCount = 0;
        switch (s) {
            case 0:
                mode = 3;
                break;
            case 1:
                deal();
                break;
            case 2:
                prompting = canvas.propCounts[0] > 0;
                waiting = prompting;
                break;
            case 3:
                if (canvas.propFlags[0] > 0) {
                    // prop 0: the player is the landlord without a bidding
                    highBid = 1;
                    bidder = 0;
                    // The recursion into state 4 hands the reserve to seat 0 at a bid of 1.
                    enterState((byte) 4);
                    return;
                }
                highBid = 0;
                bidTurns = 0;
                // the bid options exist from the start of the bidding: keys 4/6 move among them
                actionCount = 4;
                // A random seat opens the bidding.
                currentPile = DrawUtil.random(pileCount);
                startTurn();
                break;
            case 4:
                lordSeat = bidder;
                roundScore = highBid;
                give(piles[lordSeat], reserve);
                break;
            case 5:
                // Only the step from the bidding starts the play with the landlord leading.
                // Re-entering 5 from any other state keeps the current turn and table.
                if (from == 4) {
                    currentPile = lordSeat;
                    lastPlayed = null;
                    lastSource = -1;
                    startTurn();
                }
                break;
            case 6:
                // The landlord wins by emptying the hand. Result 0 marks a winner, so the other
                // seats win exactly when the landlord loses.
                boolean lordWon = piles[lordSeat].cardCount == 0;
                for (int i = 0; i < pileCount; i++) {
                    piles[i].result = (byte) ((i == lordSeat) == lordWon ? 0 : 1);
                }
                lockedInput = true;
                pickedCount = -1;
                playerWaitTicks = -1;
                break;
            case 7:
                settle();
                break;
        }
    }

    private void deal() {
        roundScore = 0;
        roundRate = 1;
        lordSeat = -1;
        lastPlayed = null;
        lastSource = -1;
        playedCount = 0;
        pickedCount = -1;
        playerWaitTicks = -1;
        lockedInput = false;
        animating = false;
        prompting = false;
        waiting = false;
        levelCleared = false;
        cursor = 0;
        resetPicked();
        // All nine prop flags clear at each deal, so every prop may be used once per round.
        for (int i = 0; i < 9; i++) {
            canvas.propFlags[i] = 0;
        }
        // Ids start at 1. The loop below is a Fisher-Yates shuffle.
        int total = level == 2 ? 108 : 54;
        byte[] deck = new byte[total];
        for (int i = 0; i < total; i++) {
            deck[i] = (byte) (i + 1);
        }
        for (int i = total - 1; i > 0; i--) {
            int j = DrawUtil.random(i + 1);
            byte t = deck[i];
            deck[i] = deck[j];
            deck[j] = t;
        }
        // Hands of 17 leave 3 reserve cards with three seats (54 - 51); hands of 25 leave 8 with
        // four seats (108 - 100).
        int size = level == 2 ? 25 : 17;
        for (int i = 0; i < pileCount; i++) {
            byte[] hand = new byte[size];
            System.arraycopy(deck, i * size, hand, 0, size);
            sortHand(hand, size, level);
            piles[i].deal(hand);
            piles[i].dealtCount = 0;
            piles[i].result = 0;
            piles[i].scoreChange = 0;
            piles[i].bubbleText = null;
        }
        reserve = new byte[total - size * pileCount];
        System.arraycopy(deck, size * pileCount, reserve, 0, reserve.length);
        canvas.waitTicks = size * pileCount;
        canvas.turnIndex = pileCount - 1;
    }

    // the seat to act begins its turn: the player waits for keys, the others after a pause
    private void startTurn() {
        hintIndex = 0;
        resetPicked();
        if (currentPile == 0) {
            playerWaitTicks = 0;
            if (state == 3) {
                actionCount = 4 - highBid;
                cursor = 0;
                SceneController.optionIndex = 0;
                SceneController.optionCount = 0;
            } else {
                // pickedCount is 0 when leading, otherwise the size of the play to beat.
                pickedCount = leading() ? 0 : lastPlayed.length;
            }
        } else {
            playerWaitTicks = -1;
            pickedCount = -1;
            // Computer seats act only after tickWait has counted these eight ticks down.
            waitCount = 8;
        }
    }

    private boolean leading() {
        // A seat leads at the start of the play, and again once every other seat has passed since
        // its own play.
        return lastSource == -1 || lastSource == currentPile;
    }

    private void placeBid(int bid) {
        Pile p = piles[currentPile];
        p.bidPoints = (byte) bid;
        p.speak(0);
        // Only a strictly higher bid takes the lead; an equal bid leaves the earlier bidder.
        if (bid > highBid) {
            highBid = bid;
            bidder = currentPile;
            roundScore = bid;
        }
        bidTurns++;
        // A bid of 3 ends the bidding at once; otherwise it ends after each seat has bid once.
        if (highBid == 3 || bidTurns == pileCount) {
            // nobody bid: a new deal
            enterState(highBid == 0 ? (byte) 0 : (byte) 4);
            return;
        }
        currentPile = mapPile(currentPile);
        startTurn();
    }

    // the seat to act plays these cards, or passes with null
    public final void setPlayedCards(byte[] cards) {
        Pile p = piles[currentPile];
        if (cards == null) {
            p.speak(3);
        } else {
            p.removeCards(cards);
            sortHand(p.cards, p.cardCount, level);
            // Every played card is kept for props 3 and 7, which hand played cards back.
            System.arraycopy(cards, 0, played, playedCount, cards.length);
            playedCount += cards.length;
            if (doubles(analyze(cards, cards.length, level), level)) {
                roundRate *= 2;
                p.speak(6);
            } else {
                p.speak(leading() ? 2 : 4);
            }
            lastPlayed = cards;
            lastSource = currentPile;
            animating = true;
            animTicks = 3;
            dirty = true;
            clampCursor();
            // Emptying a hand ends the round at once, and the turn does not pass on.
            if (p.cardCount == 0) {
                enterState((byte) 6);
                return;
            }
        }
        currentPile = mapPile(currentPile);
        startTurn();
    }

    private int[] tableCombo() {
        return leading() ? null : analyze(lastPlayed, lastPlayed.length, level);
    }

    private Vector plays(Pile p) {
        return findPlays(p.cards, p.cardCount, leading() ? null : lastPlayed, leading() ? 0 : lastPlayed.length, level);
    }

    public final void onConfirm() {
        if (state == 1) {
            canvas.waitTicks = 0;
        } else if (state == 3 && currentPile == 0) {
            placeBid(cursor);
        } else if (state == 5 && currentPile == 0 && !animating && !lockedInput) {
            Pile p = piles[0];
            int n = 0;
            // selected is indexed by hand position, so the chosen cards keep hand order.
            for (int i = 0; i < p.cardCount; i++) {
                if (selected[i]) {
                    n++;
                }
            }
            byte[] cards = new byte[n];
            n = 0;
            for (int i = 0; i < p.cardCount; i++) {
                if (selected[i]) {
                    cards[n++] = p.cards[i];
                }
            }
            int[] combo = analyze(cards, n, level);
            // A selection that forms no combination or does not beat the table only raises the
            // notice.
            if (combo != null && beats(combo, tableCombo(), level)) {
                setPlayedCards(cards);
            } else {
                notice();
            }
        }
    }

    // key 0: picks the cards of a play that may be made now, the next one at each press
    public final void handleZeroKey() {
        if (currentPile != 0 || lockedInput || animating) {
            return;
        }
        Pile p = piles[0];
        Vector v = plays(p);
        if (v.size() == 0) {
            notice();
            return;
        }
        // The index wraps, so repeated presses cycle through the plays in findPlays order.
        byte[] play = (byte[]) v.elementAt(hintIndex % v.size());
        hintIndex++;
        resetPicked();
        for (int i = 0; i < play.length; i++) {
            for (int j = 0; j < p.cardCount; j++) {
                // Each card of the play marks the first unselected hand position holding the same
                // id.
                if (p.cards[j] == play[i] && !selected[j]) {
                    selected[j] = true;
                    break;
                }
            }
        }
    }

    public final void setPickMode(byte m) {
        hintIndex = m;
    }

    public final void resetPicked() {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    private void notice() {
        canvas.noticeShown = true;
        noticeTicks = 10;
    }

    public final void tickHint() {
        // The notice stays up for ten ticks.
        if (noticeTicks > 0 && --noticeTicks == 0) {
            canvas.noticeShown = false;
        }
    }

    public final void tickWait() {
        if (waitCount > 0) {
            waitCount--;
        }
    }

    public final void tickAnimation() {
        if (animating && --animTicks <= 0) {
            animating = false;
        }
    }

    // a computer seat acts once its pause is over: it bids from its hand, or plays the smallest play it may
    public final void applyFinishedTurn() {
        if (currentPile == 0 || waitCount > 0 || animating) {
            return;
        }
        Pile p = piles[currentPile];
        if (state == 3) {
            // The computer bids its strength only when that beats the high bid, otherwise it
            // passes with 0.
            int bid = bidStrength(p.cards, p.cardCount, level);
            placeBid(bid > highBid ? bid : 0);
        } else if (state == 5) {
            Vector v = plays(p);
            // Element 0 is the lowest-ranked play, the one with most cards at that rank. Bombs and
            // the rocket are used only when nothing else beats the table. An empty list is a pass.
            setPlayedCards(v.size() == 0 ? null : (byte[]) v.elementAt(0));
        }
    }

    public final void answerPrompt(boolean yes) {
        prompting = false;
        waiting = false;
        if (yes) {
            // Accepting spends one prop 0 and sets the flag that skips the bidding in state 3.
            canvas.propCounts[0]--;
            canvas.propFlags[0] = 1;
        }
    }

    private void settle() {
        // Only the first set prop among 1, 2 and 6 applies: prop 1 cancels the score, prop 2
        // doubles it, prop 6 multiplies it by ten.
        int factor = 1;
        if (canvas.propFlags[1] > 0) {
            factor = 0;
        } else if (canvas.propFlags[2] > 0) {
            factor = 2;
        } else if (canvas.propFlags[6] > 0) {
            factor = 10;
        }
        int unit = roundScore * roundRate * factor;
        for (int i = 0; i < pileCount; i++) {
            // The landlord settles the unit with each other seat, so the changes sum to zero. A
            // bid of 2 with one bomb at level 1 gives unit 4: the landlord gets +8 or -8, the two
            // others the opposite 4 each.
            int change = i == lordSeat ? unit * (pileCount - 1) : unit;
            piles[i].scoreChange = piles[i].result == 0 ? change : -change;
            piles[i].score += piles[i].scoreChange;
        }
        canvas.baseScore = piles[0].score;
        if (playerType == 1) {
            levelCleared = piles[0].result == 0;
            if (levelCleared) {
                // Story mode advances a level only on a win.
                canvas.storyLevel++;
            }
        }
        mode = RESULTS_MODE;
        canvas.saveRecord();
    }

    public final boolean canUseProp(byte k) {
        // Props are the player's, usable only on its own turn and once per round.
        if (piles == null || canvas.propFlags[k] > 0 || currentPile != 0) {
            return false;
        }
        int n = piles[0].cardCount;
        switch (k) {
            case 1:
            case 2:
            case 5:
                return true;
            case 3:
                return jokerIndex() >= 0;
            case 4:
                // Prop 4 removes three cards, so at least three stay.
                return n >= 6;
            case 6:
                return n >= 15;
            case 7:
                // Prop 7 takes three played cards back.
                return playedCount >= 3;
            case 8:
                // Prop 8 needs a table set by a computer seat (lastSource > 0), and it cannot
                // answer a rocket.
                return lastSource > 0 && analyze(lastPlayed, lastPlayed.length, level)[0] != ROCKET;
            default:
                // prop 0 is offered before the bidding only
                return false;
        }
    }

    private int jokerIndex() {
        for (int i = 0; i < playedCount; i++) {
            if (value(played[i], level) > 12) {
                return i;
            }
        }
        return -1;
    }

    private byte takePlayed(int i) {
        byte c = played[i];
        // The last played card fills the gap, so played does not keep its order.
        played[i] = played[--playedCount];
        return c;
    }

    // a prop's effect, once its animation has finished
    public final void applyProp(byte k) {
        // The flag is set first, so canUseProp refuses the same prop again this round.
        canvas.propFlags[k] = 1;
        Pile p = piles[0];
        switch (k) {
            case 3:
                give(p, new byte[]{takePlayed(jokerIndex())});
                break;
            case 4:
                for (int i = 0; i < 3; i++) {
                    p.removeCards(new byte[]{p.cards[DrawUtil.random(p.cardCount)]});
                }
                sortHand(p.cards, p.cardCount, level);
                break;
            case 5:
                // 1 + random(pileCount - 1) never picks seat 0.
                Pile o = piles[1 + DrawUtil.random(pileCount - 1)];
                int j = DrawUtil.random(o.cardCount);
                // cards[0] is the player's lowest card after sorting. It is swapped for a random
                // card of that seat, and both hands are sorted again.
                byte mine = p.cards[0];
                p.cards[0] = o.cards[j];
                o.cards[j] = mine;
                sortHand(p.cards, p.cardCount, level);
                sortHand(o.cards, o.cardCount, level);
                break;
            case 7:
                byte[] c = new byte[3];
                for (int i = 0; i < 3; i++) {
                    c[i] = takePlayed(DrawUtil.random(playedCount));
                }
                give(p, c);
                break;
            case 8:
                // the nuke beats the table: the player leads
                lastPlayed = null;
                // lastSource 0 with currentPile 0 makes leading() true.
                lastSource = 0;
                pickedCount = 0;
                break;
        }
        resetPicked();
        clampCursor();
    }

    // the card cursor stays on the player's hand, at 0 when it is empty
    private void clampCursor() {
        if (cursor >= piles[0].cardCount) {
            cursor = piles[0].cardCount > 0 ? piles[0].cardCount - 1 : 0;
        }
    }

    private void give(Pile p, byte[] cards) {
        // The array is grown to fit before addCards adds the new cards after the first cardCount.
        byte[] c = new byte[p.cardCount + cards.length];
        System.arraycopy(p.cards, 0, c, 0, p.cardCount);
        p.cards = c;
        p.addCards(cards);
        sortHand(p.cards, p.cardCount, level);
    }

    // the card rules (DoudizhuCanvas's help text): a card is a byte id; level 1 = three players, one deck,
    // ids 1..54; level 2 = four players, two decks, ids 1..108 ((id-1)/2 = one-deck index).
    // value: 0..12 = 3,4,..,K,A,2; 13 small joker; 14 big joker. A combination is int[] {type, rank, card count}.

    public static final int SINGLE = 1;        // 1 card
    /**
     * SINGLE, PAIR and TRIPLE must equal their card counts 1, 2 and 3, because analyze and
     * findPlays use the count as the type.
     */
    public static final int PAIR = 2;          // 2 alike (jokers too at level 2)
    public static final int TRIPLE = 3;        // 3 alike
    public static final int TRIPLE_ONE = 4;    // 3 alike + 1 (level 1 only)
    public static final int TRIPLE_PAIR = 5;   // 3 alike + a pair
    public static final int STRAIGHT = 6;      // 5+ consecutive values
    public static final int PAIRS = 7;         // 3+ consecutive pairs
    public static final int PLANE = 8;         // 2 consecutive triples
    public static final int PLANE_SINGLES = 9; // 2 consecutive triples + 2 (level 1 only)
    public static final int PLANE_PAIRS = 10;  // 2 consecutive triples + 2 pairs
    public static final int BOMB = 11;         // 4 alike (level 2: 4..8 alike)
    public static final int ROCKET = 12;       // the jokers (1+1 or 2+2)

    /** 0..12 for 3..2, 13 small joker, 14 big joker. */
    public static final int value(byte id, int level) {
        // At level 2, ids 2k+1 and 2k+2 are the same card from the two decks. Ids 1 and 2 are both
        // index 0, value 0 (a 3). Ids 105 and 106 are both index 52, the small joker.
        int c = level == 2 ? (id - 1) / 2 : id - 1;   // one-deck index 0..53
        return c >= 52 ? c - 39 : c / 4;               // 52 -> 13, 53 -> 14
    }

    /** How many cards of each value 0..14 are in cards[0..count). */
    private static final int[] countValues(byte[] cards, int count, int level) {
        int[] cnt = new int[15];
        for (int i = 0; i < count; i++) cnt[value(cards[i], level)]++;
        return cnt;
    }

    /** The combination formed by cards[0..count): {type, rank, count}, or null. */
    public static final int[] analyze(byte[] cards, int count, int level) {
        if (cards == null || count <= 0) return null;
        int[] cnt = countValues(cards, count, level);
        int lo = 15, hi = -1, kinds = 0, v;
        for (v = 0; v < 15; v++)
            if (cnt[v] > 0) { kinds++; if (lo > v) lo = v; hi = v; }
        // rocket first: all the jokers (one of each at level 1, two of each at level 2)
        if (count == 2 * level && cnt[13] == level && cnt[14] == level)
            return new int[] { ROCKET, 15, count };
        // all alike: 1 single, 2 pair, 3 triple, 4+ bomb (4 at most at level 1)
        if (kinds == 1) return new int[] { count >= 4 ? BOMB : count, lo, count };
        // runs of equal groups; nothing consecutive may hold a 2 or a joker
        boolean same = true;
        // A gap fails this too, as its count 0 differs from cnt[lo]. hi <= 11 keeps 2s and jokers
        // out of runs.
        for (v = lo; v <= hi; v++) if (cnt[v] != cnt[lo]) same = false;
        if (same && hi <= 11 && kinds == hi - lo + 1) {
            int m = cnt[lo];
            if (m == 1 && kinds >= 5) return new int[] { STRAIGHT, lo, count };
            if (m == 2 && kinds >= 3) return new int[] { PAIRS, lo, count };
            // Only two consecutive triples form a plane; three or more form no combination.
            if (m == 3 && kinds == 2) return new int[] { PLANE, lo, count };
        }
        // a triple (or two consecutive triples) with kickers of other values
        for (v = lo; v <= hi; v++) {
            if (cnt[v] != 3) continue;
            // kinds > 1 here, so the fourth card has another value. At level 2, 3 + 1 is no
            // combination.
            if (count == 4 && level == 1) return new int[] { TRIPLE_ONE, v, count };
            if (count == 5 && kinds == 2) return new int[] { TRIPLE_PAIR, v, count };
            if (v <= 10 && cnt[v + 1] == 3) {
                if (count == 8 && level == 1) return new int[] { PLANE_SINGLES, v, count };
                if (count == 10) {                     // the other 4 cards: two pairs
                    // Four alike among the other cards also pass, matching addKickers, which may
                    // take both pairs from one value.
                    boolean pairs = true;
                    for (int w = 0; w < 15; w++)
                        if (w != v && w != v + 1 && cnt[w] % 2 != 0) pairs = false;
                    if (pairs) return new int[] { PLANE_PAIRS, v, count };
                }
            }
        }
        return null;
    }

    /** May play be played over table? (table null: leading, anything goes.) */
    public static final boolean beats(int[] play, int[] table, int level) {
        if (table == null) return true;
        if (table[0] == ROCKET) return false;                  // nothing beats the rocket
        if (play[0] == ROCKET) return true;                    // the rocket beats everything
        if (play[0] == BOMB && table[0] != BOMB) return true;  // a bomb beats any non-bomb
        // Level 1 bombs are all four cards, so they fall through to the rank test.
        if (play[0] == BOMB && level == 2 && play[2] != table[2])
            return play[2] > table[2];                         // level 2: longer bomb wins
        // same type and size, higher rank
        return play[0] == table[0] && play[2] == table[2] && play[1] > table[1];
    }

    /** Does this play double the multiplier? */
    public static final boolean doubles(int[] combo, int level) {
        if (combo == null) return false;
        if (combo[0] == ROCKET) return true;
        // level 1: any bomb; level 2: only bombs of 6 or more cards
        return combo[0] == BOMB && (level == 1 || combo[2] >= 6);
    }

    /**
     * Every distinct kind (type, rank, length) of play from hand[0..count)
     * that may be played now. Order: non-bombs by rank ascending (equal rank:
     * more cards first), then bombs weakest to strongest, then the rocket.
     */
    public static final Vector findPlays(byte[] hand, int count, byte[] table,
                                         int tableCount, int level) {
        Vector out = new Vector();
        int[] t = null;
        if (table != null) {
            t = analyze(table, tableCount, level);
            if (t == null || t[0] == ROCKET) return out;       // nothing to beat with
        }
        // At most 8 cards share a value: four suits in each of two decks.
        byte[][] by = new byte[15][8];                         // cards of each value
        int[] cnt = new int[15];
        int v, m, e;
        for (int i = 0; i < count; i++) {
            v = value(hand[i], level);
            by[v][cnt[v]++] = hand[i];
        }
        boolean rocket = cnt[13] >= level && cnt[14] >= level;
        boolean[] keep = new boolean[15];                      // kickers avoid these
        // Marks cards that would make a bomb, and the jokers when the rocket is held.
        for (v = 0; v < 15; v++) keep[v] = v <= 12 ? cnt[v] >= 4 : rocket;
        int[] keys = new int[300];                             // sort keys (< 260 plays)
        byte[] p;
        for (v = 0; v < 15; v++) {
            for (m = 1; m <= 3; m++)                           // SINGLE, PAIR, TRIPLE = m alike
                if (cnt[v] >= m && wanted(t, m, m))
                    addPlay(out, keys, takeRun(by, v, 1, m, 0), t, level);
            if (cnt[v] < 3) continue;
            if (level == 1 && wanted(t, TRIPLE_ONE, 4)) {      // triple + single
                // There is one play per triple: its kicker is the lowest single available.
                p = takeRun(by, v, 1, 3, 1);
                if (addKickers(by, cnt, keep, v, v, 1, 1, p, 3)) addPlay(out, keys, p, t, level);
            }
            if (wanted(t, TRIPLE_PAIR, 5)) {                   // triple + pair
                p = takeRun(by, v, 1, 3, 2);
                if (addKickers(by, cnt, keep, v, v, 2, 1, p, 3)) addPlay(out, keys, p, t, level);
            }
        }
        // straights (m=1, 5+), consecutive pairs (m=2, 3+), two triples (m=3, 2):
        // values 0..11 only, never a 2 or a joker
        int[] type = { 0, STRAIGHT, PAIRS, PLANE };
        int[] minLen = { 0, 5, 3, 2 };
        for (m = 1; m <= 3; m++)
            for (v = 0; v <= 11; v++)
                for (e = v; e <= 11 && cnt[e] >= m; e++) {
                    int len = e - v + 1;
                    if (m == 3 && len > 2) break;
                    if (len < minLen[m]) continue;
                    if (wanted(t, type[m], len * m))
                        addPlay(out, keys, takeRun(by, v, len, m, 0), t, level);
                    if (m < 3) continue;
                    if (level == 1 && wanted(t, PLANE_SINGLES, 8)) {
                        p = takeRun(by, v, 2, 3, 2);
                        // The six triple cards come first, then two kickers from values outside
                        // v..v+1.
                        if (addKickers(by, cnt, keep, v, v + 1, 1, 2, p, 6)) addPlay(out, keys, p, t, level);
                    }
                    if (wanted(t, PLANE_PAIRS, 10)) {
                        p = takeRun(by, v, 2, 3, 4);
                        if (addKickers(by, cnt, keep, v, v + 1, 2, 2, p, 6)) addPlay(out, keys, p, t, level);
                    }
                }
        // bombs: one per value and length (level 2: 4..8 alike), then the rocket
        for (v = 0; v <= 12; v++)
            for (m = 4; m <= cnt[v]; m++) addPlay(out, keys, takeRun(by, v, 1, m, 0), t, level);
        if (rocket) {
            p = new byte[2 * level];
            // Jokers alternate small and big: {small, big} or {small, big, small, big}.
            for (m = 0; m < level; m++) { p[2 * m] = by[13][m]; p[2 * m + 1] = by[14][m]; }
            addPlay(out, keys, p, t, level);
        }
        return out;
    }

    /** Worth building a play of this type and size? (bombs/rocket are always tried) */
    private static final boolean wanted(int[] t, int type, int n) {
        return t == null || (t[0] == type && t[2] == n);
    }

    /** m cards of each of the len values from v up, with extra free slots at the end. */
    private static final byte[] takeRun(byte[][] by, int v, int len, int m, int extra) {
        byte[] p = new byte[len * m + extra];
        // Takes the first m cards of each value. For v 2, len 3, m 2 this gives by[2][0],
        // by[2][1], by[3][0], by[3][1], by[4][0], by[4][1].
        for (int i = 0; i < len * m; i++) p[i] = by[v + i / m][i % m];
        return p;
    }

    /**
     * Fills n kickers of u alike cards (u 1 = singles, 2 = pairs) into p from pos:
     * lowest values outside lo..hi first, bomb/rocket cards only if nothing else.
     */
    private static final boolean addKickers(byte[][] by, int[] cnt, boolean[] keep,
                                            int lo, int hi, int u, int n, byte[] p, int pos) {
        for (int pass = 0; pass < 2; pass++)
            for (int v = 0; v < 15; v++) {
                if ((v >= lo && v <= hi) || keep[v] != (pass == 1)) continue;
                // With u 2, pairs are taken in steps: a value with 3 cards gives one pair, with 4
                // it gives two. On false, p is left partly filled and the caller drops it.
                for (int k = 0; n > 0 && k + u <= cnt[v]; k += u, n--)
                    for (int i = 0; i < u; i++) p[pos++] = by[v][k + i];
            }
        return n == 0;
    }

    /** Adds p to out if it beats t, keeping out sorted by its key. */
    private static final void addPlay(Vector out, int[] keys, byte[] p, int[] t, int level) {
        int[] c = analyze(p, p.length, level);
        if (c == null || !beats(c, t, level)) return;
        // Non-bomb keys stay far below 1 << 20 (rank 14 gives under 16000). Bombs sort by length,
        // then by rank, which is below 16. The rocket sorts above all. A pair of 5s (rank 2, count
        // 2) gets ((128 + 61) << 4) + 2 = 3026, and a triple of 5s with a pair gets 2981, so it
        // comes first.
        int key;
        if (c[0] == ROCKET) key = 2 << 20;                                    // last
        else if (c[0] == BOMB) key = (1 << 20) + (level == 2 ? c[2] << 4 : 0) + c[1];
        else key = (((c[1] << 6) + 63 - c[2]) << 4) + c[0];  // rank up, then count down
        int i = out.size();
        // Only greater keys move, so equal keys keep the order they were added in.
        for (; i > 0 && keys[i - 1] > key; i--) keys[i] = keys[i - 1];
        keys[i] = key;
        out.insertElementAt(p, i);
    }

    /** Sorts cards[0..count) by value, then id (hand display order). */
    public static final void sortHand(byte[] cards, int count, int level) {
        for (int i = 1; i < count; i++) {
            byte c = cards[i];
            // Ids are at most 108, below 256, so value decides first and the id breaks ties. The
            // bytes stay positive, so no sign bits mix in.
            int k = value(c, level) << 8 | c, j = i;
            for (; j > 0 && (value(cards[j - 1], level) << 8 | cards[j - 1]) > k; j--)
                cards[j] = cards[j - 1];
            cards[j] = c;
        }
    }

    /**
     * Computer bid 0..3. Points: each 2 or joker 1 (level 2: 2/3, two decks),
     * each bomb 2 (level 2: 6+ cards 2, 5 cards 1), the rocket 2 more.
     */
    public static final int bidStrength(byte[] hand, int count, int level) {
        int[] cnt = countValues(hand, count, level);
        // At level 1, two 2s and the big joker give 3 * 2 / 2 = 3 points, a bid of 2. At level 2,
        // three such cards give 2 points.
        int pts = (cnt[12] + cnt[13] + cnt[14]) * 2 / (level + 1);
        for (int v = 0; v <= 12; v++)
            if (cnt[v] >= 2 * level + 2) pts += 2;   // level 1: 4 alike, level 2: 6+ alike
            else if (cnt[v] >= 5) pts++;             // level 2: 5 alike
        if (cnt[13] == level && cnt[14] == level) pts += 2;
        return pts >= 4 ? 3 : pts >= 3 ? 2 : pts >= 2 ? 1 : 0;
    }
}
