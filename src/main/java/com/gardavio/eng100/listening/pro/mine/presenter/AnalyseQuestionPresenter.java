/*
 * Loads the per-question analysis for a sample into a DataListView. loadAnalyse checks
 * connectivity first: offline it asks the view to load user info, online requestAnalyse calls
 * AnswerStatApi.fetchQuestionStat. The request callback shows loading on start, hides it on
 * finish, shows the no-network prompt on error, and on success logs the body and passes it to
 * parseAnalyse. parseAnalyse hands the body and SimpleAnalyseInfo.class to
 * RxHelper.requestActivityList, and its observer sends either the table rows or a retry call to
 * the view.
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
import com.gardavio.eng100.listening.bean.SimpleAnalyseInfo;
import com.gardavio.eng100.listening.pro.mine.api.AnswerStatApi;

import java.util.List;

public class AnalyseQuestionPresenter extends ActivityPresenter<DataListView<SimpleAnalyseInfo.TableBean>> {
    private final AnswerStatApi api=new AnswerStatApi();

    public AnalyseQuestionPresenter(AppCompatActivity context) {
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
        // getTitle() is passed as the first request argument. Each callback below that touches the
        // view checks getView() for null first.
        api.fetchQuestionStat(getTitle(), userCode, sampleCode, schoolCode, classCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LevelLogger.info("试题学情分析:",body);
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
        RxHelper.requestActivityList(result, SimpleAnalyseInfo.class, new ProgressObserver() {
            @Override
            public void onNext(Object t) {
                // The observer receives an untyped Object, cast here to SimpleAnalyseInfo, the
                // class passed to requestActivityList.
                SimpleAnalyseInfo info= (SimpleAnalyseInfo) t;
                showAnalyse(info);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView()!=null){
                    getView().showMessage("解析数据出错");
                }
            }

            // A helper on the anonymous observer, not an override. It first passes the result to
            // ProgressObserver's own onNext, then shows the rows, or calls onRetry when the table
            // list is empty.
            public void showAnalyse(SimpleAnalyseInfo simpleAnalyseInfo) {
                super.onNext(simpleAnalyseInfo);
                if (getView()!=null){
                    List<SimpleAnalyseInfo.TableBean> tables=simpleAnalyseInfo.getTable();
                    if (tables.size()>0){
                        getView().showData(tables);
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
