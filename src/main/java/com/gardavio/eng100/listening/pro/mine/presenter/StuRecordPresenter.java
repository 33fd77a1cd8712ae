/*
 * Loads a student's answer records from the server into a DataListView. loadRecords checks
 * connectivity; offline, it asks an attached view to reload user info. Online, requestRecords
 * calls UserRecordApi.fetchUserRecord with the user, school and class codes. The request callback
 * shows and hides loading around the call, shows the no-network prompt on failure, and sends the
 * body to parseRecords. parseRecords maps the body to StuRecordInfo through
 * RxHelper.requestActivityList and passes the table to the view.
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
import com.gardavio.eng100.listening.bean.StuRecordInfo;
import com.gardavio.eng100.listening.pro.mine.api.UserRecordApi;

import java.util.List;

public class StuRecordPresenter extends ActivityPresenter<DataListView<StuRecordInfo.TableBean>> {
    private final UserRecordApi api=new UserRecordApi();

    public StuRecordPresenter(AppCompatActivity context) {
        super(context);

    }

    public void loadRecords(String userCode,String schoolCode,String classCode){
        if (NetworkUtils.isNetworkConnected()){
            requestRecords(userCode,schoolCode,classCode);
        }else{
            // The view may be detached at this point, so it is checked before being asked to
            // reload user info.
            if (getView()!=null){
                //由于没有网络，重新加载用户信息
                getView().loadUserInfo();
            }
        }
    }

    private void requestRecords(String userCode,String schoolCode,String classCode){
        // getTitle() is passed as the first request argument; the user, school and class codes
        // follow unchanged.
        api.fetchUserRecord(getTitle(), userCode, schoolCode, classCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LevelLogger.info("答题记录:",body);
                parseRecords(body);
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

    private void parseRecords(String result){
        RxHelper.requestActivityList(result, StuRecordInfo.class, new ProgressObserver(){
            @Override
            public void onNext(Object t) {
                StuRecordInfo info= (StuRecordInfo) t;
                showRecords(info);
            }

            // The table list is shown even when empty, and onRetry is then called as well. For
            // zero records the view receives both an empty list and a retry call.
            public void showRecords(StuRecordInfo record){
                super.onNext(record);
                if (getView()!=null){
                    List<StuRecordInfo.TableBean> records=record.getTable();
                    getView().showData(records);
                    if (records.size()==0){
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

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView()!=null){
                    getView().showMessage("解析数据出错");
                }
            }
        },getActivity());
    }
}
