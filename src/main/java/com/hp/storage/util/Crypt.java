package com.hp.storage.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Crypt
{
	// Old key and key.
	private byte[] m_oldKey = null;
	private byte[] m_key = null;
	// Length of current key, and current index in use.
	private int m_keyLn;
	private int m_keyIdx;
	
	// This is just for testing.
	public static void main(String[] args)
	{
		String bstore = "c.tmp";
		try {
			String pt = "Mary had a little lamb...";
			String key = "Alex.Sample";
			String salt = "aaef";
			System.out.println("Plain text before: \"" + pt + "\"");
			Crypt c = new Crypt(key);
			// Test of "normal" use.
			String es = c.encrypt(salt + pt);

			// Emulate storing the encoded value.
			PrintWriter out = new PrintWriter(new FileWriter(bstore));
			out.println(Crypt.encode(es));
			out.close();
			// And now pulling back out.
			BufferedReader in = new BufferedReader(new FileReader(bstore));
			es = Crypt.decode(in.readLine());
			in.close();
			
			// Now "decrypt" and compare with pt.
			c.resetKey();
			// Encryption is an XOR with a key stream that depends only on the key state, so
			// encrypting again from a freshly reset key restores the text. Without resetKey() the
			// stream would carry on from where encryption stopped.
			pt = c.encrypt(es);
			// The salt was encrypted first, so it shifts the key stream under the plain text.
			// After decryption the salt is dropped again.
			pt = pt.substring(salt.length());
			System.out.println("Plain text after : \"" + pt + "\"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Crypt(String key)
	{
		setKey(key);
	}
	
	public void resetKey()
	{
		m_keyIdx = 0;
		// No key was set, so encryption stays off.
		if (m_oldKey == null)
			return;
		// Copy rather than alias the original bytes: encrypt() changes m_key after every byte, and
		// m_oldKey must stay unchanged so each reset restores the same starting key.
		m_key = new byte[m_keyLn];
		for (int i = 0; i < m_keyLn; i++)
			m_key[i] = m_oldKey[i];
	}
	
	// Encrypt a single byte.
	public byte encrypt(byte plainText)
	{
		// If there is no key (nul or empty), then do nothing.
		if (m_key == null)
			return plainText;

		// Create the crypted byte from the input byte.
		plainText ^= m_key[m_keyIdx] ^ m_key[0] * m_keyIdx;

		// Update the key to make it harder to spot
		// any pattern.
		m_key[m_keyIdx] += (m_keyIdx < (m_keyLn -1) ? m_key[m_keyIdx+1] : m_key[0]);
		// Avoid a key value of zero, as it makes no change to
		// the data value.
		if (m_key[m_keyIdx] == 0)
			m_key[m_keyIdx]++;
		
		// Wrap around so the key is reused cyclically.
		if (++m_keyIdx >= m_keyLn)
			m_keyIdx = 0;
		
		return plainText;
	}
	
	// Encrypt an array of bytes.
	public void encrypt(byte[] buf, int offset, int length)
	{
		for (int i = 0; i < length; i++)
			buf[i+offset] = encrypt(buf[i+offset]);
	}
	
	// Encrypt a string: the low byte of each character; its high byte is kept.
	public String encrypt(String target)
	{
		StringBuffer s = new StringBuffer(target.length());
		for (int i = 0; i < target.length(); i++) {
			// Only the low byte is XORed. A character above 0xff keeps its high byte, so encode()
			// still writes it as '%u' plus four hex digits.
			s.append((char)(target.charAt(i) & 0xff00 | encrypt((byte)target.charAt(i)) & 0xff));
		}
		return s.toString();
	}

	// Encodes reserved characters in the string provided.
	// Each character that is not alphanumeric is replaced with '%xy' where x and y
	// are two hex digits and xy is the hexadecimal notation of the character; a character
	// above 255 is replaced with '%uwzxy' (four hex digits).
	public static String encode ( String raw )
	{
		if ( raw == null )
			return null;
		StringBuffer s = new StringBuffer( 3 * raw.length() );
		for ( int i = 0; i < raw.length(); i++ )
		{
			char ch = raw.charAt(i);
			if ( (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') )
				s.append( ch );
			else
			{
				int n = ch;
				s.append( '%' );
				if ( n > 0xff )
				{
					s.append( 'u' );
					s.append( Integer.toHexString( ( n >> 12 ) & 0x0000000f ) );
					s.append( Integer.toHexString( ( n >> 8 ) & 0x0000000f ) );
				}
				s.append( Integer.toHexString( ( n >> 4 ) & 0x0000000f ) );
				s.append( Integer.toHexString( n & 0x0000000f ) );
			}
		}
		return s.toString();
	}

	/**
	Decodes coded characters in the string provided, as produced by encode().

	Each character coded in the form '%xy' (or '%uwzxy') where x and y (and w and z) are hex digits
		representing the hexadecimal notation of a character is replaced by it.
	@param codedString	The coded string
	@return				The string when all coded characters were replaced
	*/
	public static String decode ( String codedString )
	{
		if ( codedString == null )
			return null;
		StringBuffer s = new StringBuffer( codedString.length() );
		for ( int i = 0; i < codedString.length(); i++ )
		{
			char ch = codedString.charAt( i );
			switch ( ch )
			{
				case '%' :
					i++;
					int hi = 0;
					if ( codedString.charAt( i ) == 'u' )
					{
						hi = Integer.parseInt( codedString.substring( i + 1, i + 3 ), 16 ) << 8;
						i += 3;
					}
					// A '%' with fewer than two following characters throws
					// StringIndexOutOfBoundsException.
					int n = Character.digit( codedString.charAt( i ), 16 );
					i++;
					n = ( n << 4 ) + Character.digit( codedString.charAt( i ), 16 );
					s.append( (char)( hi + n ) );
					break;
				default :
					s.append( ch );
			}
		}
		return s.toString();
	}

	// Set the key as is. A nul (or empty) value turns off encryption.
	private void setKey(String key)
	{
		m_key = null;

		// Turn off encryption if no key.
		if (key == null || key.length() == 0)
			return;
		
		m_keyLn = key.length();
		m_oldKey = new byte[m_keyLn];
		try {
			m_oldKey = key.getBytes();
		} catch (Exception e) {
			System.err.println("Crypt.setKey: " + e);
			e.printStackTrace();
		}
		resetKey();
	}
}
