package barcode.upcean;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

/**
 * Reads the 2- or 5-digit add-on that may follow a UPC/EAN code.
 */
public final class UPCEANExtensionSupport {
    public static final int[] EXTENSION_START_PATTERN = {1, 1, 2};
    /** Parity masks of the 5-digit add-on, indexed by its check digit. */
    public static final int[] CHECK_DIGIT_ENCODINGS = {0x18, 0x14, 0x12, 0x11, 0x0C, 0x06, 0x03, 0x0A, 0x09, 0x05};
    public final Extension fiveSupport = new Extension(5);
    public final Extension twoSupport = new Extension(2);

    public static final class Extension {
        public final int digits;
        public final int[] counters = new int[4];

        public Extension(int digits) {
            this.digits = digits;
        }

        public Result decodeRow(int rowNumber, BitArray row, int[] startRange) throws NotFoundException {
            StringBuilder sb = new StringBuilder(digits);
            int[] counters = this.counters;
            counters[0] = 0;
            counters[1] = 0;
            counters[2] = 0;
            counters[3] = 0;
            int end = row.getSize();
            int rowOffset = startRange[1];
            int parity = 0;
            for (int x = 0; x < digits && rowOffset < end; x++) {
                int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.R_PATTERNS);
                sb.append((char) ('0' + bestMatch % 10));
                for (int counter : counters) {
                    rowOffset += counter;
                }
                if (bestMatch >= 10) {
                    parity |= 1 << (digits - 1 - x);
                }
                if (x != digits - 1) {
                    // Skip the separator between digits.
                    rowOffset = row.getNextUnset(row.getNextSet(rowOffset));
                }
            }
            if (sb.length() != digits) {
                throw NotFoundException.getNotFoundInstance();
            }
            String text = sb.toString();
            Map<ResultMetadataType, Object> metadata = new EnumMap<>(ResultMetadataType.class);
            if (digits == 2) {
                if (Integer.parseInt(text) % 4 != parity) {
                    throw NotFoundException.getNotFoundInstance();
                }
                metadata.put(ResultMetadataType.ISSUE_NUMBER, Integer.valueOf(text));
            } else {
                if (CHECK_DIGIT_ENCODINGS[checksum(text)] != parity) {
                    throw NotFoundException.getNotFoundInstance();
                }
                String price = price(text);
                if (price != null) {
                    metadata.put(ResultMetadataType.SUGGESTED_PRICE, price);
                }
            }
            Result result = new Result(text, null, new ResultPoint[]{
                new ResultPoint((startRange[0] + startRange[1]) / 2.0f, rowNumber),
                new ResultPoint(rowOffset, rowNumber)}, BarcodeFormat.UPC_EAN_EXTENSION);
            result.putAllMetadata(metadata);
            return result;
        }
    }

    /** Weights 3 and 9 alternate from the right. */
    public static int checksum(CharSequence s) {
        int sum = 0;
        for (int i = s.length() - 2; i >= 0; i -= 2) {
            sum += s.charAt(i) - '0';
        }
        sum *= 3;
        for (int i = s.length() - 1; i >= 0; i -= 2) {
            sum += s.charAt(i) - '0';
        }
        return (sum * 3) % 10;
    }

    /** The first digit gives the currency, the other four the amount in hundredths. */
    public static String price(String raw) {
        String currency;
        switch (raw.charAt(0)) {
            case '0':
                currency = "\u00a3";
                break;
            case '5':
                currency = "$";
                break;
            case '9':
                if ("90000".equals(raw)) {
                    return null;
                }
                if ("99991".equals(raw)) {
                    return "0.00";
                }
                if ("99990".equals(raw)) {
                    return "Used";
                }
                currency = "";
                break;
            default:
                currency = "";
                break;
        }
        int amount = Integer.parseInt(raw.substring(1));
        int hundredths = amount % 100;
        return currency + (amount / 100) + "." + (hundredths < 10 ? "0" + hundredths : String.valueOf(hundredths));
    }
}
