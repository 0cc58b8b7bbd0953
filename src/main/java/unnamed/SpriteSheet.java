package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/*
 * A sprite sheet of /uires.bin: its actions (sequences of timed frames), the
 * frames' boxes and parts, and the pictures (layers) the parts are cut from.
 * ActionPlayer reads the arrays; loadSheets/resetSheets fill and empty the
 * shared sheet and picture tables of SpriteManager.
 *
 * /uires.bin, big-endian:
 *   short pictureCount, then per picture: UTF resource name, short frameCount,
 *       frameCount * (short x, y, w, h); picture i goes to parts[i]
 *   short sheetCount, then per sheet: short id, int byteLength, and the body:
 *       length-prefixed arrays (short count, then the items) in this order:
 *       actionOffsets (short), sequenceCounts (byte), sequenceData (short),
 *       frameBoxIndexes (byte), primaryBoxes (short), secondaryBoxes (short),
 *       framePartCounts (byte), framePartOffsets (short), partData (int),
 *       graphicRefs (int), baseImages (short, one picture per layer),
 *       defaultPalette (short, one per layer), then per layer paletteImages (short)
 */
public final class SpriteSheet {
    /**
     * Every SpriteSheet draws from this one table. refreshParts stores the caller's parts array
     * itself, so later writes into that array, such as resetSheets clearing entries, show here
     * without another refresh.
     */
    public static SpritePart[] imagePool;

    public short[] actionOffsets;
    public byte[] sequenceCounts;
    public short[] sequenceData;
    public byte[] frameBoxIndexes;
    public short[] primaryBoxes;
    public short[] secondaryBoxes;
    public byte[] framePartCounts;
    public short[] framePartOffsets;
    public int[] partData;
    public int[] graphicRefs;
    public int layerCount;
    public int[] baseImages;
    public int[][] paletteImages;
    public int[] activeImages;
    public short[] defaultPalette;

    // the picture drawn for a layer (the high half of a graphicRefs entry)
    public final SpritePart getPart(int layer) {
        // An out-of-range layer, a dropped picture or a load that never reached refreshParts gives
        // null rather than an exception.
        if (imagePool == null || layer < 0 || layer >= layerCount) {
            return null;
        }
        int index = activeImages[layer];
        if (index < 0 || index >= imagePool.length) {
            return null;
        }
        return imagePool[index];
    }

    public static final void loadSheets(String path, int[] ids, SpriteSheet[] sheets, SpritePart[] parts) {
        DataInputStream in = null;
        try {
            InputStream stream = SpriteSheet.class.getResourceAsStream(path);
            if (stream == null) {
                System.out.println(new StringBuffer().append("missing ").append(path).toString());
                return;
            }
            in = new DataInputStream(stream);

            int pictureCount = in.readShort();
            String[] names = new String[pictureCount];
            short[][] frames = new short[pictureCount][];
            for (int i = 0; i < pictureCount; ++i) {
                names[i] = in.readUTF();
                // Four shorts per frame box: a picture with 3 frames reads 12 shorts.
                frames[i] = new short[in.readShort() << 2];
                for (int j = 0; j < frames[i].length; ++j) {
                    frames[i][j] = in.readShort();
                }
            }

            // One decoded Image per resource name within this call. Pictures that share a name
            // share the Image but keep their own frame lists.
            Hashtable images = new Hashtable();
            int sheetCount = in.readShort();
            for (int s = 0; s < sheetCount; ++s) {
                int id = in.readShort();
                int length = in.readInt();
                // byteLength must equal the body's exact size. An unwanted sheet is passed over by
                // it, and the next sheet header is read straight after.
                if (!contains(ids, id) || id < 0 || id >= sheets.length) {
                    skip(in, length);
                    continue;
                }
                // Pictures load before the sheet is stored, so if reading fails midway sheets[id]
                // keeps its earlier value.
                SpriteSheet sheet = readSheet(in);
                for (int i = 0; i < sheet.layerCount; ++i) {
                    loadPicture(sheet.baseImages[i], names, frames, parts, images);
                    for (int j = 0; j < sheet.paletteImages[i].length; ++j) {
                        loadPicture(sheet.paletteImages[i][j], names, frames, parts, images);
                    }
                }
                sheets[id] = sheet;
            }
            // Reached only when the whole file reads without an exception. Any exception stops
            // reading there, keeps the sheets already stored and leaves imagePool as it was.
            refreshParts(parts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Ids are cleared one at a time. If two sheets in ids share a picture, the first keeps it
     * because the second is still loaded, and the second then drops it.
     */
    public static final void resetSheets(int[] ids, SpriteSheet[] sheets, SpritePart[] parts) {
        for (int k = 0; k < ids.length; ++k) {
            int id = ids[k];
            if (id < 0 || id >= sheets.length || sheets[id] == null) {
                continue;
            }
            SpriteSheet sheet = sheets[id];
            for (int i = 0; i < sheet.layerCount; ++i) {
                dropPicture(sheet.baseImages[i], sheet, sheets, parts);
                for (int j = 0; j < sheet.paletteImages[i].length; ++j) {
                    dropPicture(sheet.paletteImages[i][j], sheet, sheets, parts);
                }
            }
            sheets[id] = null;
        }
    }

    // the pictures the loaded sheets draw with are the entries of parts
    public static final void refreshParts(SpritePart[] parts) {
        imagePool = parts;
    }

    /**
     * The reads follow the body order in the file header, and one out of place misreads every
     * later array. layerCount comes from baseImages, and exactly one paletteImages list is read
     * per layer.
     */
    private static SpriteSheet readSheet(DataInputStream in) throws IOException {
        SpriteSheet sheet = new SpriteSheet();
        sheet.actionOffsets = readShorts(in);
        sheet.sequenceCounts = readBytes(in);
        sheet.sequenceData = readShorts(in);
        sheet.frameBoxIndexes = readBytes(in);
        sheet.primaryBoxes = readShorts(in);
        sheet.secondaryBoxes = readShorts(in);
        sheet.framePartCounts = readBytes(in);
        sheet.framePartOffsets = readShorts(in);
        sheet.partData = readInts(in);
        sheet.graphicRefs = readInts(in);
        // Shorts widen with their sign, so a stored -1 stays -1 as an index.
        sheet.baseImages = toInts(readShorts(in));
        sheet.layerCount = sheet.baseImages.length;
        sheet.defaultPalette = readShorts(in);
        sheet.paletteImages = new int[sheet.layerCount][];
        for (int i = 0; i < sheet.layerCount; ++i) {
            sheet.paletteImages[i] = toInts(readShorts(in));
        }
        // A separate copy, so changing a layer's active picture leaves baseImages as loaded.
        sheet.activeImages = new int[sheet.layerCount];
        System.arraycopy(sheet.baseImages, 0, sheet.activeImages, 0, sheet.layerCount);
        return sheet;
    }

    // a picture that cannot be read still gets its entry, drawn as nothing
    private static void loadPicture(int index, String[] names, short[][] frames, SpritePart[] parts, Hashtable images) {
        // A picture already loaded by an earlier sheet or an earlier call is kept as is, frames
        // included.
        if (parts[index] != null) {
            return;
        }
        Image image = (Image) images.get(names[index]);
        if (image == null) {
            try {
                image = Image.createImage(names[index]);
                images.put(names[index], image);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("missing ").append(names[index]).toString());
            }
        }
        parts[index] = new SpritePart(image, frames[index]);
    }

    // a picture that another loaded sheet still draws with stays
    private static void dropPicture(int index, SpriteSheet owner, SpriteSheet[] sheets, SpritePart[] parts) {
        // The owner itself is skipped, so only other still-loaded sheets keep the picture. A
        // picture the owner lists twice is simply dropped twice.
        for (int s = 0; s < sheets.length; ++s) {
            SpriteSheet other = sheets[s];
            if (other == null || other == owner) {
                continue;
            }
            for (int i = 0; i < other.layerCount; ++i) {
                if (other.baseImages[i] == index || contains(other.paletteImages[i], index)) {
                    return;
                }
            }
        }
        if (index >= 0 && index < parts.length) {
            parts[index] = null;
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    private static void skip(DataInputStream in, int length) throws IOException {
        while (length > 0) {
            // skipBytes may skip fewer bytes than asked, even none. Reading one byte forces
            // progress, and at the end of the stream it throws EOFException instead of looping
            // forever.
            int n = in.skipBytes(length);
            if (n <= 0) {
                in.readByte();
                n = 1;
            }
            length -= n;
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        // Counts here and in readShorts and readInts are signed shorts: at most 32767 items, and a
        // negative count throws NegativeArraySizeException.
        byte[] a = new byte[in.readShort()];
        in.readFully(a);
        return a;
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        short[] a = new short[in.readShort()];
        for (int i = 0; i < a.length; ++i) {
            a[i] = in.readShort();
        }
        return a;
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int[] a = new int[in.readShort()];
        for (int i = 0; i < a.length; ++i) {
            a[i] = in.readInt();
        }
        return a;
    }

    private static int[] toInts(short[] a) {
        int[] b = new int[a.length];
        for (int i = 0; i < a.length; ++i) {
            b[i] = a[i];
        }
        return b;
    }
}
