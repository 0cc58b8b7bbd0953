package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers shared by the screens: the game font, random numbers,
 * image loading, clipped image regions, digit-strip numbers and text.
 *
 * The game's anchor codes are MIDP's Graphics anchors, except 0 = TOP|LEFT.
 * Numbers: a = alignment (0 = x is the left edge, 1 = x is the right edge),
 * b = extra pixels between glyphs, flag/signed = also draw '+' before a
 * positive value (a negative value always gets '-').
 */
public final class DrawUtil {
    public static Font font = Font.getDefaultFont();
    public static int lineHeight = font.getHeight() + 2;

    private static final Random rnd = new Random();

    public static final int random(int n) {
        if (n <= 0) return 0;
        return rnd.nextInt(n);
    }

    public static final Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return Image.createRGBImage(new int[1], 1, 1, true);
        }
    }

    public static final void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawImageAnchored(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor(anchor));
    }

    public static final void drawRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
        drawRegion(g, img, srcX, srcY, w, h, x, y, 0, 0);
    }

    // The game only uses transform 0 (plain) and 4 (mirrored left-right).
    // The source rectangle is clipped to the image; what lies outside is not drawn.
    public static final void drawRegion(Graphics g, Image img, int srcX, int srcY, int w, int h,
                                        int x, int y, int anchor, int transform) {
        if (img == null) return;
        anchor = anchor(anchor);
        if ((anchor & Graphics.HCENTER) != 0) x -= w / 2;
        else if ((anchor & Graphics.RIGHT) != 0) x -= w;
        if ((anchor & Graphics.VCENTER) != 0) y -= h / 2;
        else if ((anchor & Graphics.BOTTOM) != 0) y -= h;

        int x0 = Math.max(srcX, 0);
        int y0 = Math.max(srcY, 0);
        int x1 = Math.min(srcX + w, img.getWidth());
        int y1 = Math.min(srcY + h, img.getHeight());
        if (x1 <= x0 || y1 <= y0) return;

        if (transform == 4) {
            g.drawRegion(img, x0, y0, x1 - x0, y1 - y0, Sprite.TRANS_MIRROR,
                    x + (srcX + w - x1), y + (y0 - srcY), Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(img, x0, y0, x1 - x0, y1 - y0, Sprite.TRANS_NONE,
                    x + (x0 - srcX), y + (y0 - srcY), Graphics.TOP | Graphics.LEFT);
        }
    }

    // Strip: digits 0..9, then '-' (10) and '+' (11) if the image is that wide.
    public static final void drawNumber(Graphics g, Image img, int value, int x, int y,
                                        int digitWidth, int a, int b, boolean flag) {
        drawDigits(g, img, value, x, y, digitWidth, a, b, flag ? 11 : -1, 10);
    }

    // Strip of 12 glyphs: digits 0..9, '+' (10), '-' (11).
    public static final void drawResultNumber(Graphics g, Image img, int value, int x, int y,
                                              int a, int b, boolean signed) {
        drawDigits(g, img, value, x, y, img.getWidth() / 12, a, b, signed ? 10 : -1, 11);
    }

    // Frame index of a vertical strip of 10 frames; b (glyph gap) has no effect on one frame.
    public static final void drawFrame(Graphics g, Image img, int index, int x, int y, int a, int b) {
        int w = img.getWidth();
        int h = img.getHeight() / 10;
        if (a == 1) x -= w;
        drawRegion(g, img, x, y, 0, index * h, w, h);
    }

    public static final void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor(anchor));
    }

    // a and b are unused (always 0 in the calls).
    public static final void drawText(Graphics g, String text, int x, int y, int color, int a, int b) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Wraps text character by character (and at '\n') to width; returns the height used.
    public static final int drawWrapped(Graphics g, String text, int x, int y, int width,
                                        int clipX, int clipY, int clipW, int clipH, int color) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(clipX, clipY, clipW, clipH);
        g.setFont(font);
        g.setColor(color);

        int lines = 0;
        int start = 0;
        int lineWidth = 0;
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                g.drawString(text.substring(start, i), x, y + lines * lineHeight, Graphics.TOP | Graphics.LEFT);
                lines++;
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            if (lineWidth + w > width && i > start) {
                g.drawString(text.substring(start, i), x, y + lines * lineHeight, Graphics.TOP | Graphics.LEFT);
                lines++;
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        g.drawString(text.substring(start, n), x, y + lines * lineHeight, Graphics.TOP | Graphics.LEFT);
        lines++;

        g.setClip(cx, cy, cw, ch);
        return lines * lineHeight;
    }

    private static int anchor(int a) {
        return a == 0 ? Graphics.TOP | Graphics.LEFT : a;
    }

    // Draws value's decimal digits; plus/minus are strip indexes of the sign glyphs
    // (-1 = none), a sign glyph the image is too narrow for is left out.
    private static void drawDigits(Graphics g, Image img, int value, int x, int y,
                                   int dw, int a, int b, int plus, int minus) {
        if (img == null || dw <= 0) return;
        String digits = Long.toString(Math.abs((long) value));
        int sign = value < 0 ? minus : (value > 0 ? plus : -1);
        if (sign >= 0 && img.getWidth() < (sign + 1) * dw) sign = -1;

        int count = digits.length() + (sign >= 0 ? 1 : 0);
        if (a == 1) x -= count * dw + (count - 1) * b;
        int h = img.getHeight();
        if (sign >= 0) {
            drawRegion(g, img, x, y, sign * dw, 0, dw, h);
            x += dw + b;
        }
        for (int i = 0; i < digits.length(); i++) {
            drawRegion(g, img, x, y, (digits.charAt(i) - '0') * dw, 0, dw, h);
            x += dw + b;
        }
    }
}
