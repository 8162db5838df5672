package app.one.vtope;

import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Video links and durations as YouTube gives them, and the encoding of the stored coin balance. */
public class DecodeInt {

    private static final Pattern LINK = Pattern.compile("(?:youtube\\.com/watch\\?(?:\\S*&)?v=|youtu\\.be/|^)([\\w-]{11})(?![\\w-])");

    private static final Pattern DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    /** The video id of a watch link, a youtu.be link or a bare id; null for other text. */
    public static String idYoutube(String link) {
        Matcher matcher = LINK.matcher(link.trim());
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The seconds of an ISO 8601 duration such as PT1H2M3S. */
    public static int parseDuration(String duration) {
        Matcher matcher = DURATION.matcher(duration);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(duration);
        }
        int seconds = 0;
        for (int i = 1; i <= 3; i++) {
            seconds = seconds * 60 + (matcher.group(i) == null ? 0 : Integer.parseInt(matcher.group(i)));
        }
        return seconds;
    }

    /** Encodes a balance for storing. */
    public static byte[] encode(String value, String key) {
        return Base64.encode(xor(value.getBytes(), key), Base64.NO_WRAP);
    }

    /** The balance that encode stored. */
    public static String decode(byte[] data, String key) {
        return new String(xor(Base64.decode(data, Base64.NO_WRAP), key));
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes();
        for (int i = 0; keyBytes.length > 0 && i < data.length; i++) {
            data[i] ^= keyBytes[i % keyBytes.length];
        }
        return data;
    }

}
