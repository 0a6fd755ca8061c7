package ro.ui.pttdroid;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

import util.Helpers;

/** TextToSpeech init-callback — sets {@link Main#channelDebug} to reflect whether the TTS
 *  engine reported {@code SUCCESS} and, on success, sets the language to {@link Locale#UK}. */
public final class TtsInitListener implements android.speech.tts.TextToSpeech.OnInitListener {
    @Override
    public final void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // channelDebug is set true, then cleared only if UK English is missing or unsupported.
            // Any other result counts as success.
            int result = Main.textToSpeech.setLanguage(Locale.UK);
            Main.channelDebug = true;
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("error", "This Language is not supported");
                Main.channelDebug = false;
                Main.errorLog = Helpers.join(new StringBuilder(), Main.errorLog, "Speech init lang error<br/>");
            }
        } else
            Main.channelDebug = false;
    }
}
