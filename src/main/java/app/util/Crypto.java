package app.util;

import com.welteren.gcd10000.core.utils.DESUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Decrypts the cloud's token with the account-derived key (DESede, Base64 text).
 */
public final class Crypto {

    private Crypto() {
    }

    /** Returns null when the text cannot be decrypted with this key. */
    public static String decrypt(String text, String key) {
        try {
            return DESUtils.decrypt(text, key);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
