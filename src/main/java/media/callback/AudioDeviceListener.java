package media.callback;

import android.media.AudioDeviceInfo;

/**
 * Device changes arrive both as AudioDeviceInfo objects and as the MAC or auth key of the glasses.
 */
public interface AudioDeviceListener {
    void onAudioDevicesExpire();

    void onAudioDevicesAuthor(String authKey);

    void onAudioDevicesRemoved(AudioDeviceInfo device);

    void onAudioDevicesActivated(String mac);

    void onAudioDevicesAdded(AudioDeviceInfo device);
}
