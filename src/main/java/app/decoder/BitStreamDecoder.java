/*
 * Decodes a bit stream into text in segments, each read in one of three modes: numeric (two digits
 * per 7-bit group), alphanumeric (5- or 6-bit codes) and ISO/IEC 646 (5-, 7- or 8-bit codes).
 * decode calls decodeSegment over and over, passing each segment's end position and any leftover
 * digit into the next call. decodeSegment shares the mutable state object and the result buffer
 * across calls. state.position is the read cursor, and state.mode is the current mode, which latch
 * patterns in the stream switch. The canDecode methods check that a whole valid code fits before
 * the matching decode method reads it.
 */
package app.decoder;

import j3.DecodeException;
import j3.NotFoundException;
import n3.BitSource;

public final class BitStreamDecoder {

   public final BitSource bits;
   /**
    * Holds the cursor and the current mode. decodeSegment resets only the position, so each
    * segment resumes in the mode the previous one left.
    */
   public final DecodeState state = new DecodeState();
   /**
    * Reused buffer for the segment being built. decodeSegment clears it on entry, so its contents
    * hold only until the next call.
    */
   public final StringBuilder result = new StringBuilder();

   public BitStreamDecoder(BitSource bits) {
      this.bits = bits;
   }

   /**
    * Calls decodeSegment until a segment ends where it started, appending each converted segment
    * to the caller's builder. The returned string is that whole builder, including anything it
    * already held.
    */
   public final String decode(StringBuilder result, int bitPosition) throws DecodeException, NotFoundException {
      String carry = null;
      do {
         DecodeResult decodedChars = decodeSegment(bitPosition, carry);
         String text = TextDecoder.toText(decodedChars.text);
         if (text != null)
            result.append(text);
         // A leftover single digit becomes the next segment's prefix; for example, a carry of 7
         // makes the next segment start with "7".
         carry = decodedChars.hasCarry ? String.valueOf(decodedChars.carry) : null;
         // An unchanged position means nothing more could be read. Without this check the loop
         // would call decodeSegment on the same position forever.
         if (bitPosition == decodedChars.index)
            break;
         bitPosition = decodedChars.index;
      } while (true);

      return result.toString();
   }

   /**
    * Decodes one segment starting at the given bit position, prefixed with the carried text.
    */
   public final DecodeResult decodeSegment(int bitPosition, String carry) throws DecodeException {

      // Clear the shared buffer before adding the carry, so text from the previous segment does
      // not leak in.
      result.setLength(0);
      if (carry != null)
         result.append(carry);

      state.position = bitPosition;

      boolean finished;
      DecodeResult decodingResult = null;

      do {

         // Remember the cursor so that an iteration that consumed no bits can be detected and the
         // loop stopped.
         int beforeCount = state.position;

         if (state.mode == 2) {

            // Alphanumeric mode
            SegmentResult segmentResult;
            while (true) {
               if (canDecodeAlpha()) {

                  CharResult decodedChar = decodeAlphaChar(state.position);
                  state.position = decodedChar.position;

                  if (decodedChar.ch == '$') { // $ ends the segment
                     decodingResult = new DecodeResult(state.position, result.toString());
                     segmentResult = new SegmentResult(decodingResult, true);
                     break;
                  } else {
                     result.append(decodedChar.ch);
                  }
               } else {
                  // No valid alphanumeric code is here. Three zero bits latch to numeric, and the
                  // pattern isAlphaStart accepts latches to ISO/IEC 646. Anything else leaves the
                  // mode unchanged, so the outer loop stops for lack of progress.
                  if (isNumericStart(state.position)) {
                     state.advance(3);
                     state.mode = 1;
                  } else if (isAlphaStart(state.position)) {
                     // When the latch is the last bits of the stream, clamp the cursor to the end
                     // rather than stepping past it.
                     if (state.position + 5 < bits.size)
                        state.advance(5);
                     else
                        state.position = bits.size;
                     state.mode = 3;
                  }
                  segmentResult = new SegmentResult(null, false);
                  break;
               }
            }
            finished = segmentResult.done;

         } else if (state.mode == 3) {

            // ISO/IEC 646 mode
            SegmentResult segmentResult;

            while (true) {
               if (canDecodeIsoIec646()) {

                  CharResult decodedChar = decodeIsoIec646(state.position);
                  state.position = decodedChar.position;

                  if (decodedChar.ch == '$') { // $ ends the segment
                     decodingResult = new DecodeResult(state.position, result.toString());
                     segmentResult = new SegmentResult(decodingResult, true);
                     break;
                  } else {
                     result.append(decodedChar.ch);
                  }

               } else {
                  // Same latches as alphanumeric mode, except that the five-bit pattern switches
                  // back to alphanumeric.
                  if (isNumericStart(state.position)) {
                     state.advance(3);
                     state.mode = 1;
                  } else if (isAlphaStart(state.position)) {
                     if (state.position + 5 < bits.size)
                        state.advance(5);
                     else
                        state.position = bits.size;
                     state.mode = 2;
                  }
                  segmentResult = new SegmentResult(null, false);
                  break;
               }
            }
            finished = segmentResult.done;

         } else {

            // Numeric mode
            SegmentResult segmentResult;

            while (true) {
               if (canDecodeNumeric()) {

                  ModeResult modeResult = decodeNumeric(state.position);
                  state.position = modeResult.position;

                  // A first digit of 10 marks the end. A real second digit is kept as the carry
                  // rather than appended; for example, the pair (10, 4) ends the segment carrying
                  // 4.
                  if (modeResult.mode == 10) { // 10 ends the segment

                     decodingResult = modeResult.extra == 10 // 10 means there is no second digit
                           ? new DecodeResult(state.position, result.toString())
                           : new DecodeResult(state.position, result.toString(), modeResult.extra);

                     segmentResult = new SegmentResult(decodingResult, true);
                     break;

                  } else {

                     result.append(modeResult.mode);

                     // A second digit of 10 also ends the segment, after the first digit is
                     // appended. For example, the 7-bit value 18 gives 18 - 8 = 10, which is the
                     // pair (0, 10) and produces "0".
                     if (modeResult.extra != 10) {
                        result.append(modeResult.extra);
                     } else {
                        decodingResult = new DecodeResult(state.position, result.toString());
                        segmentResult = new SegmentResult(decodingResult, true);
                        break;
                     }
                  }
               } else {
                  // Four zero bits, or fewer at the very end, latch back to alphanumeric mode.
                  if (isAlphaUpperStart(state.position)) {
                     state.mode = 2;
                     state.advance(4);
                  }
                  segmentResult = new SegmentResult(null, false);
                  break;
               }
            }
            finished = segmentResult.done;
         }

         int afterCount = state.position;
         // Stop once the segment is finished or no bits were consumed
         if (beforeCount == afterCount || finished)
            break;

      } while (true);

      DecodeResult decodeResult = decodingResult;

      // Rebuild the result from the final cursor and the full buffer, keeping a carry digit only
      // when the segment ended in numeric mode.
      if (decodeResult != null && decodeResult.hasCarry) // a leftover digit is carried over
         decodeResult = new DecodeResult(state.position, result.toString(), decodeResult.carry);
      else
         decodeResult = new DecodeResult(state.position, result.toString());

      return decodeResult;
   }


   /**
    * Numeric decoding: two digits per 7 bits, a single digit in the last 4 bits.
    */
   private ModeResult decodeNumeric(int bitPosition) {
      // With fewer than 7 bits left, a 4-bit code is read instead. A value of 0 yields (10, 10),
      // an end with no digit, and a value v yields the single digit v - 1 with 10 as the missing
      // second digit. In both cases the cursor jumps to the end of the stream.
      int end = bitPosition + 7;
      if (end > bits.size) {
         int value = readBits(bitPosition, 4);
         if (value == 0)
            return new ModeResult(bits.size, 10, 10);
         return new ModeResult(bits.size, value - 1, 10);
      }
      // Subtract 8 because canDecodeNumeric only admits values of at least 8. The result splits
      // into two base-11 digits; for example, 50 - 8 = 42 gives 3 and 9.
      int value = readBits(bitPosition, 7) - 8;
      return new ModeResult(end, value / 11, value % 11);
   }

   /**
    * Alphanumeric decoding
    */
   private CharResult decodeAlphaChar(int bitPosition) {
      int first5 = readBits(bitPosition, 5);
      if (first5 == 15) // Dollar sign ($)
         return new CharResult(bitPosition + 5, '$');
      // Digits are 5-bit codes 5 to 14 shifted onto '0'; for example, 7 gives '2'.
      if (first5 >= 5 && first5 < 15) // 0-9
         return new CharResult(bitPosition + 5, (char) (first5 + 48 - 5));
      int next6 = readBits(bitPosition, 6);
      // Letters are 6-bit codes 32 to 57 plus 33; for example, 32 gives 'A'.
      if (next6 >= 32 && next6 < 58) // A-Z
         return new CharResult(bitPosition + 6, (char) (next6 + 33));
      char chr;
      switch (next6) {
         case 58: // *
            chr = '*';
            break;
         case 59: // ,
            chr = ',';
            break;
         case 60: // -
            chr = '-';
            break;
         case 61: // .
            chr = '.';
            break;
         case 62: // /
            chr = '/';
            break;
         default:
            throw new IllegalStateException("Decoding invalid alphanumeric value: " + next6);
      }
      return new CharResult(bitPosition + 6, chr);
   }

   /**
    * ISO/IEC 646 decoding
    */
   private CharResult decodeIsoIec646(int bitPosition) throws DecodeException {
      int first5 = readBits(bitPosition, 5);
      if (first5 == 15) // Dollar sign
         return new CharResult(bitPosition + 5, '$');
      if (first5 >= 5 && first5 < 15) // 0-9
         return new CharResult(bitPosition + 5, (char) (first5 + 48 - 5));

      int next7 = readBits(bitPosition, 7);
      // Upper-case letters are 7-bit codes 64 to 89 plus 1, and lower-case letters are 90 to 115
      // plus 7. For example, 64 gives 'A' and 90 gives 'a'.
      if (next7 >= 64 && next7 < 90) // A-Z
         return new CharResult(bitPosition + 7, (char) (next7 + 1));
      if (next7 >= 90 && next7 < 116) // a-z
         return new CharResult(bitPosition + 7, (char) (next7 + 7));

      // Punctuation and space use 8-bit codes 232 to 252, and any other code raises a
      // DecodeException.
      int next8 = readBits(bitPosition, 8);
      char chr;

      switch (next8) {
         case 232: // !
            chr = '!';
            break;
         case 233: // "
            chr = '"';
            break;
         case 234: // %
            chr = '%';
            break;
         case 235: // &
            chr = '&';
            break;
         case 236: // '
            chr = '\'';
            break;
         case 237: // (
            chr = '(';
            break;
         case 238: // )
            chr = ')';
            break;
         case 239: // *
            chr = '*';
            break;
         case 240: // +
            chr = '+';
            break;
         case 241: // ,
            chr = ',';
            break;
         case 242: // -
            chr = '-';
            break;
         case 243: // .
            chr = '.';
            break;
         case 244: // /
            chr = '/';
            break;
         case 245: // :
            chr = ':';
            break;
         case 246: // ;
            chr = ';';
            break;
         case 247: // <
            chr = '<';
            break;
         case 248: // =
            chr = '=';
            break;
         case 249: // >
            chr = '>';
            break;
         case 250: // ?
            chr = '?';
            break;
         case 251: // _
            chr = '_';
            break;
         case 252: // ' '
            chr = ' ';
            break;
         default:
            throw DecodeException.create();
      }
      return new CharResult(bitPosition + 8, chr);
   }

   /**
    * True only when at least three bits remain and all three are zero.
    */
   public final boolean isNumericStart(int bitPosition) {
      if (bitPosition + 3 > bits.size)
         return false;

      for (int i = bitPosition; i < bitPosition + 3; i++) {
         if (bits.get(i))
            return false;
      }
      return true;
   }

   /**
    * True when up to four bits from the position are all zero. Near the end fewer bits are
    * checked, but at least one bit must remain.
    */
   private boolean isAlphaUpperStart(int bitPosition) {
      if (bitPosition + 1 > bits.size)
         return false;

      for (int i = 0; i < 4 && i + bitPosition < bits.size; i++) {
         if (bits.get(bitPosition + i))
            return false;
      }
      return true;
   }

   /**
    * Matches the five-bit pattern 00100, checking only the bits that remain, so a truncated prefix
    * such as 001 at the very end also matches.
    */
   public final boolean isAlphaStart(int bitPosition) {
      if (bitPosition + 1 > bits.size)
         return false;

      for (int i = 0; i < 5 && i + bitPosition < bits.size; i++) {
         if (i == 2) {
            if (!bits.get(bitPosition + 2))
               return false;
         } else if (bits.get(bitPosition + i)) {
            return false;
         }
      }
      return true;
   }

   public final int readBits(int bitPosition, int n) {
      return readBits(this.bits, bitPosition, n);
   }

   /**
    * Reads n bits starting at pos, most significant bit first; for example, the bits 1, 0, 1 give
    * 5.
    */
   public static int readBits(BitSource bits, int pos, int n) {
      int result = 0;
      for (int i = 0; i < n; i++) {
         if (bits.get(pos + i))
            result |= 1 << n - i - 1;
      }
      return result;
   }

   /**
    * Near the end, four bits are enough for the tail code. Otherwise the 7-bit group must not
    * start with four zero bits, since those give a value below 8 and form the alphanumeric latch
    * instead.
    */
   private boolean canDecodeNumeric() {
      int position = state.position;
      if (position + 7 > bits.size)
         return position + 4 <= bits.size;

      for (int i = position; i < position + 3; i++) {
         if (bits.get(i))
            return true;
      }
      return bits.get(position + 3);
   }

   /**
    * Accepts a 5-bit code from 5 to 15 (digits and '$') or a 6-bit code up to 62. Each is accepted
    * only if enough bits remain.
    */
   private boolean canDecodeAlpha() {
      int position = state.position;
      if (position + 5 > bits.size)
         return false;

      int first5 = readBits(position, 5);
      if (first5 >= 5 && first5 < 16)
         return true;

      if (position + 6 > bits.size)
         return false;

      int first6 = readBits(position, 6);
      return first6 >= 16 && first6 < 63;
   }

   /**
    * Tries each code width in turn, 5, then 7, then 8 bits, matching the ranges decodeIsoIec646
    * handles. It fails as soon as the stream is too short for the next width.
    */
   private boolean canDecodeIsoIec646() {
      int position = state.position;
      if (position + 5 > bits.size)
         return false;

      int first5 = readBits(position, 5);
      if (first5 >= 5 && first5 < 16)
         return true;

      if (position + 7 > bits.size)
         return false;

      int first7 = readBits(position, 7);
      if (first7 >= 64 && first7 < 116)
         return true;

      if (position + 8 > bits.size)
         return false;

      int first8 = readBits(position, 8);
      return first8 >= 232 && first8 < 253;
   }
}
