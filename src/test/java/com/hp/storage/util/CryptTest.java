/*
 * Round-trip tests of Crypt: text that is encrypted and then %-encoded with encode comes back when
 * it is decoded and encrypted again after resetKey. A Latin-1 string must also keep encoding to a
 * fixed stored value.
 */
package com.hp.storage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CryptTest
{
    @Test
    public void encodedSecretDecryptsToPlainWithTheSameKey()
    {
        String plain = "salt" + "Mary had a little lamb...";
        Crypt c = new Crypt("Alex.Sample");
        String stored = Crypt.encode(c.encrypt(plain));
        // The stored form uses only letters, digits and '%', and must not show the plain text.
        assertTrue(stored, stored.matches("[A-Za-z0-9%]+") && !stored.contains("Mary"));
        c.resetKey();
        assertEquals(plain, c.encrypt(Crypt.decode(stored)));
    }

    @Test
    public void textBeyondAsciiComesBackAndLatin1IsStoredAsBefore()
    {
        Crypt c = new Crypt("Alex.Sample");
        // Characters above U+00FF, outside Latin-1.
        String plain = "salt" + "\u0141\u00f3d\u017a \u20ac 5";
        String stored = Crypt.encode(c.encrypt(plain));
        c.resetKey();
        assertEquals(plain, c.encrypt(Crypt.decode(stored)));
        String latin = "Caf\u00e9 cr\u00e8me \u00e0 la carte";
        String saved = "%02%a0Y%96%baQ%1d%3eu%1c%87M%8fM%bdY%a1%5b%ddX%da";   // as earlier versions store it
        c.resetKey();
        assertEquals(saved, Crypt.encode(c.encrypt(latin)));
        c.resetKey();
        assertEquals(latin, c.encrypt(Crypt.decode(saved)));
    }
}
