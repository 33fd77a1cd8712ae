/*
 * Loads pages of the student's homework list and passes them to a HomeworkView. loadHomework
 * checks connectivity, then netHomework asks HomeWorkModel for the page after lastSortId. A "0000"
 * envelope is parsed into a HomeworkBean, and its table is handed to loadDataSuccess. Any other
 * code, or a transport error, goes to loadDataFailure. Progress is shown when the request starts
 * and hidden when it finishes.
 */
package com.gardavio.eng100.listening.pro.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.listening.bean.HomeworkBean;
import com.gardavio.eng100.listening.pro.homework.model.HomeWorkModel;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkView;

import java.util.List;

/**
 * @description: 作业列表
 */
public class HomeworkPresenter extends BasePresenter<HomeworkView> {
    private final HomeWorkModel homeWorkModel;

    public HomeworkPresenter(AppCompatActivity context) {
        super(context);
        homeWorkModel = new HomeWorkModel();
    }

    /**
     * The int type is never interpreted here. It is echoed into every success and failure callback
     * so the view can match a result to the request that produced it.
     */
    public void loadHomework(final int type, String lastSortId, String userCode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            // 有网络
            netHomework(type, lastSortId, userCode, deviceToken);
        } else {
            // 没有网络
            if (getView() != null) {
                getView().loadDataFailure(type, AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void netHomework(final int type, String lastSortId, String userCode, String deviceToken) {
        // lastSortId is passed as given, and the model turns an empty value into "0" for the first
        // page.
        homeWorkModel.getHomework(getTag(), lastSortId, userCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                String data = baseInfo.getData();
                if ("0000".equals(code)) {
                    // Only the table list reaches the view. The HomeworkBean wrapper's other
                    // fields are dropped.
                    HomeworkBean homeworkBean = GsonUtil.json2Bean(data, HomeworkBean.class);
                    List<HomeworkBean.TableBean> table = homeworkBean.getTable();
                    if (getView() != null) {
                        getView().loadDataSuccess(type, table);
                    }
                } else {
                    if (getView() != null) {
                        getView().loadDataFailure(type, msg);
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
                if (getView() != null) {
                    // Network errors reuse the no-network prompt rather than showing a server
                    // message.
                    getView().loadDataFailure(type, AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onFinish() {
                // The progress shown in onStart is hidden here after either a success or an error.
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }
}
