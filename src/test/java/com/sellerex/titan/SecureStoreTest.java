/*
 * Checks SecureStore through the SharedPreferences file it writes. Values come back as put, and
 * neither the key nor the value is stored in plain form. An empty value or removeSecureValue
 * deletes the entry. A stored value that fails to decrypt reads as an empty string and is deleted.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SecureStore store = new SecureStore(context, "secure", "a secret", true);
    private final SharedPreferences preferences = context.getSharedPreferences("secure", 0);

    @Test
    public void storesEncryptedAndRemoves() {
        store.putSecureValue("token", "abc123");
        assertEquals("abc123", store.getSecureValue("token"));
        Map<String, ?> stored = preferences.getAll();
        assertEquals(1, stored.size());
        assertFalse(stored.containsKey("token"));
        assertFalse(stored.containsValue("abc123"));

        // An empty value counts as removal, not as a stored empty string.
        store.putSecureValue("token", "");
        assertTrue(preferences.getAll().isEmpty());
        store.putSecureValue("token", "abc123");
        store.removeSecureValue("token");
        assertEquals("", store.getSecureValue("token"));
        assertTrue(preferences.getAll().isEmpty());
    }

    @Test
    public void undecryptableValueReadsEmptyAndIsRemoved() {
        store.putSecureValue("token", "abc123");
        String key = preferences.getAll().keySet().iterator().next();
        // Overwrites the stored value under its encoded key with other text, so decryption must
        // fail.
        preferences.edit().putString(key, "bm90IGEgY2lwaGVy").apply();
        assertEquals("", store.getSecureValue("token"));
        assertTrue(preferences.getAll().isEmpty());
    }
}
