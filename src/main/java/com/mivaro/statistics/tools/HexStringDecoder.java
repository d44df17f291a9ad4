/*
 * Turns a hex string into text in two stages: each pair of hex digits becomes a one-character
 * string, and then each pair of those characters is combined arithmetically into one output
 * character.
 */
package com.mivaro.statistics.tools;

import java.util.ArrayList;

public final class HexStringDecoder {
	public static String decode(String encoded) {
		// Null or empty input yields null rather than an empty string.
		if (null == encoded || encoded.length() == 0)
			return null;
		StringBuffer x = new StringBuffer();
		int b1len = encoded.length() / 2;
		ArrayList<String> bhexArray1 = new ArrayList<String>();

		// a trailing odd character is ignored
		for (int i = 0; i < b1len * 2; i += 2) {
			String f = encoded.substring(i, i + 2);

			byte[] fbOut = hexToBytes(f);
			String fString = new String(fbOut);

			bhexArray1.add(fString);
		}

		int b3len = bhexArray1.size();
		// The characters are consumed two at a time, so an odd count leaves the last one unused.
		int b4len = b3len / 2;

		for (int k = 0; k < b4len; k++) {
			char[] fb32 = bhexArray1.get(2 * k).toCharArray();
			char[] fb3z = bhexArray1.get(2 * k + 1).toCharArray();

			// The first character of a pair counts from 'a' as 10 and the second from 'A' as 5,
			// giving second*13 + first; e.g. 'b' and 'C' give 11 and 7, so 7*13+11 = 102.
			char fin1 = (char) (fb32[0] - 'a' + 10);
			char fin = (char) ((char) (fb3z[0] - 'A' + 5) * 13 + fin1);
			x.append(fin);
		}
		return x.toString();
	}

	private static byte[] hexToBytes(String hex) {
		int m, n, intValue;

		byte[] bytes = new byte[hex.length() / 2];
		String stmp;

		for (int i = 0; i < bytes.length; i++) {
			m = i * 2;
			n = m + 2;
			stmp = hex.substring(m, n);

			intValue = Integer.valueOf(stmp, 16);
			bytes[i] = (byte) intValue;
		}
		return bytes;
	}
}
