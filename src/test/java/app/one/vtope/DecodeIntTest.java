/*
 * Checks DecodeInt's link parsing, ISO duration reading and balance encoding without starting any
 * screen.
 */
package app.one.vtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DecodeIntTest extends ScreenTest {

    @Test
    public void findsTheIdOfEachLinkForm() {
        assertEquals("riverWalk02", DecodeInt.idYoutube("https://www.youtube.com/watch?v=riverWalk02"));
        assertEquals("riverWalk02", DecodeInt.idYoutube("https://m.youtube.com/watch?feature=share&v=riverWalk02&t=5s"));
        assertEquals("riverWalk02", DecodeInt.idYoutube("https://youtu.be/riverWalk02?t=5"));
        assertEquals("riverWalk02", DecodeInt.idYoutube(" riverWalk02 "));
        // Twelve characters fail because the id must not be followed by another word character or
        // a dash.
        assertNull(DecodeInt.idYoutube("riverWalk02x"));
        assertNull(DecodeInt.idYoutube("https://example.com/riverWalk02"));
        assertNull(DecodeInt.idYoutube(""));
    }

    @Test
    public void readsIsoDurations() {
        assertEquals(45, DecodeInt.parseDuration("PT45S"));
        assertEquals(65, DecodeInt.parseDuration("PT1M5S"));
        // The loop folds hours, minutes and seconds: 0*60+1 = 1, then 1*60+2 = 62, then 62*60+3 =
        // 3723.
        assertEquals(3723, DecodeInt.parseDuration("PT1H2M3S"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesOtherDurations() {
        DecodeInt.parseDuration("45 seconds");
    }

    @Test
    public void balanceRoundTrips() {
        // Covers an empty key and a non-empty key; decoding with the key used for encoding must
        // give back the original text.
        assertEquals("1250", DecodeInt.decode(DecodeInt.encode("1250", ""), ""));
        assertEquals("1250", DecodeInt.decode(DecodeInt.encode("1250", "key"), "key"));
    }

}
