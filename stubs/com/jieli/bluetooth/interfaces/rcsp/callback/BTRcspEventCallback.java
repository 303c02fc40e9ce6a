// Stand-in for the Jieli RCSP SDK's event callback: every event is a no-op until overridden.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;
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
import java.util.List;

public abstract class BTRcspEventCallback {

    public void onDevStorageInfoChange(BluetoothDevice device, DevStorageInfo devStorage) {
    }

    public void onAlarmListChange(BluetoothDevice device, AlarmListInfo alarmListInfo) {
    }

    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
    }

    public void onDeviceResponse(BluetoothDevice device, CommandBase response) {
    }

    public void onSearchDevice(BluetoothDevice device, SearchDevParam searchDevParam) {
    }

    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {
    }

    public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> voiceModeList) {
    }

    public void onDeviceModeChange(BluetoothDevice device, int mode) {
    }

    public void onSwitchConnectedDevice(BluetoothDevice device) {
    }

    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
    }

    public void onDeviceVoiceData(BluetoothDevice device, VoiceData voiceData) {
    }

    public void onDeviceVadEnd(BluetoothDevice device) {
    }

    public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
    }

    public void onFileFormatChange(BluetoothDevice device, String format) {
    }

    public void onDeviceRequestOp(BluetoothDevice device, int op) {
    }

    public void onVolumeChange(BluetoothDevice device, VolumeInfo volumeInfo) {
    }

    public void onBatteryChange(BluetoothDevice device, BatteryInfo batteryInfo) {
    }

    public void onTwsStatusChange(BluetoothDevice device, boolean isConnected) {
    }

    public void onAuxStatusChange(BluetoothDevice device, boolean isConnected) {
    }

    public void onID3MusicInfo(BluetoothDevice device, ID3MusicInfo id3MusicInfo) {
    }

    public void onPeripheralsConnectStatusChange(BluetoothDevice device, boolean connect, String macAddress) {
    }

    public void onDynamicLimiter(BluetoothDevice device, DynamicLimiterParam dynamicLimiterParam) {
    }

    public void onReverberation(BluetoothDevice device, ReverberationParam reverberationParam) {
    }

    public void onHighAndBassChange(BluetoothDevice device, int high, int bass) {
    }

    public void onVoiceFunctionChange(BluetoothDevice device, VoiceFunc voiceFunc) {
    }

    public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {
    }

    public void onPlayModeChange(BluetoothDevice device, PlayModeInfo playModeInfo) {
    }

    public void onFmStatusChange(BluetoothDevice device, FmStatusInfo fmStatusInfo) {
    }

    public void onFmChannelsChange(BluetoothDevice device, List<ChannelInfo> channelInfoList) {
    }

    public void onFrequencyTx(BluetoothDevice device, float frequency) {
    }

    public void onMusicStatusChange(BluetoothDevice device, MusicStatusInfo musicStatusInfo) {
    }

    public void onMusicNameChange(BluetoothDevice device, MusicNameInfo musicNameInfo) {
    }

    public void onAdapterStatus(boolean isOn, boolean macAddress) {
    }

    public void onDiscoveryStatus(boolean isStart, boolean isSuccess) {
    }

    public void onDiscovery(BluetoothDevice device) {
    }

    public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
    }

    public void onBondStatus(BluetoothDevice device, int bondStatus) {
    }

    public void onConnection(BluetoothDevice device, int connection) {
    }

    public void onSppStatus(BluetoothDevice device, int sppStatus) {
    }

    public void onA2dpStatus(BluetoothDevice device, int a2dpStatus) {
    }

    public void onHfpStatus(BluetoothDevice device, int hfpStatus) {
    }

    public void onDeviceSettingsInfo(BluetoothDevice device, int op, ADVInfoResponse info) {
    }

    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo eqPresetInfo) {
    }

    public void onPhoneCallStatusChange(BluetoothDevice device, int status) {
    }

    public void onError(BaseError error) {
    }

    public void onExpandFunction(BluetoothDevice device, int funcId, byte[] data) {
    }

    public void onDeviceData(BluetoothDevice device, byte[] data) {
    }

    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg message) {
    }

    public void onAlarmDefaultBellListChange(BluetoothDevice device, List<DefaultAlarmBell> list) {
    }

    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {
    }

    public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {
    }

    public void onMandatoryUpgrade(BluetoothDevice device) {
    }

    public void onHearingAssistInfo(BluetoothDevice device, HearingAssistInfo info) {
    }

    public void onDoubleConnectionChange(BluetoothDevice device, DoubleConnectionState state) {
    }

    public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo connectedBtInfo) {
    }

    public void onHearingChannelsStatus(BluetoothDevice device, HearingChannelsStatus status) {
    }

    public void onPeripheralsModeChange(BluetoothDevice device, int deviceMode) {
    }

    public void onSoundCardEqChange(BluetoothDevice device, EqInfo eqInfo) {
    }

    public void onSoundCardStatusChange(BluetoothDevice device, long dataTag, byte[] mData) {
    }

    public void onLightControlInfo(BluetoothDevice device, LightControlInfo info) {
    }

}
