/*
 * Checks FixedMath against exact values: sine symmetries over a 256-step turn where a quarter turn
 * (64) peaks at 256, square roots of perfect squares, and the crossing of two lines.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FixedMathTest {
    @Test
    void sineTableIsSymmetricAboutAQuarterTurn() {
        for (int n = 0; n <= 64; n++) {
            assertEquals(FixedMath.sin(64 - n), FixedMath.sin(64 + n), "n=" + n);
            assertEquals(-FixedMath.sin(n), FixedMath.sin(n + 128), "n=" + n);
            assertEquals(FixedMath.sin(n + 64), FixedMath.cos(n), "n=" + n);
        }
        assertEquals(256, FixedMath.sin(64));
    }

    @Test
    void isqrtIsExactOnSquares() {
        for (int k = 0; k < 46341; k += 97) {
            assertEquals(k, FixedMath.isqrt(k * k), "k=" + k);
        }
        // 46340 squared is 2147395600, which fits in an int, and 46341 squared is 2147488281,
        // which does not; so the root of Integer.MAX_VALUE rounds down to 46340, and the loop
        // bound keeps k*k from overflowing.
        assertEquals(46340, FixedMath.isqrt(Integer.MAX_VALUE));
    }

    @Test
    void intersectPointOfADiagonalAndAVerticalLine() {
        // y = x from (0, 0) to (256, 256), and x = 512 from (512, 0) to (512, 256): they cross at (512, 512).
        assertArrayEquals(new int[] {512, 512}, FixedMath.intersectPoint(0, 0, 256, 256, 512, 0, 512, 256));
    }
}
