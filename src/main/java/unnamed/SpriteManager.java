/*
 * Loads a binary resource of named index lists and 18-value frame records when constructed, and
 * draws UI actors from those records. In each record, value 2 chooses the sprite sheet, value 3 an
 * animated action and value 4 a still frame, and values 9-12 hold a bounds box. The draw methods
 * only act when value 2 is not negative. They then prefer the action, which is ticked and painted,
 * over the still frame, and set the actor's position from the bounds by mode.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteManager {
    public static SpriteSheet[] sheets = new SpriteSheet[20];
    public static SpritePart[] parts = new SpritePart[173];
    public static ActorSprite[] sprites = new ActorSprite[25];
    public static String[] names;
    /**
     * Row i holds the index list that precedes names[i] in the resource.
     */
    public static short[][] nameIndexes;
    /**
     * frameData[id][index] is one record of 18 shorts.
     */
    public static short[][][] frameData;
    /**
     * Set as a side effect by loadSprite and setActorAction.
     */
    public static short lastKindA;
    public static short lastKindB;
    public static final int defaultLayer = 0;

    public SpriteManager() {
        loadResource("/uiform.bin");
    }

    /**
     * Names are read before frames because the resource stores them in that order. An exception is
     * printed and swallowed, so names or frameData can be left half-built or null.
     */
    public static final void loadResource(String path) {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            readNames(in);
            readFrames(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void readNames(DataInputStream in) throws IOException {
        // Each entry is a short length, that many shorts, then a modified-UTF-8 string.
        short count = in.readShort();
        names = new String[count];
        nameIndexes = new short[count][];

        for (int i = 0; i < count; ++i) {
            short len = in.readShort();
            nameIndexes[i] = new short[len];

            for (int j = 0; j < len; ++j) {
                nameIndexes[i][j] = in.readShort();
            }

            String name = in.readUTF();
            names[i] = name;
        }

    }

    private static void readFrames(DataInputStream in) throws IOException {
        short count = in.readShort();
        frameData = new short[count][][];

        for (int i = 0; i < count; ++i) {
            short n = in.readShort();
            frameData[i] = new short[n][];

            for (int j = 0; j < n; ++j) {
                // Each record is exactly 18 shorts; there is no length field for it.
                frameData[i][j] = new short[18];

                for (int k = 0; k < 18; ++k) {
                    frameData[i][j][k] = in.readShort();
                }
            }
        }

    }

    public static final void loadParts(int[] partIds) {
        SpriteSheet.resetSheets(partIds, sheets, parts);
    }

    public static final short getKindA(int id, int index) {
        return frameData[id][index][2];
    }

    public static final short getKindB(int id, int index) {
        return frameData[id][index][3];
    }

    public static final short getKindC(int id, int index) {
        return frameData[id][index][4];
    }

    public static final short[] loadRect(int id, int index) {
        short[] bounds = new short[4];
        // Copies values 9-12 into a new array, so callers can keep or change it without touching
        // the record.
        System.arraycopy(frameData[id][index], 9, bounds, 0, 4);
        return bounds;
    }

    public static final void drawSprite(Graphics g, ActorSprite actor, int id, int index, int mode) {
        // An index of -1 only prints a message and draws nothing.
        if (index == -1) {
            System.out.println("ui数据已经被逻辑删除");
        } else {
            short typeA = getKindA(id, index);
            if (typeA >= 0) {
                short typeB = getKindB(id, index);
                short typeC = getKindC(id, index);
                if (typeB >= 0) {
                    setActorAction(actor, id, index, mode);

                    paintActor(g, actor);
                } else if (typeC >= 0) {
                    setActorPosition(actor, id, index, mode);
                    // The still frame is mirrored when direction is 1.
                    actor.drawPartsSimple(g, typeC, actor.x, actor.y, actor.direction == 1);
                }

            }
        }
    }

    /**
     * Works like drawSprite, with xOffset and yOffset added to the draw position.
     */
    public static final void drawSpriteOffset(Graphics g, ActorSprite actor, int id, int index, int indent, int xOffset, int yOffset) {
        if (index == -1) {
            System.out.println("ui数据已经被逻辑删除");
        } else {
            short typeA = getKindA(id, index);
            if (typeA >= 0) {
                short typeB = getKindB(id, index);
                short typeC = getKindC(id, index);
                if (typeB >= 0) {
                    setActorAction(actor, id, index, indent);

                    paintActorAt(g, actor, xOffset, yOffset);
                } else if (typeC >= 0) {
                    setActorPosition(actor, id, index, indent);
                    actor.drawPartsSimple(g, typeC, actor.x + xOffset, actor.y + yOffset, actor.direction == 1);
                }

            }
        }
    }

    /**
     * Builds a new ActorSprite on the sheet named by value 2 and returns it. The actor passed in
     * is replaced by it.
     */
    public static final ActorSprite loadSprite(ActorSprite actor, int id, int index, int indent) {
        lastKindA = getKindA(id, index);
        actor = new ActorSprite(sheets[lastKindA]);
        lastKindB = getKindB(id, index);
        actor.actionId = lastKindB;
        setActorPosition(actor, id, index, indent);
        SpriteSheet.refreshParts(parts);
        return actor;
    }

    public static final void setActorAction(ActorSprite actor, int id, int index, int indent) {
        lastKindB = getKindB(id, index);
        actor.actionId = lastKindB;
        setActorPosition(actor, id, index, indent);
        SpriteSheet.refreshParts(parts);
    }

    public static final void setActorPosition(ActorSprite actor, int id, int index, int indent) {
        // Mode 3 centres the actor in the bounds and mode 20 puts it at their top-left. Every
        // other mode leaves the position unchanged.
        switch (indent) {
            case 3:
                // centre of the bounds
                short[] bounds = loadRect(id, index);
                // Bounds x, y, width, height of 10, 20, 40, 30 give (10 + 20, 20 + 15) = (30, 35);
                // odd sizes round down.
                actor.setPosition(bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            default:
                break;
            case 20:
                // top-left corner of the bounds
                short[] bounds2 = loadRect(id, index);
                actor.setPosition(bounds2[0], bounds2[1]);
        }

    }

    public static final void setAction(ActorSprite actor, int action, int sequence, int flagBits) {
        // The shared part table is refreshed before setAction, because setAction reads the new
        // step's frame boxes.
        SpriteSheet.refreshParts(parts);
        actor.setAction(action, sequence, flagBits);
    }

    public static final void paintActor(Graphics g, ActorSprite actor) {
        // Ticking before painting means each draw call also advances the animation once.
        actor.tick();
        actor.paint(g);
    }

    public static final void paintActorAt(Graphics g, ActorSprite actor, int xOffset, int yOffset) {
        actor.tick();
        actor.paintAt(g, xOffset, yOffset);
    }
}
