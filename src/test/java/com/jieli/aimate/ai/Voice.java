package com.jieli.aimate.ai;

import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.utils.RecordUtil;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import host.AppStart;
import host.speaker.Frames;
import host.speaker.Speaker;

import static org.junit.Assert.assertTrue;

/**
 * The user's part in the voice tests: the speaker's voice key held while a phrase is said, which
 * the recogniser stand-in then hears.
 */
public final class Voice {
    public static final String PHRASE = "standin.asr.phrase";

    private Voice() {
    }

    /** From the launcher to the AI home with the speaker connected. */
    public static MainActivity home() {
        MainActivity home = AppStart.launchToHome();
        displayFrames();
        return home;
    }

    /**
     * Frames at a display's rate, once the home is up: the cover of a playing list in the
     * conversation log turns without end, and with frames run as soon as they are asked for, one
     * idle of the main looper would never end.
     */
    public static void displayFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Says {@code phrase} (null: words the recogniser can't make out); returns once the key is let go. */
    public static void say(Speaker speaker, String phrase) {
        if (phrase == null) {
            System.clearProperty(PHRASE);
        } else {
            System.setProperty(PHRASE, phrase);
        }
        speaker.commands.clear();
        int released = speaker.countReplies(5);
        speaker.pressVoiceKey(phrase == null ? "嗯" : phrase);
        until(() -> speaker.countReplies(5) > released);
    }

    public static void until(BooleanSupplier condition) {
        assertTrue(Speaker.await(condition, 20000));
    }

    /** Whether the app sent the speaker this command since the last phrase. */
    public static boolean sent(Speaker speaker, int opCode, byte... payload) {
        for (Frames.Frame frame : speaker.commands) {
            if (frame.opCode == opCode && Arrays.equals(frame.payload, payload)) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of the conversation log's newest records starts with {@code text}. */
    public static boolean logged(String text) {
        for (SpeechRecord record : RecordUtil.getInstance().getRecordList(Long.MAX_VALUE, 15)) {
            if (record.getText() != null && record.getText().startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
