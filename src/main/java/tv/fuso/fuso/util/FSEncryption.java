/*
 * Turns a settings string into Base64 text and back. encrypt draws a fresh 16-byte IV on each
 * call, so the same plain text gives a different result every time. decrypt takes that IV back
 * from the first 16 decoded bytes. Both methods build the cipher from the same transformation and
 * key bytes, which is what lets decrypt undo encrypt; a changed key or transformation makes stored
 * values throw GeneralSecurityException instead of decoding.
 */
package tv.fuso.fuso.util;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates values stored in the app's own settings (logins): AES/CBC with a fixed app key and a
 * random IV, stored as Base64 of IV + cipher text.
 */
public class FSEncryption {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY = "fuso.tv.settings"; // 16 bytes: AES-128

    public static String encrypt(String pPlain) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] tIv = new byte[16];
        new SecureRandom().nextBytes(tIv);
        Cipher tCipher = Cipher.getInstance(TRANSFORMATION);
        tCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(tIv));
        byte[] tData = tCipher.doFinal(pPlain.getBytes("UTF-8"));
        // Layout is IV first, then cipher text. A 5-byte plain text pads to one 16-byte block, so
        // the output is 32 bytes, which is 44 Base64 characters.
        byte[] tOut = new byte[tIv.length + tData.length];
        System.arraycopy(tIv, 0, tOut, 0, tIv.length);
        System.arraycopy(tData, 0, tOut, tIv.length, tData.length);
        return Base64.encodeToString(tOut, Base64.NO_WRAP);
    }

    /**
     * "" (no stored value) gives "".
     */
    public static String decrypt(String pStored) throws IOException, GeneralSecurityException {
        if (pStored.isEmpty()) return "";
        byte[] tIn = Base64.decode(pStored, Base64.NO_WRAP);
        Cipher tCipher = Cipher.getInstance(TRANSFORMATION);
        // The IV spec reads bytes 0 to 15, so stored text that decodes to fewer than 16 bytes is
        // rejected here.
        tCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(tIn, 0, 16));
        // The cipher text starts at offset 16, right after the IV; a wrong length or bad padding
        // throws from doFinal.
        return new String(tCipher.doFinal(tIn, 16, tIn.length - 16), "UTF-8");
    }
}
