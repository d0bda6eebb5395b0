/*
 * Reads and writes strings in a byte array as a two-byte big-endian length followed by ISO-8859-1
 * bytes, falling back to the platform encoding if that charset is unsupported.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class ByteStrings
{
	public static final String readString(byte[] data, short offset)
	{
		short length = (short) (((data[offset] & 0xFF) << 8) | (data[offset+1] & 0xFF));

		try
		{
			return new String(data, offset+2, length, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException ignored)
		{
			return new String(data, offset+2, length);
		}
	}

	public static final short writeString(byte[] data, short offset, String str)
	{
		byte[] encoded = null;

		// A null string is stored as length 0, so it reads back as an empty string.
		if (str == null)
		{
			data[offset] = 0;
			data[offset + 1] = 0;
			return (short) (offset + 2);
		}

		try
		{
			encoded = str.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException ignored)
		{
			encoded = str.getBytes();
		}

		data[offset] = (byte) (encoded.length >> 8);
		data[offset + 1] = (byte) (encoded.length & 0xFF);

		System.arraycopy(encoded, 0, data, offset + 2, encoded.length);
		// Returns the offset just past the string; for example, "AB" written at offset 4 fills
		// bytes 4..7 and returns 8.
		return (short) (offset + 2 + encoded.length);
	}
}
