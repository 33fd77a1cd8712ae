/*
 * Reads the user's saved records from the local database and shows them in a LoadDataView, with no
 * network step. queryQuestion runs the QueryDB lookup inside RxUtils.execute, and the observer
 * drives progress, success, empty and failure on the view.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.db.QueryDB;
import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LoadQuestionCardPresenter extends BasePresenter<LoadDataView<RecordInfo>> {
    public LoadQuestionCardPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * modelType selects the query: only 1 reads querySampleInfo, and any other value emits an
     * empty list, which the view sees as empty data.
     */
    public void queryQuestion(String userCode, int modelType) {
        RxUtils.execute(e -> {
            // Starting with an empty list means other modelType values still emit a list rather
            // than nothing.
            List<RecordInfo> recordList = new ArrayList<>();
            QueryDB queryDB = new QueryDB(UIUtils.getContext());
            if (modelType == 1) {
                recordList = queryDB.querySampleInfo(userCode);
            }
            // One emission followed by completion, so onComplete hides the progress after onNext
            // has run.
            e.onNext(recordList);
            e.onComplete();
        }, new ObserverImpl<List<RecordInfo>>() {
            // Progress is shown when the subscription starts and hidden in onComplete or onError.
            @Override
            public void onSubscribe(Disposable d) {
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onNext(List<RecordInfo> table) {
                if (getView() != null) {
                    // loadDataSuccess runs even for an empty list and is then followed by
                    // emptyData; for example, modelType 2 yields an empty list and both calls.
                    getView().loadDataSuccess(table);
                    if (table.size() == 0) {
                        getView().emptyData();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // The stack trace is printed, and the view gets a fixed message rather than the
                // error text.
                e.printStackTrace();
                if (getView() != null) {
                    getView().hideProgress();
                    getView().loadDataFailure("查询失败");
                }
            }

            @Override
            public void onComplete() {
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        }, getContext());
    }
}
