/*
 * Relays each RCSP device event to the listeners held by its CbBasicHelper base. The class itself
 * implements IRcspEventListener, so a single instance can be given to an event source as its one
 * listener. Each callback method wraps the identical call in a lambda and passes it to
 * postCbEvent. The lambda only captures the arguments; which registered callbacks run it, and
 * when, is decided by postCbEvent. Listeners join and leave through the register and unregister
 * methods at the end, which delegate to addCallback and removeCallback, and no other state is kept
 * here.
 */
package com.jieli.bluetooth.tool.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.alarm.AlarmBean;
import com.jieli.bluetooth.bean.device.alarm.AlarmListInfo;
import com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell;
import com.jieli.bluetooth.bean.device.double_connect.ConnectedBtInfo;
import com.jieli.bluetooth.bean.device.double_connect.DoubleConnectionState;
import com.jieli.bluetooth.bean.device.eq.DynamicLimiterParam;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.eq.ReverberationParam;
import com.jieli.bluetooth.bean.device.fm.ChannelInfo;
import com.jieli.bluetooth.bean.device.fm.FmStatusInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingAssistInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingChannelsStatus;
import com.jieli.bluetooth.bean.device.light.LightControlInfo;
import com.jieli.bluetooth.bean.device.music.ID3MusicInfo;
import com.jieli.bluetooth.bean.device.music.MusicNameInfo;
import com.jieli.bluetooth.bean.device.music.MusicStatusInfo;
import com.jieli.bluetooth.bean.device.music.PlayModeInfo;
import com.jieli.bluetooth.bean.device.status.BatteryInfo;
import com.jieli.bluetooth.bean.device.status.DevStorageInfo;
import com.jieli.bluetooth.bean.device.voice.VoiceFunc;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.interfaces.rcsp.callback.IRcspEventListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspEventListener;

import java.util.List;

/**
 * RCSP事件监听管理者
 */
public class RcspEventListenerManager extends CbBasicHelper<IRcspEventListener> implements IRcspEventListener {
    /**
     * Every override follows this shape: postCbEvent hands the lambda a callback, and the lambda
     * repeats this same method on it with the captured arguments. A method added to
     * IRcspEventListener needs a matching override here to be relayed, because an inherited
     * default would run on this manager instead of reaching the listeners.
     */
    @Override
    public void onAlarmDefaultBellListChange(final BluetoothDevice device, final List<DefaultAlarmBell> list) {
        // The list reference itself goes into the lambda and no copy is made here, so every
        // listener that receives it gets the same list instance.
        postCbEvent(callback -> callback.onAlarmDefaultBellListChange(device, list));
    }

    @Override
    public void onAlarmListChange(final BluetoothDevice device, final AlarmListInfo alarmListInfo) {
        postCbEvent(callback -> callback.onAlarmListChange(device, alarmListInfo));
    }

    @Override
    public void onAlarmNotify(final BluetoothDevice device, final AlarmBean alarm) {
        // This and onAlarmStop carry the same AlarmBean type but stay separate callbacks, so
        // listeners can tell a notify from a stop only by which method is called.
        postCbEvent(callback -> callback.onAlarmNotify(device, alarm));
    }

    @Override
    public void onAlarmStop(final BluetoothDevice device, final AlarmBean alarm) {
        postCbEvent(callback -> callback.onAlarmStop(device, alarm));
    }

    @Override
    public void onAuxStatusChange(final BluetoothDevice device, final boolean isConnect) {
        // isConnect is a primitive, so the value it holds at this call is what the lambda passes
        // on, whenever it runs.
        postCbEvent(callback -> callback.onAuxStatusChange(device, isConnect));
    }

    @Override
    public void onBatteryChange(final BluetoothDevice device, final BatteryInfo batteryInfo) {
        postCbEvent(callback -> callback.onBatteryChange(device, batteryInfo));
    }

    @Override
    public void onConnectedBtInfo(final BluetoothDevice device, final ConnectedBtInfo connectedBtInfo) {
        postCbEvent(callback -> callback.onConnectedBtInfo(device, connectedBtInfo));
    }

    @Override
    public void onCurrentVoiceMode(final BluetoothDevice device, final VoiceMode mode) {
        postCbEvent(callback -> callback.onCurrentVoiceMode(device, mode));
    }

    @Override
    public void onDevStorageInfoChange(final BluetoothDevice device, final DevStorageInfo storageInfo) {
        postCbEvent(callback -> callback.onDevStorageInfoChange(device, storageInfo));
    }

    @Override
    public void onDeviceModeChange(final BluetoothDevice device, final int mode) {
        // The int mode is captured by value and passed through unchanged; nothing here checks or
        // maps its range.
        postCbEvent(callback -> callback.onDeviceModeChange(device, mode));
    }

    @Override
    public void onDoubleConnectionChange(final BluetoothDevice device, final DoubleConnectionState state) {
        postCbEvent(callback -> callback.onDoubleConnectionChange(device, state));
    }

    @Override
    public void onDynamicLimiter(final BluetoothDevice device, final DynamicLimiterParam limiterParam) {
        postCbEvent(callback -> callback.onDynamicLimiter(device, limiterParam));
    }

    @Override
    public void onEqChange(final BluetoothDevice device, final EqInfo eqInfo) {
        postCbEvent(callback -> callback.onEqChange(device, eqInfo));
    }

    @Override
    public void onEqPresetChange(final BluetoothDevice device, final EqPresetInfo presetInfo) {
        postCbEvent(callback -> callback.onEqPresetChange(device, presetInfo));
    }

    @Override
    public void onExpandFunction(final BluetoothDevice device, final int type, final byte[] data) {
        // Each run of the lambda passes this one byte array instance, so if postCbEvent runs it
        // for several listeners, a listener that writes into data changes what the following
        // listeners read.
        postCbEvent(callback -> callback.onExpandFunction(device, type, data));
    }

    @Override
    public void onFileFormatChange(final BluetoothDevice device, final String format) {
        postCbEvent(callback -> callback.onFileFormatChange(device, format));
    }

    @Override
    public void onFmChannelsChange(final BluetoothDevice device, final List<ChannelInfo> channelInfoList) {
        postCbEvent(callback -> callback.onFmChannelsChange(device, channelInfoList));
    }

    @Override
    public void onFmStatusChange(final BluetoothDevice device, final FmStatusInfo fmStatusInfo) {
        postCbEvent(callback -> callback.onFmStatusChange(device, fmStatusInfo));
    }

    @Override
    public void onFrequencyTx(final BluetoothDevice device, final float fre) {
        // fre is captured by value as a float, so listeners get the exact value given to this call
        // with no rounding or conversion here.
        postCbEvent(callback -> callback.onFrequencyTx(device, fre));
    }

    @Override
    public void onHearingAssistInfo(final BluetoothDevice device, final HearingAssistInfo hearingAssistInfo) {
        postCbEvent(callback -> callback.onHearingAssistInfo(device, hearingAssistInfo));
    }

    @Override
    public void onHearingChannelsStatus(final BluetoothDevice device, final HearingChannelsStatus hearingChannelsStatus) {
        postCbEvent(callback -> callback.onHearingChannelsStatus(device, hearingChannelsStatus));
    }

    @Override
    public void onHighAndBassChange(final BluetoothDevice device, final int high, final int bass) {
        // high and bass are both int, so swapping them in the lambda would still compile but would
        // quietly give listeners the wrong values; the order must match the interface.
        postCbEvent(callback -> callback.onHighAndBassChange(device, high, bass));
    }

    @Override
    public void onID3MusicInfo(final BluetoothDevice device, final ID3MusicInfo id3MusicInfo) {
        postCbEvent(callback -> callback.onID3MusicInfo(device, id3MusicInfo));
    }

    @Override
    public void onLightControlInfo(final BluetoothDevice device, final LightControlInfo lightInfo) {
        postCbEvent(callback -> callback.onLightControlInfo(device, lightInfo));
    }

    @Override
    public void onMusicNameChange(final BluetoothDevice device, final MusicNameInfo musicNameInfo) {
        postCbEvent(callback -> callback.onMusicNameChange(device, musicNameInfo));
    }

    @Override
    public void onMusicStatusChange(final BluetoothDevice device, final MusicStatusInfo musicStatusInfo) {
        postCbEvent(callback -> callback.onMusicStatusChange(device, musicStatusInfo));
    }

    @Override
    public void onPeripheralsConnectStatusChange(final BluetoothDevice device, final boolean status, final String address) {
        // status and address are relayed in one call, so a listener always receives the connect
        // state together with the address it belongs to.
        postCbEvent(callback -> callback.onPeripheralsConnectStatusChange(device, status, address));
    }

    @Override
    public void onPeripheralsModeChange(final BluetoothDevice device, final int mode) {
        postCbEvent(callback -> callback.onPeripheralsModeChange(device, mode));
    }

    @Override
    public void onPhoneCallStatusChange(final BluetoothDevice device, final int status) {
        // status is an int passed through as is; any meaning of its values is left to the
        // listeners.
        postCbEvent(callback -> callback.onPhoneCallStatusChange(device, status));
    }

    @Override
    public void onPlayModeChange(final BluetoothDevice device, final PlayModeInfo playModeInfo) {
        postCbEvent(callback -> callback.onPlayModeChange(device, playModeInfo));
    }

    @Override
    public void onReverberation(final BluetoothDevice device, final ReverberationParam reverberationParam) {
        postCbEvent(callback -> callback.onReverberation(device, reverberationParam));
    }

    @Override
    public void onSoundCardEqChange(final BluetoothDevice device, final EqInfo soundCardEqInfo) {
        // Uses the same EqInfo type as onEqChange but a separate callback, so listeners keep the
        // two sets of EQ data apart by method, not by type.
        postCbEvent(callback -> callback.onSoundCardEqChange(device, soundCardEqInfo));
    }

    @Override
    public void onSoundCardStatusChange(final BluetoothDevice device, final long flags, final byte[] data) {
        // flags is a long captured by value, while data is shared by reference in the same way as
        // in onExpandFunction.
        postCbEvent(callback -> callback.onSoundCardStatusChange(device, flags, data));
    }

    @Override
    public void onVoiceFunctionChange(final BluetoothDevice device, final VoiceFunc voiceFunc) {
        postCbEvent(callback -> callback.onVoiceFunctionChange(device, voiceFunc));
    }

    @Override
    public void onVoiceModeList(final BluetoothDevice device, final List<VoiceMode> voiceModeList) {
        // As with the alarm bell list, the same list instance is handed to every listener that
        // receives this event.
        postCbEvent(callback -> callback.onVoiceModeList(device, voiceModeList));
    }

    @Override
    public void onVolumeChange(final BluetoothDevice device, final VolumeInfo volumeInfo) {
        postCbEvent(callback -> callback.onVolumeChange(device, volumeInfo));
    }

    /**
     * Accepts an OnRcspEventListener and hands it to the base helper's addCallback; no null or
     * duplicate check is made here, so addCallback alone decides how those cases behave.
     */
    public void registerRcspEventListener(OnRcspEventListener listener) {
        addCallback(listener);
    }

    public void unregisterRcspEventListener(OnRcspEventListener listener) {
        // Pairs with registerRcspEventListener; nothing here checks that the listener was
        // registered before, so that case is left to removeCallback.
        removeCallback(listener);
    }
}
