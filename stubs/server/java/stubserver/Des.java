// Backend stand-in server (stubs/server): the app's DES scheme (DES/CBC/PKCS5Padding, Base64, URL-encoded) to check `param` and read passwords.
package stubserver;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class Des {
    private Des() {
    }

    /** Decrypts a value as the server receives it (still URL-encoded once); null if it does not decrypt. */
    public static String decrypt(String value, String key, String iv) {
        if (value == null || value.isEmpty()) return null;
        try {
            String b64 = value.contains("%") ? URLDecoder.decode(value, "UTF-8") : value;
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(b64.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Same output as the app's DESUtils.encryptString(str, key, iv): URL-encoded Base64 of the cipher text. */
    public static String encrypt(String plain, String key, String iv) {
        try {
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(enc), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c;
    }
}
