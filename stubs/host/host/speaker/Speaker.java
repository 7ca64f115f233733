// Stand-in for the Bluetooth smart speaker: a BLE + classic device on Robolectric's shadows that speaks the app's data-link protocol with real state.
package host.speaker;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The speaker: found by a BLE scan (advert with the "JLAISDK" flag data), connected over GATT
 * (write/notify characteristics) or RFCOMM, paired by the challenge of Auth, then answering every
 * command with its own state. Use from the test thread:
 * <pre>
 * Speaker speaker = Speaker.start(context, new Speaker.Options());
 * manager.connect(speaker.getBleDevice());
 * Speaker.await(() -> connected, 10000);
 * speaker.pressVoiceKey("今天天气怎么样");
 * </pre>
 */
public class Speaker {
    static final UUID UUID_SERVICE = UUID.fromString("f73ef704-aa0f-402b-adca-fd5f542c1b53");
    static final UUID UUID_WRITE = UUID.fromString("f73ef705-aa0f-402b-adca-fd5f542c1b53");
    static final UUID UUID_NOTIFY = UUID.fromString("f73ef706-aa0f-402b-adca-fd5f542c1b53");
    static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset GBK = Charset.forName("GBK");

    /** What the speaker is and how it behaves; set before start. */
    public static class Options {
        public String name = "AI音箱";
        public String bleAddress = "C0:FF:EE:00:00:01";
        public String edrAddress = "C0:FF:EE:00:00:02";
        public String versionName = "1.0.3";
        public String protocolVersion = "V_2.1";
        public int platform = 0;
        public String license = "licence-placeholder";
        public int functionMask = 0x1F;
        public boolean stSdk = false;
        public int mandatoryUpgrade = 0;
        /** Keeps two firmware images: takes an update while running and boots it at the next restart. */
        public boolean doubleBackup = true;
        /** Its target info carries its classic address. */
        public boolean edrAddressInInfo = true;
        /** The classic link (A2DP and HFP) is up when the app connects. */
        public boolean edrConnected = true;
        /** Answers the app's pairing challenge with wrong bytes. */
        public boolean wrongAuth = false;
        /** Commands the speaker never answers. */
        public Set<Integer> silentOpcodes = new HashSet<>();
        /** Pushes its battery, file formats and music before it answers the app's request for its info. */
        public boolean pushesBeforeInfo = false;
    }

    /** A file or folder of a card. */
    public static class Node {
        public final String name;
        public final int cluster;
        public final boolean file;
        public final List<Node> children = new ArrayList<>();
        public String lyric;

        public Node(String name, int cluster, boolean file) {
            this.name = name;
            this.cluster = cluster;
            this.file = file;
        }

        public Node add(Node child) {
            children.add(child);
            return child;
        }
    }

    /** An alarm of the clock. */
    public static class Alarm {
        public int index, hour, min, repeat;
        public boolean open;
        public String name;

        public Alarm(int index, int hour, int min, int repeat, boolean open, String name) {
            this.index = index;
            this.hour = hour;
            this.min = min;
            this.repeat = repeat;
            this.open = open;
            this.name = name;
        }
    }

    /** Band gains of the EQ modes 0 normal .. 5 country; a band sent as 127 takes its mode's gain. */
    static final byte[][] EQ_PRESETS = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {5, 3, -1, -3, -1, 1, 4, 6, 7, 7},
            {-1, 2, 4, 5, 4, 1, -1, -1, -1, -1},
            {4, 3, 2, 1, 0, 0, 0, 1, 2, 3},
            {3, 2, 1, 2, -1, -1, 0, 1, 2, 3},
            {2, 1, 0, 0, -1, 0, 1, 2, 3, 3}};

    // state
    public final Options options;
    public volatile int volume = 16, maxVolume = 31, battery = 80, curFunction = 1;
    public volatile int eqMode = 0;
    public final byte[] eq = new byte[10];
    public String formats = "MP3,WMA,WAV,FLAC";
    public volatile boolean playing, auxPlaying, fmPlaying;
    public volatile int playMode = 1, currentDev = 1, fmFreq = 1015, fmChannel = 0, fmMode, musicTime;
    public volatile Node currentFile;
    public final List<Integer> fmChannels = new CopyOnWriteArrayList<>(Arrays.asList(889, 1015, 1067));
    /** In slot order, as the speaker stores and lists them. */
    public final List<Alarm> alarms = new CopyOnWriteArrayList<>();
    /** Storage by device index (0 USB, 1 SD, ...); the handle of device i is 0x100 + i. */
    public final Node[] cards = new Node[5];
    public volatile String phoneNumber;
    public volatile byte[] time;
    public final List<byte[]> customData = new CopyOnWriteArrayList<>();
    /** Every command of the app, and every reply of the app to the speaker's commands. */
    public final List<Frames.Frame> commands = new CopyOnWriteArrayList<>();
    public final List<Frames.Frame> replies = new CopyOnWriteArrayList<>();
    /** The firmware update: size and version asked by 226, blocks taken after 227, kept by 229. */
    public final ByteArrayOutputStream update = new ByteArrayOutputStream();
    public volatile boolean updating;
    private volatile int updateSize;
    private volatile String updateVersion, nextVersion;
    /** Looper time the speaker takes to store one block of an update. */
    static final long BLOCK_WRITE_MS = 20;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice bleDevice;
    private final BluetoothDevice edrDevice;
    private final BluetoothAdapter adapter;
    private volatile Link link;
    private int sn;
    private boolean started;

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertise();
            if (started) main.postDelayed(this, 500);
        }
    };

    private Speaker(Context context, Options options) {
        this.context = context;
        this.options = options;
        adapter = BluetoothAdapter.getDefaultAdapter();
        bleDevice = adapter.getRemoteDevice(options.bleAddress);
        edrDevice = adapter.getRemoteDevice(options.edrAddress);
        Node sd = new Node("SD卡", 0, false);
        Node music = sd.add(new Node("音乐", 10, false));
        for (int i = 1; i <= 12; i++) {
            Node song = music.add(new Node(String.format("歌曲%02d.mp3", i), 100 + i, true));
            song.lyric = "[00:00.00]歌曲" + i + "\n[00:05.00]第一句歌词\n[00:10.00]第二句歌词\n";
        }
        sd.add(new Node("故事.mp3", 20, true));
        cards[1] = sd;
        cards[4] = new Node("线路输入", 0, false);
        alarms.add(new Alarm(0, 7, 30, 0x3E, true, "起床"));
    }

    /** Makes the speaker visible and connectable; the app's permissions for Bluetooth are granted. */
    public static Speaker start(Context context, Options options) {
        Speaker speaker = new Speaker(context, options);
        speaker.setUp();
        return speaker;
    }

    private void setUp() {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        ShadowBluetoothDevice ble = shadowOf(bleDevice);
        ble.setType(BluetoothDevice.DEVICE_TYPE_LE);
        ble.setName(options.name);
        ble.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                openGatt(gatt);
            }
        });
        ShadowBluetoothDevice edr = shadowOf(edrDevice);
        edr.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        edr.setName(options.name);
        edr.setBondState(BluetoothDevice.BOND_BONDED);
        edr.setUuids(new ParcelUuid[]{ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB"),
                ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB"), new ParcelUuid(UUID_SPP)});
        shadowAdapter.setBondedDevices(new HashSet<>(Collections.singletonList(edrDevice)));
        int state = options.edrConnected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ShadowBluetoothA2dp shadowA2dp = Shadow.extract(a2dp);
        shadowA2dp.addDevice(edrDevice, state);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        ShadowBluetoothHeadset shadowHeadset = Shadow.extract(headset);
        shadowHeadset.addDevice(edrDevice, state);
        shadowAdapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
        try {
            BluetoothSocket socket = edrDevice.createRfcommSocketToServiceRecord(UUID_SPP);
            startSpp(socket);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        started = true;
        main.post(advertiser);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(advertiser);
        Link current = link;
        if (current != null) current.close();
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public BluetoothDevice getEdrDevice() {
        return edrDevice;
    }

    /** Runs the main looper (and waits for the speaker's threads) until the condition holds. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            SystemClock.sleep(0);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /* ---------------- advert ---------------- */

    /** Hands the advert to every BLE scan the app runs, and the classic device to a discovery. */
    public void advertise() {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        ScanRecord record = ScanRecord.parseFromBytes(advert());
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(bleDevice, record, -50, SystemClock.elapsedRealtimeNanos()));
        }
        if (adapter.isDiscovering()) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, edrDevice));
        }
    }

    /** Flags, then manufacturer data: company id, then TLVs [len][type][data]: 0 "JLAISDK", 1 paired flag 0. */
    static byte[] advert() {
        byte[] flag = "JLAISDK".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(1 + 2 + (2 + flag.length) + 3);
        out.write(0xFF);
        out.write(0x05);
        out.write(0xD6);
        out.write(1 + flag.length);
        out.write(0);
        out.write(flag, 0, flag.length);
        out.write(2);
        out.write(1);
        out.write(0);
        return out.toByteArray();
    }

    /* ---------------- links ---------------- */

    private abstract class Link {
        final Frames frames = new Frames();
        int authStage; // 0 wait random, 1 wait pass, 2 wait answer, 3 framed
        byte[] challenge;

        abstract void send(byte[] data);

        abstract void close();

        void receive(byte[] data) {
            if (authStage < 3) {
                auth(data);
                return;
            }
            for (Frames.Frame frame : frames.feed(data)) {
                if (frame.command) {
                    commands.add(frame);
                    handleCommand(this, frame);
                } else {
                    replies.add(frame);
                }
            }
        }

        private void auth(byte[] data) {
            if (data.length == 17 && data[0] == 0 && authStage <= 1) {
                byte[] answer = Auth.encrypt(data);
                if (options.wrongAuth) answer[5] ^= 0x5A;
                authStage = 1;
                send(answer);
            } else if (authStage == 1 && Auth.isPass(data)) {
                challenge = Auth.random();
                authStage = 2;
                send(challenge);
            } else if (authStage == 2 && Arrays.equals(Auth.encrypt(challenge), data)) {
                authStage = 3;
                send(Auth.PASS);
            }
        }
    }

    private void openGatt(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID_CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        final Link bleLink = new Link() {
            @Override
            void send(final byte[] data) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (link != this_()) return;
                        notify.setValue(data);
                        app.onCharacteristicChanged(gatt, notify);
                    }
                });
            }

            Link this_() {
                return this;
            }

            @Override
            void close() {
                if (link == this) link = null;
                gatt.disconnect();
            }
        };
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && link == bleLink) link = null;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
                if (UUID_WRITE.equals(c.getUuid()) && link == bleLink) bleLink.receive(value);
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onMtuChanged(g, Math.min(mtu, 512), status);
                    }
                });
            }
        });
        link = bleLink;
        main.post(new Runnable() {
            @Override
            public void run() {
                gatt.connect();
            }
        });
    }

    private void startSpp(BluetoothSocket socket) {
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        final InputStream fromApp = shadowSocket.getOutputStreamSink();
        final OutputStream toApp = shadowSocket.getInputStreamFeeder();
        final Link sppLink = new Link() {
            @Override
            synchronized void send(byte[] data) {
                try {
                    toApp.write(data);
                    toApp.flush();
                } catch (IOException e) {
                    close();
                }
            }

            @Override
            void close() {
                if (link == this) link = null;
            }
        };
        Thread reader = new Thread("speaker-spp") {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (started || link == null) {
                    int n;
                    try {
                        n = fromApp.read(buf);
                    } catch (IOException e) {
                        if (link == sppLink) link = null;
                        return;
                    }
                    if (n < 0) return;
                    if (link != sppLink) link = sppLink;
                    sppLink.receive(Arrays.copyOf(buf, n));
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized int nextSn() {
        sn = (sn + 1) & 0xff;
        return sn;
    }

    /* ---------------- what the speaker sends ---------------- */

    /** Sends a command to the app (opcode 4, 5, 9, 13, 16, 0xFF ...). */
    public void sendCommand(int opCode, boolean wantsReply, byte[] param) {
        Link current = link;
        if (current != null) current.send(Frames.command(opCode, nextSn(), wantsReply, param));
    }

    /** Sends data (opcode 1) with a sub opcode: 4 speex, 12 file list, 15 lyric. */
    public void sendData(int xmOpCode, byte[] data) {
        Link current = link;
        if (current != null) current.send(Frames.data(xmOpCode, nextSn(), data));
    }

    /** Pushes attributes of a function (UPDATE_SYS_INFO, 9). */
    public void pushAttrs(int function, byte[] tlvs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(function);
        out.write(tlvs, 0, tlvs.length);
        sendCommand(9, false, out.toByteArray());
    }

    /**
     * The voice key: command 4, the phrase spoken by espeak-ng as speex frames once the app has
     * answered, then command 5. Runs on its own thread; drive the main looper with await().
     */
    public Thread pressVoiceKey(final String phrase) {
        Thread thread = new Thread("speaker-voice") {
            @Override
            public void run() {
                try {
                    byte[] speex = SpeexCodec.encode(SpeexCodec.speak(phrase));
                    int before = countReplies(4);
                    sendCommand(4, true, new byte[]{1, 16, 0});
                    long end = System.currentTimeMillis() + 5000;
                    while (countReplies(4) == before && System.currentTimeMillis() < end) Thread.sleep(10);
                    int pos = 0;
                    while (pos < speex.length) {
                        int start = pos;
                        for (int i = 0; i < 5 && pos < speex.length; i++) pos += 1 + (speex[pos] & 0xff);
                        sendData(4, Arrays.copyOfRange(speex, start, pos));
                        Thread.sleep(20);
                    }
                    sendCommand(5, true, new byte[]{0});
                } catch (IOException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        thread.start();
        return thread;
    }

    /** The open alarms ring: pushed as RTC attribute 2. */
    public void ringAlarm() {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (Alarm alarm : alarms) {
            if (alarm.open) writeAlarm(records, alarm);
        }
        pushAttrs(2, tlv(2, records.toByteArray()));
    }

    /** The ringing ends: RTC attribute 3. */
    public void stopAlarmRinging() {
        pushAttrs(2, tlv(3, new byte[0]));
    }

    /** The speaker changes its mode (0 BT, 1 music, 3 AUX, 4 FM): public attribute 6. */
    public void changeMode(int function) {
        curFunction = function;
        pushAttrs(0xFF, tlv(6, new byte[]{(byte) function}));
    }

    /** A card comes or goes: public attribute 2. */
    public void setCard(int index, Node root) {
        cards[index] = root;
        pushAttrs(0xFF, tlv(2, storage()));
    }

    public int countReplies(int opCode) {
        int n = 0;
        for (Frames.Frame f : replies) if (f.opCode == opCode) n++;
        return n;
    }

    /** The last command of the app with this opcode, or null. */
    public Frames.Frame lastCommand(int opCode) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).opCode == opCode) return commands.get(i);
        }
        return null;
    }

    /* ---------------- answering the app ---------------- */

    private void handleCommand(Link from, Frames.Frame f) {
        if (options.silentOpcodes.contains(f.opCode)) return;
        byte[] reply = new byte[0];
        int status = 0;
        byte[] p = f.payload;
        switch (f.opCode) {
            case 3:
                if (options.pushesBeforeInfo) {
                    pushAttrs(0xFF, concat(tlv(0, attr(0xFF, 0)), tlv(4, attr(0xFF, 4))));
                    pushAttrs(1, concat(tlv(0, attr(1, 0)), tlv(1, attr(1, 1))));
                }
                reply = targetInfo(p.length >= 4 ? u32(p, 0) : -1);
                break;
            case 2: case 6: case 10: case 11: case 17: case 19: case 210: case 231:
                if (f.opCode == 231 && nextVersion != null) options.versionName = nextVersion;
                boolean wasPlaying = playing;
                if (f.opCode == 19 || (f.opCode == 17 && p.length > 0 && p[0] == 5)) playing = false;
                if (f.opCode == 17 && p.length > 0 && p[0] == 4) playing = true;
                if (playing != wasPlaying) pushAttrs(1, tlv(0, attr(1, 0)));
                break;
            case 4: case 5:
                break;
            case 7:
                reply = sysInfo(p[0] & 0xff, p.length >= 5 ? u32(p, 1) : -1);
                break;
            case 8:
                status = setSysInfo(p[0] & 0xff, Arrays.copyOfRange(p, 1, p.length));
                break;
            case 12:
                from.send(Frames.reply(f.opCode, 0, f.sn, reply));
                pathData(p);
                return;
            case 14:
                status = function(p[0] & 0xff, p[1] & 0xff, Arrays.copyOfRange(p, 2, p.length));
                break;
            case 15:
                from.send(Frames.reply(f.opCode, 0, f.sn, reply));
                sendLyric(new String(p, StandardCharsets.UTF_8));
                return;
            case 18:
                phoneNumber = new String(p, StandardCharsets.US_ASCII);
                break;
            case 209:
                reply = new byte[]{p[0], p[1]};
                break;
            case 226:
                updateSize = p.length >= 4 ? u32(p, 0) : 0;
                updateVersion = new String(p, Math.min(4, p.length), Math.max(0, p.length - 4), StandardCharsets.UTF_8);
                reply = new byte[]{(byte) (updateSize > 0 && !updateVersion.equals(options.versionName) ? 0 : 1)};
                break;
            case 227:
                synchronized (update) {
                    update.reset();
                }
                updating = updateSize > 0;
                status = updating ? 0 : 1;
                break;
            case 228: {
                synchronized (update) {
                    status = updating && p.length > 4 && u32(p, 0) == update.size() ? 0 : 1;
                    if (status == 0) update.write(p, 4, p.length - 4);
                }
                final byte[] answer = Frames.reply(f.opCode, status, f.sn, reply);
                main.postDelayed(() -> from.send(answer), BLOCK_WRITE_MS);
                return;
            }
            case 229:
                status = updating && update.size() == updateSize ? 0 : 1;
                nextVersion = status == 0 ? updateVersion : null;
                updating = false;
                break;
            case 240:
                reply = new byte[]{p.length > 0 ? p[0] : 0};
                break;
            case 0xFF:
                customData.add(p);
                break;
            default:
                status = 2;
                break;
        }
        if (f.wantsReply) from.send(Frames.reply(f.opCode, status, f.sn, reply));
    }

    private byte[] targetInfo(int mask) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[][] values = {
                options.versionName.getBytes(StandardCharsets.UTF_8),
                options.protocolVersion.getBytes(StandardCharsets.UTF_8),
                options.edrAddressInInfo ? address(options.edrAddress) : new byte[0],
                address(options.bleAddress),
                {(byte) (options.edrConnected ? 1 : 0)},
                {0x03},
                {(byte) curFunction},
                {(byte) volume, (byte) maxVolume},
                {(byte) battery},
                {(byte) options.platform},
                options.license.getBytes(StandardCharsets.UTF_8),
                {(byte) (options.stSdk ? 1 : 0)},
                be32(options.functionMask),
                {(byte) options.mandatoryUpgrade},
                {(byte) (options.doubleBackup ? 1 : 0)}};
        for (int i = 0; i < values.length; i++) {
            if ((mask & (1 << i)) != 0) writeTlv(out, i, values[i]);
        }
        return out.toByteArray();
    }

    private byte[] sysInfo(int function, int mask) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(function);
        for (int type = 0; type < 8; type++) {
            if ((mask & (1 << type)) == 0) continue;
            byte[] value = attr(function, type);
            if (value != null) writeTlv(out, type, value);
        }
        return out.toByteArray();
    }

    private byte[] attr(int function, int type) {
        switch (function) {
            case 0xFF:
                switch (type) {
                    case 0: return new byte[]{(byte) battery};
                    case 1: return new byte[]{(byte) volume, (byte) maxVolume};
                    case 2: return storage();
                    case 3: {
                        byte[] v = new byte[11];
                        v[0] = (byte) eqMode;
                        System.arraycopy(eq, 0, v, 1, 10);
                        return v;
                    }
                    case 4: return formats.getBytes(StandardCharsets.US_ASCII);
                    case 6: return new byte[]{(byte) curFunction};
                    default: return null;
                }
            case 1:
                switch (type) {
                    case 0: {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        out.write(playing ? 1 : 0);
                        out.write(currentDev);
                        out.write(be32(musicTime), 0, 4);
                        out.write(be32(180000), 0, 4);
                        return out.toByteArray();
                    }
                    case 1: {
                        Node file = currentFile;
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        out.write(be32(file == null ? 0 : file.cluster), 0, 4);
                        byte[] name = file == null ? new byte[0] : file.name.getBytes(StandardCharsets.UTF_8);
                        out.write(name, 0, name.length);
                        return out.toByteArray();
                    }
                    case 2: return new byte[]{(byte) playMode};
                    default: return null;
                }
            case 2:
                if (type != 0) return null;
                ByteArrayOutputStream records = new ByteArrayOutputStream();
                for (Alarm alarm : alarms) writeAlarm(records, alarm);
                return records.toByteArray();
            case 3:
                return type == 0 ? new byte[]{(byte) (auxPlaying ? 1 : 0)} : null;
            case 4:
                if (type == 0) return new byte[]{(byte) (fmPlaying ? 1 : 0), (byte) fmChannel, (byte) (fmFreq >> 8), (byte) fmFreq, (byte) fmMode};
                if (type == 1) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (int i = 0; i < fmChannels.size(); i++) {
                        out.write(i);
                        out.write(fmChannels.get(i) >> 8);
                        out.write(fmChannels.get(i));
                    }
                    return out.toByteArray();
                }
                return null;
            default:
                return null;
        }
    }

    private int setSysInfo(int function, byte[] tlvs) {
        int i = 0;
        while (i < tlvs.length) {
            int len = tlvs[i] & 0xff;
            if (len < 1 || i + 1 + len > tlvs.length) return 1;
            int type = tlvs[i + 1] & 0xff;
            byte[] v = Arrays.copyOfRange(tlvs, i + 2, i + 1 + len);
            i += 1 + len;
            if (function == 0xFF && type == 1 && v.length > 0) {
                volume = Math.min(v[0] & 0xff, maxVolume);
            } else if (function == 0xFF && type == 3 && v.length == 11) {
                eqMode = v[0];
                for (int b = 0; b < 10; b++) {
                    if (v[1 + b] != 127) eq[b] = v[1 + b];
                    else if (eqMode >= 0 && eqMode < EQ_PRESETS.length) eq[b] = EQ_PRESETS[eqMode][b];
                }
                pushAttrs(0xFF, tlv(3, attr(0xFF, 3)));
            } else if (function == 0xFF && type == 6 && v.length > 0) {
                changeMode(v[0] & 0xff);
            } else if (function == 2 && type == 0 && v.length >= 6) {
                Alarm alarm = readAlarm(v);
                int at = 0;
                while (at < alarms.size() && alarms.get(at).index < alarm.index) at++;
                if (at < alarms.size() && alarms.get(at).index == alarm.index) alarms.set(at, alarm);
                else if (alarms.size() >= 5) return 1;
                else alarms.add(at, alarm);
            } else if (function == 2 && type == 1 && v.length > 0) {
                int before = alarms.size();
                for (Alarm a : alarms) if (a.index == (v[0] & 0xff)) alarms.remove(a);
                if (alarms.size() == before) return 1;
            } else if (function == 2 && type == 3) {
                stopAlarmRinging();
            } else if (function == 2 && type == 4) {
                time = v;
            } else {
                return 1;
            }
        }
        return 0;
    }

    private int function(int function, int cmd, byte[] ext) {
        if (function == 1) {
            if (cmd == 3) playing = !playing;
            else if (cmd == 1 || cmd == 2) playNeighbour(cmd == 2 ? 1 : -1);
            else if (cmd == 4) playMode = playMode % 4 + 1;
            else if ((cmd == 5 || cmd == 6) && ext.length > 1) {
                musicTime = Math.max(0, Math.min(180000, musicTime + (cmd == 5 ? 1000 : -1000) * (((ext[0] & 0xff) << 8) | (ext[1] & 0xff))));
            } else return 1;
            pushAttrs(1, concat(concat(tlv(0, attr(1, 0)), tlv(1, attr(1, 1))), tlv(2, attr(1, 2))));
        } else if (function == 3 && cmd == 1) {
            auxPlaying = !auxPlaying;
            pushAttrs(3, tlv(0, attr(3, 0)));
        } else if (function == 4) {
            if (cmd == 1) fmPlaying = !fmPlaying;
            else if (cmd == 2 || cmd == 3) fmFreq = Math.max(875, Math.min(1080, fmFreq + (cmd == 3 ? 1 : -1)));
            else if (cmd == 4 || cmd == 5) {
                fmChannel = (fmChannel + (cmd == 5 ? 1 : fmChannels.size() - 1)) % fmChannels.size();
                fmFreq = fmChannels.get(fmChannel);
            } else if (cmd == 6 && ext.length > 0 && (ext[0] & 0xff) < fmChannels.size()) {
                fmChannel = ext[0] & 0xff;
                fmFreq = fmChannels.get(fmChannel);
            } else if (cmd == 7 && ext.length > 1) fmFreq = ((ext[0] & 0xff) << 8) | (ext[1] & 0xff);
            else if (cmd != 8) return 1;
            pushAttrs(4, concat(tlv(0, attr(4, 0)), tlv(1, attr(4, 1))));
        } else {
            return 1;
        }
        return 0;
    }

    private void playNeighbour(int step) {
        Node folder = findParent(cards[currentDev], currentFile);
        if (folder == null) return;
        List<Node> files = new ArrayList<>();
        for (Node n : folder.children) if (n.file) files.add(n);
        int i = files.indexOf(currentFile);
        currentFile = files.get(((i + step) % files.size() + files.size()) % files.size());
        playing = true;
        musicTime = 0;
    }

    private Node findParent(Node folder, Node child) {
        if (folder == null || child == null) return null;
        if (folder.children.contains(child)) return folder;
        for (Node n : folder.children) {
            Node found = findParent(n, child);
            if (found != null) return found;
        }
        return null;
    }

    private void pathData(byte[] p) {
        int type = p[0] & 0xff;
        int readNum = p[1] & 0xff;
        int start = ((p[2] & 0xff) << 8) | (p[3] & 0xff);
        int dev = u32(p, 4) - 0x100;
        int count = p[8] & 0xff;
        Node node = dev >= 0 && dev < cards.length ? cards[dev] : null;
        for (int i = 1; i < count && node != null; i++) {
            int cluster = u32(p, 9 + 4 * i);
            Node next = null;
            for (Node n : node.children) if (n.cluster == cluster) next = n;
            node = next;
        }
        if (node == null) {
            sendCommand(13, true, new byte[]{3});
        } else if (type == 1) {
            if (!node.file) {
                sendCommand(13, true, new byte[]{4});
                return;
            }
            currentDev = dev;
            currentFile = node;
            playing = true;
            musicTime = 0;
            curFunction = 1;
            sendCommand(13, true, new byte[]{2});
            pushAttrs(1, concat(tlv(0, attr(1, 0)), tlv(1, attr(1, 1))));
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int from = Math.max(start, 1) - 1;
            int to = Math.min(node.children.size(), from + readNum);
            for (int i = from; i < to; i++) {
                Node n = node.children.get(i);
                byte[] name = n.name.getBytes(StandardCharsets.UTF_8);
                out.write(n.file ? 1 : 0);
                out.write(be32(n.cluster), 0, 4);
                out.write(dev);
                out.write(name.length);
                out.write(name, 0, name.length);
            }
            if (to > from) sendData(12, out.toByteArray());
            sendCommand(13, true, new byte[]{(byte) (to >= node.children.size() ? 1 : 0)});
        }
    }

    private void sendLyric(String name) {
        Node file = currentFile;
        String lyric = file != null ? file.lyric : null;
        if (lyric == null) {
            sendCommand(16, true, new byte[]{1});
            return;
        }
        byte[] text = lyric.getBytes(StandardCharsets.UTF_8);
        for (int pos = 0; pos < text.length; pos += 64) {
            sendData(15, Arrays.copyOfRange(text, pos, Math.min(text.length, pos + 64)));
        }
        sendCommand(16, true, new byte[]{0});
    }

    /* ---------------- encodings ---------------- */

    byte[] storage() {
        byte[] v = new byte[17];
        for (int i = 0; i < 5; i++) {
            if (cards[i] != null) v[0] |= 1 << i;
            if (i < 4) System.arraycopy(be32(0x100 + i), 0, v, 1 + 4 * i, 4);
        }
        return v;
    }

    private static void writeAlarm(ByteArrayOutputStream out, Alarm alarm) {
        byte[] name = alarm.name.getBytes(GBK);
        out.write(alarm.index);
        out.write(alarm.hour);
        out.write(alarm.min);
        out.write(alarm.repeat);
        out.write(alarm.open ? 1 : 0);
        out.write(name.length);
        out.write(name, 0, name.length);
    }

    private static Alarm readAlarm(byte[] v) {
        int nameLen = Math.min(v[5] & 0xff, v.length - 6);
        return new Alarm(v[0] & 0xff, v[1] & 0xff, v[2] & 0xff, v[3] & 0xff, v[4] != 0, new String(v, 6, nameLen, GBK));
    }

    static byte[] tlv(int type, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTlv(out, type, value);
        return out.toByteArray();
    }

    private static void writeTlv(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(value.length + 1);
        out.write(type);
        out.write(value, 0, value.length);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static int u32(byte[] p, int i) {
        return ((p[i] & 0xff) << 24) | ((p[i + 1] & 0xff) << 16) | ((p[i + 2] & 0xff) << 8) | (p[i + 3] & 0xff);
    }

    private static byte[] be32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] address(String address) {
        String[] parts = address.split(":");
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) out[i] = (byte) Integer.parseInt(parts[i], 16);
        return out;
    }
}
