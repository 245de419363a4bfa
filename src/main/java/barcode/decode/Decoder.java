/*
 * Reads an Aztec symbol from a binary image. It first tries to detect and decode the symbol
 * unmirrored, then tries again mirrored. The points of the attempt that succeeded go to an
 * optional callback and into the returned Result, along with any byte segments and error
 * correction level as metadata. The reader keeps no state between calls.
 */
package barcode.decode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.List;
import java.util.Map;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class Decoder implements Reader {
   /**
    * Nothing is held between decode calls, so there is nothing to clear.
    */
   @Override
   public final void reset() {
   }

   @Override
   public final Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
      // Null hints mean no result point callback is notified.
      return decode(image, null);
   }

   @Override
   public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException {
      BitMatrix bits = image.getBlackMatrix();
      // One detector over the same matrix serves both the unmirrored and the mirrored attempt.
      Detector detector = new Detector(bits);
      ResultPoint[] points = null;
      DecoderResult decoded = null;
      // After the first attempt, at most one of these two holds an exception; both stay null when
      // it succeeds.
      NotFoundException firstError;
      FormatException firstOtherError;

      // First attempt reads the symbol unmirrored
      try {
         AztecDetectorResult detected = detector.detect(false);
         points = detected.getPoints();
         decoded = new com.google.zxing.aztec.decoder.Decoder().decode(detected);
         firstOtherError = null;
         firstError = null;
      } catch (NotFoundException e) {
         firstError = e;
         firstOtherError = null;
      } catch (FormatException e) {
         firstOtherError = e;
         firstError = null;
      }

      // Retry mirrored; on failure the first attempt's error wins
      if (decoded == null) {
         try {
            AztecDetectorResult detected = detector.detect(true);
            // Points are overwritten only when the mirrored detection succeeds, so the result
            // always carries the points of the attempt that decoded.
            points = detected.getPoints();
            decoded = new com.google.zxing.aztec.decoder.Decoder().decode(detected);
         } catch (NotFoundException e) {
            if (firstError != null) {
               throw firstError;
            }

            if (firstOtherError != null) {
               throw firstOtherError;
            }

            throw e;
         } catch (FormatException e) {
            if (firstError != null) {
               throw firstError;
            }

            if (firstOtherError != null) {
               throw firstOtherError;
            }

            throw e;
         }
      }

      if (hints != null) {
         // The hint value is cast directly, so anything stored under this key must be a
         // ResultPointCallback or a ClassCastException is thrown.
         ResultPointCallback callback = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
         if (callback != null) {
            ResultPoint[] foundPoints = points;
            int count = points.length;

            // Each point is reported in the order the detector returned it.
            for (int index = 0; index < count; ++index) {
               ResultPoint point = foundPoints[index];
               callback.foundPossibleResultPoint(point);
            }
         }
      }

      String text = decoded.getText();
      byte[] rawBytes = decoded.getRawBytes();
      System.currentTimeMillis();
      Result result = new Result(text, rawBytes, points, BarcodeFormat.AZTEC);
      List byteSegments = decoded.getByteSegments();
      // Byte segments and the error correction level are added as metadata only when the decoder
      // supplied them.
      if (byteSegments != null) {
         result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
      }

      String errorCorrectionLevel = decoded.getECLevel();
      if (errorCorrectionLevel != null) {
         result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
      }

      return result;
   }
}
