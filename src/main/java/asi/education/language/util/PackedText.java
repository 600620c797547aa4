/*
 * Joins the pieces with no separator; Long.toHexString drops leading zeros and writes negative
 * values as 16 digits, so the width of each piece varies.
 */
package asi.education.language.util;

/**
 * Stand-in for the class that hides a string in these longs. It keeps the longs and gives them
 * back as their hex digits, decoding nothing.
 */
public class PackedText {
    private final long[] packed;

    public PackedText(long[] packed) {
        this.packed = packed;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (long value : packed) {
            text.append(Long.toHexString(value));
        }
        return text.toString();
    }
}
