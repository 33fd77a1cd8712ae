/*
 * Loads an exam or sample paper for a LoadSampleView and serves two side lookups: a QR-code book
 * lookup and per-question answer info. For a paper, cached JSON is read from shared preferences
 * first, then, when online, the matching network request is sent. Both the cached and the network
 * JSON go through initSyncParseJson, which unwraps the BaseInfo envelope, builds a SampleInfo and
 * hands it to the view. Only JSON that arrives through a request callback is written back to the
 * cache. The isConnected field, set before each cache read, decides whether a cache miss is
 * reported to the view.
 */
package com.gardavio.eng100.listentest.pro.sample.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.pro.sample.model.SampleModel;
import com.gardavio.eng100.listentest.pro.sample.view.LoadSampleView;

import java.util.Map;

public class LoadSamplePresenter extends BasePresenter<LoadSampleView> {
    //是否联网
    private boolean isConnected = false;
    /**
     * The one model that sends every request here; each call passes getTag() along with its
     * parameters.
     */
    private final SampleModel sampleModel = new SampleModel();
    public LoadSamplePresenter(AppCompatActivity context) {
        super(context);
    }
    /**
     *  问题的选项或解析是否加载完成
     */
    boolean isFinish = true;
    /**
     * 加载数据
     */
    public void getLoadData(String uCode, String bookType, String bookcode, String devicetoken) {
        // 先加载缓存，后加载网络
        boolean isAvaliable = NetUtils.isNetworkAvailable();
        // Both branches call cacheSample with an empty json, so it reads rather than writes.
        // isConnected is set first because that read checks it on a cache miss.
        if (isAvaliable) { // 网络可用
            isConnected = true;
            cacheSample(bookType, bookcode, "");
            // The request goes out after the cache read, so cached content can reach the view
            // first and be replaced when the network result arrives.
            requestData(uCode, bookType, bookcode, devicetoken);
        } else { // 网络不可用
            isConnected = false;
            cacheSample(bookType, bookcode, "");
        }
    }

    private void requestData(String uCode, String bookType, String bookcode, String devicetoken) {
        // Only bookType "1" (real paper) and "2" (sample paper) send a request. Any other value,
        // null included, sends nothing, so only the cache read in getLoadData happens.
        if ("1".equals(bookType)) {
            getRealData(uCode, bookType, bookcode, devicetoken);
        } else if ("2".equals(bookType)) {
            getSampleData(uCode, bookType, bookcode, devicetoken);
        }
    }

    /**
     * @param classCode
     * @param bookCode
     * @param answerType 题目类型
     * @param deviceToken
     */
    public void requestClassSimple(String uCode,String classCode, String bookCode, String answerType, String deviceToken) {
        // Offline, this reports loadCacheFailure straight away and never reads the
        // shared-preference cache.
        if (NetUtils.isNetworkAvailable()) { // 网络可用
            getClassSimple(uCode, classCode, bookCode, answerType, deviceToken);
        } else { // 网络不可用
            if (getView() != null) getView().loadCacheFailure();
        }
    }

    /**
     * 班级接口请求
     */
    private void getClassSimple(final String uCode, final String classCode, final String bookCode, String answerType, String devicetoken) {
        // An empty bookType is passed on to initSyncParseJson. On success, cacheSample therefore
        // takes its non-"1" branch and stores the class result under getCacheKey(bookCode).
        sampleModel.getClassSimple(getTag(), uCode, classCode, bookCode, answerType, devicetoken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LogUtils.i("真题",json);
                //先解析是否有接口
                initSyncParseJson(1, "", bookCode, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code = response.code();
                // Only 500 and 404 count as server errors. Every other failure code gets the
                // shared no-network prompt.
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().loadDataFailure("服务器错误");
                    }
                } else {
                    if (getView() != null) {
                        getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // showProgress here pairs with hideProgress in onFinish, so the indicator is
                // cleared whether the request succeeds or fails.
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                // A response served from the request cache is parsed with type 1 like a live one,
                // so it is also written to the shared-preference cache.
                super.onCacheSuccess(response);
                String json = response.body();
                initSyncParseJson(1, "", bookCode, json);
            }
        });

    }

    // 网络或缓存
    private void getRealData(final String uCode, final String bookType, final String bookCode, String devicetoken) {
        // bookCode is not sent to the model. It is only used by initSyncParseJson for caching, and
        // for bookType "1" cacheSample ignores it and uses the fixed real-paper key.
        sampleModel.getRealData(getTag(), uCode, bookType, devicetoken,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        LogUtils.i("真题",json);
                        //先解析是否有接口
                        initSyncParseJson(1, bookType, bookCode, json);
                    }

                    @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                        int code = response.code();
                        if (code == 500 || code == 404) {
                            if (getView() != null) {
                                getView().loadDataFailure("服务器错误");
                            }
                        } else {
                            if (getView() != null) {
                                getView().loadDataFailure("请检查网络！");
                            }
                        }
                            }

                            @Override
                            public void onStart(Request<String, ? extends Request> request) {
                                super.onStart(request);
                                if (getView() != null) {
                                    getView().showProgress();
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (getView() != null) {
                                    getView().hideProgress();
                                }
                            }

                            @Override
                            public void onCacheSuccess(Response<String> response) {
                                super.onCacheSuccess(response);
                                String json = response.body();
                                //先解析是否有接口
                                initSyncParseJson(1, bookType, bookCode, json);
                            }
                });
    }


    private void getSampleData(final String uCode, final String bookType, final String bookcode, String devicetoken) {
        // Unlike getRealData, this request sends bookcode. The result is cached per book under
        // getCacheKey(bookcode).
        sampleModel.getLoadData(getTag(), uCode, bookcode, devicetoken, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        LogUtils.i("模拟试题：", json);
                        //先解析是否有接口
                        initSyncParseJson(1, bookType, bookcode, json);
                    }

                    @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                        int code = response.code();
                        if (code == 500 || code == 404) {
                            if (getView() != null) {
                                getView().loadDataFailure("服务器错误");
                            }
                        } else {
                            if (getView() != null) {
                                getView().loadDataFailure("请检查网络");
                            }
                        }
                            }

                            @Override
                            public void onStart(Request<String, ? extends Request> request) {
                                super.onStart(request);
                                if (getView() != null) {
                                    getView().showProgress();
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (getView() != null) {
                                    getView().hideProgress();
                                }
                            }

                            @Override
                            public void onCacheSuccess(Response<String> response) {
                                super.onCacheSuccess(response);
                                String json = response.body();
                                // The cached response is logged under the same tag as the live one
                                // before being parsed and re-saved with type 1.
                                LogUtils.i("模拟试题：", json);
                                initSyncParseJson(1, bookType, bookcode, json);
                            }
                });
    }

    // 获取缓存的key
    public String getCacheKey(String bookcode) {
        // A null or empty code falls back to "1". For example, "" gives CACHE_REAL_SAMPLE_INFO +
        // "&1", and "B12" gives CACHE_REAL_SAMPLE_INFO + "&B12". An empty code therefore shares
        // its entry with code "1".
        if (TextUtils.isEmpty(bookcode)) {
            bookcode = "1";
        }
        return Cache.CACHE_REAL_SAMPLE_INFO + "&" + bookcode;
    }

    /**
     * 缓存真题
     *
     * @param bookcode 真题编号
     * @param json
     */
    public void cacheSample(String bookType, String bookcode, String json) {
        // The key is built on every call, though the bookType "1" branches below use the fixed
        // CACHE_REAL_SAMPLE_INFO key instead.
        String key = getCacheKey(bookcode);
        // The method does two jobs: a non-empty json is a write, and an empty json is a read of
        // whatever was saved before.
        if (!TextUtils.isEmpty(json)) {
            // Real papers are kept under one fixed key, so only the latest real-paper payload
            // survives, whatever its bookcode. Every other type gets one entry per bookcode.
            if ("1".equals(bookType)) { // 真题
                SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME,
                        Cache.CACHE_REAL_SAMPLE_INFO, json);
            } else {
                SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME,
                        key, json);
            }
        } else {
            String cacheJson = "";
            if ("1".equals(bookType)) { // 真题
                String jsonString = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME,
                        Cache.CACHE_REAL_SAMPLE_INFO);
                cacheJson = jsonString;
            } else {
                String jsonString = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME,
                        key);
                cacheJson = jsonString;
            }
            String finalCacheJson = cacheJson;
            // Cached JSON is parsed with type 0, so initSyncParseJson does not write it straight
            // back.
            if (!TextUtils.isEmpty(finalCacheJson)) {
                //先解析是否有接口
                initSyncParseJson(0,bookType, bookcode, finalCacheJson);
            } else {
                // On a miss the failure is shown only when offline. When online, the request sent
                // after this read will report its own success or failure.
                UIUtils.runOnUIThread(() -> {
                    if (getView() != null && !isConnected) { // 没有网络
                        getView().loadCacheFailure();
                    }
                });
            }
        }
    }
    /**
     * 解析json
     */
    private void initSyncParseJson(int type,String bookType, String bookCode, String json) {
        // The emitter lambda does the parsing and emits a SampleInfo. The ObserverImpl below turns
        // that emission, or an error, into view calls.
        RxUtils.execute(e -> {
            BaseInfo baseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
            String code = baseInfo.getCode();
            // Both "0000" and "2001" are accepted as usable data. Any other code sends the
            // server's msg to loadDataFailure and emits nothing.
            if ("0000".equals(code) || "2001".equals(code)) {
                String isPay = baseInfo.getIsPay();
                String chargeDelay = baseInfo.getChargeDelay();
                String isTeacher = baseInfo.getIsTeacher();
                String data = baseInfo.getData();
                // The payload arrives as a JSON string inside the envelope and is parsed a second
                // time. The pay, charge-delay and teacher flags live on the envelope, so they are
                // copied onto the SampleInfo.
                SampleInfo sampleInfo = GsonUtil.json2Bean(data, SampleInfo.class);
                sampleInfo.setIsPay(isPay);
                sampleInfo.setChargeDelay(chargeDelay);
                sampleInfo.setIsTeacher(isTeacher);
                //数据正常 then cache
                if (type == 1){
                    cacheSample(bookType, bookCode, json);
                }
                // This runs after the cache write, so the stored copy is already updated when the
                // view receives the data.
                e.onNext(sampleInfo);
            } else {
                UIUtils.runOnUIThread(() -> {
                    if (getView() != null) {
                        String msg = baseInfo.getMsg();
                        getView().loadDataFailure(msg);
                    }
                });
            }

        }, new ObserverImpl<SampleInfo>() {
            @Override
            public void onNext(SampleInfo sampleInfo) {
                super.onNext(sampleInfo);
                if (getView() != null) {
                    // loadDataSuccess is always called first, even with a null or empty result.
                    // emptyData follows only when the SampleInfo is null or its table is null or
                    // has no rows.
                    getView().loadDataSuccess(sampleInfo);
                    if (sampleInfo==null||sampleInfo.getTable()==null||sampleInfo.getTable().size()==0){
                        getView().emptyData();

                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (getView() != null) {
                    // A single generic data-error message is shown for any error this observer
                    // receives, whatever its cause.
                    getView().loadDataFailure("数据错误！");
                }
            }
        }, getContext());
    }
    public void requestQRData(String url) {
        // Online, the URL is fetched. Offline, the no-network prompt goes to loadQRFailure and no
        // request is made.
        if (NetUtils.isNetworkAvailable()) { // 网络可用
            loadQRData(url);
        } else { // 网络不可用
            getView().loadQRFailure(AppUtils.getNoNetworkPrompt());
        }
    }
    private void loadQRData(String url) {
        sampleModel.getQRData(getTag(), url, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // Only "0000" counts as success here; unlike initSyncParseJson, "2001" is treated
                // as a failure. The data string is parsed into a single BookInfo.TableBean.
                BaseInfo baseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    BookInfo.TableBean tableBean = GsonUtil.json2Bean(data, BookInfo.TableBean.class);
                    if (getView() != null) getView().loadQRSuccess(tableBean);
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) getView().loadQRFailure(msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Every transport failure, whatever its HTTP code, shows the same message.
                    // Server-side failures take the msg branch in onSuccess instead.
                    getView().loadQRFailure("获取数据失败");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });

    }

    /**
     * 获取问题解析或选项信息(判断用)
     *
     * @param questionCode
     */
    public void getQuestionAnswerInfo(String ucode, final int position, final String answerType, String questionCode, String deviceToken) {
        // Results and failures are both reported with the caller's position and answerType, so the
        // view can tell which question they belong to.
        if (NetUtils.isNetworkAvailable()) { // 网络可用
            netGetQuestionAnswerInfo(ucode, position, answerType, questionCode, deviceToken);
        } else { // 网络不可用
            if (getView() != null) {
                getView().getQuestionAnswerInfoFailure(position, answerType, "请检查网络");
            }
        }
    }

    /**
     * 问题解析或选项（请求网络）
     *
     * @param questionCode
     * @param position
     */
    private void netGetQuestionAnswerInfo(String ucode, final int position, final String answerType, String questionCode, String deviceToken) {
        sampleModel.getQuestionAnswerInfo(getTag(), ucode, answerType, questionCode,
                deviceToken, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both onSuccess and onError set isFinish to true. onFinish runs after
                        // them and reports a failure only when the flag is false.
                        isFinish = true;
                        String json = response.body();
                        BaseInfo baseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
                        String code = baseInfo.getCode();
                        if ("0000".equals(code)) { // 访问成功
                            String data = baseInfo.getData();
                            if (getView() != null) {
                                // The data object is read as a flat string map. Any key the server
                                // leaves out comes through as null and is passed to the view
                                // unchanged.
                                Map<String, String> map = GsonUtil.json2Map(data);
                                String isAnswered = map.get("IsAnswered");
                                String poAnswerType = map.get("AnswerType");
                                String answerCode = map.get("AnswerCode");
                                String answerDate = map.get("AnswerDate");
                                String userMark = map.get("UserMark");
                                String answerInfo = map.get("AnswerInfo");
                                if (getView() != null) { // 回调
                                    // Note the argument order: answerInfo comes before userMark,
                                    // the reverse of the order they were read above.
                                    getView().getQuestionAnswerInfoSuccess(position, isAnswered, poAnswerType, answerCode, answerDate,answerInfo, userMark);
                                }
                            }
                        } else { // 访问失败
                            String msg = baseInfo.getMsg();
                            if (getView() != null) {
                                // The answerType passed back is the one from the request, not the
                                // AnswerType value returned by the server.
                                getView().getQuestionAnswerInfoFailure(position, answerType, msg);
                            }
                        }
                    }

                    @Override
                            public void onStart(Request<String, ? extends Request> request) {
                                super.onStart(request);
                                if (getView() != null) {
                                    getView().showProgress();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                isFinish = true;
                                if (getView() != null) {
                                    if (getView() != null) {
                                        // The failure message is fixed and does not include the
                                        // response code.
                                        getView().getQuestionAnswerInfoFailure(position, answerType, "访问失败！");
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (getView() != null) {
                                    getView().hideProgress();
                                }
                                // This gives a failure callback when the flag was not set by
                                // either outcome callback. It fires in addition to any result
                                // those callbacks already delivered.
                                if (!isFinish) {
                                    if (getView() != null) {
                                        getView().getQuestionAnswerInfoFailure(position, answerType, "访问失败！");
                                    }
                                }
                            }
                });
    }

}
