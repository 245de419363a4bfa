/*
 * Decodes a MaxiCode symbol from an image that contains only the barcode. It finds the box
 * enclosing every black pixel and samples a 33-row by 30-column module grid inside it. It then
 * maps the modules to 144 six-bit codewords through a layout table, error-corrects them and builds
 * the text according to the mode held in the first codeword. The result carries no points and
 * reports the mode as its error correction level.
 */
package maxicode;

import correction.ErrorCorrector;

import support.BinaryBitmap;
import support.MaxiCodeLayout;

import zxing.BarcodeFormat;
import zxing.ChecksumException;
import zxing.DecodeHintType;
import zxing.FormatException;
import zxing.NotFoundException;
import zxing.Reader;
import zxing.Result;
import zxing.ResultMetadataType;
import zxing.ResultPoint;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Objects;

import common.BitMatrix;

import decoder.DecodedBitStreamParser;

public final class MaxiCodeReader implements Reader {

    /**
     * Shared by every decode call on this reader; it is given three as its constructor argument.
     */
    public final ErrorCorrector corrector = new ErrorCorrector(3);
    /**
     * Reused for every result, because no corner or finder points are reported.
     */
    public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    @Override // zxing.Reader
    public final void reset() {
    }

    @Override // zxing.Reader
    public final Result decode(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> map) throws ChecksumException, FormatException, NotFoundException {
        // Only pure-barcode images are handled; without that hint, or with no hints at all, the
        // reader reports that nothing was found.
        if (map == null || !map.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.INSTANCE;
        }
        BitMatrix matrix = binaryBitmap.getBlackMatrix();
        int matrixWidth = matrix.width;
        // The minimums start past the matrix edge and the maximums start at -1, so the first set
        // bit found updates all four.
        int maxX = -1;
        int minY = matrix.height;
        int maxY = -1;
        int minX = matrixWidth;
        // Find the rectangle enclosing all set bits
        for (int y = 0; y < matrix.height; y++) {
            int[] bits = matrix.bits;
            int rowSize = matrix.rowSize;
            int rowOffset = rowSize * y;
            for (int x32 = 0; x32 < rowSize; x32++) {
                // Each int packs 32 columns, with bit k standing for column x32*32+k; words that
                // are zero are skipped entirely.
                int theBits = bits[x32 + rowOffset];
                if (theBits != 0) {
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                    int x = x32 << 5;
                    // A word starting at column x can only lower minX if x is already below it.
                    // The loop then finds the lowest set bit, e.g. word 0x10 at x32=1 gives
                    // 32+4=36.
                    if (x < minX) {
                        int bit = 0;
                        while (((theBits << (31 - bit)) & Integer.MIN_VALUE) == 0) {
                            bit++;
                        }
                        int candidate = bit + x;
                        if (candidate < minX) {
                            minX = candidate;
                        }
                    }
                    // Scans down from bit 31 with an unsigned shift until a set bit remains, which
                    // gives the highest set column in the word.
                    if (x + 31 > maxX) {
                        int bit = 31;
                        while ((theBits >>> bit) == 0) {
                            bit--;
                        }
                        int candidate = x + bit;
                        if (candidate > maxX) {
                            maxX = candidate;
                        }
                    }
                }
            }
        }
        // maxX below minX means no bit was ever set, so the image holds no barcode.
        int[] rect = (maxX < minX || maxY < minY) ? null : new int[]{minX, minY, (maxX - minX) + 1, (maxY - minY) + 1};
        if (rect == null) {
            throw NotFoundException.INSTANCE;
        }
        int left = rect[0];
        int top = rect[1];
        int width = rect[2];
        int height = rect[3];
        // Sample the 30x33 module grid; odd rows are shifted by half a module
        int[] moduleBits = new int[33];
        for (int row = 0; row < 33; row++) {
            // Takes the vertical centre of each row band. For example, with height 66, row 0
            // samples at top+1 and row 1 at top+3.
            int sampleY = (((height / 2) + (row * height)) / 33) + top;
            for (int column = 0; column < 30; column++) {
                int sampleX = (width / 2) + (column * width);
                int rowShift = ((row & 1) * width) / 2;
                // With width 60, column 0 samples at left+1 on even rows, and at left+2 on odd
                // rows because of the half-module shift of 30.
                if (matrix.get((rowShift + sampleX) / 30 + left, sampleY)) {
                    // column/32 is always 0 because there are fewer than 32 columns, so each row's
                    // 30 modules fit in one int, bit by column.
                    int index = column / 32 + row * 1;
                    moduleBits[index] = (1 << (column & 31)) | moduleBits[index];
                }
            }
        }
        ErrorCorrector errorCorrector = this.corrector;
        Objects.requireNonNull(errorCorrector);
        byte[] codewords = new byte[144];
        for (int row = 0; row < 33; row++) {
            // Entries below zero mark modules that carry no codeword data; they are skipped.
            int[] bitNumbers = MaxiCodeLayout.BIT_NUMBERS[row];
            for (int column = 0; column < 30; column++) {
                int bitNumber = bitNumbers[column];
                if (bitNumber >= 0) {
                    int index = column / 32;
                    if (((moduleBits[index + (row * 1)] >>> (column % 32)) & 1) != 0) {
                        int codeword = bitNumber / 6;
                        // Bit numbers fill each codeword from its top bit down. For example, bit
                        // number 13 sets bit 4 (0x10) of codeword 2.
                        codewords[codeword] = (byte) ((1 << (5 - (bitNumber % 6))) | codewords[codeword]);
                    }
                }
            }
        }
        // The first ten codewords are corrected before anything else, because the mode is read
        // from codeword 0 right after.
        errorCorrector.correctErrors(codewords, 0, 10, 10, 0);
        // The mode is the low four bits of the corrected codeword 0. Modes 2, 3 and 4 share one
        // layout and mode 5 uses another; any other value is rejected.
        int mode = codewords[0] & 15;
        byte[] data;
        if (mode != 2 && mode != 3 && mode != 4) {
            if (mode != 5) {
                throw FormatException.getFormatInstance();
            }
            // Mode 5 splits the block from codeword 20 as 68 and 56, where the other modes use 84
            // and 40.
            errorCorrector.correctErrors(codewords, 20, 68, 56, 1);
            errorCorrector.correctErrors(codewords, 20, 68, 56, 2);
            data = new byte[78];
        } else {
            errorCorrector.correctErrors(codewords, 20, 84, 40, 1);
            errorCorrector.correctErrors(codewords, 20, 84, 40, 2);
            data = new byte[94];
        }
        // The data keeps codewords 0 to 9 and then codewords from 20 onward, leaving out 10 to 19.
        // That gives 78 bytes for mode 5 and 94 bytes otherwise.
        System.arraycopy(codewords, 0, data, 0, 10);
        System.arraycopy(codewords, 20, data, 10, data.length - 10);
        StringBuilder sb = new StringBuilder(144);
        // Mode 4 and mode 5 text starts at data byte 1. For modes 2 and 3 it starts at byte 10,
        // and postcode, country and service fields are added in front of it.
        if (mode != 2 && mode != 3) {
            if (mode != 4) {
                if (mode == 5) {
                    sb.append(DecodedBitStreamParser.getMessage(data, 1, 77));
                }
            } else {
                sb.append(DecodedBitStreamParser.getMessage(data, 1, 93));
            }
        } else {
            byte[] postcodeLengthBytes = {39, 40, 41, 42, 31, 32};
            byte[] postcodeBytes = {33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23, 24, 13, 14, 15, 16, 17, 18, 7, 8, 9, 10, 11, 12, 1, 2};
            String postcode;
            if (mode == 2) {
                int postcodeValue = DecodedBitStreamParser.getInt(data, postcodeBytes);
                // The length field sets the zero padding. For example, length 5 and value 1234
                // give "01234".
                postcode = new DecimalFormat("0000000000".substring(0, DecodedBitStreamParser.getInt(data, postcodeLengthBytes)))
                        .format(postcodeValue);
            } else {
                char[] cArr = new char[6];
                String[] sets = DecodedBitStreamParser.SETS;
                // Mode 3 builds a six-character postcode, each character chosen from the first
                // character set by a six-bit value.
                cArr[0] = sets[0].charAt(DecodedBitStreamParser.getInt(data, postcodeLengthBytes));
                cArr[1] = sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{33, 34, 35, 36, 25, 26}));
                cArr[2] = sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{27, 28, 29, 30, 19, 20}));
                cArr[3] = sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{21, 22, 23, 24, 13, 14}));
                cArr[4] = sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{15, 16, 17, 18, 7, 8}));
                cArr[5] = sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{9, 10, 11, 12, 1, 2}));
                postcode = new String(cArr);
            }
            // Country and service are padded to three digits, e.g. 5 becomes "005".
            DecimalFormat decimalFormat = new DecimalFormat("000");
            String country = decimalFormat.format(DecodedBitStreamParser.getInt(data, new byte[]{53, 54, 43, 44, 45, 46, 47, 48, 37, 38}));
            String service = decimalFormat.format(DecodedBitStreamParser.getInt(data, new byte[]{55, 56, 57, 58, 59, 60, 49, 50, 51, 52}));
            sb.append(DecodedBitStreamParser.getMessage(data, 10, 84));
            // If the message starts with the seven-character header, the fields go in at offset 9;
            // otherwise they go at the front. Each field ends with character 29.
            if (sb.toString().startsWith("[)>\u001e01\u001d")) {
                sb.insert(9, postcode + (char) 29 + country + (char) 29 + service + (char) 29);
            } else {
                sb.insert(0, postcode + (char) 29 + country + (char) 29 + service + (char) 29);
            }
        }
        String ecLevel = String.valueOf(mode);
        // The text is built from the corrected data; that data is returned as the raw bytes.
        Result result = new Result(sb.toString(), data, EMPTY_POINTS, BarcodeFormat.MAXICODE);
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }
}
