package codec;

import com.velleno.commons.codec.binary.Base64;

/**
 * Encodes the Wi-Fi SSID and password as Base64 text before they go to the device (QR code, BLE,
 * setWifiInfo).
 */
public final class ByteEncoder {
    public static final ByteEncoder INSTANCE = new ByteEncoder();

    public byte[] encode(byte[] data) {
        return Base64.encodeBase64(data);
    }
}
