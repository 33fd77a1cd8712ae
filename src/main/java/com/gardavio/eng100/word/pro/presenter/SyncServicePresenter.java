/*
 * Service-side sync of pending record files, reporting to WordDetailView when one is attached.
 * zipAndUpload zips the files of every record in state "1" into a temp archive on the io
 * scheduler. Then, on the main thread, it checks that the archive exists and that the network is
 * up. uploadFiles sends files through ImportUserFileApi and clears the records on a new thread
 * after success. loadLastAsyncTime reads the stored last sync time for display.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.app.Service;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.ui.ServicePresenter;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.zip.ZipUtils;
import com.gardavio.eng100.word.bean.SyncRecord;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.pro.api.ImportUserFileApi;
import com.gardavio.eng100.word.pro.view.WordDetailView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class SyncServicePresenter extends ServicePresenter<WordDetailView> {

    /**
     * One client instance carries this presenter's upload calls.
     */
    private final ImportUserFileApi syncClient = new ImportUserFileApi();

    public SyncServicePresenter(Service service) {
        super(service);
    }

    public void zipAndUpload(final String uCode, final String tag) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                try {
                    List<SyncRecord> syncRecords = Properties.querySyncRecordByState(uCode, "1");
                    if (syncRecords != null && syncRecords.size() > 0) {
                        // Unlike SyncPresenter, every record's path goes into the array without an
                        // existence check. The archive is written to Dir.getTempUrl of uCode plus
                        // '.zip', so uCode 'u1' gives 'u1.zip'.
                        File[] files = new File[syncRecords.size()];
                        for (int i = 0; i < syncRecords.size(); i++) {
                            String fileName = syncRecords.get(i).getFileName();
                            File file = new File(Dir.getPropUrl(uCode, fileName));
                            files[i] = file;
                        }
                        String zipFile = ZipUtils.zipFiles(files, Dir.getTempUrl(uCode.concat(".zip")));
                        e.onNext(zipFile);
                    } else {
                        // An empty path means nothing is pending, which handleZip turns into the
                        // no-sync title.
                        e.onNext("");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    e.onError(exception);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleZip((String) o);
            }

            public void handleZip(String zipPath) {
                if (!TextUtils.isEmpty(zipPath)) {
                    // The archive is checked on disk before the network step. A missing archive
                    // gets both a toast and a view hint, so the toast appears even when no view is
                    // attached.
                    if (new File(zipPath).exists()) {
                        checkNetwork(uCode, zipPath, tag);
                    } else {
                        ToastUtils.showShortToast("压缩包不存在");
                        if (getView() != null) getView().showHint("压缩包不存在");
                    }
                } else {
                    if (getView() != null) getView().showTitle("不需要同步");
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().showHint("系统错误！");
            }
        });

    }

    public void checkNetwork(final String uCode, String zipPath, final String tag) {
        // The hint needs both no connection and an attached view. When connected, this method
        // shows nothing.
        if (!NetworkUtils.isNetworkConnected() && getView() != null) {
            getView().showHint("请连接网络！");
        }
    }

    private void uploadFiles(final String uCode, List<File> list, String tag) {
        syncClient.importUserFile(getTitle(), uCode, list, tag, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The title is shown first, and the records are cleared on a separate thread so
                // the storage write stays off the callback thread. The error path leaves the
                // records in place.
                if (getView() != null) getView().showTitle("同步成功！");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Properties.clearSyncRecord(uCode);
                    }
                }).start();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) getView().showHint("网络异常！");
            }
        });
    }

    public void loadLastAsyncTime(final String uCode) {
        // Matches the activity version, but sets the io and main-thread schedulers explicitly. A
        // null or empty time reaches showToast as an empty string.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                try {
                    String time = Properties.getLastAsyncTime(uCode);
                    e.onNext(TextUtils.isEmpty(time) ? "" : time);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    e.onError(exception);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleLastAsyncTime((String) o);
            }

            public void handleLastAsyncTime(String time) {
                if (getView() != null) getView().showToast(time);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().showHint("系统错误！");
            }
        });
    }
}
