/*
 * Places an ActionPlayer at a screen point: x and y are its anchor, and both paint methods draw
 * the current step with the default palette, mirrored when direction is -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActorSprite extends ActionPlayer {
    public int x;
    public int y;

    public ActorSprite(SpriteSheet owner) {
        super(owner);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        boolean flip = direction == -1;
        drawWithPalette(g, actionId, sequenceIndex, x, y, flip, null);
    }

    public final void paintAt(Graphics g, int xOffset, int yOffset) {
        boolean flip = direction == -1;
        drawWithPalette(g, actionId, sequenceIndex, x + xOffset, y + yOffset, flip, null);
    }
}
