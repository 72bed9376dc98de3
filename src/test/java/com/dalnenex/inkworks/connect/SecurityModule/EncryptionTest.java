/*
 * Checks Encryption.convertData in both directions under Robolectric. A round trip with one key
 * restores the text. The local-database flag prefixes stored values with a marker and hands back
 * unmarked values unchanged on decrypt. Decrypting with a different key yields null instead of
 * throwing.
 */
package com.dalnenex.inkworks.connect.SecurityModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void encryptsAndDecryptsWithTheSameKey() {
        String xml = "<request><function>getEForms</function></request>";
        String encrypted = Encryption.convertData(xml, "14122026 083000", Cipher.ENCRYPT_MODE, false);
        // The ciphertext must differ from the input, so the round trip below proves more than an
        // identity conversion.
        assertNotEquals(xml, encrypted);
        assertEquals(xml, Encryption.convertData(encrypted, "14122026 083000", Cipher.DECRYPT_MODE, false));
    }

    @Test
    public void localDatabaseValuesCarryTheirMarker() {
        String stored = Encryption.convertData("alice", "k", Cipher.ENCRYPT_MODE, true);
        // With the flag set, the marker is what later tells decrypt that a stored value is
        // encrypted.
        assertTrue(stored.startsWith("{ENC}"));
        assertEquals("alice", Encryption.convertData(stored, "k", Cipher.DECRYPT_MODE, true));
        // a value stored before encryption is handed back as it is
        assertEquals("plain", Encryption.convertData("plain", "k", Cipher.DECRYPT_MODE, true));
    }

    @Test
    public void wrongKeyGivesNull() {
        String encrypted = Encryption.convertData("secret text", "one", Cipher.ENCRYPT_MODE, false);
        // A wrong key gives null, not an exception, so callers must check for null.
        assertNull(Encryption.convertData(encrypted, "two", Cipher.DECRYPT_MODE, false));
    }
}
