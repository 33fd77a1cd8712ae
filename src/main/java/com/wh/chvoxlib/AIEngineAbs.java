/*
 * Wraps a native speech-scoring engine held as a long handle. The engine is created from a JSON
 * config, started per request with a JSON config built from an AIEngineRule.Rule, and reports
 * results through a native callback. Each callback hands its work to its own single-thread
 * executor, which writes the raw JSON to a text file, parses the score fields and passes the token
 * id and raw text to the one registered listener. Failures go through tryFailure, which notifies
 * the listener and, for code -1, cancels, stops and releases the engine. Start, cancel, stop and
 * delete all treat a handle of 0 as no engine.
 */
package com.wh.chvoxlib;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvatia.AIEngine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AIEngineAbs {

    private String userID = null;//程序授权后的用户唯一标识

    private AIEngineRule aiEngineRule = null;//评测规则

    private AIEngineAbs aiEngine = null;

    private Context context;//上下文

    private OnAIEngineListener onAIEngineListener = null;

    /**
     * Native handle; 0 means not yet created or already released, and deleteAIEngine sets it back
     * to 0.
     */
    private long engine;//引擎

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setDatas(AIEngineRule rule) {
        this.aiEngineRule = rule;
    }

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    public void addOnAIEngineListener(OnAIEngineListener listener) {
        onAIEngineListener = listener;
    }

    /**
     * Native result callback passed to aiengine_start. It returns 0 at once and moves the work to
     * a new single-thread executor, where shutdown lets the queued task finish and then ends its
     * thread. Messages that are not of the JSON type are dropped, and a JSONException from parsing
     * is only printed.
     */
    private AIEngine.aiengine_callback callback = new AIEngine.aiengine_callback() {
        @Override
        public int run(byte[] id, int msg_type, byte[] data, int data_len) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (msg_type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                            String tokenId = new String(id);
                            // Both buffers are decoded with the platform default charset, and trim
                            // strips trailing padding such as NUL bytes.
                            String resultDatas = new String(data, 0, data_len).trim();
                            callbackFunc(tokenId, resultDatas);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            executor.shutdown();
            return 0;
        }
    };

    /**
     * Copies the provision resource out once, puts its path into the creation JSON together with
     * the key and log-output values from AIEngineConfig, and stores the handle that aiengine_new
     * returns.
     */
    private void createAIEngine() {
        //copy provision
        String provision = AIEngineHelper.extractResourceOnce(context, "wh-aiengine.provision", false);
        //create
        String config = String.format(
                "{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"wss://cloud.lanvatia.com:443\",\"connectTimeout\":60,\"serverTimeout\":120}, \"prof\": { \"enable\": 1, \"output\": \"%s\" }}",
                AIEngineConfig.appKey, AIEngineConfig.secretKey, provision, AIEngineConfig.logOutput);
        engine = AIEngine.aiengine_new(config, context);
    }

    /**
     * Returns the request id, or an empty string in three cases: the engine is 0, the start call
     * fails, or no id comes back. Each of those cases goes through tryFailure(-1), which also
     * releases the engine.
     */
    private String startAIEngine(AIEngineRule.Rule rule) {
        String id = "";
        if (this.engine == 0L) {
            tryFailure(-1, "引擎未初始化！");
            return id;
        }
        // refText and keyText are spliced verbatim after the precision entry, so each must already
        // be JSON member text carrying any commas needed between them.
        String refText = rule.getRefText();//校验文本
        String keyText = rule.getKeywords();//关键词
        String coreType = rule.getCoreType();
        //audio rule info
        String audioRuleInfo = "\"audio\": {\n" +
                "  \"audioType\": \"" + AIEngineConfig.audioType + "\",\n" +
                "  \"sampleRate\": " + AIEngineConfig.sampleRate + ",\n" +
                "  \"channel\": " + AIEngineConfig.channel + ",\n" +
                "  \"sampleBytes\": " + AIEngineConfig.sampleBytes + "\n" +
                " }";
        //start config
        String config = "{\n" +
                " \"coreProvideType\": \"cloud\",\n" +
                " \"app\": {\n" +
                "  \"userId\": \"" + userID + "\"\n" +
                " },\n" +
                " " + audioRuleInfo + ",\n" +
                " \"request\": {\n" +
                "  \"result\": {\n" +
                "   \"details\": {\n" +
                "    \"cor\": 1,\n" +
                "    \"phone\": 1,\n" +
                "    \"sym\": 1\n" +
                "   },\n" +
                "   \"use_details\": 1\n" +
                "  },\n" +
                "  \"client_params\": {\n" +
                "   \"ext_word_details\": 1,\n" +
                "   \"ext_phn_details\": 0,\n" +
                "   \"ext_cur_snt\": 0,\n" +
                "   \"ext_subitem_rank4\": 0\n" +
                "  },\n" +
                "  \"coreType\": \"" + coreType + "\",\n" +
                "  \"rank\": 100,\n" +
                "  \"precision\": 0.5,\n" +
                "  " + refText + keyText + " }\n" +
                "}";
        // The array starts zeroed and the native call writes the request id into it. trim later
        // drops the unused bytes, so a 20-character id followed by 44 zero bytes becomes a
        // 20-character string.
        byte[] bId = new byte[64];
        //启动引擎
        if (AIEngine.aiengine_start(this.engine, config, bId, this.callback, this.context) != 0) {
            tryFailure(-1, "启动引擎失败!");
        } else {
            id = new String(bId, 0, bId.length).trim();//获取请求标识ID
            // An id that trims to empty counts as a failure even though the start call returned 0.
            if (TextUtils.isEmpty(id)) {
                tryFailure(-1, "请求标识为空!");
            }
        }
        return id;
    }

    // 将字符串写入到文本文件中
    public static void toWrite(String path, String input) {
        // Overwrites the file with input encoded as GBK, creating missing parent directories
        // first. Exceptions are printed rather than thrown, and the writer is closed in finally.
        BufferedWriter bw = null;

        try {
            if (path != null) {
                File file = new File(path);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                //写入中文字符时解决中文乱码问题
                OutputStreamWriter oStreamWriter = new OutputStreamWriter(new FileOutputStream(path), Charset.forName("gbk"));
                bw = new BufferedWriter(oStreamWriter, 4096);
            }
            bw.write(input);

            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*识别结果数据解析*/
    private void callbackFunc(String ids, String datas) throws JSONException {
        // Every result overwrites the same talk.txt under external storage, so only the latest
        // response is kept there.
        String path = Environment.getExternalStorageDirectory().getPath()+"/com.gardavio.eng100.listening/talk.txt";
        toWrite(path,datas);
        // params.request.coreType, result and details are required, because getJSONObject and
        // getString throw JSONException when a key is absent, which ends the call before the
        // listener runs. The optional fields default to 0, and error defaults to an empty string.
        JSONObject jo = new JSONObject(datas);
        //错误码（负数表示错误码，非负数表示SegmentId，从0开始递增）
        int errId = jo.has("errId") ? jo.getInt("errId") : 0;
        //错误信息
        String error = jo.has("error") ? jo.getString("error") : "";

        jo.getJSONObject("params")
                .getJSONObject("request")
                .getString("coreType");
        /*result*/
        JSONObject resultObi = jo.getJSONObject("result");
        EngineInfo engineInfo = new EngineInfo();
        //流利度得分
        double fluency = resultObi.has("fluency") ? resultObi.getDouble("fluency") : 0d;
        //发音得分
        double pron = resultObi.has("pron") ? resultObi.getDouble("pron") : 0d;
        //声调
        double rhythm = resultObi.has("rhythm") ? resultObi.getDouble("rhythm") : 0d;
        //段落分
        int rank = resultObi.has("rank") ? resultObi.getInt("rank") : 0;
        //波形时长（单位：毫秒）
        int wavetime = resultObi.has("wavetime") ? resultObi.getInt("wavetime") : 0;
        //拖尾时长（单位：毫秒）
        int delaytime = resultObi.has("delaytime") ? resultObi.getInt("delaytime") : 0;
        //系统时长（单位：毫秒）
        int systime = resultObi.has("systime") ? resultObi.getInt("systime") : 0;
        //普通得分
        double overall = resultObi.has("overall") ? resultObi.getDouble("overall") : 0d;
        //前置静音时长（单位：毫秒）
        int pretime = resultObi.has("pretime") ? resultObi.getInt("pretime") : 0;
        //准确度
        double precision = resultObi.has("precision") ? resultObi.getDouble("precision") : 0d;
        //完整度
        double integrity = resultObi.has("integrity") ? resultObi.getDouble("integrity") : 0d;
        //result
        EngineInfo.ResultBean resultBean = new EngineInfo.ResultBean();
        resultBean.setFluency(fluency);
        resultBean.setPron(pron);
        resultBean.setRhythm(rhythm);
        resultBean.setRank(rank);
        resultBean.setWavetime(wavetime);
        resultBean.setDelaytime(delaytime);
        resultBean.setSystime(systime);
        resultBean.setOverall(overall);
        resultBean.setPretime(pretime);
        resultBean.setPrecision(precision);
        resultBean.setIntegrity(integrity);
        //封装
        engineInfo.setTokenId(ids);
        engineInfo.setErrId(errId);
        engineInfo.setError(error);
        JSONObject detailsObi = jo.getJSONObject("details");
        resultBean.setDetails(detailsObi.toString());
        engineInfo.setResult(resultBean);
        if (onAIEngineListener != null) {
            onAIEngineListener.onAIEngineSuccess(ids, datas);
        }
    }

    /*取消引擎*/
    private void cancelAIEngine() {
        if (engine != 0L) {
            AIEngine.aiengine_cancel(engine);
        }
    }

    /*停止引擎*/
    private void stopAIEngine() {
        if (engine != 0L) {
            AIEngine.aiengine_stop(engine);
        }
    }

    /*释放引擎*/
    private void deleteAIEngine() {
        // Zeroing the handle after aiengine_delete makes later start, cancel, stop and delete
        // calls see no engine instead of reusing a freed handle.
        if (engine != 0L) {
            AIEngine.aiengine_delete(engine);
            engine = 0L;
        }
    }

    /*归类错误*/
    private void tryFailure(int code, String info) {
        // The listener hears of the failure before any teardown. Code -1, the only code passed
        // within this class, cancels the request, stops it and then frees the engine, in that
        // order.
        if (onAIEngineListener != null) {
            onAIEngineListener.onAIEngineFailure(code, info);
        }
        switch (code) {
            case -1: //停止 + 释放
                cancelAIEngine();
                stopAIEngine();
                deleteAIEngine();
                break;
            default:
                break;
        }
    }

    /**
     * onAIEngineSuccess runs on the callback's executor thread and receives the token id and the
     * unparsed JSON, while onAIEngineFailure runs on whichever thread hit the error.
     */
    public interface OnAIEngineListener {
        void onAIEngineSuccess(String ids, String result);

        void onAIEngineFailure(int code, String info);
    }

}
