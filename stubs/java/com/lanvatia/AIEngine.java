// Stand-in for the Lanvatia speech-scoring SDK (com.lanvatia, native engine, not served here): a
// plain local engine with the same static calls. It keeps the audio fed between start and stop and
// then answers through the callback with one JSON result computed from that audio: duration,
// leading silence and the loudness of each 20 ms frame (PCM/WAV) or MP3 granule give the scores.
// No server is contacted; appKey, secretKey, provision and cloud settings are accepted and ignored.
package com.lanvatia;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AIEngine {
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
    public static final int AIENGINE_MESSAGE_TYPE_BIN = 2;
    public static final int AIENGINE_OPT_GET_VERSION = 1;
    public static final int AIENGINE_OPT_GET_MODULES = 2;

    private static final int ERR_NO_ENGINE = 900013;
    private static final int ERR_BAD_CONFIG = 900014;
    private static final int ERR_NOT_STARTED = 900015;
    private static final String VERSION = "{\"version\":\"local-standin-1\"}";
    private static final String MODULES = "{\"modules\":[\"local\"]}";

    /** Receives engine messages: id = token id bytes, type = message type, data[0..size) = payload. */
    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static final Map<Long, Engine> ENGINES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "aiengine-callback");
        t.setDaemon(true);
        return t;
    });
    private static volatile int lastErrorCode;
    private static volatile String lastErrorText = "";

    private AIEngine() {
    }

    private static final class Engine {
        Session session;
    }

    private static final class Session {
        String tokenId;
        JSONObject cfg;
        aiengine_callback callback;
        long startMs;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    }

    /** Creates an engine; returns its handle, or 0 when cfg is not JSON. */
    public static long aiengine_new(String cfg, Context context) {
        try {
            new JSONObject(cfg);
        } catch (JSONException | NullPointerException e) {
            fail(ERR_BAD_CONFIG, "engine config is not valid JSON");
            return 0;
        }
        long handle = NEXT_HANDLE.getAndIncrement();
        ENGINES.put(handle, new Engine());
        return handle;
    }

    public static int aiengine_delete(long engine) {
        return ENGINES.remove(engine) != null ? 0 : fail(ERR_NO_ENGINE, "engine not created or deleted");
    }

    /** Starts a request; writes its token id (ASCII, NUL padded) into id. */
    public static int aiengine_start(long engine, String cfg, byte[] id, aiengine_callback callback, Object userdata) {
        Engine e = ENGINES.get(engine);
        if (e == null) return fail(ERR_NO_ENGINE, "engine not created or deleted");
        Session s = new Session();
        try {
            s.cfg = new JSONObject(cfg);
            s.cfg.getJSONObject("request").getString("coreType");
        } catch (JSONException | NullPointerException ex) {
            return fail(ERR_BAD_CONFIG, "start config needs request.coreType: " + ex.getMessage());
        }
        s.tokenId = UUID.randomUUID().toString().replace("-", "");
        s.callback = callback;
        s.startMs = System.currentTimeMillis();
        if (id != null) {
            byte[] token = s.tokenId.getBytes(StandardCharsets.US_ASCII);
            java.util.Arrays.fill(id, (byte) 0);
            System.arraycopy(token, 0, id, 0, Math.min(token.length, id.length));
        }
        synchronized (e) {
            e.session = s;
        }
        return 0;
    }

    public static int aiengine_feed(long engine, byte[] data, int size) {
        Engine e = ENGINES.get(engine);
        if (e == null) return fail(ERR_NO_ENGINE, "engine not created or deleted");
        synchronized (e) {
            if (e.session == null) return fail(ERR_NOT_STARTED, "no request started");
            if (data != null && size > 0) e.session.audio.write(data, 0, Math.min(size, data.length));
        }
        return 0;
    }

    /** Ends the audio of the current request; the result arrives through its callback. */
    public static int aiengine_stop(long engine) {
        Engine e = ENGINES.get(engine);
        if (e == null) return fail(ERR_NO_ENGINE, "engine not created or deleted");
        final Session s;
        synchronized (e) {
            s = e.session;
            e.session = null;
        }
        if (s == null) return fail(ERR_NOT_STARTED, "no request started");
        final long stopMs = System.currentTimeMillis();
        CALLBACKS.execute(() -> {
            String json;
            try {
                json = Scorer.result(s, stopMs);
            } catch (Exception ex) {
                json = "{\"tokenId\":\"" + s.tokenId + "\",\"eof\":1,\"errId\":" + ERR_BAD_CONFIG
                        + ",\"error\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}";
            }
            if (s.callback != null) {
                byte[] id = s.tokenId.getBytes(StandardCharsets.US_ASCII);
                byte[] data = json.getBytes(StandardCharsets.UTF_8);
                s.callback.run(id, AIENGINE_MESSAGE_TYPE_JSON, data, data.length);
            }
        });
        return 0;
    }

    /** Drops the current request without a result. */
    public static int aiengine_cancel(long engine) {
        Engine e = ENGINES.get(engine);
        if (e == null) return fail(ERR_NO_ENGINE, "engine not created or deleted");
        synchronized (e) {
            e.session = null;
        }
        return 0;
    }

    public static int aiengine_get_last_error_code() {
        return lastErrorCode;
    }

    public static String aiengine_get_last_error_text() {
        return lastErrorText;
    }

    /** Writes the version or module list JSON into data; returns the length written, or -1. */
    public static int aiengine_opt(long engine, int opt, byte[] data, int size) {
        String text = opt == AIENGINE_OPT_GET_VERSION ? VERSION : opt == AIENGINE_OPT_GET_MODULES ? MODULES : null;
        if (text == null || data == null) return fail(ERR_BAD_CONFIG, "unknown option " + opt);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(bytes.length, Math.min(size, data.length));
        System.arraycopy(bytes, 0, data, 0, n);
        return n;
    }

    private static int fail(int code, String text) {
        lastErrorCode = code;
        lastErrorText = text;
        return -1;
    }

    /** Turns the fed audio into the engine's result JSON. */
    private static final class Scorer {
        private static final Pattern WORD = Pattern.compile("[A-Za-z0-9']+");
        private static final float VOICED = 0.35f;

        float[] levels = new float[0]; // loudness 0..1 per frame
        float frameMs = 20;

        static String result(Session s, long stopMs) throws JSONException {
            JSONObject audioCfg = s.cfg.optJSONObject("audio");
            if (audioCfg == null) audioCfg = new JSONObject();
            JSONObject request = s.cfg.getJSONObject("request");
            String coreType = request.getString("coreType");
            int rank = request.optInt("rank", 100);

            Scorer sc = new Scorer();
            byte[] audio = s.audio.toByteArray();
            String type = audioCfg.optString("audioType", "wav");
            if (startsWith(audio, "RIFF")) {
                sc.readWav(audio);
            } else if ("mp3".equalsIgnoreCase(type) || startsWith(audio, "ID3")) {
                sc.readMp3(audio);
            } else {
                sc.readPcm(audio, 0, audio.length, audioCfg.optInt("sampleRate", 16000),
                        audioCfg.optInt("channel", 1), audioCfg.optInt("sampleBytes", 2));
            }

            int n = sc.levels.length;
            int first = -1, last = -1, voiced = 0, longPauses = 0, run = 0;
            double voicedLevel = 0;
            for (int i = 0; i < n; i++) {
                if (sc.levels[i] > VOICED) {
                    if (first < 0) first = i;
                    if (run * sc.frameMs >= 300 && first != i) longPauses++;
                    run = 0;
                    last = i;
                    voiced++;
                    voicedLevel += sc.levels[i];
                } else {
                    run++;
                }
            }
            int waveMs = Math.round(n * sc.frameMs);
            int voicedMs = Math.round(voiced * sc.frameMs);
            int preMs = Math.round((first < 0 ? n : first) * sc.frameMs);
            List<int[]> words = words(refText(request));
            double expectedMs = words.isEmpty() ? Math.max(1000, waveMs * 0.5) : words.size() * 400.0;

            double pron = 0, fluency = 0, integrity = 0, rhythm = 0;
            if (voiced > 0) {
                pron = clamp(40 + 70 * voicedLevel / voiced);
                integrity = clamp(100.0 * voicedMs / expectedMs);
                int span = last - first + 1;
                double gapShare = 1.0 - (double) voiced / span;
                fluency = clamp(100 - 10 * longPauses - 50 * gapShare);
                rhythm = clamp(100.0 * Math.min(voicedMs, expectedMs) / Math.max(voicedMs, expectedMs));
            }
            double overall = voiced > 0 ? 0.4 * pron + 0.3 * fluency + 0.3 * integrity : 0;

            JSONObject result = new JSONObject();
            result.put("overall", scale(overall, rank));
            result.put("pron", scale(pron, rank));
            result.put("precision", scale(pron, rank));
            result.put("fluency", scale(fluency, rank));
            result.put("integrity", scale(integrity, rank));
            result.put("rhythm", scale(rhythm, rank));
            result.put("rank", rank);
            result.put("wavetime", waveMs);
            result.put("pretime", preMs);
            result.put("systime", (int) (stopMs - s.startMs));
            result.put("delaytime", (int) (System.currentTimeMillis() - stopMs));
            if (coreType.equals("en.pred.exam")) {
                result.put("details", sc.wordDetails(refText(request), words, first, last, rank));
            } else {
                result.put("details", new JSONObject());
            }

            JSONObject json = new JSONObject();
            json.put("tokenId", s.tokenId);
            json.put("eof", 1);
            json.put("params", s.cfg);
            json.put("result", result);
            return json.toString();
        }

        /** Per word of the reference text: its span in the audio and a score from its loudness. */
        JSONArray wordDetails(String text, List<int[]> words, int first, int last, int rank) throws JSONException {
            JSONArray details = new JSONArray();
            int chars = 0;
            for (int[] w : words) chars += w[1] - w[0];
            double frame = first < 0 ? 0 : first;
            double spanFrames = first < 0 ? 0 : last - first + 1;
            for (int[] w : words) {
                double len = chars == 0 ? 0 : spanFrames * (w[1] - w[0]) / chars;
                int from = (int) frame, to = (int) Math.max(from + 1, Math.round(frame + len));
                double sum = 0;
                int cnt = 0;
                for (int i = from; i < to && i < levels.length; i++) {
                    sum += levels[i];
                    cnt++;
                }
                double mean = cnt == 0 ? 0 : sum / cnt;
                JSONObject d = new JSONObject();
                d.put("text", text.substring(w[0], w[1]));
                d.put("beginindex", w[0]);
                d.put("endindex", w[1] - 1);
                d.put("start", Math.round(from * frameMs));
                d.put("end", Math.round(to * frameMs));
                d.put("score", scale(mean > VOICED ? clamp(40 + 70 * mean) : clamp(100 * mean), rank));
                details.put(d);
                frame += len;
            }
            return details;
        }

        /** refText may be a string, or an object whose "lm" is a string or a list of {text, answer}. */
        static String refText(JSONObject request) {
            Object ref = request.opt("refText");
            if (ref instanceof JSONObject) {
                Object lm = ((JSONObject) ref).opt("lm");
                if (lm instanceof JSONArray) {
                    JSONArray list = (JSONArray) lm;
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item != null && item.optInt("answer", 0) == 1) return item.optString("text", "");
                    }
                    JSONObject item = list.optJSONObject(0);
                    return item == null ? "" : item.optString("text", "");
                }
                return lm == null ? "" : lm.toString();
            }
            return ref == null ? "" : ref.toString();
        }

        static List<int[]> words(String text) {
            List<int[]> out = new ArrayList<>();
            Matcher m = WORD.matcher(text);
            while (m.find()) out.add(new int[]{m.start(), m.end()});
            return out;
        }

        void readWav(byte[] b) {
            int channels = 1, rate = 16000, bits = 16, pos = 12;
            while (pos + 8 <= b.length) {
                String id = new String(b, pos, 4, StandardCharsets.US_ASCII);
                int len = le32(b, pos + 4);
                int body = pos + 8;
                if (len < 0) break;
                if (id.equals("fmt ") && body + 16 <= b.length) {
                    channels = le16(b, body + 2);
                    rate = le32(b, body + 4);
                    bits = le16(b, body + 14);
                } else if (id.equals("data")) {
                    int end = len <= 0 || body + len > b.length ? b.length : body + len;
                    readPcm(b, body, end, rate, channels, Math.max(1, bits / 8));
                    return;
                }
                pos = body + len + (len & 1);
            }
        }

        void readPcm(byte[] b, int from, int to, int rate, int channels, int sampleBytes) {
            channels = Math.max(1, channels);
            sampleBytes = sampleBytes == 1 ? 1 : 2;
            int frameSamples = Math.max(1, rate / 50); // 20 ms
            int stride = channels * sampleBytes;
            int frames = (to - from) / stride / frameSamples;
            levels = new float[frames];
            frameMs = 1000f * frameSamples / Math.max(1, rate);
            for (int f = 0; f < frames; f++) {
                double sum = 0;
                int base = from + f * frameSamples * stride;
                for (int i = 0; i < frameSamples; i++) {
                    int p = base + i * stride; // first channel
                    double v = sampleBytes == 2 ? (short) ((b[p] & 0xff) | (b[p + 1] << 8)) : ((b[p] & 0xff) - 128) * 256;
                    sum += v * v;
                }
                double rms = Math.sqrt(sum / frameSamples);
                double db = rms < 1 ? -96 : 20 * Math.log10(rms / 32768.0);
                levels[f] = (float) Math.max(0, Math.min(1, (db + 60) / 60));
            }
        }

        /** Level per MP3 granule: the coded bits of the granule against the average the bitrate allows. */
        void readMp3(byte[] b) {
            final int[] br1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
            final int[] br2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
            final int[][] rates = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};
            List<Float> out = new ArrayList<>();
            int pos = 0;
            if (startsWith(b, "ID3") && b.length > 10) {
                pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
            }
            float granuleMs = 0;
            while (pos + 4 <= b.length) {
                int h1 = b[pos + 1] & 0xff, h2 = b[pos + 2] & 0xff, h3 = b[pos + 3] & 0xff;
                int version = (h1 >> 3) & 3, layer = (h1 >> 1) & 3, brIdx = h2 >> 4, srIdx = (h2 >> 2) & 3;
                if ((b[pos] & 0xff) != 0xff || (h1 & 0xe0) != 0xe0 || version == 1 || layer != 1
                        || brIdx == 0 || brIdx == 15 || srIdx == 3) {
                    pos++;
                    continue;
                }
                boolean mpeg1 = version == 3;
                int kbps = (mpeg1 ? br1 : br2)[brIdx];
                int rate = rates[version][srIdx];
                int length = (mpeg1 ? 144 : 72) * kbps * 1000 / rate + ((h2 >> 1) & 1);
                int channels = ((h3 >> 6) & 3) == 3 ? 1 : 2;
                int granules = mpeg1 ? 2 : 1;
                granuleMs = 576000f / rate;
                double avgBits = kbps * 1000.0 * 576 / rate;
                int side = pos + 4 + ((h1 & 1) == 0 ? 2 : 0);
                int bit = mpeg1 ? 9 + (channels == 1 ? 5 : 3) + 4 * channels : 8 + (channels == 1 ? 1 : 2);
                for (int g = 0; g < granules; g++) {
                    int bits = 0;
                    for (int c = 0; c < channels; c++) {
                        bits += readBits(b, side, bit, 12);
                        bit += mpeg1 ? 59 : 63;
                    }
                    out.add((float) Math.max(0, Math.min(1, 0.8 * bits / avgBits)));
                }
                pos += Math.max(length, 4);
            }
            levels = new float[out.size()];
            for (int i = 0; i < levels.length; i++) levels[i] = out.get(i);
            frameMs = granuleMs == 0 ? 26 : granuleMs;
        }

        static int readBits(byte[] b, int byteOffset, int bitOffset, int count) {
            int v = 0;
            for (int i = 0; i < count; i++) {
                int p = byteOffset + (bitOffset + i) / 8;
                int bitVal = p < b.length ? (b[p] >> (7 - (bitOffset + i) % 8)) & 1 : 0;
                v = (v << 1) | bitVal;
            }
            return v;
        }

        static boolean startsWith(byte[] b, String magic) {
            if (b.length < magic.length()) return false;
            for (int i = 0; i < magic.length(); i++) if (b[i] != magic.charAt(i)) return false;
            return true;
        }

        static int le16(byte[] b, int p) {
            return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
        }

        static int le32(byte[] b, int p) {
            return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
        }

        static double clamp(double v) {
            return Math.max(0, Math.min(100, v));
        }

        static long scale(double score100, int rank) {
            return Math.round(score100 * rank / 100.0);
        }
    }
}
