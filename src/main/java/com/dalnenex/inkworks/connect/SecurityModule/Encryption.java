/*
 * Encrypts or decrypts text with a triple-DES key derived from a passphrase, carrying the
 * ciphertext as Base64 text. Values meant for the local database are marked with an {ENC} prefix,
 * so unmarked plain values pass through decryption unchanged.
 */
package com.dalnenex.inkworks.connect.SecurityModule;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    public static String convertData(String dataXML, String key, int mode, boolean localDB) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(key.getBytes(Charset.forName("UTF-8")));
            byte[] keyGenerated = digest.digest();
            // The 32-byte SHA-256 digest of the passphrase is cut to its first 24 bytes, the key
            // length DESede takes.
            byte[] byteKey = new byte[24];
            for (int i = 0; i < byteKey.length; i++)
                byteKey[i] = keyGenerated[i];
            SecretKeySpec keyToUse = new SecretKeySpec(byteKey, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS7Padding");
            cipher.init(mode, keyToUse);
            byte[] encryption;
            if (mode == Cipher.ENCRYPT_MODE) {
                //Encrypt request data
                encryption = cipher.doFinal(dataXML.getBytes("utf-8"));
                String toReturn = Base64.encodeToString(encryption, Base64.DEFAULT);
                // For local storage, the Base64 text gets the 5-character {ENC} marker, which
                // decryption removes with substring(5).
                if (localDB)
                    return "{ENC}" + toReturn;
                else
                    return toReturn;
            } else {
                //Decrypt response data
                if (localDB) {
                    // A local value without the marker is treated as plain text and returned
                    // unchanged.
                    if (!dataXML.startsWith("{ENC}"))
                        return dataXML;
                    dataXML = dataXML.substring(5);
                }
                encryption = cipher.doFinal(Base64.decode(dataXML, Base64.DEFAULT));
                // The decrypted bytes are turned into text with the platform default charset.
                String toReturn = new String(encryption);
                return toReturn;
            }
        } catch (Exception e) {
            Log.e(Encryption.class.getName(), "convertData - Exception converting data:", e);
            return null;
        }
    }
}
