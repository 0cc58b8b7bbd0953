/*
 * Runs the game headless in MicroEmulator and lets tests read, write and call into its live
 * objects through dotted paths resolved by reflection. start fills loader and canvas, which every
 * other method relies on, so it must be called first. The game's classes are reached through the
 * MIDlet's own loader: the same class loaded by the test's loader would be a distinct type with
 * separate statics. key, waitFor, playRound and toPlayerTurn build on get, num and call, polling
 * the live state on short sleeps to drive play and wait for scenes.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator (its own MIDlet class loader, as a player runs it) and
// reaches the game's objects by reflection: "game.piles.0.cardCount" from the canvas,
// "SceneController.menuIndex" for a static field.
final class Host {
    /**
     * The loader that loaded the running MIDlet. type() resolves class names through it, so static
     * paths read the game's real statics.
     */
    static ClassLoader loader;
    static Object canvas;

    /**
     * Polls every 100 ms for up to 20 s until DoudizhuCanvas.instance is non-null. If time runs
     * out, canvas stays null and every later path that starts from the canvas fails.
     */
    static void start() throws Exception {
        Headless.main(new String[] {"game.GameMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null) {
                loader = m.getClass().getClassLoader();
                canvas = field(type("DoudizhuCanvas"), "instance").get(null);
            }
            Thread.sleep(100);
        }
    }

    // from the logo through the audio question (F2: no music) to the main menu
    static void toMainMenu() throws Exception {
        // Scene 27 is the audio question; key 7 answers it, and mode 2 is the main menu.
        waitFor("SceneController.curScene", 27, 15000);
        key(7);
        waitFor("Solitaire.mode", 2, 15000);
    }

    /**
     * A bare name gets the "unnamed." package, so "DoudizhuCanvas" loads unnamed.DoudizhuCanvas; a
     * name with a dot is loaded as given.
     */
    static Class type(String name) throws Exception {
        return loader.loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
    }

    static Field field(Class c, String name) throws Exception {
        // getDeclaredField sees only one class, so the search climbs through the superclasses.
        // setAccessible lets private fields be read and written.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Splits the path and walks every segment but the last, returning the object that holds the
     * last segment and that segment's name. A leading capitalised segment names a class, so
     * "SceneController.menuIndex" yields the class and "menuIndex". "game.piles.0.cardCount" goes
     * canvas → game → piles → element 0 and yields "cardCount".
     */
    private static Object[] owner(String path) throws Exception {
        String[] parts = path.split("\\.");
        Object o = canvas;
        int i = 0;
        if (Character.isUpperCase(parts[0].charAt(0))) {
            o = type(parts[0]);
            i = 1;
        }
        for (; i < parts.length - 1; i++) {
            o = step(o, parts[i]);
        }
        return new Object[] {o, parts[parts.length - 1]};
    }

    private static Object step(Object o, String name) throws Exception {
        // A segment starting with a digit indexes an array; Array.get returns primitive elements
        // boxed. A Class holder means a static field.
        if (Character.isDigit(name.charAt(0))) {
            return java.lang.reflect.Array.get(o, Integer.parseInt(name));
        }
        return o instanceof Class ? field((Class) o, name).get(null) : field(o.getClass(), name).get(o);
    }

    static Object get(String path) throws Exception {
        Object[] ow = owner(path);
        return step(ow[0], (String) ow[1]);
    }

    /**
     * Works for any numeric field, since byte, short and int all come back as Number; a Boolean
     * field would fail the cast.
     */
    static int num(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    static void set(String path, Object value) throws Exception {
        Object[] ow = owner(path);
        Object o = ow[0];
        String name = (String) ow[1];
        // For an element of a byte array, the value must be a Byte: Array.set does not narrow an
        // Integer, which is why PropsTest passes Byte.valueOf.
        if (Character.isDigit(name.charAt(0))) {
            java.lang.reflect.Array.set(o, Integer.parseInt(name), value);
        } else if (o instanceof Class) {
            field((Class) o, name).set(null, value);
        } else {
            field(o.getClass(), name).set(o, value);
        }
    }

    static Object call(String path, Object[] args) throws Exception {
        Object[] ow = owner(path);
        Object o = ow[0];
        Class c = o instanceof Class ? (Class) o : o.getClass();
        // Only the holder's own declared methods are searched. The first method with a matching
        // name and argument count is invoked, with a null receiver for a class.
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(ow[1]) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o instanceof Class ? null : o, args);
            }
        }
        throw new NoSuchMethodException(path);
    }

    // a key as the host sends it: pressed, held for a few game ticks, released
    static void key(int code) throws Exception {
        // Calls the canvas's key handlers directly. The 250 ms hold lets game ticks see the key as
        // down, and the 100 ms after release lets the game react before the next key.
        call("keyPressed", new Object[] {Integer.valueOf(code)});
        Thread.sleep(250);
        call("keyReleased", new Object[] {Integer.valueOf(code)});
        Thread.sleep(100);
    }

    static void waitFor(String path, int value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Polls every 50 ms. On timeout it throws an AssertionError naming the path, its current
        // value and the wanted value.
        while (num(path) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(path + " is " + num(path) + ", not " + value);
            }
            Thread.sleep(50);
        }
    }

    static boolean playerTurn() throws Exception {
        // The player's turn means seat 0 is current, nothing is animating, no prop is pending (-1)
        // and scene 16, the play scene, is showing.
        return num("game.currentPile") == 0 && !((Boolean) get("game.animating")).booleanValue()
                && num("pendingProp") < 0 && num("SceneController.curScene") == 16;
    }

    // plays the round to the results by keys: the player bids with 6 and 5, plays the hint
    // (0 then 5) or passes (F2); every play on the table is checked against the rules
    static void playRound() throws Exception {
        // seen holds the last play checked, compared by identity, together with the seat that made
        // it and the multiplier after it.
        Object seen = null;
        int lastSeat = -1;
        int rate = num("game.roundRate");
        long end = System.currentTimeMillis() + 300000;
        while (num("SceneController.curScene") != 25) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the round did not end");
            }
            Object played = get("game.lastPlayed");
            // A new play is detected by a new array object, so each play must be stored as a fresh
            // array to be checked.
            if (played != null && played != seen) {
                byte[] cards = (byte[]) played;
                int level = num("game.level");
                int seat = num("game.lastSource");
                int[] combo = Solitaire.analyze(cards, cards.length, level);
                if (combo == null) {
                    throw new AssertionError("illegal play by seat " + seat);
                }
                // A seat playing twice in a row has led after the others passed, so only a change
                // of seat is checked against the previous play.
                if (seat != lastSeat && seen != null) {
                    byte[] before = (byte[]) seen;
                    if (!Solitaire.beats(combo, Solitaire.analyze(before, before.length, level), level)) {
                        throw new AssertionError("seat " + seat + " did not beat the table");
                    }
                }
                // a bomb or rocket doubles the multiplier by the table's rule
                int now = num("game.roundRate");
                // The multiplier must double exactly when Solitaire.doubles says so and otherwise
                // stay the same: a bomb at rate 2 must leave 4.
                if (now != (Solitaire.doubles(combo, level) ? rate * 2 : rate)) {
                    throw new AssertionError("multiplier " + now + " after " + rate);
                }
                rate = now;
                seen = played;
                lastSeat = seat;
            }
            int state = num("game.state");
            // States 0 and 1 are a new deal, so the trackers and the multiplier start over at 1.
            if (state == 0 || state == 1) {
                seen = null;
                lastSeat = -1;
                rate = 1;
            }
            if (state == 3 && playerTurn()) {
                key(-4);
                key(-5);
            } else if (state == 3 && num("game.currentPile") != 0) {
                // keys 4/6 during an opponent's bid move among options that exist
                if (num("game.actionCount") == 0) {
                    throw new AssertionError("no bid options");
                }
                // During an opponent's bid, -3 moves among the bid options, which the check above
                // requires to exist.
                key(-3);
            } else if (state == 5 && playerTurn() && !((Boolean) get("game.lockedInput")).booleanValue()) {
                // 48 asks for the hint. If it selects cards, -5 plays them; if it selects none, -7
                // passes.
                key(48);
                if (picked() > 0) {
                    key(-5);
                } else {
                    key(-7);
                }
            }
            Thread.sleep(10);
        }
    }

    static int picked() throws Exception {
        // Counts the true entries of game.selected: the cards currently picked in the player's
        // hand.
        boolean[] selected = (boolean[]) get("game.selected");
        int n = 0;
        for (int i = 0; i < selected.length; i++) {
            n += selected[i] ? 1 : 0;
        }
        return n;
    }

    // on to the player's turn in the play, bidding with 5 when asked
    static void toPlayerTurn() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Waits up to 60 s for state 5 with the player to move, answering any bid for the player
        // with -5 alone on the way.
        while (!(num("game.state") == 5 && playerTurn())) {
            if (num("game.state") == 3 && playerTurn()) {
                key(-5);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no turn for the player");
            }
            Thread.sleep(20);
        }
    }
}
