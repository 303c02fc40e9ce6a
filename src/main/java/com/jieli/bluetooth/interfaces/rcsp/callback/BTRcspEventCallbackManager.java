/*
 * Fans each RCSP event out to every registered BTRcspEventCallback and delivers it on the Android
 * main thread. The class extends BTRcspEventCallback, so it can be handed to the SDK as one
 * listener. Each override wraps its call in a lambda and passes it to callbackEvent. callbackEvent
 * runs the lambda at once when already on the main thread, and otherwise posts it to a main-looper
 * Handler. The shared callbacks list is filled by addBTRcspEventCallback and emptied by
 * removeBTRcspEventCallback or release; listeners are called in the order they were added.
 */
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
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
import com.jieli.bluetooth.bean.parameter.SearchDevParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Rcsp 事件回调管理器
 */
public class BTRcspEventCallbackManager extends BTRcspEventCallback {

    /**
     * Registered listeners in insertion order. addBTRcspEventCallback keeps it free of duplicates
     * by its contains check, so each listener gets one call per event. Dispatch never iterates
     * this list directly; it iterates a copy taken when the runnable runs.
     */
    private final List<BTRcspEventCallback> callbacks = new ArrayList<>();
    /**
     * Bound to the main looper in the constructor, so posted dispatches always run on the UI
     * thread, whichever thread built the manager or raised the event.
     */
    private final Handler mUIHandler;

    public BTRcspEventCallbackManager() {
        this.mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 添加事件回调到管理器中
     *
     * @param btRcspEventCallback 事件回调
     *                            <p>Add an event callback to the manager</p>
     * @return 操作结果
     */
    public boolean addBTRcspEventCallback(BTRcspEventCallback btRcspEventCallback) {
        // A null listener is rejected with false and never reaches the list.
        if (btRcspEventCallback == null) return false;
        // Duplicates are decided by equals, since that is what ArrayList.contains uses.
        boolean isContain = callbacks.contains(btRcspEventCallback);
        // An already-registered listener returns true without a second entry: adding A twice
        // leaves size 1 and returns true both times. A new listener returns the result of
        // ArrayList.add, which is true.
        return !isContain ? callbacks.add(btRcspEventCallback) : isContain;
    }

    /**
     * 从管理器中移除一个事件回调
     *
     * @param btRcspEventCallback 事件回调
     *                            <p>Remove an event callback from a manager</p>
     */
    public void removeBTRcspEventCallback(BTRcspEventCallback btRcspEventCallback) {
        // Removing null, or removing from an empty list, is a silent no-op.
        if (btRcspEventCallback == null || callbacks.isEmpty()) return;
        // ArrayList.remove drops only the first equal entry; add never stores duplicates, so this
        // fully unregisters the listener.
        callbacks.remove(btRcspEventCallback);
    }

    /**
     * Carries one event to all listeners. It keeps a reference to the live list rather than a
     * snapshot. For a posted event, a listener added between post and run still receives it, and
     * one removed in between does not.
     */
    private static class CallbackRunnable implements Runnable {
        final List<BTRcspEventCallback> mCallbacks;
        final EventHandler mHandler;

        CallbackRunnable(List<BTRcspEventCallback> callbacks, EventHandler handler) {
            this.mCallbacks = callbacks;
            this.mHandler = handler;
        }

        @Override
        public void run() {
            // A posted runnable can run after release has emptied the list; in that case it
            // returns here without doing anything.
            if (mHandler == null || mCallbacks == null || mCallbacks.isEmpty()) return;
            // Copying first lets a listener add or remove listeners inside its own handler without
            // a ConcurrentModificationException in this loop. Such changes take effect from the
            // next event.
            List<BTRcspEventCallback> list = new ArrayList<>(mCallbacks);
            // If one listener throws, the loop stops and the listeners after it miss this event.
            for (BTRcspEventCallback callback : list) {
                mHandler.onHandle(callback);
            }
        }
    }

    /**
     * Central dispatch used by every override. A null handler is ignored.
     */
    private void callbackEvent(EventHandler handler) {
        if (handler == null) return;
        CallbackRunnable runnable = new CallbackRunnable(callbacks, handler);
        // Checks for the main thread by comparing thread ids with the main looper's thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            // On the main thread delivery is synchronous: all listeners have returned before the
            // override that raised the event returns.
            runnable.run();
        } else {
            // Off the main thread delivery is asynchronous. Events posted from one thread run in
            // posting order, because the looper queue is first in, first out. An event raised
            // directly on the main thread can still run before earlier events that are waiting in
            // the queue.
            mUIHandler.post(runnable);
        }
    }

    /**
     * Single-method interface so each override can pass a lambda that names one listener method.
     * The same captured argument objects go to every listener, so a listener that mutates one (a
     * byte[] for example) changes what later listeners see.
     */
    private interface EventHandler {
        void onHandle(BTRcspEventCallback callback);
    }

    @Override
    public void onDevStorageInfoChange(BluetoothDevice device, DevStorageInfo devStorage) {
        // Every override below follows this pattern: forward the same arguments unchanged to the
        // same-named method of each listener.
        callbackEvent(callback -> callback.onDevStorageInfoChange(device, devStorage));
    }

    @Override
    public void onAlarmListChange(BluetoothDevice device, AlarmListInfo alarmListInfo) {
        callbackEvent(callback -> callback.onAlarmListChange(device, alarmListInfo));
    }

    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        callbackEvent(callback -> callback.onDeviceCommand(device, command));
    }

    @Override
    public void onDeviceResponse(BluetoothDevice device, CommandBase response) {
        callbackEvent(callback -> callback.onDeviceResponse(device, response));
    }

    @Override
    public void onSearchDevice(BluetoothDevice device, SearchDevParam searchDevParam) {
        callbackEvent(callback -> callback.onSearchDevice(device, searchDevParam));
    }

    @Override
    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {
        callbackEvent(callback -> callback.onCurrentVoiceMode(device, voiceMode));
    }

    @Override
    public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> voiceModeList) {
        callbackEvent(callback -> callback.onVoiceModeList(device, voiceModeList));
    }

    @Override
    public void onDeviceModeChange(BluetoothDevice device, int mode) {
        callbackEvent(callback -> callback.onDeviceModeChange(device, mode));
    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {
        callbackEvent(callback -> callback.onSwitchConnectedDevice(device));
    }

    @Override
    @Deprecated
    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
        // The deprecated byte[] overload is still forwarded, separately from the VoiceData
        // overload. A listener receives whichever overload the caller invoked on this manager.
        callbackEvent(callback -> callback.onDeviceVoiceData(device, data));
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, VoiceData voiceData) {
        // The VoiceData form is forwarded on its own; this override does not also invoke the
        // byte[] form.
        callbackEvent(callback -> callback.onDeviceVoiceData(device, voiceData));
    }

    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {
        callbackEvent(callback -> callback.onDeviceVadEnd(device));
    }

    @Override
    public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
        callbackEvent(callback -> callback.onShowDialog(device, message));
    }

    @Override
    public void onFileFormatChange(BluetoothDevice device, String format) {
        callbackEvent(callback -> callback.onFileFormatChange(device, format));
    }

    @Override
    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        // The op value is passed through as is; the manager does not interpret it.
        callbackEvent(callback -> callback.onDeviceRequestOp(device, op));
    }

    @Override
    public void onVolumeChange(BluetoothDevice device, VolumeInfo volumeInfo) {
        callbackEvent(callback -> callback.onVolumeChange(device, volumeInfo));
    }

    @Override
    public void onBatteryChange(BluetoothDevice device, BatteryInfo batteryInfo) {
        callbackEvent(callback -> callback.onBatteryChange(device, batteryInfo));
    }

    @Override
    public void onTwsStatusChange(BluetoothDevice device, boolean isConnected) {
        callbackEvent(callback -> callback.onTwsStatusChange(device, isConnected));
    }

    @Override
    public void onAuxStatusChange(BluetoothDevice device, boolean isConnected) {
        callbackEvent(callback -> callback.onAuxStatusChange(device, isConnected));
    }

    @Override
    public void onID3MusicInfo(BluetoothDevice device, ID3MusicInfo id3MusicInfo) {
        callbackEvent(callback -> callback.onID3MusicInfo(device, id3MusicInfo));
    }

    @Override
    public void onPeripheralsConnectStatusChange(BluetoothDevice device, boolean connect, String macAddress) {
        // The boolean and the address string are forwarded together, so listeners get both in a
        // single call.
        callbackEvent(callback -> callback.onPeripheralsConnectStatusChange(device, connect, macAddress));
    }

    @Override
    public void onDynamicLimiter(BluetoothDevice device, DynamicLimiterParam dynamicLimiterParam) {
        callbackEvent(callback -> callback.onDynamicLimiter(device, dynamicLimiterParam));
    }

    @Override
    public void onReverberation(BluetoothDevice device, ReverberationParam reverberationParam) {
        callbackEvent(callback -> callback.onReverberation(device, reverberationParam));
    }

    @Override
    public void onHighAndBassChange(BluetoothDevice device, int high, int bass) {
        callbackEvent(callback -> callback.onHighAndBassChange(device, high, bass));
    }

    @Override
    public void onVoiceFunctionChange(BluetoothDevice device, VoiceFunc voiceFunc) {
        callbackEvent(callback -> callback.onVoiceFunctionChange(device, voiceFunc));
    }

    @Override
    public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {
        callbackEvent(callback -> callback.onEqChange(device, eqInfo));
    }

    @Override
    public void onPlayModeChange(BluetoothDevice device, PlayModeInfo playModeInfo) {
        callbackEvent(callback -> callback.onPlayModeChange(device, playModeInfo));
    }

    @Override
    public void onFmStatusChange(BluetoothDevice device, FmStatusInfo fmStatusInfo) {
        callbackEvent(callback -> callback.onFmStatusChange(device, fmStatusInfo));
    }

    @Override
    public void onFmChannelsChange(BluetoothDevice device, List<ChannelInfo> channelInfoList) {
        callbackEvent(callback -> callback.onFmChannelsChange(device, channelInfoList));
    }

    @Override
    public void onFrequencyTx(BluetoothDevice device, float frequency) {
        // The float frequency is forwarded unchanged, with no rounding or range check here.
        callbackEvent(callback -> callback.onFrequencyTx(device, frequency));
    }

    @Override
    public void onMusicStatusChange(BluetoothDevice device, MusicStatusInfo musicStatusInfo) {
        callbackEvent(callback -> callback.onMusicStatusChange(device, musicStatusInfo));
    }

    @Override
    public void onMusicNameChange(BluetoothDevice device, MusicNameInfo musicNameInfo) {
        callbackEvent(callback -> callback.onMusicNameChange(device, musicNameInfo));
    }

    @Override
    public void onAdapterStatus(boolean isOn, boolean macAddress) {
        // Carries no device. Both booleans are passed in their declared order under their declared
        // names.
        callbackEvent(callback -> callback.onAdapterStatus(isOn, macAddress));
    }

    @Override
    public void onDiscoveryStatus(boolean isStart, boolean isSuccess) {
        callbackEvent(callback -> callback.onDiscoveryStatus(isStart, isSuccess));
    }

    @Override
    public void onDiscovery(BluetoothDevice device) {
        // The two onDiscovery overloads are forwarded independently. Calling one on the manager
        // does not trigger the other on listeners.
        callbackEvent(callback -> callback.onDiscovery(device));
    }

    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
        callbackEvent(callback -> callback.onDiscovery(device, bleScanMessage));
    }

    @Override
    public void onBondStatus(BluetoothDevice device, int bondStatus) {
        callbackEvent(callback -> callback.onBondStatus(device, bondStatus));
    }

    @Override
    public void onConnection(BluetoothDevice device, int connection) {
        callbackEvent(callback -> callback.onConnection(device, connection));
    }

    @Override
    public void onSppStatus(BluetoothDevice device, int sppStatus) {
        callbackEvent(callback -> callback.onSppStatus(device, sppStatus));
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int a2dpStatus) {
        callbackEvent(callback -> callback.onA2dpStatus(device, a2dpStatus));
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int hfpStatus) {
        callbackEvent(callback -> callback.onHfpStatus(device, hfpStatus));
    }

    @Override
    public void onDeviceSettingsInfo(BluetoothDevice device, int op, ADVInfoResponse info) {
        // The op code and the info response travel together, so a listener can read the response
        // in the context of its op.
        callbackEvent(callback -> callback.onDeviceSettingsInfo(device, op, info));
    }

    @Override
    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo eqPresetInfo) {
        callbackEvent(callback -> callback.onEqPresetChange(device, eqPresetInfo));
    }

    @Override
    public void onPhoneCallStatusChange(BluetoothDevice device, int status) {
        callbackEvent(callback -> callback.onPhoneCallStatusChange(device, status));
    }

    @Override
    public void onError(BaseError error) {
        // Errors have no device argument and are broadcast to all listeners, like every other
        // event.
        callbackEvent(callback -> callback.onError(error));
    }

    @Override
    public void onExpandFunction(BluetoothDevice device, int funcId, byte[] data) {
        // Both funcId and the raw data array go to every listener. The array is the caller's own
        // instance, not a copy.
        callbackEvent(callback -> callback.onExpandFunction(device, funcId, data));
    }

    @Override
    public void onDeviceData(BluetoothDevice device, byte[] data) {
        // Raw device bytes are delivered unparsed, and all listeners share the same array
        // reference.
        callbackEvent(callback -> callback.onDeviceData(device, data));
    }

    @Override
    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg message) {
        callbackEvent(callback -> callback.onDeviceBroadcast(device, message));
    }

    @Override
    public void onAlarmDefaultBellListChange(BluetoothDevice device, List<DefaultAlarmBell> list) {
        callbackEvent(callback -> callback.onAlarmDefaultBellListChange(device, list));
    }

    @Override
    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {
        callbackEvent(callback -> callback.onAlarmNotify(device, alarmBean));
    }

    @Override
    public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {
        callbackEvent(callback -> callback.onAlarmStop(device, alarmBean));
    }

    @Override
    public void onMandatoryUpgrade(BluetoothDevice device) {
        // Takes only the device; any follow-up action is left to the listeners.
        callbackEvent(callback -> callback.onMandatoryUpgrade(device));

    }

    @Override
    public void onHearingAssistInfo(BluetoothDevice device, HearingAssistInfo info) {
        callbackEvent(callback -> callback.onHearingAssistInfo(device, info));
    }

    @Override
    public void onDoubleConnectionChange(BluetoothDevice device, DoubleConnectionState state) {
        callbackEvent(callback -> callback.onDoubleConnectionChange(device, state));
    }

    @Override
    public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo connectedBtInfo) {
        callbackEvent(callback -> callback.onConnectedBtInfo(device, connectedBtInfo));
    }

    @Override
    public void onHearingChannelsStatus(BluetoothDevice device, HearingChannelsStatus status) {
        callbackEvent(callback -> callback.onHearingChannelsStatus(device, status));
    }

    @Override
    public void onPeripheralsModeChange(BluetoothDevice device, int deviceMode) {
        callbackEvent(callback -> callback.onPeripheralsModeChange(device, deviceMode));
    }

    @Override
    public void onSoundCardEqChange(BluetoothDevice device, EqInfo eqInfo) {
        callbackEvent(callback -> callback.onSoundCardEqChange(device, eqInfo));
    }

    @Override
    public void onSoundCardStatusChange(BluetoothDevice device, long dataTag, byte[] mData) {
        // The dataTag and the byte payload are passed unchanged; the manager does not relate one
        // to the other.
        callbackEvent(callback -> callback.onSoundCardStatusChange(device, dataTag, mData));
    }

    @Override
    public void onLightControlInfo(BluetoothDevice device, LightControlInfo info) {
        callbackEvent(callback -> callback.onLightControlInfo(device, info));
    }

    /**
     * Drops all listeners and removes every runnable still queued on the main-looper handler;
     * passing null matches all of them, so pending events are discarded. A dispatch already
     * running sees an empty list on its next run. The manager stays usable, and listeners can be
     * registered again afterwards.
     */
    public void release() {
        callbacks.clear();
        mUIHandler.removeCallbacksAndMessages(null);
    }

}
