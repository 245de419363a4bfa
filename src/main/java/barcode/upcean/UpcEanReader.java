/*
 * Shared row decoding for UPC and EAN symbols. decodeRow finds a start guard with a quiet zone
 * before it. decodeRowWithExtensions then has the subclass's decodeMiddle append digits to a
 * reused buffer, finds the end guard and checks the quiet zone after it, validates length and
 * checksum, and builds the Result. Afterwards it tries an optional five- or two-digit extension,
 * enforces any allowed extension lengths from the hints, and for EAN-13 and UPC-A adds a country
 * taken from the prefix table.
 */
package barcode.upcean;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;
import p3.LookupTable;

public abstract class UpcEanReader extends OneDReader {
    public static final int[] END_GUARD_PATTERN;
    public static final int[][] L_AND_G_PATTERNS;
    public static final int[] MIDDLE_GUARD_PATTERN;
    public static final int[][] R_PATTERNS;
    public static final int[] START_GUARD_PATTERN;
    /**
     * Prefix table read only in decodeRowWithExtensions, where ensureLoaded is called before its
     * keys and values lists are used.
     */
    public final LookupTable countryLookup;
    public final UPCEANExtensionSupport extensionReader;
    /**
     * Reused text buffer; decodeRowWithExtensions empties it at the start of each call and copies
     * it with toString before building the Result.
     */
    public final StringBuilder decodeRowStringBuffer = new StringBuilder(20);

    static {
        START_GUARD_PATTERN = new int[]{1, 1, 1};
        MIDDLE_GUARD_PATTERN = new int[]{1, 1, 1, 1, 1};
        END_GUARD_PATTERN = new int[]{1, 1, 1, 1, 1, 1};
        L_AND_G_PATTERNS = new int[][]{new int[]{3, 2, 1, 1}, new int[]{2, 2, 2, 1}, new int[]{2, 1, 2, 2}, new int[]{1, 4, 1, 1}, new int[]{1, 1, 3, 2}, new int[]{1, 2, 3, 1}, new int[]{1, 1, 1, 4}, new int[]{1, 3, 1, 2}, new int[]{1, 2, 1, 3}, new int[]{3, 1, 1, 2}};
        int[][] patterns = new int[20][];
        R_PATTERNS = patterns;
        int[][] basePatterns = L_AND_G_PATTERNS;
        // Copies only the inner array references, so entries 0–9 of R_PATTERNS are the same arrays
        // as L_AND_G_PATTERNS; for example, entry 10 becomes {1, 1, 2, 3}.
        System.arraycopy(basePatterns, 0, patterns, 0, 10);
        // The second ten entries are the first ten patterns reversed.
        for (int i = 10; i < 20; i++) {
            int[] pattern = basePatterns[i - 10];
            int[] reversed = new int[pattern.length];
            for (int j = 0; j < pattern.length; j++) {
                reversed[j] = pattern[pattern.length - j - 1];
            }
            patterns[i] = reversed;
        }
    }

    public abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder sb) throws NotFoundException;

    public abstract BarcodeFormat getBarcodeFormat();

    public UpcEanReader() {
        this.extensionReader = new UPCEANExtensionSupport();
        this.countryLookup = new LookupTable();
    }

    /**
     * Treats the last character as the check digit and passes the rest to computeChecksum. Empty
     * input returns false. A non-digit check character yields -1 from Character.digit, while a
     * non-digit elsewhere makes computeChecksum throw FormatException.
     */
    public static boolean checkChecksum(CharSequence str) throws FormatException {
        int length = str.length();
        if (length == 0) {
            return false;
        }
        int i = length - 1;
        int checkDigit = Character.digit(str.charAt(i), 10);
        return computeChecksum(str.subSequence(0, i)) == checkDigit;
    }

    /**
     * recordPattern fills counters with the run widths starting at rowOffset, so counters.length
     * sets how many runs make up one digit. The pattern with the lowest variance below 0.48 wins,
     * and ties keep the earlier index. The method returns that index into patterns; if no pattern
     * comes under the limit, it throws NotFoundException.
     */
    public static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns) throws NotFoundException {
        OneDReader.recordPattern(row, rowOffset, counters);
        int length = patterns.length;
        float bestVariance = 0.48f;
        int bestMatch = -1;
        for (int i = 0; i < length; i++) {
            float variance = OneDReader.patternMatchVariance(counters, patterns[i], 0.7f);
            if (variance < bestVariance) {
                bestMatch = i;
                bestVariance = variance;
            }
        }
        if (bestMatch >= 0) {
            return bestMatch;
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Slides a window of pattern.length runs along the row and returns {start, end}, where end is
     * the first pixel past the match. If whiteFirst is set, scanning starts at the next unset
     * pixel rather than the next set one. counters must be zero on entry and at least
     * pattern.length long. Reaching the row end without a match throws NotFoundException.
     */
    public static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern, int[] counters) throws NotFoundException {
        int offset;
        int counterPosition;
        int width = row.getSize();
        if (whiteFirst) {
            offset = row.getNextUnset(rowOffset);
        } else {
            offset = row.getNextSet(rowOffset);
        }
        int patternLength = pattern.length;
        counterPosition = 0;
        boolean isWhite = whiteFirst;
        int patternStart = offset;
        while (offset < width) {
            // A pixel whose value differs from isWhite extends the current run; a pixel equal to
            // it ends that run.
            if (row.get(offset) != isWhite) {
                counters[counterPosition] = counters[counterPosition] + 1;
            } else {
                if (counterPosition == patternLength - 1) {
                    if (OneDReader.patternMatchVariance(counters, pattern, 0.7f) < 0.48f) {
                        return new int[]{patternStart, offset};
                    }
                    patternStart += counters[0] + counters[1];
                    int previous = counterPosition - 1;
                    System.arraycopy(counters, 2, counters, 0, previous);
                    counters[previous] = 0;
                    counters[counterPosition] = 0;
                    counterPosition = previous;
                } else {
                    counterPosition++;
                }
                // Counts the pixel that ended the previous run as the first pixel of the new run.
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
            offset++;
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Calls findGuardPattern again from the end of each rejected guard until a guard has a white
     * run at least as wide as itself just before it. Example: a guard at 10..13 needs pixels 7 to
     * 10 unset, and a guard closer to the row start than its own width is skipped. The search ends
     * when findGuardPattern throws at the row end.
     */
    public static int[] findStartGuard(BitArray row) throws NotFoundException {
        int[] counters = new int[3];
        boolean foundStart = false;
        int[] guard = null;
        int nextStart = 0;
        while (!foundStart) {
            int[] pattern = START_GUARD_PATTERN;
            // findGuardPattern only adds to counters, so they are zeroed before each attempt.
            Arrays.fill(counters, 0, 3, 0);
            guard = findGuardPattern(row, nextStart, false, pattern, counters);
            int start = guard[0];
            nextStart = guard[1];
            // The quiet zone before the guard must be as wide as the guard itself.
            int quietStart = start - (nextStart - start);
            if (quietStart >= 0) {
                foundStart = row.isRange(quietStart, start, false);
            }
        }
        return guard;
    }

    /**
     * Weights digits from the right: the last digit and every second digit before it count three
     * times, and the others count once. The result is the amount that brings the total up to a
     * multiple of ten, computed as (1000 - total) % 10. Example: "12" gives 2 × 3 + 1 = 7, so the
     * checksum is 3. Any character outside 0–9 throws FormatException.
     */
    public static int computeChecksum(CharSequence str) throws FormatException {
        int length = str.length();
        int sum = 0;
        for (int i = length - 1; i >= 0; i -= 2) {
            int digit = str.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        int total = sum * 3;
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = str.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            total += digit;
        }
        return (1000 - total) % 10;
    }

    /**
     * By default the end guard is the same three-module pattern as the start guard, beginning with
     * black and searched with fresh counters from endStart.
     */
    public int[] findEndGuard(BitArray row, int endStart) throws NotFoundException {
        return findGuardPattern(row, endStart, false, START_GUARD_PATTERN, new int[3]);
    }

    public Result decodeRowWithExtensions(int rowNumber, BitArray row, int[] startGuardRange, Map<DecodeHintType, ?> map) throws ChecksumException, FormatException, NotFoundException {
        ResultPointCallback callback;
        Result extensionResult;
        Result result;
        if (map == null) {
            callback = null;
        } else {
            // When this hint is present, the callback receives, in order, the centre of the start
            // guard, the end of the digits and the centre of the end guard.
            callback = (ResultPointCallback) map.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        }
        if (callback != null) {
            callback.foundPossibleResultPoint(new ResultPoint((startGuardRange[0] + startGuardRange[1]) / 2.0f, rowNumber));
        }
        StringBuilder sb = this.decodeRowStringBuffer;
        sb.setLength(0);
        // decodeMiddle returns the offset just past the last digit, which is where the end guard
        // search starts.
        int endStart = decodeMiddle(row, startGuardRange, sb);
        if (callback != null) {
            callback.foundPossibleResultPoint(new ResultPoint(endStart, rowNumber));
        }
        int[] endRange = findEndGuard(row, endStart);
        if (callback != null) {
            callback.foundPossibleResultPoint(new ResultPoint((endRange[0] + endRange[1]) / 2.0f, rowNumber));
        }
        int end = endRange[1];
        // Mirrors the start check: the white space after the guard must be as wide as the guard.
        // Example: a guard spanning 95..98 needs 98 up to 101 unset, and 101 must be below
        // row.getSize().
        int quietEnd = (end - endRange[0]) + end;
        if (quietEnd < row.getSize() && row.isRange(end, quietEnd, false)) {
            String text = sb.toString();
            // Text shorter than eight characters throws FormatException and a failed isValid
            // throws ChecksumException; a missing quiet zone has already thrown NotFoundException.
            if (text.length() >= 8) {
                if (isValid(text)) {
                    float left = (startGuardRange[1] + startGuardRange[0]) / 2.0f;
                    float right = (endRange[1] + endRange[0]) / 2.0f;
                    BarcodeFormat barcodeFormat = getBarcodeFormat();
                    result = new Result(text, null, new ResultPoint[]{new ResultPoint(left, rowNumber), new ResultPoint(right, rowNumber)}, barcodeFormat);
                    int extensionLength = 0;
                    try {
                        UPCEANExtensionSupport extension = this.extensionReader;
                        int extensionStart = endRange[1];
                        // The extension guard is searched for from the end of the main end guard.
                        // The five-digit reader runs first, and the two-digit reader runs only if
                        // the first throws. Any ReaderException, including no guard being found,
                        // leaves extensionLength at 0 and the main result unchanged.
                        int[] extensionRange = findGuardPattern(row, extensionStart, false, UPCEANExtensionSupport.EXTENSION_START_PATTERN, new int[3]);
                        try {
                            extensionResult = extension.fiveSupport.decodeRow(rowNumber, row, extensionRange);
                        } catch (ReaderException ignored) {
                            extensionResult = extension.twoSupport.decodeRow(rowNumber, row, extensionRange);
                        }
                        result.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extensionResult.getText());
                        result.putAllMetadata(extensionResult.getResultMetadata());
                        result.addResultPoints(extensionResult.getResultPoints());
                        extensionLength = extensionResult.getText().length();
                    } catch (ReaderException ignored) {
                    }
                    int[] allowedExtensions;
                    if (map == null) {
                        allowedExtensions = null;
                    } else {
                        allowedExtensions = (int[]) map.get(DecodeHintType.ALLOWED_EAN_EXTENSIONS);
                    }
                    // If the hint lists allowed extension lengths, the found length must be one of
                    // them, and having no extension counts as length 0. Example: a hint of {2, 5}
                    // with no extension found throws NotFoundException.
                    if (allowedExtensions != null) {
                        int allowedCount = allowedExtensions.length;
                        int i = 0;
                        while (true) {
                            if (i < allowedCount) {
                                if (extensionLength == allowedExtensions[i]) {
                                    break;
                                }
                                i++;
                            } else {
                                throw NotFoundException.getNotFoundInstance();
                            }
                        }
                    }
                    if (barcodeFormat == BarcodeFormat.EAN_13 || barcodeFormat == BarcodeFormat.UPC_A) {
                        LookupTable lookup = this.countryLookup;
                        lookup.ensureLoaded();
                        // Compares the three-digit prefix with the keys in order, and stops at the
                        // first key whose start exceeds the prefix, so the keys must be in
                        // ascending order. A one-element key matches only that value; a
                        // two-element key matches its inclusive range, so {300, 379} matches 312.
                        int prefix = Integer.parseInt(text.substring(0, 3));
                        int size = ((List) lookup.keys).size();
                        String country = null;
                        for (int i = 0; i < size; i++) {
                            int[] range = (int[]) ((List) lookup.keys).get(i);
                            int rangeEnd = range[0];
                            if (prefix < rangeEnd) {
                                break;
                            }
                            if (range.length != 1) {
                                rangeEnd = range[1];
                            }
                            if (prefix <= rangeEnd) {
                                country = (String) ((List) lookup.values).get(i);
                                break;
                            }
                        }
                        if (country != null) {
                            result.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, country);
                        }
                        return result;
                    }
                    return result;
                }
                throw ChecksumException.getChecksumInstance();
            }
            throw FormatException.getFormatInstance();
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override // com.google.zxing.oned.OneDReader
    public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> map) throws ChecksumException, FormatException, NotFoundException {
        return decodeRowWithExtensions(rowNumber, row, findStartGuard(row), map);
    }

    /**
     * Checks the text as it stands; UpcEReader overrides this to expand the text first.
     */
    public boolean isValid(String str) throws FormatException {
        return checkChecksum(str);
    }
}
