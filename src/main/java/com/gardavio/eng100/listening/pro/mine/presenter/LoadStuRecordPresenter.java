/*
 * Fetches one student's answer records for a user through LoadStudentModel and shows the table
 * rows in a LoadDataView. getLoadData checks connectivity, getStudentInfo sends the request with
 * progress shown around it, and initSyncParseJson parses the body into StuRecordInfo through
 * RxUtils before updating the view.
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
import com.gardavio.eng100.listening.bean.StuRecordInfo;
import com.gardavio.eng100.listening.pro.mine.model.LoadStudentModel;

import java.util.List;

public class LoadStuRecordPresenter extends BasePresenter<LoadDataView<StuRecordInfo.TableBean>> {
    private final LoadStudentModel loadStudentModel = new LoadStudentModel();

    public LoadStuRecordPresenter(AppCompatActivity context) {
        super(context);
    }


    /**
     * Offline, the view gets loadCacheFailure, guarded by a null check, and no request is sent.
     */
    public void getLoadData(String userCode, String stuCode, String devicetoken) {
        if (NetUtils.isNetworkAvailable()) {
            getStudentInfo(userCode, stuCode, devicetoken);
        } else {
            if (getView() != null) {
                getView().loadCacheFailure();
            }
        }
    }

    private void getStudentInfo(String uCode, String stucode, String devicetoken) {
        // The arguments reach getStuRecord in the order user code, student code, device token,
        // under this presenter's tag.
        loadStudentModel.getStuRecord(getTag(), uCode, stucode, devicetoken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.i("答题记录:", body);
                initSyncParseJson(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Every request error is shown with the generic no-network prompt.
                    getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
                }
            }
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    // Progress is shown at request start and hidden in onFinish, which OkGo calls
                    // after success or error.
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
        RxUtils.execute(body, StuRecordInfo.class, new ObserverImpl<StuRecordInfo>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() != null) {
                    // A parse failure shows a fixed message.
                    getView().loadDataFailure("解析数据出错");
                }
            }

            @Override
            public void onNext(StuRecordInfo stuRecordInfo) {
                super.onNext(stuRecordInfo);
                if (getView() != null) {
                    List<StuRecordInfo.TableBean> table = stuRecordInfo.getTable();
                    // loadDataSuccess is always called first, so a reply with zero rows gives the
                    // view an empty list and then a separate emptyData call.
                    getView().loadDataSuccess(table);
                    if (table.size() == 0) {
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
