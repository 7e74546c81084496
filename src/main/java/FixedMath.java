/**
 * 16.16 fixed-point helpers for the jump arcs.
 */
public class FixedMath {
    /**
     * Sine in 16.16 of an angle where 1024 is a full turn, so 256 gives 1 << 16 and 512 gives 0.
     */
    public static int sin(int angle) {
        // The cast truncates toward zero, so angle 128 gives Math.sin(PI/4) * 65536 = 46340.95,
        // stored as 46340.
        return (int) (Math.sin(angle * Math.PI / 512) * 65536);
    }

    // 16.16 division: a / b, both 16.16
    public static int div(int a, int b) {
        // Shifting as a long keeps a's high bits; div(3 << 16, 2 << 16) = 98304, which is 1.5. A
        // zero b throws ArithmeticException.
        return (int) (((long) a << 16) / b);
    }
}
