package com.solnora.ozwonder.AmazonNotification;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The checksum that ADM sends with a message in its adm_message_md5 extra: the data payload's
 * key-value pairs in ascending order of their keys' UTF-8 bytes (unsigned, not Java's UTF-16
 * order), each written as key:value and joined with commas, the string UTF-8 encoded, MD5
 * digested and Base64 encoded.
 */
public class ADMSampleMD5ChecksumCalculator {

    public String calculateChecksum(final Map<String, String> input) {
        final StringBuilder pairs = new StringBuilder();
        // Unsigned UTF-8 byte order. It differs from String order for characters above U+FFFF,
        // which sort after U+E000–U+FFFF here but before them in UTF-16.
        final Map<String, String> sorted = new TreeMap<String, String>(Comparator.comparing(
                (String key) -> key.getBytes(StandardCharsets.UTF_8), Arrays::compareUnsigned));
        sorted.putAll(input);
        for (final Map.Entry<String, String> entry : sorted.entrySet()) {
            // A comma only between pairs: {b=2, a=1} gives "a:1,b:2". An empty map digests the
            // empty string.
            if (pairs.length() > 0) {
                pairs.append(',');
            }
            // A null value is written as the text null.
            pairs.append(entry.getKey()).append(':').append(entry.getValue());
        }
        try {
            final byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(pairs.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Java requires every platform to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
