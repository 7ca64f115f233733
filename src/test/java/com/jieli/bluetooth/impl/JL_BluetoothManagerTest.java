/*
 * Drives JL_BluetoothManager the way the app does, against a Speaker started on the Robolectric
 * application: scanning, connecting over BLE or SPP, commands in both directions, file browsing,
 * lyric reading, voice streaming and device history. resetSdk clears the SDK's static singletons
 * before each test so that every test builds a fresh manager, and stopSpeaker disconnects and
 * stops the speaker afterward. connect() is the shared entry point: it starts the speaker,
 * configures the manager, registers the single listener and waits for a connection status. That
 * listener records statuses, errors, pushed commands and voice PCM into the fields the assertions
 * read, and it answers some device commands itself.
 */
package com.jieli.bluetooth.impl;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.CustomCmd;
import com.jieli.bluetooth.bean.command.CustomDataCmd;
import com.jieli.bluetooth.bean.parameter.CustomDataParam;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;
import com.jieli.bluetooth.tool.CommandHelper;
import com.jieli.bluetooth.tool.DataHandler;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceReConnectManager;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.tool.VoiceManager;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.FileObserver;
import com.jieli.filebrowse.interfaces.lrc.LrcReadObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import host.speaker.Frames;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK as the app drives it (BluetoothClient's option), against the stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JL_BluetoothManagerTest {
    /**
     * Set by connect() or by a test. It stays null until then, which stopSpeaker checks before
     * stopping it.
     */
    private Speaker speaker;
    private JL_BluetoothManager manager;
    /**
     * Connection statuses in arrival order. Tests read the last one as the final state, and
     * connect() returns once a 0 or a 1 shows up here.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private final List<BaseError> errors = new ArrayList<>();
    /**
     * Every command the device pushed, in order, as the listener received it.
     */
    private final List<CommandBase> deviceCommands = new ArrayList<>();
    /**
     * Voice data handed to the listener, appended in order. The voice test reads it as 16-bit
     * little-endian samples.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    @Before
    public void resetSdk() throws Exception {
        // Nulls each singleton's static field named instance by reflection, so the next
        // getInstance builds a new object. Without this, a connected device or listeners from an
        // earlier test would carry over. Each listed class must declare that field, or
        // getDeclaredField throws.
        for (Class<?> clazz : new Class<?>[]{JL_BluetoothManager.class, DeviceAddrManager.class, DeviceStatusManager.class,
                FileBrowseManager.class, DataHandler.class, DeviceReConnectManager.class, VoiceManager.class}) {
            Field field = clazz.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // CommandHelper is cleared through its own release() rather than by the reflection loop.
        CommandHelper.getInstance().release();
    }

    @After
    public void stopSpeaker() {
        // Disconnects only while a device is still connected, then waits up to 2 s for the link to
        // drop before the speaker is stopped. The result of the wait is ignored.
        if (manager != null && manager.getConnectedDevice() != null) {
            manager.disconnect();
            Speaker.await(() -> manager.getConnectedDevice() == null, 2000);
        }
        if (speaker != null) speaker.stop();
    }

    /**
     * As the tests use it, priority 0 goes with the BLE device and priority 1 with the classic
     * device. Returns after the first status of 0 or 1, or after 15 s, so callers must check
     * statuses themselves.
     */
    private void connect(Speaker.Options options, int priority, boolean overBle) {
        speaker = Speaker.start(RuntimeEnvironment.getApplication(), options);
        manager = JL_BluetoothManager.getInstance(RuntimeEnvironment.getApplication());
        BluetoothOption option = new BluetoothOption();
        option.setPriority(priority);
        option.setReconnect(true);
        option.setBleIntervalMs(500);
        option.setTimeoutMs(3000);
        option.setMtu(512);
        // The scan test uses the same filter value to find the speaker.
        option.setScanFilterData("JLAISDK");
        manager.configure(option);
        manager.addEventListener(listener);
        manager.connect(overBle ? speaker.getBleDevice() : speaker.getEdrDevice());
        // The wait result is not asserted here, because tests that expect a failed connect need
        // this method to return on status 1.
        Speaker.await(() -> statuses.contains(0) || statuses.contains(1), 15000);
    }

    @Test
    public void scanFindsSpeakerAndBleConnectReachesConnected() {
        speaker = Speaker.start(RuntimeEnvironment.getApplication(), new Speaker.Options());
        JL_BluetoothManager scanner = JL_BluetoothManager.getInstance(RuntimeEnvironment.getApplication());
        BluetoothOption option = new BluetoothOption();
        option.setPriority(0);
        option.setScanFilterData("JLAISDK");
        scanner.configure(option);
        assertEquals(0, scanner.scan(5000));
        assertTrue(Speaker.await(() -> scanner.getFoundedBluetoothDevices().contains(speaker.getBleDevice()), 3000));
        speaker.stop();

        connect(new Speaker.Options(), 0, true);
        // After connecting, the last status must be 0 and the BLE device must be the connected
        // one. The BLE address ending in 01 must also map to the classic address ending in 02.
        assertEquals(0, (int) statuses.get(statuses.size() - 1));
        assertEquals(speaker.getBleDevice(), manager.getConnectedDevice());
        assertEquals("licence-placeholder", DeviceStatusManager.getInstance().getDeviceInfo(speaker.getBleDevice()).getLicense());
        assertEquals("C0:FF:EE:00:00:02", manager.getMappedDeviceAddress("C0:FF:EE:00:00:01"));
        // By the end of connecting, the speaker must have received a command with opcode 11.
        assertNotNull(speaker.lastCommand(11));
    }

    @Test
    public void sppConnectReachesConnected() {
        connect(new Speaker.Options(), 1, false);
        assertEquals(0, (int) statuses.get(statuses.size() - 1));
        assertEquals(speaker.getEdrDevice(), manager.getConnectedDevice());

        // a dual-mode device, connected over SPP as connect() does, is disconnected over SPP
        shadowOf(speaker.getEdrDevice()).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        manager.disconnect();
        // A final status of 2 is awaited after the disconnect.
        assertTrue(Speaker.await(() -> statuses.get(statuses.size() - 1) == 2, 3000));
        assertNull(manager.getConnectedDevice());
    }

    @Test
    public void targetInfoWithoutClassicAddressFailsTheConnect() {
        Speaker.Options options = new Speaker.Options();
        options.edrAddressInInfo = false;
        options.edrConnected = false;
        connect(options, 0, true);
        assertTrue(statuses.contains(1));
        assertNull(manager.getConnectedDevice());
        Speaker.await(() -> !errors.isEmpty(), 1000);
        assertEquals(4104, errors.get(0).getSubCode());
    }

    @Test
    public void wrongAuthAnswerIsRefused() {
        Speaker.Options options = new Speaker.Options();
        options.wrongAuth = true;
        connect(options, 0, true);
        assertTrue(statuses.contains(1));
        assertFalse(statuses.contains(0));
        assertNull(manager.getConnectedDevice());
        Speaker.await(() -> !errors.isEmpty(), 1000);
        assertEquals(20481, errors.get(0).getSubCode());
    }

    @Test
    public void commandIsAnsweredAndSilenceTimesOut() {
        Speaker.Options options = new Speaker.Options();
        options.silentOpcodes.add(14);
        connect(options, 0, true);
        // Holds either an Integer status from onCommandResponse or a BaseError from onErrCode, in
        // the order the callbacks fire.
        final List<Object> results = new ArrayList<>();
        CommandCallback callback = new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                results.add(cmd.getStatus());
            }

            @Override
            public void onErrCode(BaseError error) {
                results.add(error);
            }
        };
        manager.sendCommandAsync(CommandBuilder.buildSetVolumeCmd(20), 2000, callback);
        assertTrue(Speaker.await(() -> results.size() == 1, 3000));
        assertEquals(0, results.get(0));
        assertEquals(20, speaker.volume);

        manager.sendCommandAsync(CommandBuilder.buildPlayOrPauseCmd(), 2000, callback);
        // Waits 5 s, longer than the 2 s command timeout, so the timeout error has time to arrive.
        assertTrue(Speaker.await(() -> results.size() == 2, 5000));
        assertEquals(12295, ((BaseError) results.get(1)).getSubCode());
    }

    @Test
    public void deviceCommandIsDispatchedAndAcknowledged() {
        connect(new Speaker.Options(), 0, true);
        // Both pushed commands ask for a reply. The listener answers id 0xFF itself, while 240 is
        // not among the ids it answers. Every reply must carry status 0, and the reply to 240 with
        // payload {3, 1} must start with byte 3.
        speaker.sendCommand(0xFF, true, new byte[]{1, 2});
        speaker.sendCommand(240, true, new byte[]{3, 1});
        assertTrue(Speaker.await(() -> speaker.countReplies(0xFF) == 1 && speaker.countReplies(240) == 1, 3000));
        assertTrue(deviceCommands.get(0) instanceof CustomCmd);
        for (Frames.Frame reply : speaker.replies) {
            assertEquals(0, reply.status);
            if (reply.opCode == 240) assertEquals(3, reply.payload[0]);
        }

        // user data (custom operation 1) reaches the listeners and is answered
        speaker.sendCommand(240, true, new byte[]{1, 7, 'h', 'i'});
        assertTrue(Speaker.await(() -> speaker.countReplies(240) == 2, 3000));
        CustomDataParam data = null;
        // Keeps the last CustomDataCmd seen. For payload {1, 7, 'h', 'i'} it must carry private
        // code 7 and the data bytes "hi".
        for (CommandBase cmd : deviceCommands) {
            if (cmd instanceof CustomDataCmd) data = ((CustomDataCmd) cmd).getParam();
        }
        assertNotNull(data);
        assertEquals(7, data.getPrivateCode());
        assertEquals("hi", new String(data.getData(), StandardCharsets.UTF_8));
    }

    @Test
    public void folderIsBrowsedPageByPageAndFilePlays() {
        connect(new Speaker.Options(), 0, true);
        final List<FileStruct> received = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        FileBrowseManager browser = FileBrowseManager.getInstance();
        browser.addFileObserver(new FileObserver() {
            @Override
            public void onFileReceiver(List<FileStruct> fileStructs) {
                received.addAll(fileStructs);
            }

            @Override
            public void onFileReadStop(boolean isEnd) {
                events.add("stop " + isEnd);
            }

            @Override
            public void onFileReadStart() {
            }

            @Override
            public void onFileReadFailed(int reason) {
                events.add("failed " + reason);
            }

            @Override
            public void onSdCardStatusChange(List<SDCardBean> onLineCards) {
            }

            @Override
            public void OnFlayCallback(boolean success) {
                events.add("play " + success);
            }
        });
        assertTrue(Speaker.await(() -> !browser.getOnlineDev().isEmpty(), 3000));
        SDCardBean card = browser.getOnlineDev().get(0);
        assertEquals(0, browser.loadMore(card));
        assertTrue(Speaker.await(() -> events.contains("stop true"), 3000));
        FileStruct folder = received.get(0);
        assertEquals("音乐", folder.getName());

        received.clear();
        browser.appenBrowse(folder, card);
        assertTrue(Speaker.await(() -> events.contains("stop false"), 3000));
        assertEquals(10, received.size());
        assertEquals(0, browser.loadMore(card));
        assertTrue(Speaker.await(() -> received.size() == 12, 3000));
        // Waits for a third event, the stop after the second page, before asking for more. The
        // result of this wait is not asserted.
        Speaker.await(() -> events.size() == 3, 1000);
        assertEquals(3, browser.loadMore(card));
        assertEquals("SD卡/音乐", browser.getCurrentReadFile(card).getPathString());

        browser.playFile(received.get(11), card);
        assertTrue(Speaker.await(() -> events.contains("play true"), 3000));
        assertEquals("歌曲12.mp3", speaker.currentFile.name);
        assertTrue(speaker.playing);
    }

    @Test
    public void lyricIsReadIntoAFileAndAnsweredOnce() throws Exception {
        connect(new Speaker.Options(), 0, true);
        // The speaker's current file becomes the third child of the first folder on the second
        // card. The observer's path must then name a file whose UTF-8 content equals that file's
        // lyric.
        speaker.currentFile = speaker.cards[1].children.get(0).children.get(2);
        final List<String> paths = new ArrayList<>();
        FileBrowseManager.getInstance().addLrcReadObserver(new LrcReadObserver() {
            @Override
            public void onLrcReadStart() {
            }

            @Override
            public void onLrcReadStop(String filePath) {
                paths.add(filePath);
            }

            @Override
            public void onLrcReadFailed(int reason) {
                paths.add("failed " + reason);
            }
        });
        // Only the name is set on this FileStruct before the lyric read starts.
        FileStruct file = new FileStruct();
        file.setName("歌曲03");
        FileBrowseManager.getInstance().startLrcRead(file);
        assertTrue(Speaker.await(() -> !paths.isEmpty(), 3000));
        assertEquals(speaker.currentFile.lyric, new String(Files.readAllBytes(Paths.get(paths.get(0))), StandardCharsets.UTF_8));
        // A fixed 300 ms pause, since the condition is never true, gives a duplicate reply time to
        // show before the opcode-16 replies are counted.
        Speaker.await(() -> false, 300);
        assertEquals(1, speaker.countReplies(16));
    }

    @Test
    public void voiceKeyStreamIsDecodedToPcm() throws Exception {
        connect(new Speaker.Options(), 0, true);
        // The phrase is sent from the returned thread. The test waits for one reply with opcode 5,
        // joins the thread, then allows 500 ms more for decoded PCM to reach the listener.
        Thread voice = speaker.pressVoiceKey("今天天气怎么样");
        assertTrue(Speaker.await(() -> speaker.countReplies(5) == 1, 15000));
        voice.join();
        Speaker.await(() -> false, 500);
        byte[] data = pcm.toByteArray();
        // More than 32000 bytes means more than 16000 samples of 16 bits.
        assertTrue("pcm bytes " + data.length, data.length > 32000);
        long energy = 0;
        // Each pair is read as a little-endian signed 16-bit sample: the low byte is masked to
        // 0..255 and the high byte keeps its sign when shifted. For example, bytes 0x10, 0xFF give
        // 0x10 | 0xFFFFFF00 = -240, which adds 240 to energy.
        for (int i = 0; i + 1 < data.length; i += 2) {
            energy += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
        }
        // A mean absolute amplitude above 100 means the decoded PCM is not silence.
        assertTrue(energy / (data.length / 2) > 100);
    }

    @Test
    public void historyIsKeptAndCleared() {
        connect(new Speaker.Options(), 0, true);
        assertEquals("C0:FF:EE:00:00:01", manager.getHistoryBluetoothDeviceList().get(0).getAddress());
        manager.clearHistoryDeviceRecord();
        assertNull(manager.getHistoryBluetoothDeviceList());
    }

    /**
     * connect() registers this listener. It feeds the shared lists, and for commands with id 4, 5
     * or 0xFF it sets status 0, drops a CustomCmd's param so the reply carries none, and sends the
     * response back through the manager.
     */
    private final IBluetoothEventListener listener = new IBluetoothEventListener() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            statuses.add(status);
        }

        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase cmd) {
            deviceCommands.add(cmd);
            if (cmd.getId() == 4 || cmd.getId() == 5 || cmd.getId() == 0xFF) {
                cmd.setStatus(0);
                if (cmd instanceof CustomCmd) ((CustomCmd) cmd).setParam(null);
                manager.sendCommandResponse(cmd);
            }
        }

        @Override
        public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
            // ByteArrayOutputStream.write is synchronized, so appends from the delivering thread
            // and the later toByteArray in the test do not interleave.
            pcm.write(data, 0, data.length);
        }

        @Override
        public void onError(BaseError error) {
            errors.add(error);
        }

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
        }

        @Override
        public void onDiscoveryStatus(boolean bBle, boolean bStart) {
        }

        @Override
        public void onDiscovery(BluetoothDevice device) {
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onSppStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
        }

        @Override
        public void onDeviceVadEnd(BluetoothDevice device) {
        }
    };
}
