package com.velleno.commons.codec.binary;

import java.util.Arrays;

/**
 * Base64 (RFC 2045 alphabet, no line breaks). Decoding skips bytes outside the alphabet, takes the
 * URL-safe '-' and '_' as '+' and '/', and stops at the first '='.
 */
public class Base64 extends BaseNCodec {

    private static final java.util.Base64.Encoder ENCODER = java.util.Base64.getEncoder();
    private static final java.util.Base64.Decoder DECODER = java.util.Base64.getDecoder();

    public static byte[] encodeBase64(final byte[] binaryData) {
        if (binaryData == null || binaryData.length == 0) {
            return binaryData;
        }
        return ENCODER.encode(binaryData);
    }

    public static byte[] decodeBase64(final byte[] base64Data) {
        if (base64Data == null || base64Data.length == 0) {
            return base64Data;
        }
        final Base64 codec = new Base64();
        final Context context = new Context();
        codec.decode(base64Data, 0, base64Data.length, context);
        codec.decode(base64Data, 0, -1, context);
        final byte[] result = new byte[codec.available(context)];
        codec.readResults(result, 0, result.length, context);
        return result;
    }

    @Override
    public void encode(final byte[] in, int inPos, final int inAvail, final Context context) {
        if (context.eof) {
            return;
        }
        if (inAvail < 0) {
            context.eof = true;
            if (context.modulus > 0) {
                append(context, ENCODER.encode(Arrays.copyOf(context.work, context.modulus)));
                context.modulus = 0;
            }
            return;
        }
        for (int i = 0; i < inAvail; i++) {
            context.work[context.modulus++] = in[inPos++];
            if (context.modulus == 3) {
                append(context, ENCODER.encode(Arrays.copyOf(context.work, 3)));
                context.modulus = 0;
            }
        }
    }

    @Override
    public void decode(final byte[] in, int inPos, final int inAvail, final Context context) {
        if (context.eof) {
            return;
        }
        if (inAvail < 0) {
            finish(context);
            return;
        }
        for (int i = 0; i < inAvail; i++) {
            byte b = in[inPos++];
            if (b == '=') {
                finish(context);
                return;
            }
            if (b == '-') {
                b = '+';
            } else if (b == '_') {
                b = '/';
            }
            if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '+' || b == '/') {
                context.work[context.modulus++] = b;
                if (context.modulus == 4) {
                    append(context, DECODER.decode(Arrays.copyOf(context.work, 4)));
                    context.modulus = 0;
                }
            }
        }
    }

    /** Decodes a trailing group of 2 or 3 characters; a lone character carries no whole byte. */
    private void finish(final Context context) {
        context.eof = true;
        if (context.modulus >= 2) {
            append(context, DECODER.decode(Arrays.copyOf(context.work, context.modulus)));
        }
        context.modulus = 0;
    }
}
