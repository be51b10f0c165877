/*
 * Keeps string preferences whose values are always encrypted with AES in CBC mode and whose keys
 * are encrypted with AES in ECB mode only when enabled. Both use one key derived as the SHA-256
 * digest of the given secret, so the AES key is 32 bytes. Key encryption is deterministic (ECB
 * with no IV), so encrypting the same plain key always gives the same stored name, which is how
 * lookups find entries again. Every stored ciphertext is Base64 without line breaks.
 */
package com.sellerex.titan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureStore {
    private final Cipher cbcEncryptor;
    private final Cipher cbcDecryptor;
    private final Cipher ecbDecryptor;
    private final Cipher ecbEncryptor;
    private final SharedPreferences preferences;
    private final boolean encryptionEnabled;

    /**
     * Any cipher or encoding setup failure is logged and rethrown as CryptoException, so
     * construction either completes with all four ciphers initialized or throws.
     */
    public SecureStore(Context context, String prefsName, String secret, boolean enabled) {
        try {
            cbcEncryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cbcDecryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            ecbEncryptor = Cipher.getInstance("AES/ECB/PKCS5Padding");
            ecbDecryptor = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] ivBytes = new byte[cbcEncryptor.getBlockSize()];
            String ivString = "fldsjfodasjifudslfjdsaofshaufihadsf";
            // The IV is the first block-size bytes (16 for AES) of a fixed string in the platform
            // default charset; arraycopy throws if that string yields fewer bytes.
            System.arraycopy(ivString.getBytes(), 0, ivBytes, 0, cbcEncryptor.getBlockSize());
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            byte[] keyBytes = digest.digest(secret.getBytes("UTF-8"));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
            cbcEncryptor.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            cbcDecryptor.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            ecbEncryptor.init(Cipher.ENCRYPT_MODE, keySpec);
            ecbDecryptor.init(Cipher.DECRYPT_MODE, keySpec);
            preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            encryptionEnabled = enabled;
        } catch (GeneralSecurityException exception) {
            GameApp.debuggerException(exception);
            throw new CryptoException(exception);
        } catch (UnsupportedEncodingException exception) {
            GameApp.debuggerException(exception);
            throw new CryptoException(exception);
        }
    }

    /**
     * UTF-8 bytes go through doFinal and then Base64. doFinal returns the cipher to its
     * initialized state, which lets the same instance serve every call.
     */
    private static String encryptString(String value, Cipher cipher) {
        byte[] encryptedBytes;

        try {
            encryptedBytes = doCipher(cipher, value.getBytes("UTF-8"));
        } catch (Exception exception) {
            GameApp.debuggerException(exception);
            throw new CryptoException(exception);
        }
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }
    /**
     * Any doFinal failure is wrapped as CryptoException so encryptString can catch and rethrow it
     * uniformly.
     */
    private static byte[] doCipher(Cipher cipher, byte[] data) {
        try {
            return cipher.doFinal(data);
        } catch (Exception exception) {
            throw new CryptoException(exception);
        }
    }
    /**
     * Any failure, such as bad Base64, bad padding or a different secret, yields "" instead of
     * throwing; getSecureValue treats "" as an unreadable entry.
     */
    private static String decryptString(String encoded, Cipher cipher) {
        String value = "";
        try {
            byte[] encryptedBytes = Base64.decode(encoded, Base64.NO_WRAP);
            byte[] decryptedBytes = doCipher(cipher, encryptedBytes);
            value = new String(decryptedBytes, "UTF-8");
        } catch (Exception exception) {
        }
        return value;
    }
    /**
     * With encryption disabled, the plain key is used as the preference name.
     */
    private String encryptKey(String key) {
        return encryptionEnabled ? encryptString(key, ecbEncryptor) : key;
    }

    /**
     * Clears both the plain-named and the encrypted-named entry, so data written under either
     * naming goes away. When encryption is disabled both names are the same, and the second check
     * finds nothing.
     */
    public final void removeSecureValue(String key) {
        if (preferences.contains(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key).apply();
        }
        String encryptedKey = encryptKey(key);
        if (preferences.contains(encryptedKey)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(encryptedKey).apply();
        }
    }
    /**
     * A null or empty value deletes the entry instead of storing it, so an empty string can never
     * be stored. Writes use apply, which commits asynchronously.
     */
    public final void putSecureValue(String key, String value) {
        String encryptedKey = encryptKey(key);
        if (value == null || value.isEmpty()) {
            if (preferences.contains(encryptedKey)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(encryptedKey).apply();
            }
        } else {
            String encryptedValue = encryptString(value, cbcEncryptor);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(encryptedKey, encryptedValue).apply();
        }
    }

    /**
     * Returns "" when the key is absent. An entry that decrypts to "" (undecryptable or empty) is
     * deleted on read. Only the encrypted-key name is looked up, so with encryption enabled a
     * plain-named entry is never returned.
     */
    public final String getSecureValue(String key) {
        String value = "";
        String encryptedKey = encryptKey(key);
        if (preferences.contains(encryptedKey)) {
            String encryptedValue = preferences.getString(encryptedKey, "");
            value = decryptString(encryptedValue, cbcDecryptor);
            if (value.isEmpty()) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(encryptedKey).apply();
            }
        }
        return value;
    }

}
