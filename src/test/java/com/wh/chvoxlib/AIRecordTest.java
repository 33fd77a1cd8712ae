package com.wh.chvoxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.wh.eng100.media.RecordListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import testsupport.TestServer;

/** Records an oral answer as WAV through AIRecord and the SDK recorder. */
@RunWith(RobolectricTestRunner.class)
public class AIRecordTest {
    @Test
    public void recordsWavFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        File file = new File(app.getCacheDir(), "answer.wav");
        String[] ended = new String[1];
        AIRecord record = AIRecord.getInstance();
        record.setBuilder(new AIRecord.Builder(app).setAudioPath(file.getPath()).setAudioType("wav")
                .setOnAIRecordListener(new RecordListener() {
                    public void onStartRecord() { }
                    public void onRecording(byte[] data, double volume) { }
                    public void onEndRecord(String path) { ended[0] = path; }
                }));
        record.startRecord();
        Thread.sleep(300);
        record.stopRecord();
        TestServer.await(() -> ended[0] != null);
        assertEquals(file.getPath(), ended[0]);
        byte[] wav = Files.readAllBytes(file.toPath());
        assertTrue(wav.length > 44);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
    }
}
