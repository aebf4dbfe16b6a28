/**
 * Integer-only math helpers: trigonometry on a 256-unit circle backed by one static sine table
 * scaled so 256 stands for 1.0, square roots found one result bit at a time, exact and approximate
 * vector lengths, and 2D and 3D intersection tests. sin, cos and inverseSine all read that table,
 * and angle combines approxLength2 with inverseSine to turn a vector into a table angle.
 * nextRandom is the only member with mutable state: a 48-bit seed taken from the clock when the
 * class loads and advanced on each call. Apart from sqrtLong, all arithmetic is int, so callers
 * must keep coordinates small enough that squares and cross products fit.
 */
public final class FixedMath {
    private static final short[] sineTable;
    /**
     * Seeded from System.currentTimeMillis in the static block and shared by every nextRandom
     * call, so two runs started in the same millisecond produce the same sequence.
     */
    private static long seed;

    public static final int abs(final int n) {
        return (n >= 0) ? n : (-n);
    }

    public static final int max(final int n, final int n2) {
        return (n >= n2) ? n : n2;
    }

    public static final int min(final int n, final int n2) {
        return (n < n2) ? n : n2;
    }

    public static final int nextRandom(final int bound) {
        // 48-bit linear congruential step (same multiplier and increment as java.util.Random).
        // Bits 17..47 give a 31-bit non-negative value, so the result lies in 0..bound-1 for bound > 0.
        FixedMath.seed = (FixedMath.seed * 25214903917L + 11L & 0xFFFFFFFFFFFFL);
        return (int)(FixedMath.seed >>> 17) % bound;
    }

    /**
     * Angles use 256 units per turn and the table is scaled so that 256 = 1.0; sin(64) = 256 and
     * cos(angle) = sin(angle + 64). Any int, negative included, wraps through the & 0xFF mask.
     */
    public static final int sin(final int angle) {
        return FixedMath.sineTable[angle & 0xFF];
    }

    public static final int cos(final int angle) {
        // The + binds tighter than &, so the quarter-turn offset is added before the wrap.
        return FixedMath.sineTable[angle + 64 & 0xFF];
    }

    // Binary search over the first quarter of the sine table
    public static final int inverseSine(int sine) {
        int low = 0;
        int mid = 32;
        int high = 64;
        int negative;
        // Zero counts as negative: the search then keeps low at 0 and the method returns 256, the
        // same angle as 0 once masked with & 0xFF. Only the magnitude is searched, and the sign is
        // folded back at the end.
        if (sine > 0) {
            negative = 0;
        } else {
            negative = 1;
            sine = -sine;
        }
        // low only ever moves to indices whose entry is below the target, and high only to indices
        // whose entry reaches it. The loop stops when they are adjacent and returns low. A target
        // larger than every entry leaves high at 64 and returns 63.
        do {
            if (FixedMath.sineTable[mid] >= sine) {
                high = mid;
            } else {
                low = mid;
            }
        } while ((mid = low + high >> 1) != low);
        if (negative != 0) {
            // A magnitude result m becomes 256 - m, which is -m on the circle.
            return 256 - mid;
        }
        return mid;
    }

    /**
     * Angle of vector (x, y) in 256-unit turns, using the approximate length; a zero vector gives
     * 0. For x < 0 the result is mirrored around 64.
     */
    public static final int angle(final int x, final int y) {
        final int approxLength2;
        if ((approxLength2 = approxLength2(x, y)) == 0) {
            return 0;
        }
        // (y << 8) / length is the sine in table scale, but approxLength2 can fall below the true
        // length and push the ratio past 256. Example: x = 0, y = 10 gives length 1230 >> 7 = 9
        // and ratio 2560 / 9 = 284, which inverseSine caps at 63.
        final int inverseSine = inverseSine((y << 8) / approxLength2);
        if (x >= 0) {
            return inverseSine;
        }
        return 128 - inverseSine;
    }

    // Bitwise integer square root
    public static final int isqrt(int remainder) {
        // root holds twice the partial square root. Each step tests one result bit from high to
        // low against a trial value built from the bits found so far, and the final >> 1 drops the
        // doubling. Negative input fails every test and gives 0. Example: 100 first passes at the
        // 64 step (remainder 36, root 16), then at the 36 step (remainder 0, root 20), and 20 >> 1
        // = 10.
        int root;
        // A remainder of at least 2^30 means the root is at least 2^15, stored doubled as 65536.
        if (remainder >= 1073741824) {
            remainder -= 1073741824;
            root = 65536;
        } else {
            root = 0;
        }
        final int n3 = (root | 0x4000) << 14;
        if (remainder >= n3) {
            remainder -= n3;
            root |= 32768;
        }
        final int n4 = (root | 0x2000) << 13;
        if (remainder >= n4) {
            remainder -= n4;
            root |= 16384;
        }
        final int n5 = (root | 0x1000) << 12;
        if (remainder >= n5) {
            remainder -= n5;
            root |= 8192;
        }
        final int n6 = (root | 0x800) << 11;
        if (remainder >= n6) {
            remainder -= n6;
            root |= 4096;
        }
        final int n7 = (root | 0x400) << 10;
        if (remainder >= n7) {
            remainder -= n7;
            root |= 2048;
        }
        final int n8 = (root | 0x200) << 9;
        if (remainder >= n8) {
            remainder -= n8;
            root |= 1024;
        }
        final int n9 = (root | 0x100) << 8;
        if (remainder >= n9) {
            remainder -= n9;
            root |= 512;
        }
        final int n10 = (root | 0x80) << 7;
        if (remainder >= n10) {
            remainder -= n10;
            root |= 256;
        }
        final int n11 = (root | 0x40) << 6;
        if (remainder >= n11) {
            remainder -= n11;
            root |= 128;
        }
        final int n12 = (root | 0x20) << 5;
        if (remainder >= n12) {
            remainder -= n12;
            root |= 64;
        }
        final int n13 = (root | 0x10) << 4;
        if (remainder >= n13) {
            remainder -= n13;
            root |= 32;
        }
        final int n14 = (root | 8) << 3;
        if (remainder >= n14) {
            remainder -= n14;
            root |= 16;
        }
        final int n15 = (root | 4) << 2;
        if (remainder >= n15) {
            remainder -= n15;
            root |= 8;
        }
        final int n16 = (root | 2) << 1;
        if (remainder >= n16) {
            remainder -= n16;
            root |= 4;
        }
        // Lowest bit: the trial value is root | 1 with no shift, and the remainder is not updated
        // because no step follows.
        if (remainder >= (root | 1)) {
            root |= 2;
        }
        return root >> 1;
    }

    public static final long sqrtLong(long remainder) {
        long root = 0L;
        int shift = 0;
        // For positive input, shift ends so that 4^shift is the highest power of four not above
        // the input; inputs up to 3 leave it at 0.
        for (long scan = remainder; scan > 3L; scan >>= 2, ++shift) {}
        // Same doubled-root scheme as isqrt, one bit per pass. Example: 10 gives shift 1; trial 4
        // passes (remainder 6, root 4), trial 5 passes (remainder 1, root 6), and 6 >> 1 = 3. Zero
        // or negative input returns 0.
        for (; shift >= 0; --shift) {
            final long trial;
            if (remainder >= (trial = ((root | 1L << shift) << shift))) {
                remainder -= trial;
                root |= 2L << shift;
            }
        }
        return root >> 1;
    }

    public static final int distance2D(final int x, final int y) {
        // Exact length rounded down; x*x + y*y must fit in an int.
        return isqrt(x * x + y * y);
    }

    public static final int distance3D(final int x, final int y, final int z) {
        return isqrt(x * x + y * y + z * z);
    }

    public static final int maxAbs(int x, int y) {
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        return (x > y) ? x : y;
    }

    public static final int approxLength2(int x, int y) {
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        if (x > y) {
            // Approximates the length as (123·max + 51·min) / 128, about 0.96·max + 0.40·min, with
            // no squaring. Example: (3, 4) gives (492 + 153) >> 7 = 5.
            return x * 123 + y * 51 >> 7;
        }
        return y * 123 + x * 51 >> 7;
    }

    public static final int approxLength3(int x, int y, int z) {
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        if (z < 0) {
            z = -z;
        }
        // The two-term estimate is applied twice: first to x and y, then to that result and z.
        final int approxLength2;
        if (x > y) {
            approxLength2 = x * 123 + y * 51 >> 7;
        } else {
            approxLength2 = y * 123 + x * 51 >> 7;
        }
        if (z > approxLength2) {
            return z * 123 + approxLength2 * 51 >> 7;
        }
        return approxLength2 * 123 + z * 51 >> 7;
    }

    /**
     * Tests whether (pointX,pointY) lies within about radius of the segment (startX,startY)-(endX,endY). The first two
     * terms are the end-cap tests; a zero-length segment is treated as a point.
     */
    public static final boolean pointNearSegment(final int pointX, final int pointY, final int startX, final int startY, final int endX, final int endY, final int radius) {
        final int dirX = endX - startX;
        final int reversedDirY = startY - endY;
        final int relX = pointX - startX;
        final int relY = pointY - startY;
        if (dirX == 0 && reversedDirY == 0) {
            return approxLength2(relX, relY) < radius;
        }
        // reversedDirY is -dirY, so the first two terms are dot products of the direction with the
        // offsets from start and from end: the point must not lie before start or past end, which
        // makes the ends flat rather than rounded. The third term is the cross product, equal to
        // perpendicular distance times segment length, compared with radius times the approximate
        // length.
        return dirX * relX >= reversedDirY * relY && dirX * (pointX - endX) <= reversedDirY * (pointY - endY) && abs(dirX * relY + reversedDirY * relX) < radius * approxLength2(dirX, reversedDirY);
    }

    public static final boolean segmentsIntersect(final int startX, final int startY, final int endX, final int endY, final int otherStartX, final int otherStartY, final int otherEndX, final int otherEndY) {
        // (normalX, normalY) is perpendicular to the first segment; comparing normal·p with
        // lineOffset tells which side of its line a point p lies on.
        final int normalX = endY - startY;
        final int normalY = startX - endX;
        final int lineOffset = normalX * startX + normalY * startY;
        // XOR is true only when the other segment's ends fall on opposite sides. A point exactly
        // on the line counts as the not-greater side, so collinear segments return false and a
        // touching endpoint counts only when the other end lies on the greater side.
        if ((normalX * otherStartX + normalY * otherStartY > lineOffset ^ normalX * otherEndX + normalY * otherEndY > lineOffset)) {
            final int otherNormalX = otherEndY - otherStartY;
            final int otherNormalY = otherStartX - otherEndX;
            final int otherLineOffset = otherNormalX * otherStartX + otherNormalY * otherStartY;
            // The same side test in reverse; both must pass for the segments to cross.
            return (otherNormalX * startX + otherNormalY * startY > otherLineOffset ^ otherNormalX * endX + otherNormalY * endY > otherLineOffset);
        }
        return false;
    }

    public static final boolean lineCrossesSegment(final int startX, final int startY, final int endX, final int endY, final int originX, final int originY, final int dirX, final int dirY) {
        // numerator / denominator is the crossing's position along start→end for the whole line
        // through origin along dir, in both directions. Parallel lines give a zero denominator, so
        // the strict < returns false.
        final int numerator = dirX * (startY - originY) - dirY * (startX - originX);
        final int denominator = dirY * (endX - startX) - dirX * (endY - startY);
        // Same sign of both terms and |numerator| < |denominator| means the hit parameter lies between 0 and 1.
        return (numerator & Integer.MIN_VALUE) == (denominator & Integer.MIN_VALUE) && abs(numerator) < abs(denominator);
    }

    public static final boolean sphereIntersectsLine(final int startX, final int startY, final int startZ, final int endX, final int endY, final int endZ, final int centerX, final int centerY, final int centerZ, final int radius) {
        final int dirX = startX - endX;
        final int dirY = startY - endY;
        final int dirZ = startZ - endZ;
        final int relX = endX - centerX;
        final int relY = endY - centerY;
        final int relZ = endZ - centerZ;
        // Lagrange's identity: |rel|²|dir|² - (rel·dir)² is the squared distance from the centre
        // to the infinite line through both points, times |dir|², so no root or division is
        // needed. Each sum is shifted right by 8 to delay overflow, and radius² gets the same
        // shift so both sides share one scale. A zero-length line gives 0 < 0, false.
        final int dirLengthSquared = dirX * dirX + dirY * dirY + dirZ * dirZ >> 8;
        final int relLengthSquared = relX * relX + relY * relY + relZ * relZ >> 8;
        final int dot = dirX * relX + dirY * relY + dirZ * relZ >> 8;
        return relLengthSquared * dirLengthSquared - dot * dot < dirLengthSquared * (radius * radius >> 8);
    }

    public static final int[] intersectPoint(final int startX, final int startY, final int endX, final int endY, final int otherStartX, final int otherStartY, final int otherEndX, final int otherEndY) {
        final int dirX = endX - startX;
        final int dirY = endY - startY;
        final int otherDirX = otherEndX - otherStartX;
        final int otherDirY = otherEndY - otherStartY;
        // Products are scaled down by 256 to limit overflow; numerators and determinant share the
        // scale, so the quotient is kept apart from rounding.
        final int dirXOtherDirY = dirX * otherDirY >> 8;
        final int otherDirXDirY = otherDirX * dirY >> 8;
        final int determinant = otherDirXDirY - dirXOtherDirY;
        final int[] point = new int[2];
        // Parallel lines, or nearly parallel ones whose scaled determinant rounds to 0, leave the
        // new point at (0, 0). The result is the crossing of the infinite lines, with no check
        // that it lies on either segment.
        if (determinant != 0) {
            point[0] = (otherDirXDirY * startX - dirXOtherDirY * otherStartX + (dirX * otherDirX >> 8) * (otherStartY - startY)) / determinant;
            point[1] = (otherDirXDirY * otherStartY - dirXOtherDirY * startY + (dirY * otherDirY >> 8) * (startX - otherStartX)) / determinant;
        }
        return point;
    }

    static {
        // Read only through & 0xFF, so the table must cover indices 0 to 255.
        sineTable = new short[] { 0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86, 92, 98, 104, 109, 115, 121, 126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177, 181, 185, 190, 194, 198, 202, 206, 209, 213, 216, 220, 223, 226, 229, 231, 234, 237, 239, 241, 243, 245, 247, 248, 250, 251, 252, 253, 254, 255, 255, 256, 256, 256, 256, 256, 255, 255, 254, 253, 252, 251, 250, 248, 247, 245, 243, 241, 239, 237, 234, 231, 229, 226, 223, 220, 216, 213, 209, 206, 202, 198, 194, 190, 185, 181, 177, 172, 167, 162, 157, 152, 147, 142, 137, 132, 126, 121, 115, 109, 104, 98, 92, 86, 80, 74, 68, 62, 56, 50, 44, 38, 31, 25, 19, 13, 6, 0, -6, -13, -19, -25, -31, -38, -44, -50, -56, -62, -68, -74, -80, -86, -92, -98, -104, -109, -115, -121, -126, -132, -137, -142, -147, -152, -157, -162, -167, -172, -177, -181, -185, -190, -194, -198, -202, -206, -209, -213, -216, -220, -223, -226, -229, -231, -234, -237, -239, -241, -243, -245, -247, -248, -250, -251, -252, -253, -254, -255, -255, -256, -256, -256, -256, -256, -255, -255, -254, -253, -252, -251, -250, -248, -247, -245, -243, -241, -239, -237, -234, -231, -229, -226, -223, -220, -216, -213, -209, -206, -202, -198, -194, -190, -185, -181, -177, -172, -167, -162, -157, -152, -147, -142, -137, -132, -126, -121, -115, -109, -104, -98, -92, -86, -80, -74, -68, -62, -56, -50, -44, -38, -31, -25, -19, -13, -6 };
        seed = System.currentTimeMillis();
    }
}
