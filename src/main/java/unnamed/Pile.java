/*
 * Holds one seat's hand and round state for a card game. deal copies a new hand and clears the
 * bidding fields, and removeCards and addCards change the live part of cards, the first cardCount
 * entries. update and speak drive a speech bubble whose text expires after a few updates. reset
 * drops every array, and deal expects ranks, handGroups and tricks to be allocated again before it
 * is called.
 */
package unnamed;

public final class Pile {
    /**
     * Only the first cardCount entries are held cards; entries past it are removed leftovers.
     */
    public byte[] cards;
    public byte dealer;
    public byte bidPoints;
    public byte suit;
    public int cardCount;
    public byte[] discards;
    public byte[] ranks;
    public byte[][] handGroups;
    public byte[][] sequenceGroups;
    public byte[][] extraGroups;
    public int turn;
    public byte[] tricks;
    public boolean isLocked;
    public boolean done;
    public byte mode;
    public int cursor;
    public boolean isAuto;
    public byte winScore;
    public byte loseScore;
    public byte bidLevel;
    public byte trumpLevel;
    public byte passCount;
    public byte lastBid;
    public byte leader;
    public byte partner;
    public byte bidSeat;
    public String bubbleText = null;
    /**
     * Counts update calls since the bubble text was last set.
     */
    private byte bubbleTimer = 0;
    private byte bidMode = 0;
    public byte bidFlag = 0;
    public int timeout = 100;
    public int delay = 0;
    public byte[] playedCards;
    public int dealtCount;
    public int characterId;
    public byte result;
    public int score;
    public int scoreChange;

    public final void reset() {
        // Every array is dropped, so deal fails until ranks, handGroups and tricks are set again.
        if (cards != null) {
            cards = null;
        }

        if (discards != null) {
            discards = null;
        }

        if (playedCards != null) {
            playedCards = null;
        }

        if (ranks != null) {
            ranks = null;
        }

        if (tricks != null) {
            tricks = null;
        }

        int k;
        if (handGroups != null) {
            for (k = 0; k < handGroups.length; ++k) {
                handGroups[k] = null;
            }

            handGroups = null;
        }

        if (sequenceGroups != null) {
            for (k = 0; k < sequenceGroups.length; ++k) {
                sequenceGroups[k] = null;
            }

            sequenceGroups = null;
        }

        if (extraGroups != null) {
            for (k = 0; k < extraGroups.length; ++k) {
                extraGroups[k] = null;
            }

            extraGroups = null;
        }

    }

    public final void setMode(byte arg, byte mode) {
        bidMode = arg;
        this.mode = mode;
    }

    /**
     * The text is cleared on the update that takes the timer past 7, i.e. the eighth call after it
     * was set.
     */
    public final void update() {
        if (bubbleText != null) {
            ++bubbleTimer;
            if (bubbleTimer > 7) {
                bubbleText = null;
                bubbleTimer = 0;
            }
        }

    }

    /**
     * Does nothing unless setMode gave a nonzero bid mode. Kind 0 shows the bid: a fixed text for
     * 0 points, or the points with a suffix. Other kinds pick one of eight phrases from row kind -
     * 1, always for kind 3 and otherwise only when the roll is at most 75. When no phrase is
     * picked the old text stays but its timer still restarts.
     */
    public final void speak(int kind) {
        if (bidMode != 0) {
            if (kind == 0) {
                if (bidPoints == 0) {
                    bubbleText = "不叫";
                } else {
                    bubbleText = new StringBuffer().append(bidPoints).append("分").toString();
                }
            } else {
                int roll = DrawUtil.random(100);
                if (roll <= 75 || kind == 3) {
                    int rand = DrawUtil.random(8);
                    bubbleText = DoudizhuCanvas.chatPhrases[kind - 1][rand];
                }
            }

            bubbleTimer = 0;
        }
    }

    /**
     * Copies the given cards, so later changes to the caller's array do not reach the hand.
     * cards.length is also the most the hand can hold.
     */
    public final void deal(byte[] cards) {
        this.cards = null;
        this.cards = new byte[cards.length];
        System.arraycopy(cards, 0, this.cards, 0, cards.length);
        cardCount = this.cards.length;
        cursor = 0;
        dealer = 0;
        bidPoints = 0;
        suit = 0;
        winScore = 0;
        loseScore = 0;
        bidLevel = 0;
        trumpLevel = 0;
        passCount = 0;
        lastBid = 0;
        partner = 0;
        bidSeat = 17;

        int i;
        for (i = 0; i < ranks.length; ++i) {
            ranks[i] = 0;
        }

        for (i = 0; i < handGroups.length; ++i) {
            for (int j = 0; j < handGroups[i].length; ++j) {
                handGroups[i][j] = 0;
            }
        }

        for (i = 0; i < tricks.length; ++i) {
            tricks[i] = 0;
        }

        isLocked = false;
        done = false;
        turn = 0;
    }

    /**
     * Each given card removes at most one matching card, so a duplicate in the argument removes a
     * second copy if there is one, and a card not held is ignored. Hand order is not kept: the
     * last live card fills the gap.
     */
    public final void removeCards(byte[] cards) {
        for (int i = 0; i < cards.length; ++i) {
            for (int j = 0; j < cardCount; ++j) {
                if (cards[i] == this.cards[j]) {
                    // swap the match to the end and shrink the live range
                    byte t = this.cards[j];
                    this.cards[j] = this.cards[cardCount - 1];
                    this.cards[cardCount - 1] = t;
                    --cardCount;
                    break;
                }
            }
        }

    }

    /**
     * The array is never grown, so cardCount plus cards.length must not exceed the dealt length;
     * new cards overwrite removed leftovers.
     */
    public final void addCards(byte[] cards) {
        for (int i = 0; i < cards.length; ++i) {
            this.cards[cardCount] = cards[i];
            ++cardCount;
        }

    }
}
