/*
 * Loads the list of sample papers for a book, showing a cached copy first and refreshing it from
 * the network. It also fetches book details and per-paper answer records for the SampleView. Paper
 * lists from every request path end in parseSampleResponse. That method checks the envelope code,
 * builds a SampleInfo and, for network results, writes the raw JSON back through loadFromCache.
 * loadFromCache both reads and writes through SpUtils: type "1" uses one fixed key, and other
 * types use a key per book code. The networkAvailable flag set by loadSampleData decides whether
 * an empty cache sends the view to loadUserInfo.
 */
package com.gardavio.eng100.listentest.pro.sample.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.pro.sample.api.AnswerApi;
import com.gardavio.eng100.listentest.pro.sample.view.SampleView;

import java.util.Map;

public class PaperPresenter extends ActivityPresenter<SampleView> {
    /**
     * Set by loadSampleData before the cache read. loadFromCache reads it inside a UI-thread
     * runnable, so an empty cache triggers loadUserInfo only when offline.
     */
    private boolean networkAvailable=false;
    private final AnswerApi repository = new AnswerApi();
    /**
     * Set true by both the success and error handlers of requestAnswer. onFinish reports a failure
     * only if it is false.
     */
    boolean answerLoaded=true;

    public PaperPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * The cached list is shown first in both branches. When online, the request that follows shows
     * fresh data and, through parseSampleResponse with code 1, rewrites the cache.
     */
    public void loadSampleData(String memberId, String type, String bookCode, String methodType){
        if (NetworkUtils.isNetworkConnected()){
            networkAvailable=true;
            // An empty json argument makes loadFromCache read instead of write.
            loadFromCache(type,bookCode,"");
            dispatchRequest(memberId, type,bookCode,methodType);
        } else {
            networkAvailable=false;
            loadFromCache(type,bookCode,"");
        }
    }

    private void dispatchRequest(String memberId, String type, String bookCode, String methodType) {
        // Only types "1" and "2" send a request; any other type relies on the cache alone.
        if ("1".equals(type)){
            requestRealPaper(memberId,type,bookCode, methodType);
        } else if ("2".equals(type)){
            requestMockPaper(memberId,type,bookCode, methodType);
        }
    }

    public void fetchPaper(String memberId, String type, String bookCode, String methodType, String year){
        if (NetworkUtils.isNetworkConnected()){
            requestPaper(memberId,type, bookCode, methodType, year);
        } else if (getView()!=null){
            getView().loadUserInfo();
        }
    }
    private void requestPaper(String memberId, String type, String bookCode, String methodType, String year) {
        // This year-filtered request passes an empty type to parseSampleResponse. Its JSON is
        // therefore cached under buildCacheKey(bookCode), not under the fixed real-paper key.
        repository.getStatData(getTitle(), memberId,type,bookCode,methodType,year,new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LevelLogger.info("真题", json);
                parseSampleResponse(1,"", bookCode, json);
            }


            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code=response.code();
                // Codes 500 and 404 show a server error title; any other failure shows the app's
                // no-network prompt.
                if (code==500||code==404){
                    if (getView() != null) {
                        getView().showTitle("服务器错误");
                    }
                }else {
                    if (getView() != null) {
                        getView().showTitle(AppUtils.getNoNetworkPrompt());
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                // A copy served from OkGo's own cache is also parsed with code 1, so it is written
                // into the SpUtils cache as well.
                super.onCacheSuccess(response);
                String json = response.body();
                parseSampleResponse(1,"",bookCode,json);
            }
        });
    }

    private void requestRealPaper(String memberId, final String type, final String bookCode, String methodType){
        // Type "1" is passed on, so parseSampleResponse stores this JSON under the fixed
        // realSampleCache key.
        repository.getRealQuestion(getTitle(), memberId,type,methodType, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LevelLogger.info("真题", json);
                parseSampleResponse(1, type, bookCode, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code=response.code();
                if (code==500||code==404){
                    if (getView() != null) {
                        getView().showTitle("服务器错误");
                    }
                }else {
                    if (getView() != null) {
                        getView().showTitle("请检查网络！");
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();

                parseSampleResponse(1, type,bookCode,json);
            }
        });
    }

    private void requestMockPaper(String memberId, String methodType, String bookCode, String actionCode){
        // dispatchRequest passes the paper type as the second argument. So the parameter named
        // methodType holds the type here and reaches parseSampleResponse, while the caller's
        // methodType arrives as actionCode.
        repository.getQuestionData(getTitle(), memberId,bookCode,actionCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LevelLogger.info("模拟试题：", json);

                parseSampleResponse(1,methodType,bookCode,json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code=response.code();
                if (code==500||code==404){
                    if (getView() != null) {
                        getView().showTitle("服务器错误");
                    }
                }else {
                    if (getView() != null) {
                        getView().showTitle("请检查网络");
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                LevelLogger.info("模拟试题：", json);

                parseSampleResponse(1,methodType,bookCode,json);
            }
        });
    }

    public String buildCacheKey(String subjectCode){
        // Example: subjectCode "B1" gives realSampleCache followed by "&B1". An empty or null code
        // falls back to "1", giving realSampleCache followed by "&1".
        if (TextUtils.isEmpty(subjectCode)){
            subjectCode="1";
        }

        return PrefKeys.realSampleCache.concat("&").concat(subjectCode);
    }

    /**
     *  缓存读写：json 非空时写入缓存，否则读取缓存并解析
     * @param type 1:真题；2:模拟
     */
    public void loadFromCache(String type, String subjectCode, String json){
        // The key is computed for every type but only non-"1" types use it. Type "1" always reads
        // and writes realSampleCache alone, so real papers share one entry across books.
        String key = buildCacheKey(subjectCode);
        if (!TextUtils.isEmpty(json)){
            if ("1".equals(type)) {
                SpUtils.put(PrefKeys.cacheName, PrefKeys.realSampleCache, json);
            } else {
                SpUtils.put(PrefKeys.cacheName, key, json);
            }
        } else {
            String result = null;
            if ("1".equals(type)){
                result = SpUtils.get(PrefKeys.cacheName, PrefKeys.realSampleCache);
            } else {
                result = SpUtils.get(PrefKeys.cacheName, key);
            }

            if (!TextUtils.isEmpty(result)) {
                // A cache hit is parsed with code 0, so parseSampleResponse does not write the
                // same JSON back.
                parseSampleResponse(0,type,subjectCode,result);
            } else {
                // The view check is posted to the UI thread. The fallback fires only when offline,
                // since online a request has already been dispatched.
                AndroidUtils.runOnUiThread(() -> {
                    if (getView() != null && !networkAvailable) {
                        getView().loadUserInfo();
                    }
                });
            }
        }
    }

    /**
     * code 1 marks a network result that should be cached, and 0 marks a cache read. Parsing runs
     * inside the emitter handed to RxHelper, and the SampleInfo reaches the observer's onNext.
     * Envelope codes other than "0000" and "2001" show the server's msg and emit nothing.
     */
    private void parseSampleResponse(int code, final String type, String bookCode, String json) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
                BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);

                if (!"0000".equals(baseInfo.getCode()) && !"2001".equals(baseInfo.getCode())) {

                    AndroidUtils.runOnUiThread(() -> {
                        if (getView() != null) {
                            String text = baseInfo.getMsg();

                            getView().showTitle(text);
                        }
                    });
                } else {
                    // These three flags come from the envelope, not from data, so they are copied
                    // onto the SampleInfo by hand.
                    String isPay = baseInfo.getIsPay();
                    String chargeDelay = baseInfo.getChargeDelay();
                    String isTeacher = baseInfo.getIsTeacher();

                    SampleInfo sample = JsonHelper.fromJson(baseInfo.getData(), SampleInfo.class);

                    sample.setIsPay(isPay);
                    sample.setChargeDelay(chargeDelay);
                    sample.setIsTeacher(isTeacher);
                    // Caching comes after the envelope code check, so an error reply is never
                    // stored.
                    if (code == 1) {
                        loadFromCache(type, bookCode, json);
                    }

                    emitter.onNext(sample);
                }
        }, new ProgressObserver() {

            @Override
            public void onNext(Object object) {
                handleSampleInfo(((SampleInfo) object));
            }

            // The sample is shown even when it is empty. The view is then asked to retry when the
            // sample is null or has no table rows.
            public void handleSampleInfo(SampleInfo sample) {
                super.onNext(sample);
                if (getView() != null) {
                    getView().showSample(sample);
                    if (sample==null||sample.getTable()==null||sample.getTable().size()==0){
                        getView().onRetry();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors the Rx chain reports, such as from parsing, end here and show "数据错误！" as
                // the title.
                super.onError(e);
                if (getView() != null) {
                    getView().showTitle("数据错误！");
                }
            }
        }, getActivity());
     }
    public void fetchBookInfo( String bookCode){
        if (NetworkUtils.isNetworkConnected()){
            requestBookInfo(bookCode);
        } else {
            getView().showError(AppUtils.getNoNetworkPrompt());
        }
    }
    private void requestBookInfo(String bookCode) {
        repository.scan(getTitle(), bookCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The response is dropped before any parsing if the view has gone.
                if (getView() == null) {
                    return;
                }
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                if ("0000".equals(baseInfo.getCode())) {
                    // data is parsed as a single BookInfo.TableBean.
                    BookInfo.TableBean scanBook = JsonHelper.fromJson(baseInfo.getData(), BookInfo.TableBean.class);

                    getView().showBookTable(scanBook);
                } else {
                    String message = baseInfo.getMsg();
                    getView().showError(message);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showError("获取数据失败");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }
    /**
     * Offline requests, failed requests and server refusals all report through onOrderCreated with
     * a message.
     */
    public void fetchAnswer(String memberId, final int index, final String literalCode, String code, String methodType){
        if (NetworkUtils.isNetworkConnected()){
            requestAnswer(memberId,  index, literalCode, code, methodType);
        } else {
            if (getView() != null) {
                getView().onOrderCreated(index, literalCode, "请检查网络");
            }
        }
    }

    private void requestAnswer(String memberId, final int index, final String book, String code, String type) {
        repository.getAnswerData(getTitle(), memberId, book, code, type, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Set before parsing, so onFinish sees true for any response that reached
                // onSuccess.
                answerLoaded=true;
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);

                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();

                    if (getView() != null) {
                        // data is read as a flat string map; a missing key comes back as null from
                        // get.
                        Map<String, String> dataMap = JsonHelper.jsonToMap(data);
                        String IsAnswered = dataMap.get("IsAnswered");
                        String AnswerType = dataMap.get("AnswerType");
                        String AnswerCode = dataMap.get("AnswerCode");
                        String AnswerDate = dataMap.get("AnswerDate");
                        String UserMark = dataMap.get("UserMark");
                        String AnswerInfo = dataMap.get("AnswerInfo");

                        if (getView() != null) {
                            // The argument order passes AnswerInfo before UserMark, unlike the
                            // order in which the values were read.
                            getView().onPayParamsReady(index,
                                    IsAnswered,
                                    AnswerType,
                                    AnswerCode,
                                    AnswerDate,
                                    AnswerInfo,
                                    UserMark);
                        }
                    }
                } else {
                    String text = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().onOrderCreated(index, book, text);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                answerLoaded=true;
                if (getView() != null) {
                    if (getView() != null) {
                        getView().onOrderCreated(index, book, "访问失败！");
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {

                    getView().hideLoading();
                }
                // Both onSuccess and onError set answerLoaded to true before onFinish runs. This
                // branch reports only if it is still false at this point.
                if (!answerLoaded) {
                    if (getView() != null) {
                        getView().onOrderCreated(index, book, "访问失败！");
                    }
                }
            }
        });
    }

}
