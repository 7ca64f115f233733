/*
 * Keeps Bluetooth address records for the app in shared preferences, through one lazily created
 * instance. For a dual-mode device it stores a two-way mapping between its BLE and classic
 * addresses, each address being a preference key whose value is the other address. It also keeps
 * the last reconnected BLE address, a history of up to ten devices, and the phone's virtual
 * address. The history is parsed once when the instance is built, changed in memory, and written
 * back as text by the save, sync and remove methods.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.jieli.bluetooth.bean.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.HistoryBtDeviceList;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备地址管理者（双模蓝牙地址）
 */
public class DeviceAddrManager {
    /**
     * 记录最后一次回连的BLE地址
     */
    private static final String KEY_CACHE_BLE_DEVICE = "cache_ble_device";
    /**
     * 手机虚拟地址
     */
    private static final String KEY_PHONE_VIRTUAL_ADDRESS = "phone_virtual_address";

    /**
     * Preference key for the serialized history list, read in the constructor and rewritten after
     * each history change.
     */
    private static final String KEY_HISTORY_BLE_DEVICE = "history_ble_device";
    private static String TAG = "DeviceAddrManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DeviceAddrManager instance = null;
    /**
     * Starts at -1; it is only read and written through its getter and setter here.
     */
    private int mCacheBluetoothPriority = -1;
    private boolean isChangeBleForUpgrade = false;
    /**
     * Null when nothing was stored, the stored text failed to parse, or clearHistoryDeviceList
     * ran; the history methods create it again on demand.
     */
    private HistoryBtDeviceList mHistoryBtDeviceList;

    /**
     * Non-static inner class, so it is created through an instance of the manager, as
     * putDeviceAddr does; it carries one of the three result codes and, on a change, the BLE
     * address that was replaced.
     */
    public class SaveAddrResult {

        /**
         * 操作成功但是没有更换地址
         */
        public static final int RESULT_OP_SUCCESS = 1;
        /**
         * 操作成功并且更换了地址
         */
        public static final int RESULT_OP_CHANGE_BLE = 2;
        /**
         * 操作失败
         */
        public static final int RESULT_OP_FAILED = 0;

        /**
         * 结果码
         */
        private int result;
        /**
         * 被替换的BLE地址
         */
        private String replaceBleAddr;

        public void setResult(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }

        public void setReplaceBleAddr(String replaceBleAddr) {
            this.replaceBleAddr = replaceBleAddr;
        }

        public String getReplaceBleAddr() {
            return replaceBleAddr;
        }

        @Override
        public String toString() {
            return "SaveAddrResult{" +
                    "result=" + result +
                    ", replaceBleAddr='" + replaceBleAddr + '\'' +
                    '}';
        }
    }

    /**
     * Loads the history once; an empty or unparsable stored value leaves the list null.
     */
    private DeviceAddrManager() {
        String historyJson = PreferencesHelper.getSharedPreferences(CommonUtil.getMainContext())
                .getString(KEY_HISTORY_BLE_DEVICE, "");
        mHistoryBtDeviceList = getHistoryBleDeviceList(historyJson);
    }

    /**
     * Clears the singleton reference through release before the object is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once an instance exists, and
     * the second check inside the lock stops two threads from both constructing one.
     */
    public static DeviceAddrManager getInstance() {
        if (instance == null) {
            synchronized (DeviceAddrManager.class) {
                if (instance == null) {
                    instance = new DeviceAddrManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存BluetoothDevice的地址
     * @param device BluetoothDevice
     */
    public void saveBluetoothDeviceAddr(BluetoothDevice device) {
        // A null device skips the list update, but the current list is still written back below.
        if (device != null) {//保存蓝牙地址
            // A fresh record is built each call, so a repeat save replaces the stored name and
            // type as well as moving the entry.
            HistoryBluetoothDevice historyBluetoothDevice = new HistoryBluetoothDevice();
            historyBluetoothDevice.setName(device.getName());
            historyBluetoothDevice.setType(device.getType());
            historyBluetoothDevice.setAddress(device.getAddress());


            // With no history yet, the list starts with just this device.
            if (mHistoryBtDeviceList == null) {
                mHistoryBtDeviceList = new HistoryBtDeviceList();
                List<HistoryBluetoothDevice> dataList = new ArrayList<>();
                dataList.add(historyBluetoothDevice);
                mHistoryBtDeviceList.setList(dataList);
            } else {
                List<HistoryBluetoothDevice> dataList = mHistoryBtDeviceList.getList();
                if (dataList == null) {
                    dataList = new ArrayList<>();
                    dataList.add(historyBluetoothDevice);
                } else {
                    // Matches the stored address or the address mapped to it, so a classic address
                    // finds an entry saved under its paired BLE address.
                    int index = isContains(dataList, historyBluetoothDevice.getAddress());
                    if (index == -1) {
                        // The list runs oldest to newest; at ten entries a new address drops index
                        // 0 first, so the cap stays at ten.
                        if (dataList.size() == 10) {
                            dataList.remove(0);
                        }
                    } else {//去重,先删除旧记录再保存
                        // Removing the old entry and appending again below moves a known device to
                        // the newest position, with no duplicate.
                        dataList.remove(index);
                    }
                    dataList.add(historyBluetoothDevice);
                }
                mHistoryBtDeviceList.setList(dataList);
            }
        }


        // Nothing is written when the list is null, since the converter then returns null.
        String json = covertHistoryBleDeviceListToJson(mHistoryBtDeviceList);
        if (!TextUtils.isEmpty(json)) {
            PreferencesHelper.putStringValue(CommonUtil.getMainContext(), KEY_HISTORY_BLE_DEVICE, json);
        }
    }

    /**
     * 从历史回连设备集合中移除记录。
     */
    public HistoryBluetoothDevice removeHistoryBluetoothDevice() {
        // Only the newest entry, at the end of the list, is considered; it is returned whether or
        // not it was removed, and null comes back when the history is empty.
        HistoryBluetoothDevice historyBluetoothDevice = null;
        String mCacheBleAddr = getCacheBleDeviceAddr();
        if (mHistoryBtDeviceList != null) {
            List<HistoryBluetoothDevice> dataList = mHistoryBtDeviceList.getList();
            if (dataList != null && dataList.size() > 0) {
                historyBluetoothDevice = dataList.get(dataList.size() - 1);

                if (historyBluetoothDevice != null) {
                    // The newest entry is deleted and persisted only when it matches the cached
                    // last BLE address.
                    if (BluetoothUtil.isMatchDevice(mCacheBleAddr, historyBluetoothDevice.getAddress())) {
                        //删除历史记录
                        if (dataList.remove(historyBluetoothDevice)) {
                            syncHistoryBluetoothDeviceRecord(dataList);
                        }
                    }

                }
            }
        }
        return historyBluetoothDevice;
    }

    /**
     * 同步历史回连设备记录
     *
     * @param dataList 需要同步的历史回连设备记录
     */
    public void syncHistoryBluetoothDeviceRecord(List<HistoryBluetoothDevice> dataList) {
        // A null list is ignored; otherwise it becomes the held history and is written to
        // preferences.
        if (dataList != null) {
            if (mHistoryBtDeviceList == null) {
                mHistoryBtDeviceList = new HistoryBtDeviceList();
            }
            mHistoryBtDeviceList.setList(dataList);
            String json = covertHistoryBleDeviceListToJson(mHistoryBtDeviceList);
            if (!TextUtils.isEmpty(json)) {
                JL_Log.i(TAG, "-syncHistoryBluetoothDeviceRecord- json : " + json);
                PreferencesHelper.putStringValue(CommonUtil.getMainContext(), KEY_HISTORY_BLE_DEVICE, json);
            }
        }

    }

    /**
     * 保存BLEAddress
     *
     * @param address ble_address
     */
    public void saveBleAddress(String address) {
        PreferencesHelper.putStringValue(CommonUtil.getMainContext(), KEY_CACHE_BLE_DEVICE, address);
    }

    /**
     * 保存最近一次的BLE地址
     *
     * @param device BluetoothDevice
     */
    public void saveCacheBleDeviceAddr(BluetoothDevice device) {
        // A BLE device caches its own address; for any other device type the BLE address mapped to
        // its address is cached, and with no mapping the previous cache is left unchanged.
        if (device != null) {
            if (BluetoothUtil.isBleDevice(device)) {
                saveBleAddress(device.getAddress());
            } else {//双模 double mode
                String mappedAddr = getDeviceAddr(device.getAddress());
                if (!TextUtils.isEmpty(mappedAddr)) {
                    saveBleAddress(mappedAddr);
                }
            }
        }
    }

    /**
     * 获取最近一次的BLE地址
     *
     * @return cacheBleAddr string
     */
    public String getCacheBleDeviceAddr() {
        // Returns an empty string when no address has been cached.
        return PreferencesHelper.getSharedPreferences(CommonUtil.getMainContext()).getString(KEY_CACHE_BLE_DEVICE, "");
    }

    /**
     * 移除缓存的BLE地址
     */
    public void removeCacheBluetoothDeviceAddr() {
        // The history removal must run before the cache key is deleted, because
        // removeHistoryBluetoothDevice reads the cached address to decide whether to drop the
        // newest entry.
        String mBleAddr = getCacheBleDeviceAddr();
        if (!TextUtils.isEmpty(mBleAddr)) {
            removeDeviceAddr(mBleAddr);
            removeHistoryBluetoothDevice();
        }
        PreferencesHelper.remove(CommonUtil.getMainContext(), KEY_CACHE_BLE_DEVICE);
    }

    /**
     * 获取缓存的设备列表
     *
     * @return BluetoothDeviceList
     */
    public List<HistoryBluetoothDevice> getCacheBleDeviceList() {
        // Returns the list held by the history object, or null when there is no history.
        return mHistoryBtDeviceList != null ? mHistoryBtDeviceList.getList() : null;
    }

    /**
     * 清空历史设备列表记录
     */
    public void clearHistoryDeviceList() {
        // The stored copy and the in-memory list are both dropped, so the next save or sync starts
        // a new history.
        PreferencesHelper.remove(CommonUtil.getMainContext(), KEY_HISTORY_BLE_DEVICE);
        mHistoryBtDeviceList = null;
    }

    /**
     * 根据提供的双模蓝牙地址，保存记录并且返回结果。
     *
     * @param bleAddr 蓝牙地址
     * @param breAddr 双模传统蓝牙地址
     * @return 保存结果以及旧的bleAddress。 {@link SaveAddrResult}
     */
    public SaveAddrResult putDeviceAddr(String bleAddr, String breAddr) {
        // Starts as failed, which is what comes back when either address is empty.
        SaveAddrResult result = new SaveAddrResult();
        result.setResult(SaveAddrResult.RESULT_OP_FAILED);
        if (!TextUtils.isEmpty(bleAddr) && !TextUtils.isEmpty(breAddr)) {
            // Looks up which BLE address the classic address is currently paired with.
            String mCacheBleAddr = getDeviceAddr(breAddr);
            JL_Log.i(TAG, "-putDeviceAddr- mCacheBleAddr : " + mCacheBleAddr + " , bleAddr : " + bleAddr);
            // Example: classic B was paired with BLE A1 and is now given A2, so the result is
            // RESULT_OP_CHANGE_BLE with A1 as the replaced address. The history entry A1 is
            // renamed to A2, and the pair A1 and B is removed in both directions. With no pairing,
            // or with A1 equal to A2, the result is RESULT_OP_SUCCESS.
            if (TextUtils.isEmpty(mCacheBleAddr) || mCacheBleAddr.equals(bleAddr)) {
                result.setResult(SaveAddrResult.RESULT_OP_SUCCESS);
            } else {
                result.setResult(SaveAddrResult.RESULT_OP_CHANGE_BLE);
                result.setReplaceBleAddr(mCacheBleAddr);
                //更新缓存历史记录
                replaceHistoryBtDeviceRecord(mCacheBleAddr, bleAddr);

                // Clears the old pair in both directions before the classic address key is written
                // again below with the new BLE address.
                removeDeviceAddr(mCacheBleAddr);
            }
            // Both directions are written so either address can look up the other through
            // getDeviceAddr.
            PreferencesHelper.putStringValue(CommonUtil.getMainContext(), bleAddr, breAddr);
            PreferencesHelper.putStringValue(CommonUtil.getMainContext(), breAddr, bleAddr);
        }
        return result;
    }

    /**
     * 获取双模地址映射关系
     *
     * @param deviceAddr 设备地址
     * @return 映射的另一地址
     */
    public String getDeviceAddr(String deviceAddr) {
        // The address itself is the preference key, in the same store as the fixed keys above; the
        // result is an empty string when no pairing exists.
        return PreferencesHelper.getSharedPreferences(CommonUtil.getMainContext()).getString(deviceAddr, "");
    }

    /**
     * 移除双模地址映射关系
     *
     * @param deviceAddr 设备地址
     */
    public void removeDeviceAddr(String deviceAddr) {
        // Removes the partner's key first, using the value read before the address's own key is
        // deleted, so the pairing is gone in both directions.
        if (!TextUtils.isEmpty(deviceAddr)) {
            String value = getDeviceAddr(deviceAddr);
            if (!TextUtils.isEmpty(value)) {
                PreferencesHelper.remove(CommonUtil.getMainContext(), value);
            }
            PreferencesHelper.remove(CommonUtil.getMainContext(), deviceAddr);
        }
    }

    public boolean isChangeBleForUpgrade() {
        return isChangeBleForUpgrade;
    }

    public void setChangeBleForUpgrade(boolean changeBleForUpgrade) {
        isChangeBleForUpgrade = changeBleForUpgrade;
    }

    public int getCacheBluetoothPriority() {
        return mCacheBluetoothPriority;
    }

    public void setCacheBluetoothPriority(int cacheBluetoothPriority) {
        mCacheBluetoothPriority = cacheBluetoothPriority;
    }

    /**
     * 获取虚拟地址
     *
     * @return byte[] phone virtual address
     */
    public byte[] getPhoneVirtualAddress() {
        // Without the main context there is no preference store to read, so null is returned.
        if (CommonUtil.getMainContext() == null) {
            JL_Log.w(TAG, "main context is null. error");
            return null;
        }
        String mVirtualAddr = PreferencesHelper.getSharedPreferences(CommonUtil.getMainContext()).getString(KEY_PHONE_VIRTUAL_ADDRESS, "");
        // When nothing is cached, a virtual address is generated and saved as hex, so later calls
        // and getCachePhoneVirtualAddress return the same bytes.
        if (TextUtils.isEmpty(mVirtualAddr)) {
            byte[] virtualAddrBuf = BluetoothUtil.getVirtualAddress();
            if (virtualAddrBuf != null && virtualAddrBuf.length > 0) {
                mVirtualAddr = CHexConver.byte2HexStr(virtualAddrBuf, virtualAddrBuf.length);
                PreferencesHelper.putStringValue(CommonUtil.getMainContext(), KEY_PHONE_VIRTUAL_ADDRESS, mVirtualAddr);
            }
        }
        JL_Log.i(TAG, "-getPhoneVirtualAddress- mVirtualAddr : " + mVirtualAddr);
        // The stored hex string is turned back into bytes; null when none could be read or
        // generated.
        if (!TextUtils.isEmpty(mVirtualAddr)) {
            return BluetoothUtil.hexStringCovertToByteArray(mVirtualAddr);
        }
        return null;
    }

    /**
     * 获取缓存的虚拟地址，没有时由手机EDR地址生成
     *
     * @return byte[]
     */
    public byte[] getCachePhoneVirtualAddress() {
        // Reads the same cached value as getPhoneVirtualAddress, but its fallback is derived from
        // the phone's own address and is not saved.
        if (CommonUtil.getMainContext() == null) {
            JL_Log.w(TAG, "main context is null. error");
            return null;
        }
        String mVirtualAddr = PreferencesHelper.getSharedPreferences(CommonUtil.getMainContext()).getString(KEY_PHONE_VIRTUAL_ADDRESS, "");
        if (TextUtils.isEmpty(mVirtualAddr)) {
            String btMacAddr = BluetoothUtil.getBluetoothMacAddress();
            // An empty address, or one equal to this fixed value, gives no fallback, and the
            // method returns null.
            if (!TextUtils.isEmpty(btMacAddr) && !btMacAddr.equals("02:00:00:00:00:00")) {
                byte[] edrAddrBuf = BluetoothUtil.addressCovertToByteArray(btMacAddr);
                // At least six bytes are needed because bytes 2 to 5 are copied; for address bytes
                // b0 to b5 the virtual address is b2 b3 b4 b5.
                if (edrAddrBuf != null && edrAddrBuf.length >= 6) {
                    byte[] virtualAddr = new byte[4];
                    System.arraycopy(edrAddrBuf, 2, virtualAddr, 0, 4);
                    mVirtualAddr = CHexConver.byte2HexStr(virtualAddr, virtualAddr.length);
                }
            }
        }
        JL_Log.i(TAG, "-getCachePhoneVirtualAddress- mVirtualAddr : " + mVirtualAddr);
        if (!TextUtils.isEmpty(mVirtualAddr)) {
            return BluetoothUtil.hexStringCovertToByteArray(mVirtualAddr);
        }
        return null;
    }

    /**
     * Only drops the static reference; the next getInstance builds a new instance that reloads the
     * history from preferences.
     */
    public void release() {
        instance = null;
    }

    /**
     * 从Json中解析出HistoryBtDeviceList对象
     *
     * @param jsonContent HistoryBtDeviceList Json格式的对象
     * @return 解析结果，失败时为null
     */
    private static HistoryBtDeviceList getHistoryBleDeviceList(String jsonContent) {
        // Empty input gives null without parsing, and any exception from Gson is printed and also
        // gives null.
        HistoryBtDeviceList cacheList = null;
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                cacheList = new GsonBuilder().create().fromJson(jsonContent, HistoryBtDeviceList.class);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return cacheList;
    }

    /**
     * The list's toString output is what gets stored; a null list gives null, so callers skip the
     * write.
     */
    private static String covertHistoryBleDeviceListToJson(HistoryBtDeviceList historyBtDeviceList) {
        String json = null;
        if (historyBtDeviceList != null) {
            json = historyBtDeviceList.toString();
        }
        return json;
    }

    /**
     * 查询地址是否存在于历史记录中
     * 记录的地址或其映射地址相同即视为存在
     *
     * @param dataList            历史回连设备地址列表
     * @param bluetoothDeviceAddr 指定的设备地址
     * @return 存在时返回下标，否则返回-1
     */
    public int isContains(List<HistoryBluetoothDevice> dataList, String bluetoothDeviceAddr) {
        // Returns the index of the first match; null entries are skipped, and each entry costs one
        // preference lookup for its mapped address.
        int ret = -1;
        if (dataList != null && dataList.size() > 0 && !TextUtils.isEmpty(bluetoothDeviceAddr)) {
            for (int i = 0; i < dataList.size(); i++) {
                HistoryBluetoothDevice device = dataList.get(i);
                if (device != null) {

                    String historyAddr = device.getAddress();
                    String mappedAddr = getDeviceAddr(historyAddr);

                    if (bluetoothDeviceAddr.equals(historyAddr) || bluetoothDeviceAddr.equals(mappedAddr)) {
                        ret = i;
                        break;
                    }

                }
            }
        }
        return ret;
    }


    /**
     * 替换历史回连BLE地址记录
     *
     * @param oldBleAddr 历史回连BLE地址
     * @param newBleAddr 替代更新的BLE地址
     */
    private void replaceHistoryBtDeviceRecord(String oldBleAddr, String newBleAddr) {
        // Only the first entry whose address exactly equals oldBleAddr is changed, in place in the
        // held list; the stored text picks this up on the next save or sync of the history.
        List<HistoryBluetoothDevice> mHistoryList = getCacheBleDeviceList();
        if (TextUtils.isEmpty(oldBleAddr) || TextUtils.isEmpty(newBleAddr) || mHistoryList == null) {
            return;
        }
        for (HistoryBluetoothDevice historyDevice : mHistoryList) {
            if (historyDevice != null) {
                String historyAddr = historyDevice.getAddress();
                if (oldBleAddr.equals(historyAddr)) {
                    historyDevice.setAddress(newBleAddr);
                    break;
                }

            }
        }
    }
}
