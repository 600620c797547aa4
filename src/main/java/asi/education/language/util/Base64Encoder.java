/*
 * The key bytes are made once and reused by every encode call.
 */
package asi.education.language.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XORs the UTF-8 bytes of a text with the key's bytes in turn, then encodes them as Base64 with
 * the DEFAULT flags, so the output depends on the key.
 */
public class Base64Encoder {
    private final byte[] key;

    public Base64Encoder(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            // With a 3-byte key, text byte 3 reuses key byte 0 (3 % 3 = 0); an empty key makes the
            // modulo throw ArithmeticException for any non-empty text.
            bytes[i] ^= key[i % key.length];
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
