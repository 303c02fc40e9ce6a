package media.callback;

import android.media.AudioDeviceInfo;

/**
 * Device changes arrive both by name and as AudioDeviceInfo objects.
 */
public interface AudioDeviceListener {
    void onStart();

    void onNameChanged(String deviceName);

    void onDeviceAdded(AudioDeviceInfo device);

    void onNameRemoved(String deviceName);

    void onDeviceRemoved(AudioDeviceInfo device);
}
