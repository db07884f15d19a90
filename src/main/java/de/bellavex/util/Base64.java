package de.bellavex.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 fuer die Werte "schluessel~=wert" der Ini-Dateien, s.a. {@link Liste#encode(String)}
 */
class Base64 {
	static String encode(String s) {
		// UTF-8 both ways, so non-ASCII values survive a round trip; decode throws
		// IllegalArgumentException on text that is not Base64.
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static String decode(String s) {
		return new String(java.util.Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
