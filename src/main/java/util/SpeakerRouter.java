/*
 * Switches call audio through AudioManager. routeToPhone puts the device in communication mode
 * with the speakerphone on. routeToBluetooth turns the speakerphone off and returns to normal
 * mode.
 */
package util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Switches call audio between the phone speaker and Bluetooth.
 */
public class SpeakerRouter {

    public static void routeToPhone(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // the mode first: speakerphone set before a mode change may be reset by it
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public static void routeToBluetooth(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Here the speaker goes off before the mode reverts, the reverse of the order in
        // routeToPhone.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
