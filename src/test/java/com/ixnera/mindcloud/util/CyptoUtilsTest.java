/*
 * Checks that CyptoUtils.encode and decode round-trip text under a fixed key and not under
 * another, that decode turns empty or unreadable input into an empty string, and that getMD5 gives
 * lowercase hex digests.
 */
package com.ixnera.mindcloud.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The stored password's cipher and the MD5 the server compares. */
@RunWith(RobolectricTestRunner.class)
public class CyptoUtilsTest {

    private static final String KEY = "freeviewApp";

    @Test
    public void whatIsEncodedWithTheKeyDecodesWithItOnly() {
        // The inputs cover non-ASCII characters with spaces, one character and a 32-character
        // string; each must change when encoded, decode back under KEY and not under another key.
        for (String text : new String[] {"a123456", "密码 with spaces", "x", "0123456789abcdef0123456789abcdef"}) {
            String encoded = CyptoUtils.encode(KEY, text);
            assertNotEquals(text, encoded);
            assertEquals(text, CyptoUtils.decode(KEY, encoded));
            assertNotEquals(text, CyptoUtils.decode("otherKey", encoded));
        }
        // Empty text is kept outside the loop, so only its round trip is asserted.
        assertEquals("", CyptoUtils.decode(KEY, CyptoUtils.encode(KEY, "")));
    }

    @Test
    public void anEmptyOrUnreadableValueDecodesToNothing() {
        String encoded = CyptoUtils.encode(KEY, "a123456");
        // The last case is a real ciphertext without its final four characters; String.valueOf
        // lets the null case name itself in a failure message.
        for (String garbage : new String[] {null, "", "a123456", "!!not base64!!", "AAAA", encoded.substring(0, encoded.length() - 4)}) {
            assertEquals(String.valueOf(garbage), "", CyptoUtils.decode(KEY, garbage));
        }
    }

    @Test
    public void md5IsLowerCaseHexAsTheServerStoresIt() {
        assertEquals("dc483e80a7a0bd9ef71d8cf973673924", CyptoUtils.getMD5("a123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CyptoUtils.getMD5(""));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", CyptoUtils.getMD5("密码"));
    }
}
