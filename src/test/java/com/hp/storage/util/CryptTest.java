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
        assertTrue(stored, stored.matches("[A-Za-z0-9%]+") && !stored.contains("Mary"));
        c.resetKey();
        assertEquals(plain, c.encrypt(Crypt.decode(stored)));
    }
}
