/*
 * Decodes UPC-E symbols on the shared UPC/EAN row decoder. decodeMiddle reads six digits and
 * derives the leading number system digit and the trailing check digit from their parity pattern.
 * findEndGuard searches for a six-module guard that begins with white. isValid expands the
 * eight-character text to twelve digits with convertToUpcA before checking the checksum.
 */
package barcode.upcean;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

public final class UpcEReader extends UpcEanReader {
    public static final int[] END_PATTERN = {1, 1, 1, 1, 1, 1};
    public static final int[][] NUMSYS_AND_CHECK_PATTERNS = {new int[]{56, 52, 50, 49, 44, 38, 35, 42, 41, 37}, new int[]{7, 11, 13, 14, 19, 25, 28, 21, 22, 26}};
    /**
     * Counter buffer reused by every decodeMiddle call on this reader so that decodeDigit can
     * refill it in place; decodeMiddle zeroes it first.
     */
    public final int[] decodedDigits = new int[4];

    /**
     * Needs at least seven characters, because getChars copies indices 1 to 6, and the sixth
     * copied character picks the expansion. Example: "01234565" takes the default case and builds
     * "0" + "12345" + "0000" + "6" + "5" = "012345000065". With fewer than eight characters no
     * trailing check character is added, so the result has eleven.
     */
    public static String convertToUpcA(String str) {
        char[] chars = new char[6];
        str.getChars(1, 7, chars, 0);
        StringBuilder sb = new StringBuilder(12);
        sb.append(str.charAt(0));
        char c = chars[5];
        switch (c) {
            case '0':
            case '1':
            case '2':
                sb.append(chars, 0, 2);
                sb.append(c);
                sb.append("0000");
                sb.append(chars, 2, 3);
                break;
            case '3':
                sb.append(chars, 0, 3);
                sb.append("00000");
                sb.append(chars, 3, 2);
                break;
            case '4':
                sb.append(chars, 0, 4);
                sb.append("00000");
                sb.append(chars[4]);
                break;
            default:
                sb.append(chars, 0, 5);
                sb.append("0000");
                sb.append(c);
                break;
        }
        if (str.length() >= 8) {
            sb.append(str.charAt(7));
        }
        return sb.toString();
    }

    @Override // barcode.upcean.UpcEanReader
    public final boolean isValid(String str) throws FormatException {
        return UpcEanReader.checkChecksum(convertToUpcA(str));
    }

    @Override // barcode.upcean.UpcEanReader
    public final int[] findEndGuard(BitArray row, int endStart) throws NotFoundException {
        return UpcEanReader.findGuardPattern(row, endStart, true, END_PATTERN, new int[6]);
    }

    @Override // barcode.upcean.UpcEanReader
    public final int decodeMiddle(BitArray row, int[] startRange, StringBuilder sb) throws NotFoundException {
        int[] counters = this.decodedDigits;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset = startRange[1];
        int parityPattern = 0;
        for (int x = 0; x < 6 && rowOffset < end; x++) {
            int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.R_PATTERNS);
            // R_PATTERNS holds L patterns at indexes 0–9 and reversed copies at 10–19, so the
            // digit is the index modulo 10. An index of 10 or more marks reversed parity and sets
            // bit 5 - x, which puts the first digit in the top bit. Example: if only the first
            // three digits are reversed, the mask is 32 + 16 + 8 = 56, found in row 0 at index 0,
            // so "0" is prepended and "0" appended.
            sb.append((char) ((bestMatch % 10) + 48));
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                parityPattern |= 1 << (5 - x);
            }
        }
        // The parity pattern of the six digits selects the number system and the check digit.
        for (int numberSystem = 0; numberSystem <= 1; numberSystem++) {
            for (int digit = 0; digit < 10; digit++) {
                if (parityPattern == NUMSYS_AND_CHECK_PATTERNS[numberSystem][digit]) {
                    sb.insert(0, (char) (numberSystem + 48));
                    sb.append((char) (digit + 48));
                    return rowOffset;
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override // barcode.upcean.UpcEanReader
    public final BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }
}
