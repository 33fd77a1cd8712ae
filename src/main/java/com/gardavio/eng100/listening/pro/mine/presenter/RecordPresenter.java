/*
 * Reads the user's answer records from the local database and hands them to a DataListView.
 * loadRecords gives RxHelper.subscribeActivityUntilDestroy an emitter that builds a LocalDbDao,
 * queries the sample records and emits the list. The observer shows loading on subscribe and hides
 * it on error or completion.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RecordPresenter extends ActivityPresenter<DataListView<RecordInfo>> {
    public RecordPresenter(AppCompatActivity context) {
        super(context);
    }

    public void loadRecords(String userCode,int type){
        // Only type 1 is queried. Any other type passes an empty list to onNext.
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            LocalDbDao dao=new LocalDbDao(AndroidUtils.getAppContext());
            List<RecordInfo> records=new ArrayList<>();
            if (type==1){
                records=dao.getSampleRecords(userCode);
            }

            emitter.onNext(records);
        }, new ProgressObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                if (getView()!=null){
                    getView().showLoading();
                }
            }

            @Override
            public void onNext(Object t) {
                // The raw List cast relies on the emitter above emitting a List of RecordInfo.
                showRecords((List)t);
            }

            // The list goes to showData even when empty, and for an empty list onRetry is called
            // after it.
            public void showRecords(List<RecordInfo> records){
                if (getView()!=null){
                    getView().showData(records);
                    if (records.size()==0){
                        getView().onRetry();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView()!=null){
                    getView().hideLoading();
                    getView().showMessage("查询失败");
                }
            }

            @Override
            public void onComplete() {
                if (getView()!=null){
                    getView().hideLoading();
                }
            }

        },getActivity());
    }
}
