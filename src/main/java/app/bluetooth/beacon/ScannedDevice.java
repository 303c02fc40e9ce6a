/*
 * Combines a BLE scan result and its parsed packet into one device record. The constructor copies
 * the packet's connected, pairable and custom-SPP flags. It takes battery levels and charging
 * flags only from a StandardAdvPacket, and it resolves a second BluetoothDevice from the MAC
 * carried in the packet. Equality and hashing use that packet MAC rather than the address the scan
 * reported, so two results carrying one packet MAC count as the same device.
 */
package app.bluetooth.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import java.util.Deque;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

public class ScannedDevice {
    public static UUID SERVICE_UUID = UUID.fromString("0000fdb3-0000-1000-8000-00805f9b34fb");
    private static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static UUID CUSTOM_UUID = UUID.fromString("B6632277-0642-458B-A7A0-23FB1DC92C93");

    private BluetoothDevice scanDevice; // 扫描到的对象
    private BluetoothDevice remoteDevice;

    private boolean connected; // 是否和手机或其他设备连接
    private boolean pairable; // 配对模式
    private boolean useCustomSppUuid; // 是否使用自定义 SPP UUID
    private int batteryLeft; // 左耳电量
    private int batteryRight; // 右耳电量
    private int batteryCase; // 耳机仓的
    private boolean leftCharging; // 左耳是否正在充电
    private boolean rightCharging; // 右耳是否正在充电
    private boolean caseCharging; // 耳机仓是否正在充电
    private AdvPacket packet; // 最新一次的广播包
    private int retryLimit = 15; // 重试次数限制

    private final Deque pendingCommands = new LinkedBlockingDeque();

    public ScannedDevice(ScanResult scanResult, TypedAdvPacket advPacket) {
        this.scanDevice = scanResult.getDevice();
        this.packet = advPacket;
        this.connected = advPacket.isConnected();
        this.pairable = advPacket.isActive();
        this.useCustomSppUuid = advPacket.isUseCustomSppUuid();
        // AdvPacket always sets version 1, so only the type test decides; any other packet type
        // leaves all levels at 0 and all charging flags false.
        if (advPacket.getVersion() == 1 && advPacket instanceof StandardAdvPacket) {
            StandardAdvPacket standardPacket = (StandardAdvPacket) advPacket;
            this.batteryLeft = standardPacket.getLeftLevel();
            this.batteryRight = standardPacket.getRightLevel();
            this.batteryCase = standardPacket.getCaseLevel();
            this.leftCharging = standardPacket.isLeftCharging();
            this.rightCharging = standardPacket.isRightCharging();
            this.caseCharging = standardPacket.isCaseCharging();
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and
        // AddressUtils produces the upper-case, colon-separated form it accepts.
        remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(advPacket.getAddress());
    }

    /**
     * This is the address of the scanned device itself; getRemoteAddress returns the one decoded
     * from the packet.
     */
    public String getAddress() {
        return scanDevice.getAddress();
    }

    public String getRemoteAddress() {
        return remoteDevice.getAddress();
    }

    public String getName() {
        return remoteDevice.getName();
    }

    public String getDisplayName() {
        return getName();
    }


    @Override
    public boolean equals(Object o) {
        // Any object that is not a ScannedDevice falls through to Object.equals and so compares
        // unequal.
        if (o instanceof ScannedDevice) {
            ScannedDevice another = (ScannedDevice) o;
            return getRemoteAddress().equals(another.getRemoteAddress());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return getRemoteAddress().hashCode();
    }

}
