/*
 * Fetches the sample analysis for one question and class, and shows its table rows in a
 * LoadDataView. loadSampleAnalyse first checks connectivity. Offline, it reports a cache failure
 * at once. Online, it asks LoadAnalyseModel for the data, tagged with this presenter's tag. The
 * OkGo callback wraps the request in the view's progress indicator and passes the raw body to
 * initSyncParseJson, which turns it into SimpleAnalyseInfo through RxUtils and sends the table to
 * success, empty or failure on the view.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listening.bean.SimpleAnalyseInfo;
import com.gardavio.eng100.listening.pro.mine.model.LoadAnalyseModel;

import java.util.List;

public class LoadAnalysePresenter extends BasePresenter<LoadDataView<SimpleAnalyseInfo.TableBean>> {
    /**
     * Created once per presenter and reused for every request it sends.
     */
    private final LoadAnalyseModel loadAnalyseModel = new LoadAnalyseModel();

    public LoadAnalysePresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * The argument order here is question code, then class code, the reverse of
     * LoadStuAnalysePresenter.loadStudentAnalyse, so check callers when changing either.
     */
    public void loadSampleAnalyse(String questioncode, String classcode, String answerType, String devicetoken) {
        if (NetUtils.isNetworkAvailable()) {
            loadNetSampleAnalyse(questioncode, classcode, answerType, devicetoken);
        } else {
            // Offline, no request is made and no progress is shown; the view only receives
            // loadCacheFailure.
            getView().loadCacheFailure();
        }
    }

    private void loadNetSampleAnalyse(String questioncode, String classcode, String answerType, String devicetoken) {
        loadAnalyseModel.loadNetSampleAnalyse(getTag(), questioncode, classcode, answerType, devicetoken,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The raw body is logged before parsing, so the exact server text is
                        // visible even when parsing fails later.
                        String body = response.body();
                        LogUtils.i("试题学情分析:", body);
                        initSyncParseJson(body);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Each view call is guarded by a null check, since the callback can arrive
                        // when getView() returns no view.
                        if (getView() != null) {
                            // Every HTTP error is shown with the generic no-network prompt,
                            // whatever its real cause.
                            getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
                        }
                    }
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView() != null) {
                            // Progress is shown when the request starts; OkGo calls onFinish after
                            // both success and error, so it is always hidden again.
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

    private void initSyncParseJson(String body) {
        RxUtils.execute(body, SimpleAnalyseInfo.class, new ObserverImpl<SimpleAnalyseInfo>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() != null) {
                    // A parse failure shows a fixed message instead of the exception text.
                    getView().loadDataFailure("解析数据出错");
                }
            }

            @Override
            public void onNext(SimpleAnalyseInfo simpleAnalyseInfo) {
                super.onNext(simpleAnalyseInfo);
                if (getView() != null) {
                    List<SimpleAnalyseInfo.TableBean> table = simpleAnalyseInfo.getTable();
                    // An empty table goes to emptyData instead of loadDataSuccess, so the view
                    // gets exactly one of the two.
                    if (table.size() > 0) {
                        getView().loadDataSuccess(table);
                    } else {
                        getView().emptyData();
                    }
                }
            }

            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                if (getView() != null) {
                    // Any message ObserverImpl delivers through onMessage is shown to the view as
                    // a failure text.
                    getView().loadDataFailure(msg);
                }
            }
        }, getContext());
    }
}
