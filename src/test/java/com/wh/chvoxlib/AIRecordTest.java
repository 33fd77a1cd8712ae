/*
 * Exercises the answer recorders under Robolectric, with RECORD_AUDIO granted to the shadow
 * application and, in most tests, a ShadowAudioRecord source that paces synthetic reads like a
 * real microphone. Each test configures a recorder obtained from getInstance, starts it, sleeps
 * for a set time and stops it. It then waits through TestServer.await for the end callback.
 * Results leave the anonymous listeners through one-element arrays and are checked as file
 * headers, file sizes, the reported path and the absence of an engine error.
 */
package com.wh.chvoxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.lanvatia.aiengine.EvalResult;
import com.wh.eng100.media.Mp3Recorder;
import com.wh.eng100.media.RecordListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;

import testsupport.TestServer;

/** Records an oral answer as WAV through AIRecord and the SDK recorder, and as MP3 through the LAME recorder. */
@RunWith(RobolectricTestRunner.class)
public class AIRecordTest {
    @Test
    public void recordsWavFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before any recorder starts, since recording needs
        // RECORD_AUDIO.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        byte[] wav = record(app, "wav", 300);
        // A canonical PCM WAV header is 44 bytes, so a larger file holds sample data beyond the
        // header.
        assertTrue(wav.length > 44);
        // A WAV file must open with the ASCII chunk id RIFF; decoding exactly four bytes as
        // US-ASCII checks just that id.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
    }

    /** Talk and listen-speak answers: "mp3" encodes the microphone's audio (a tone here, at its real pace) with LAME. */
    @Test
    public void recordsMp3File() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter lives in the source, so the sine continues across successive
            // reads instead of restarting at each buffer.
            int t;
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                // Writes a 440 Hz sine of amplitude 8000 as if sampled at 16000 Hz, well inside
                // the short range of ±32767.
                for (int i = 0; i < size; i++) a[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t++ / 16000));
                // Sleeping size/16 ms matches 16000 samples per second: a 1600-sample read blocks
                // for 100 ms, so the 1000 ms recording sees about one second of tone.
                try { Thread.sleep(size / 16); } catch (InterruptedException e) { }
                return size;
            }
        });
        byte[] mp3 = record(app, "mp3", 1000);
        // One second of encoded tone is expected to exceed 1000 bytes; a file holding only headers
        // would fail here.
        assertTrue(mp3.length > 1000);
        // Together with the next check this is the MPEG audio frame sync: 0xFF, then the top three
        // bits of the second byte set, so the file must start directly with a frame.
        assertEquals(0xff, mp3[0] & 0xff);
        assertEquals(0xe0, mp3[1] & 0xe0);
    }

    /** Two MP3 answers back to back, as the talk steps record them: each ends with its own complete file. */
    @Test
    public void recordsTwoMp3AnswersBackToBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                // Only the pacing matters here; the buffer is left unwritten and the full size is
                // reported as read.
                try { Thread.sleep(size / 16); } catch (InterruptedException e) { }
                return size;
            }
        });
        File[] files = {new File(app.getCacheDir(), "first.mp3"), new File(app.getCacheDir(), "second.mp3")};
        String[] ended = new String[2];
        Mp3Recorder recorder = Mp3Recorder.getInstance(app);
        // 16000 matches the pacing of 16 samples per millisecond set by the source above.
        recorder.setSampleRate(16000);
        for (int i = 0; i < 2; i++) {
            // The anonymous listener can only capture an effectively final local, hence the copy
            // of the loop index.
            final int k = i;
            recorder.setOutputPath(files[k].getPath());
            // A fresh listener per answer writes into its own slot, so a path reported to the
            // wrong listener lands in the wrong slot and fails the path assertions.
            recorder.setOnAIRecordListener(new RecordListener() {
                public void onStartRecord() { }
                public void onRecording(byte[] data, double volume) { }
                public void onEndRecord(String path) { ended[k] = path; }
            });
            recorder.start();
            Thread.sleep(1000);
            // The next round starts right after this stop without waiting for the first end
            // callback, the way consecutive answers are recorded.
            recorder.stop();
        }
        // Only the second end is awaited; the first path must already be in place for the first
        // assertion to pass.
        TestServer.await(() -> ended[1] != null);
        assertEquals(files[0].getPath(), ended[0]);
        assertEquals(files[1].getPath(), ended[1]);
        // The second file must be complete and not truncated by the first recording's end, so it
        // carries about a second of audio.
        assertTrue(files[1].length() > 1000);
    }

    /** Leaving the word screen mid-recording stops, then frees, the engine: the recording still ends without an error. */
    @Test
    public void engineFreedRightAfterAStopReportsNoError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] a, int offset, int size, boolean blocking) {
                // Byte reads are paced at 32 bytes per millisecond: a 3200-byte read blocks for
                // 100 ms.
                try { Thread.sleep(size / 32); } catch (InterruptedException e) { }
                return size;
            }
        });
        // One-element arrays let the anonymous listeners hand values back out to the test.
        String[] error = new String[1];
        boolean[] ended = new boolean[1];
        AIEngineCommon engine = AIEngineCommon.getInstance();
        // The engine records to word.wav itself (setRecordEnable) and evaluates against the
        // reference text apple.
        engine.setBuilder(new AIEngineCommon.Builder(app).setAudioPath(new File(app.getCacheDir(), "word.wav").getPath())
                .setRecordEnable(true).setRefText("apple")
                .setOnAIEngineListener(new OnAIEngineListener() {
                    public void onError(int code, String info) { error[0] = info; }
                    public void onResult(EvalResult result) { }
                })
                .setOnAIRecordListener(new RecordListener() {
                    public void onStartRecord() { }
                    public void onRecording(byte[] data, double volume) { }
                    public void onEndRecord(String path) { ended[0] = true; }
                }));
        engine.start();
        // 350 ms lets the recording get under way before it is stopped.
        Thread.sleep(350);
        // Stop and destroy run back to back with no wait in between; any onError reported during
        // or after this sequence is kept in error[0].
        engine.stop();
        engine.destroy();
        // The null check waits for the end callback first, so an error reported while the
        // recording finishes would still be seen.
        TestServer.await(() -> ended[0]);
        assertNull(error[0]);
    }

    /** Records through AIRecord for the given time as the given audio type; the file it reports as ended. */
    private static byte[] record(Application app, String type, long millis) throws Exception {
        // The audio type doubles as the file extension, so the WAV and MP3 runs write separate
        // files in the cache directory.
        File file = new File(app.getCacheDir(), "answer." + type);
        String[] ended = new String[1];
        AIRecord record = AIRecord.getInstance();
        record.setBuilder(new AIRecord.Builder(app).setAudioPath(file.getPath()).setAudioType(type)
                .setOnAIRecordListener(new RecordListener() {
                    public void onStartRecord() { }
                    public void onRecording(byte[] data, double volume) { }
                    public void onEndRecord(String path) { ended[0] = path; }
                }));
        record.startRecord();
        Thread.sleep(millis);
        record.stopRecord();
        // Polls until the end callback has supplied a path, which must equal the configured one
        // before the file is read.
        TestServer.await(() -> ended[0] != null);
        assertEquals(file.getPath(), ended[0]);
        return Files.readAllBytes(file.toPath());
    }
}
