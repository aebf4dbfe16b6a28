import javax.microedition.lcdui.Graphics;

/**
 * The ground behind the match: pitch, lines, track and stands, drawn from the camera origin
 * (GameSettings.originX, GameSettings.originY) with the projection of GameSettings.project at
 * z 0. Each screen row sees one world y, so a row is laid out once per origin and drawn with fills.
 * Built after the match images load; releaseGround drops what it built until the next new Menu().
 */
public final class Menu {
    // Three RGB kit colours per team, home in 0..8 and away in 9..17. GameCanvas.loadGameData
    // writes them before the first new Menu(), so the array is never dropped.
    public static byte[] kitColors = new byte[18];
    // Pixels from the origin row up to the front of the stands (world y 12000).
    public static int horizonY;
    // Colour classes: 0..5 kit colours of the crowd, 6..11 the same darker, then the rest.
    // sampleAt returns one of them; 11 or less is crowd.
    private static final int GRASS = 12;
    private static final int STRIPE = 13;
    private static final int LINE = 14;
    private static final int TRACK = 15;
    private static final int ROOF = 16;
    private static int[] palette;
    // World y seen on each of the 208 screen rows, and the perspective scale there
    private static int[] rowY;
    private static int[] rowScale;

    public Menu() {
        palette = new int[17];
        for (int k = 0; k < 6; k++) {
            // Bytes are signed in Java, so each channel is masked with 255 before it is shifted
            // into 0xRRGGBB.
            palette[k] = (kitColors[k * 3] & 255) << 16 | (kitColors[k * 3 + 1] & 255) << 8 | kitColors[k * 3 + 2] & 255;
            // This halves every channel. The shift moves the low bit of red into green and of
            // green into blue, and the mask clears those bits, so 0xff8041 becomes 0x7f4020.
            palette[k + 6] = palette[k] >> 1 & 0x7f7f7f;
        }
        // optionTables[11][0]: 1 rain, 3 snow, anything else dry.
        switch (GameCanvas.optionTables[11][0]) {
            case 1:
                palette[GRASS] = 0x2c7a26;
                palette[STRIPE] = 0x276c22;
                break;
            case 3:
                palette[GRASS] = 0xdce4dc;
                palette[STRIPE] = 0xcdd6cd;
                break;
            default:
                palette[GRASS] = 0x3c9c32;
                palette[STRIPE] = 0x358c2c;
                break;
        }
        palette[LINE] = 0xffffff;
        palette[TRACK] = 0x8c6a4a;
        palette[ROOF] = 0x303038;
        rowY = new int[208];
        rowScale = new int[208];
        // At y 12000 the scale is 2246 and y*148>>8 is 6937, so the stands start 237 pixels above
        // the origin row.
        horizonY = rowOffset(12000);
        update();
    }

    // Drops the row layout; at the end of a match the colours go too. kitColors stays.
    public static final void releaseGround(boolean matchOver) {
        // update and drawGround return early on these nulls. sampleAt uses neither array and keeps
        // working.
        rowY = null;
        rowScale = null;
        if (matchOver) {
            palette = null;
        }
    }

    // Lays out the screen rows for the current origin; called after the camera moves.
    public static final void update() {
        // The camera can still move after releaseGround, and this guard keeps update off the
        // dropped arrays.
        if (rowY == null) {
            return;
        }
        for (int row = 0; row < 208; row++) {
            int y = worldY(GameSettings.originY - row);
            rowY[row] = y;
            // Pixels per world unit in units of 1/65536 pixel, falling as y grows: 2823 at y 0
            // (about 0.043 pixel per unit), 2246 at y 12000.
            rowScale[row] = 107588608 / ((y * 209 >> 8) + 38101);
        }
    }

    // The origin was set from elsewhere (replay): lays the rows out again and draws them.
    public static final void refresh() {
        update();
        drawGround();
    }

    // Fills the whole screen with the ground, then draws the pitch lines and the stand aisles.
    public static final void drawGround() {
        if (rowY == null) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        // Side whose stand half lies left of world x 0 on the screen
        int left = GameSettings.mirrored ? 1 : 0;
        for (int row = 0; row < 208; row++) {
            int y = rowY[row];
            // Crowd rows are filled in two plain halves. The aisles are drawn as lines after the
            // loop.
            if (y >= 12000 && y < 20860) {
                // Home crowd on the negative x half, away on the other; the split is at world x 0.
                int split = GameSettings.originX;
                g.setColor(palette[crowdClass(left, y)]);
                g.fillRect(0, row, split, 1);
                g.setColor(palette[crowdClass(1 - left, y)]);
                g.fillRect(split, row, 176 - split, 1);
                continue;
            }
            // At x 0 the class depends only on y: track, grass, stripe or, from y 20860, roof.
            int cls = classAt(0, y);
            g.setColor(palette[cls]);
            g.fillRect(0, row, 176, 1);
            if (cls == GRASS || cls == STRIPE) {
                // Track beyond the end barriers behind the goals.
                int edge = 14950 * rowScale[row] >> 16;
                g.setColor(palette[TRACK]);
                g.fillRect(0, row, GameSettings.originX - edge, 1);
                g.fillRect(GameSettings.originX + edge, row, 176, 1);
            }
        }
        g.setColor(palette[ROOF]);
        // Eleven aisles, one every 4680 from -23400 to 23400. These are the same aisles classAt
        // finds within 160 of a multiple of 4680.
        for (int x = -23400; x <= 23400; x += 4680) {
            line(g, x, 12000, x, 20860);
        }
        g.setColor(palette[LINE]);
        // Touchlines at y ±8704 and halfway line at x 0. Per side: goal line at 13440, box to 9216
        // and y ±5161, goal area to 12032 and y ±2345, spot 2816 in from the goal line.
        line(g, -13440, -8704, 13440, -8704);
        line(g, -13440, 8704, 13440, 8704);
        line(g, 0, -8704, 0, 8704);
        for (int side = -1; side <= 1; side += 2) {
            line(g, side * 13440, -8704, side * 13440, 8704);
            line(g, side * 13440, -5161, side * 9216, -5161);
            line(g, side * 13440, 5161, side * 9216, 5161);
            line(g, side * 9216, -5161, side * 9216, 5161);
            line(g, side * 13440, -2345, side * 12032, -2345);
            line(g, side * 13440, 2345, side * 12032, 2345);
            line(g, side * 12032, -2345, side * 12032, 2345);
            spot(g, side * 10624, 0);
            // The arc of the penalty area: the part of the circle round the spot outside the box
            for (int angle = -36; angle < 36; angle += 8) {
                line(g, side * (10624 - (2342 * FixedMath.cos(angle) >> 8)), 2342 * FixedMath.sin(angle) >> 8,
                        side * (10624 - (2342 * FixedMath.cos(angle + 8) >> 8)), 2342 * FixedMath.sin(angle + 8) >> 8);
            }
        }
        spot(g, 0, 0);
        // Centre circle as 32 chords of 8 steps each, radius 2342.
        for (int angle = 0; angle < 256; angle += 8) {
            line(g, 2342 * FixedMath.cos(angle) >> 8, 2342 * FixedMath.sin(angle) >> 8,
                    2342 * FixedMath.cos(angle + 8) >> 8, 2342 * FixedMath.sin(angle + 8) >> 8);
        }
    }

    // Colour class under a screen point, any point on or off the screen.
    public static final int sampleAt(int sx, int sy) {
        int y = worldY(GameSettings.originY - sy);
        // This divides by the row's scale, undoing screenX. At y 0, 100 pixels right of the origin
        // is (100<<16)/2823 = 2321 world units.
        int x = (sx - GameSettings.originX << 16) / (107588608 / ((y * 209 >> 8) + 38101));
        if (GameSettings.mirrored) {
            x = -x;
        }
        return classAt(x, y);
    }

    private static final int classAt(int x, int y) {
        if (y < -9480 || y >= 9700 && y < 12000) {
            return TRACK;
        }
        // y is at least -9480 here, so y + 17408 (16 stripes) stays positive. Division then never
        // rounds toward zero, which would double the stripe at y 0, and an even count keeps the
        // stripe parity.
        if (y < 9700) {
            if (x > 14950 || x < -14950) {
                return TRACK;
            }
            // Mowing stripes 1088 deep across the pitch
            return ((y + 17408) / 1088 & 1) == 0 ? GRASS : STRIPE;
        }
        // Stands up to y 20860 and |x| 23400, with an aisle every 4680
        int ax = x < 0 ? -x : x;
        // (ax + 160) % 4680 < 320 puts a 320-wide aisle centred on each multiple of 4680.
        if (y >= 20860 || ax >= 23400 || (ax + 160) % 4680 < 320) {
            return ROOF;
        }
        return crowdClass(x < 0 ? 0 : 1, y);
    }

    // Tiers of seats 443 deep cycle through the side's three kit colours, lighter and darker.
    private static final int crowdClass(int side, int y) {
        // Only called with y of 12000 or more, so tier and the class are never negative. For
        // example, y 13329 gives tier 3: the side's first colour, darker (side*3 + 6).
        int tier = (y - 12000) / 443;
        return side * 3 + tier % 3 + (tier / 3 & 1) * 6;
    }

    // Inverse of rowOffset: the world y seen offset pixels above the origin row.
    private static final int worldY(int offset) {
        // The clamp keeps 242970 - 209*offset positive (it reaches zero near 1163). Offset -1000
        // gives y about -21581, and 1100 gives about 820906.
        if (offset > 1100) {
            offset = 1100;
        } else if (offset < -1000) {
            offset = -1000;
        }
        // The product overflows an int from an offset of 221 up, hence the long.
        return (int) (9753856L * offset / (242970 - 209 * offset));
    }

    // Pixels above the origin row of world y at z 0, as in GameSettings.project.
    private static final int rowOffset(int y) {
        int scale = 107588608 / ((y * 209 >> 8) + 38101);
        return scale * (y * 148 >> 8) >> 16;
    }

    private static final int screenX(int x, int y) {
        if (GameSettings.mirrored) {
            x = -x;
        }
        // Mirroring negates world x before scaling, so the view flips about the origin column.
        return GameSettings.originX + ((107588608 / ((y * 209 >> 8) + 38101)) * x >> 16);
    }

    private static final void line(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(screenX(x1, y1), GameSettings.originY - rowOffset(y1), screenX(x2, y2), GameSettings.originY - rowOffset(y2));
    }

    private static final void spot(Graphics g, int x, int y) {
        g.fillRect(screenX(x, y) - 1, GameSettings.originY - rowOffset(y), 2, 1);
    }
}
