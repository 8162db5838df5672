/*
 * Plays short tones through one ToneGenerator shared by all instances, created on the first clic
 * or mone call at volume 80 on the music stream. stop releases it and clears the field, so the
 * next sound builds a fresh generator.
 */
package app.one.vtope;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/** The app's sounds: a short click and a coin tone. */
public class SoundPlayer {

    private static ToneGenerator tone;

    public SoundPlayer(Context context) {
    }

    public void clic() {
        play(ToneGenerator.TONE_PROP_BEEP, 50);
    }

    public void mone() {
        play(ToneGenerator.TONE_PROP_ACK, 200);
    }

    private static void play(int toneType, int durationMs) {
        if (tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
        tone.startTone(toneType, durationMs);
    }

    public static void stop() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }

}
