/*
 * Loads per-student analysis for a sample into a DataListView. loadAnalyse checks connectivity:
 * offline it asks the view to load user info, online requestAnalyse calls
 * AnswerStatApi.fetchStuStat with the user, sample, school and class codes. The request callback
 * shows loading on start, hides it on finish, shows the no-network prompt on error, and passes the
 * body to parseAnalyse. parseAnalyse gives RxHelper.requestActivityList the DataBean row class and
 * a typed ProgressObserver, so the rows arrive already as a List in onListResult rather than as a
 * wrapper object in onNext.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.bean.StudentAnalyseInfo;
import com.gardavio.eng100.listening.pro.mine.api.AnswerStatApi;

import java.util.List;

public class StudentAnalysePresenter extends ActivityPresenter<DataListView<StudentAnalyseInfo.DataBean>> {
    private final AnswerStatApi api=new AnswerStatApi();

    public StudentAnalysePresenter(AppCompatActivity context) {
        super(context);
    }

    public void loadAnalyse(String userCode,String sampleCode,String schoolCode,String classCode){
        if (NetworkUtils.isNetworkConnected()){
            requestAnalyse(userCode,sampleCode,schoolCode,classCode);
        }else{
            //由于没有网络，让页面加载用户数据
            getView().loadUserInfo();
        }
    }
    private void requestAnalyse(String userCode,String sampleCode,String schoolCode,String classCode){
        api.fetchStuStat(getTitle(), userCode, sampleCode, schoolCode, classCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LevelLogger.info("学生学情分析:",body);
                parseAnalyse(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView()!=null){
                    getView().showMessage(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView()!=null){
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView()!=null){
                    getView().hideLoading();
                }
            }
        });
    }
    private void parseAnalyse(String result){
        // The class passed is the row type, not a wrapper, matching the observer's type parameter.
        RxHelper.requestActivityList(result, StudentAnalyseInfo.DataBean.class, new ProgressObserver<StudentAnalyseInfo.DataBean>(){

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView()!=null){
                    getView().showMessage("解析数据出错");
                }
            }

            @Override
            public void onListResult(List<StudentAnalyseInfo.DataBean> data) {
                super.onListResult(data);
                if (getView()!=null){
                    if (data.size()>0){
                        getView().showData(data);
                    }else{
                        getView().onRetry();
                    }
                }
            }

            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                if (getView()!=null){
                    getView().showMessage(msg);
                }
            }
        },getActivity());
    }
}
