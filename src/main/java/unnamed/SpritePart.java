package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * One picture of the sprite sheets (an entry of SpriteSheet.imagePool): the
 * image and the rectangles of its frames, four shorts a frame (x, y, w, h).
 */
public final class SpritePart {
    public Image image;
    public short[] frames;
    public int palette;

    // the game's transform codes 0..7 as MIDP transforms; ActionPlayer's mirror
    // table maps 0<->4, 2<->5, 1->6 and 3->7, so 6 is code 1 mirrored and 7 is code 3 mirrored
    private static final int[] TRANSFORMS = {
            Sprite.TRANS_NONE,
            Sprite.TRANS_ROT90,
            Sprite.TRANS_ROT180,
            Sprite.TRANS_ROT270,
            Sprite.TRANS_MIRROR,
            Sprite.TRANS_MIRROR_ROT180,
            Sprite.TRANS_MIRROR_ROT270,
            Sprite.TRANS_MIRROR_ROT90
    };

    public SpritePart(Image image, short[] frames) {
        this.image = image;
        this.frames = frames;
    }

    public final int getFrameCount() {
        return frames == null ? 0 : frames.length >> 2;
    }

    public final int getFrameWidth(int frame) {
        if (frame < 0 || frame >= getFrameCount()) {
            return 0;
        }
        return frames[(frame << 2) + 2];
    }

    public final int getFrameHeight(int frame) {
        if (frame < 0 || frame >= getFrameCount()) {
            return 0;
        }
        return frames[(frame << 2) + 3];
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        if (image == null || frame < 0 || frame >= getFrameCount()) {
            return;
        }
        int i = frame << 2;
        int w = frames[i + 2];
        int h = frames[i + 3];
        if (w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(image, frames[i], frames[i + 1], w, h, TRANSFORMS[transform & 7], x, y, anchor);
    }

    // Selects the palette this picture is drawn with. The data has no colour
    // tables, so palette 0 or the base picture itself leaves the picture as it
    // is; a variant without a picture of its own shows its base picture.
    public final void applyPalette(SpritePart base, int palette) {
        this.palette = palette;
        if (base == null || base == this) {
            return;
        }
        if (image == null) {
            image = base.image;
            frames = base.frames;
        }
    }
}
