/*
 * Fetches a student's homework table for a HomeworkListView. loadTable checks connectivity, and
 * requestTable calls getStudentHomework. The callback parses the BaseInfo envelope, then parses
 * its data field into a HomeworkBean, whose table list goes to showTableList. The int type is
 * never sent to the server; it is passed back unchanged in every showTableList and showTableError
 * call.
 */
package com.gardavio.eng100.listening.pro.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.listening.bean.HomeworkBean;
import com.gardavio.eng100.listening.pro.homework.api.HomeworkApi;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkListView;

import java.util.List;

public class HomeworkTablePresenter extends ActivityPresenter<HomeworkListView>{

    private final HomeworkApi homeworkApi = new HomeworkApi();

    public HomeworkTablePresenter(AppCompatActivity appCompatActivity){
        super(appCompatActivity);
    }

    /**
     * When offline, showTableError gets the no-network prompt along with the caller's type, and no
     * request is sent.
     */
    public void loadTable(final int type, final String schoolCode, String classCode, String userId) {
        if (NetworkUtils.isNetworkConnected()) {
            requestTable(type, schoolCode, classCode, userId);
        } else {
            if (getView() != null) {
                getView().showTableError(type, AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void requestTable(final int type, final String schoolCode, String classCode, String userId) {
        // The request carries schoolCode, classCode and userId; getTitle() goes first, as in the
        // other presenters.
        homeworkApi.getStudentHomework(getTitle(), schoolCode, classCode, userId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                String data = baseInfo.getData();
                // Only the code "0000" counts as success. Any other code shows the server's msg
                // through showTableError with the same type.
                if ("0000".equals(code)) {
                    // The data field is a second JSON document nested inside the envelope, so it
                    // is parsed separately into HomeworkBean.
                    HomeworkBean homeworkBean = JsonHelper.fromJson(data, HomeworkBean.class);
                    List<HomeworkBean.TableBean> homeworkBeanArrayList = homeworkBean.getTable();
                    if (getView() != null) {
                        getView().showTableList(type, homeworkBeanArrayList);
                    }
                } else {
                    if (getView() != null) {
                        getView().showTableError(type, msg);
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
                // Request errors show the no-network prompt, the same text used on the offline
                // path in loadTable.
                if (getView() != null) {
                    getView().showTableError(type, AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so the loading shown in onStart is hidden
                // whatever the outcome.
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }
}
