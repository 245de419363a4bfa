package barcode.decode;

import common.BitMatrix;
import common.DecoderResult;

import d1.p_2;

import j3.f_2;
import j3.j_2;

import java.util.List;
import java.util.Map;

import zxing.DecodeHintType;
import zxing.Reader;
import zxing.Result;
import zxing.ResultMetadataType;
import zxing.ResultPoint;
import zxing.ResultPointCallback;

public final class Decoder implements Reader {
   @Override
   public final void reset() {
   }

   @Override
   public final Result decode(p_2 image, Map<DecodeHintType, ?> hints) throws j_2, f_2 {
      BitMatrix bits = image.f();
      m3.a_2 detector = new m3.a_2(bits);
      ResultPoint[] points = null;
      DecoderResult decoded = null;
      j_2 firstError;
      f_2 firstOtherError;

      // First attempt reads the symbol unmirrored
      try {
         DecodeResult detected = detector.a(false);
         points = (ResultPoint[]) detected.h;
         decoded = new l3.a_2().a(detected);
         firstOtherError = null;
         firstError = null;
      } catch (j_2 e) {
         firstError = e;
         firstOtherError = null;
      } catch (f_2 e) {
         firstOtherError = e;
         firstError = null;
      }

      // Retry mirrored; on failure the first attempt's error wins
      if (decoded == null) {
         try {
            DecodeResult detected = detector.a(true);
            points = (ResultPoint[]) detected.h;
            decoded = new l3.a_2().a(detected);
         } catch (j_2 e) {
            if (firstError != null) {
               throw firstError;
            }

            if (firstOtherError != null) {
               throw firstOtherError;
            }

            throw e;
         } catch (f_2 e) {
            if (firstError != null) {
               throw firstError;
            }

            if (firstOtherError != null) {
               throw firstOtherError;
            }

            throw e;
         }
      }

      // The callback gets the points from whichever attempt succeeded, in array order.
      if (hints != null) {
         ResultPointCallback callback = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
         if (callback != null) {
            ResultPoint[] foundPoints = points;
            int count = points.length;

            for (int index = 0; index < count; ++index) {
               ResultPoint point = foundPoints[index];
               callback.foundPossibleResultPoint(point);
            }
         }
      }

      // Byte segments and error correction level are attached as metadata only when present.
      String text = decoded.c;
      byte[] rawBytes = decoded.a;
      System.currentTimeMillis();
      Result result = new Result(text, rawBytes, points);
      List byteSegments = decoded.d;
      if (byteSegments != null) {
         result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
      }

      String errorCorrectionLevel = decoded.e;
      if (errorCorrectionLevel != null) {
         result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
      }

      return result;
   }
}
