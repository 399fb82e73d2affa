/*
 * Converts between byte arrays and Base64 text with the Bouncy Castle encoder and removes every
 * whitespace character, so the text always stays on one line. A null argument is passed through as
 * null.
 */
package app.crypto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Base64;

public class Base64Util {
    public static String encode(byte[] bytes) {
        return bytes == null ? null : encodeNoWhitespace(bytes);
    }

    public static String encodeNoWhitespace(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        String result = new String(Base64.encode(bytes));

        if (result.trim().length() > 0) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(result);
            result = m.replaceAll("");
        }

        return result;
    }

    public static byte[] decode(String base64Str) {
        // Blank or null input gives null rather than an empty array. Whitespace such as line
        // breaks is stripped before decoding.
        if (base64Str == null || base64Str.trim().length() == 0)
            return null;

        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(base64Str);
        base64Str = m.replaceAll("");

        return Base64.decode(base64Str);
    }
}
