/*
 * Converts between bytes and standard Base64 text using the alphabet with '+' and '/'. encode
 * packs each three input bytes into a 24-bit value and emits four 6-bit characters, padding the
 * tail with '='. decode feeds the text through decodeTo, which reads four characters at a time,
 * maps them with decodeChar and writes the bytes into an in-memory stream. The CRLF breaks that
 * encode inserts fall between whole groups, which is where decodeTo skips whitespace.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64
{
    /**
     * The array index is the 6-bit value: 0-25 upper case, 26-51 lower case, 52-61 digits, 62 '+'
     * and 63 '/'; decodeChar computes the inverse.
     */
    private static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    
    /**
     *  encodes a sequence of bytes in Base 64 code, inserting a CRLF after every
     *  15 groups of four characters. The '=' termination code is added.
     *
     *@param  input  the bytes to encode
     *@return    a String
     */
    public static String encode(byte[] input) {
        int iLen = input.length;
		
		StringBuffer buffer = new StringBuffer(iLen * 3 / 2);
        int ip = 0;
        int iEnd = iLen;
        int oIndex = 0;

        // Stops while fewer than three bytes remain; a tail of one or two bytes goes to the
        // padding branches below.
        while (ip <= iEnd - 3) {
            int a0 = (input[ip++] & 0xff);
            int a1 = (input[ip++] & 0xff);
            int a2 = (input[ip++] & 0xff);
            
            int in = (a0 << 16) | (a1 << 8) | a2;
            
            buffer.append(ALPHABET[(in >> 18) & 0x3f]);
            buffer.append(ALPHABET[(in >> 12) & 0x3f]);
            buffer.append(ALPHABET[(in >> 6)  & 0x3f]);
            buffer.append(ALPHABET[in & 0x3f]);
    
    		// oIndex counts groups on the current line and reads 14 on the fifteenth, so a CRLF
    		// follows every 60 characters; an input whose length is a multiple of 45 therefore
    		// ends with CRLF.
    		if(oIndex++ >= 14) {
    			oIndex = 0;
    			buffer.append("\r\n");
    		}
        }
        
        // Two leftover bytes give three characters and one '='. Example: "Ma" (0x4D, 0x61) gives
        // in = 0x4D6100, indices 19, 22, 4, so "TWE=".
        if (ip == iEnd - 2) {
            int a0 = (input[ip++] & 0xff) << 16;
            int a1 = (input[ip++] & 0xff) << 8;
            int in = a0 | a1;
            
            buffer.append(ALPHABET[(in >> 18) & 0x3f]);
            buffer.append(ALPHABET[(in >> 12) & 0x3f]);
            buffer.append(ALPHABET[(in >> 6) & 0x3f]);
            buffer.append("=");
        }
        else if (ip == iEnd - 1) {
            // One leftover byte supplies 12 bits, enough for two characters plus "==".
            int in = (input[ip++] & 0xff) << 16;
            
            buffer.append(ALPHABET[(in >> 18) & 0x3f]);
            buffer.append(ALPHABET[(in >> 12) & 0x3f]);
            buffer.append("==");
        }

        return buffer.toString();
    }


	private static int decodeChar(char chr) {
		if( chr >= 'A' && chr <= 'Z' ) return chr - 'A';
		else if( chr >= 'a' && chr <= 'z' ) return chr - 'a' + 26;
		else if( chr >= '0' && chr <= '9' ) return chr - '0' + 26 + 26;
		
		switch(chr) {
			case '+': return 62;
			case '/': return 63;
			// Padding decodes as zero so a padded group can still be summed; decodeTo stops before
			// writing the bytes those zeros would fill.
			case '=': return 0;
			default: throw new RuntimeException("unexpected code: " + chr);
		}
	}

	/**
	 * Decodes a BASE64 encoded string and returns the bytes of the original
	 * data, that were encoded.
	 *
	 * @param encoded				A BASE64 encoded string
	 * @return the bytes of the encoded value
	 */
	
	public static byte[] decode(String encoded) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			decodeTo(encoded, out);
		} catch(IOException e) {
			// Any IOException from decodeTo is rethrown unchecked, so decode declares none.
			throw new RuntimeException();
		}
		
		return out.toByteArray();
	}

	private static void decodeTo(String encoded, OutputStream os) throws IOException {
        int size = encoded.length();
		int pos = 0;
		
		while(true) {
			while(pos < size && encoded.charAt(pos) <= ' ') pos++;
			if(pos == size) break;
			
			int a = decodeChar(encoded.charAt(pos)) << 18;
			a += decodeChar(encoded.charAt(pos+1)) << 12;
			a += decodeChar(encoded.charAt(pos+2)) << 6;
			a += decodeChar(encoded.charAt(pos+3));
			
			// Example: "TWE=" sums to 0x4D6100; 0x4D and 0x61 are written, then the '=' at pos+3
			// ends decoding, and no characters after a padded group are read.
			os.write((a >> 16) & 0xff);
			if(encoded.charAt(pos+2) == '=') break;
			os.write((a >> 8) & 0xff);
			if(encoded.charAt(pos+3) == '=') break;
			os.write(a & 0xff);
			
			pos += 4;
		}
	}
}
