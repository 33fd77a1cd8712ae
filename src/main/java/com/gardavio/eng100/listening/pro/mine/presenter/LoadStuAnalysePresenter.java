/*
 * Fetches per-student analysis for a class and question, and shows the student rows in a
 * LoadDataView. It checks connectivity, then requests the data through LoadAnalyseModel under the
 * presenter's tag, showing progress around the request, and parses the body through RxUtils.
 * Unlike the sample analysis, the body is parsed against the row class
 * StudentAnalyseInfo.DataBean, and the result arrives as a list in onNextList.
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
import com.gardavio.eng100.listening.bean.StudentAnalyseInfo;
import com.gardavio.eng100.listening.pro.mine.model.LoadAnalyseModel;

import java.util.List;

public class LoadStuAnalysePresenter extends BasePresenter<LoadDataView<StudentAnalyseInfo.DataBean>> {
    private final LoadAnalyseModel loadAnalyseModel = new LoadAnalyseModel();

    public LoadStuAnalysePresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * The argument order is class code, then question code, and it is passed unchanged to the
     * model.
     */
    public void loadStudentAnalyse(String classcode, String questioncode, String answerType, String devicetoken) {
        if (NetUtils.isNetworkAvailable()) {
            loadNetStudentAnalyse(classcode, questioncode, answerType, devicetoken);
        } else {
            // Offline, no request is made; the view only receives loadCacheFailure.
            getView().loadCacheFailure();
        }
    }

    private void loadNetStudentAnalyse(String classcode, String questioncode, String answerType, String devicetoken) {
        loadAnalyseModel.loadNetStudentAnalyse(getTag(), classcode, questioncode, answerType, devicetoken,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        LogUtils.i("学生学情分析:", body);
                        // The body is logged before parsing so the raw server reply can be
                        // inspected.
                        initSyncParseJson(body);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            // Any request error is reported with the generic no-network prompt.
                            getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView() != null) {
                            // Shown at request start; onFinish hides it after both success and
                            // error.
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
        // The row class is passed instead of a wrapper type, and the rows are handled in
        // onNextList; onNext is not overridden here.
        RxUtils.execute(body, StudentAnalyseInfo.DataBean.class, new ObserverImpl<StudentAnalyseInfo.DataBean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() != null) {
                    // A parse failure shows a fixed message rather than the exception text.
                    getView().loadDataFailure("解析数据出错");
                }
            }

            @Override
            public void onNextList(List<StudentAnalyseInfo.DataBean> dataBeans) {
                super.onNextList(dataBeans);
                if (getView() != null) {
                    // An empty list goes to emptyData only, and a non-empty one to loadDataSuccess
                    // only.
                    if (dataBeans.size() > 0) {
                        getView().loadDataSuccess(dataBeans);
                    } else {
                        getView().emptyData();
                    }
                }
            }

            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                if (getView() != null) {
                    // Messages delivered through ObserverImpl.onMessage are shown as failure text.
                    getView().loadDataFailure(msg);
                }
            }
        }, getContext());
    }
}
