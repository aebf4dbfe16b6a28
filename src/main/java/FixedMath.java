public final class FixedMath {
    private static final short[] sineTable;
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

    public static final int nextRandom(final int n) {
        // 48-bit linear congruential step (same multiplier and increment as java.util.Random).
        // Bits 17..47 give a 31-bit non-negative value, so the result lies in 0..n-1 for n > 0.
        FixedMath.seed = (FixedMath.seed * 25214903917L + 11L & 0xFFFFFFFFFFFFL);
        return (int)(FixedMath.seed >>> 17) % n;
    }

    /**
     * Angles use 256 units per turn and the table is scaled so that 256 = 1.0; sin(64) = 256 and
     * cos(n) = sin(n + 64). Any int, negative included, wraps through the & 0xFF mask.
     */
    public static final int sin(final int n) {
        return FixedMath.sineTable[n & 0xFF];
    }

    public static final int cos(final int n) {
        return FixedMath.sineTable[n + 64 & 0xFF];
    }

    // Binary search over the first quarter of the sine table
    public static final int inverseSine(int n) {
        int n2 = 0;
        int i = 32;
        int n3 = 64;
        int n4;
        if (n > 0) {
            n4 = 0;
        } else {
            n4 = 1;
            n = -n;
        }
        do {
            if (FixedMath.sineTable[i] >= n) {
                n3 = i;
            } else {
                n2 = i;
            }
        } while ((i = n2 + n3 >> 1) != n2);
        if (n4 != 0) {
            return 256 - i;
        }
        return i;
    }

    /**
     * Angle of vector (n, n2) in 256-unit turns, using the approximate length; a zero vector gives
     * 0. For n < 0 the result is mirrored around 64.
     */
    public static final int angle(final int n, final int n2) {
        final int approxLength2;
        if ((approxLength2 = approxLength2(n, n2)) == 0) {
            return 0;
        }
        // Approximate length may come out a little short, so the ratio can pass 256; the search
        // then stops at 64.
        final int inverseSine = inverseSine((n2 << 8) / approxLength2);
        if (n >= 0) {
            return inverseSine;
        }
        return 128 - inverseSine;
    }

    // Bitwise integer square root
    public static final int isqrt(int n) {
        int n2;
        if (n >= 1073741824) {
            n -= 1073741824;
            n2 = 65536;
        } else {
            n2 = 0;
        }
        final int n3 = (n2 | 0x4000) << 14;
        if (n >= n3) {
            n -= n3;
            n2 |= 32768;
        }
        final int n4 = (n2 | 0x2000) << 13;
        if (n >= n4) {
            n -= n4;
            n2 |= 16384;
        }
        final int n5 = (n2 | 0x1000) << 12;
        if (n >= n5) {
            n -= n5;
            n2 |= 8192;
        }
        final int n6 = (n2 | 0x800) << 11;
        if (n >= n6) {
            n -= n6;
            n2 |= 4096;
        }
        final int n7 = (n2 | 0x400) << 10;
        if (n >= n7) {
            n -= n7;
            n2 |= 2048;
        }
        final int n8 = (n2 | 0x200) << 9;
        if (n >= n8) {
            n -= n8;
            n2 |= 1024;
        }
        final int n9 = (n2 | 0x100) << 8;
        if (n >= n9) {
            n -= n9;
            n2 |= 512;
        }
        final int n10 = (n2 | 0x80) << 7;
        if (n >= n10) {
            n -= n10;
            n2 |= 256;
        }
        final int n11 = (n2 | 0x40) << 6;
        if (n >= n11) {
            n -= n11;
            n2 |= 128;
        }
        final int n12 = (n2 | 0x20) << 5;
        if (n >= n12) {
            n -= n12;
            n2 |= 64;
        }
        final int n13 = (n2 | 0x10) << 4;
        if (n >= n13) {
            n -= n13;
            n2 |= 32;
        }
        final int n14 = (n2 | 8) << 3;
        if (n >= n14) {
            n -= n14;
            n2 |= 16;
        }
        final int n15 = (n2 | 4) << 2;
        if (n >= n15) {
            n -= n15;
            n2 |= 8;
        }
        final int n16 = (n2 | 2) << 1;
        if (n >= n16) {
            n -= n16;
            n2 |= 4;
        }
        // The last step compares without a shift, being the 2^0 bit.
        if (n >= (n2 | 1)) {
            n2 |= 2;
        }
        return n2 >> 1;
    }

    public static final long sqrtLong(long n) {
        long i = 0L;
        int n2 = 0;
        // Counts base-4 digits to find the highest result bit to try; a value under 4 starts at
        // bit 0.
        for (long n3 = n; n3 > 3L; n3 >>= 2, ++n2) {}
        for (; n2 >= 0; --n2) {
            final long n5;
            if (n >= (n5 = ((i | 1L << n2) << n2))) {
                n -= n5;
                i |= 2L << n2;
            }
        }
        return i >> 1;
    }

    /**
     * Squares are summed in int, so components of about 46340 or more overflow.
     */
    public static final int distance2D(final int n, final int n2) {
        return isqrt(n * n + n2 * n2);
    }

    public static final int distance3D(final int n, final int n2, final int n3) {
        return isqrt(n * n + n2 * n2 + n3 * n3);
    }

    public static final int maxAbs(int n, int i) {
        if (n < 0) {
            n = -n;
        }
        if (i < 0) {
            i = -i;
        }
        return (n > i) ? n : i;
    }

    /**
     * Fast length estimate: (123*max + 51*min) / 128. Example: (3,4) gives (492+153)>>7 = 5. It is
     * exact on the axes and about 8% high on the diagonal.
     */
    public static final int approxLength2(int n, int i) {
        if (n < 0) {
            n = -n;
        }
        if (i < 0) {
            i = -i;
        }
        if (n > i) {
            return n * 123 + i * 51 >> 7;
        }
        return i * 123 + n * 51 >> 7;
    }

    /**
     * Applies the 2D estimate twice: x with y, then that result with z.
     */
    public static final int approxLength3(int n, int i, int n2) {
        if (n < 0) {
            n = -n;
        }
        if (i < 0) {
            i = -i;
        }
        if (n2 < 0) {
            n2 = -n2;
        }
        final int approxLength2;
        if (n > i) {
            approxLength2 = n * 123 + i * 51 >> 7;
        } else {
            approxLength2 = i * 123 + n * 51 >> 7;
        }
        if (n2 > approxLength2) {
            return n2 * 123 + approxLength2 * 51 >> 7;
        }
        return approxLength2 * 123 + n2 * 51 >> 7;
    }

    /**
     * Tests whether (n,n2) lies within about n7 of the segment (n3,n4)-(n5,n6). The first two
     * terms are the end-cap tests; a zero-length segment is treated as a point.
     */
    public static final boolean pointNearSegment(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        final int n8 = n5 - n3;
        final int n9 = n4 - n6;
        final int n10 = n - n3;
        final int n11 = n2 - n4;
        if (n8 == 0 && n9 == 0) {
            return approxLength2(n10, n11) < n7;
        }
        return n8 * n10 >= n9 * n11 && n8 * (n - n5) <= n9 * (n2 - n6) && abs(n8 * n11 + n9 * n10) < n7 * approxLength2(n8, n9);
    }

    /**
     * Two segments cross only when each one's endpoints lie strictly on opposite sides of the
     * other's line; a touching or collinear case returns false.
     */
    public static final boolean segmentsIntersect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        final int n9 = n4 - n2;
        final int n10 = n - n3;
        final int n11 = n9 * n + n10 * n2;
        if ((n9 * n5 + n10 * n6 > n11 ^ n9 * n7 + n10 * n8 > n11)) {
            final int n12 = n8 - n6;
            final int n13 = n5 - n7;
            final int n14 = n12 * n5 + n13 * n6;
            return (n12 * n + n13 * n2 > n14 ^ n12 * n3 + n13 * n4 > n14);
        }
        return false;
    }

    public static final boolean lineCrossesSegment(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        final int n9 = n7 * (n2 - n6) - n8 * (n - n5);
        final int n10 = n8 * (n3 - n) - n7 * (n4 - n2);
        // Same sign of both terms and |n9| < |n10| means the hit parameter lies between 0 and 1.
        return (n9 & Integer.MIN_VALUE) == (n10 & Integer.MIN_VALUE) && abs(n9) < abs(n10);
    }

    public static final boolean sphereIntersectsLine(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10) {
        final int n11 = n - n4;
        final int n12 = n2 - n5;
        final int n13 = n3 - n6;
        final int n14 = n4 - n7;
        final int n15 = n5 - n8;
        final int n16 = n6 - n9;
        // Products are shifted down by 8 to keep the cross-term test inside int range; this loses
        // precision on small inputs.
        final int n17 = n11 * n11 + n12 * n12 + n13 * n13 >> 8;
        final int n18 = n14 * n14 + n15 * n15 + n16 * n16 >> 8;
        final int n19 = n11 * n14 + n12 * n15 + n13 * n16 >> 8;
        return n18 * n17 - n19 * n19 < n17 * (n10 * n10 >> 8);
    }

    public static final int[] intersectPoint(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        final int n9 = n3 - n;
        final int n10 = n4 - n2;
        final int n11 = n7 - n5;
        final int n12 = n8 - n6;
        final int n13 = n9 * n12 >> 8;
        final int n14 = n11 * n10 >> 8;
        final int n15 = n14 - n13;
        final int[] array = new int[2];
        // Parallel lines (zero determinant) return {0, 0}, which callers cannot tell apart from a
        // real hit at the origin.
        if (n15 != 0) {
            array[0] = (n14 * n - n13 * n5 + (n9 * n11 >> 8) * (n6 - n2)) / n15;
            array[1] = (n14 * n6 - n13 * n2 + (n10 * n12 >> 8) * (n - n5)) / n15;
        }
        return array;
    }

    static {
        sineTable = new short[] { 0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86, 92, 98, 104, 109, 115, 121, 126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177, 181, 185, 190, 194, 198, 202, 206, 209, 213, 216, 220, 223, 226, 229, 231, 234, 237, 239, 241, 243, 245, 247, 248, 250, 251, 252, 253, 254, 255, 255, 256, 256, 256, 256, 256, 255, 255, 254, 253, 252, 251, 250, 248, 247, 245, 243, 241, 239, 237, 234, 231, 229, 226, 223, 220, 216, 213, 209, 206, 202, 198, 194, 190, 185, 181, 177, 172, 167, 162, 157, 152, 147, 142, 137, 132, 126, 121, 115, 109, 104, 98, 92, 86, 80, 74, 68, 62, 56, 50, 44, 38, 31, 25, 19, 13, 6, 0, -6, -13, -19, -25, -31, -38, -44, -50, -56, -62, -68, -74, -80, -86, -92, -98, -104, -109, -115, -121, -126, -132, -137, -142, -147, -152, -157, -162, -167, -172, -177, -181, -185, -190, -194, -198, -202, -206, -209, -213, -216, -220, -223, -226, -229, -231, -234, -237, -239, -241, -243, -245, -247, -248, -250, -251, -252, -253, -254, -255, -255, -256, -256, -256, -256, -256, -255, -255, -254, -253, -252, -251, -250, -248, -247, -245, -243, -241, -239, -237, -234, -231, -229, -226, -223, -220, -216, -213, -209, -206, -202, -198, -194, -190, -185, -181, -177, -172, -167, -162, -157, -152, -147, -142, -137, -132, -126, -121, -115, -109, -104, -98, -92, -86, -80, -74, -68, -62, -56, -50, -44, -38, -31, -25, -19, -13, -6 };
        // Seeded by the clock, so random sequences differ between runs.
        seed = System.currentTimeMillis();
    }
}
