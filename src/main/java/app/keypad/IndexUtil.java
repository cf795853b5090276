/*
 * Shifts the one-based mode values used across the keypad to zero-based switch cases.
 */
package app.keypad;

public abstract class IndexUtil {

    /** Converts a one-based value to the corresponding zero-based index; 0 is rejected. */
    public static int zeroBasedIndex(int oneBased) {
        // Zero throws a NullPointerException; any other value, negatives included, is just
        // decremented.
        if (oneBased == 0) throw new NullPointerException();
        return oneBased - 1;
    }
}
