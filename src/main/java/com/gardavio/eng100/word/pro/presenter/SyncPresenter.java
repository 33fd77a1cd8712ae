/*
 * Checks the server for a newer word database and uploads the user's pending record files,
 * reporting to WordDetailView. checkUpdate fetches the server version through ImportUserFileApi
 * and compares it with the local database version inside an Rx emitter. It shows a message only
 * when AppUtils.compareVersions returns true. syncRecords gathers the existing files of records in
 * state "1", checks the network and uploads them through the same client. loadLastAsyncTime reads
 * the stored last sync time for display.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.EmitterAction;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.SyncRecord;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLiteManager;
import com.gardavio.eng100.word.pro.api.ImportUserFileApi;
import com.gardavio.eng100.word.pro.view.WordDetailView;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyncPresenter extends ActivityPresenter<WordDetailView> {

    /**
     * One client serves both the version check and the upload.
     */
    private final ImportUserFileApi syncClient = new ImportUserFileApi();

    public SyncPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void checkUpdate(final String uCode, final String dir) {
        // showLoading in onStart and hideLoading in onFinish bracket the request. okgo calls
        // onFinish after either success or error, so the indicator is hidden either way.
        syncClient.getDataBaseVersion(getTitle(), uCode, dir, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                final String body = response.body();
                LevelLogger.info(body);
                RxHelper.subscribeActivityUntilDestroy(new EmitterAction<String>() {

                    @Override
                    public void emit(ObservableEmitter<String> e) {
                        Map<String, String> map = JsonHelper.jsonToMap(body);
                        final String version = map.get("Version");
                        final String downloadUrl = map.get("DownLoadUrl");
                        // The local version loses its 'V_' prefix and its last segment, so
                        // 'V_2.3.1' becomes '2.3'. Without the prefix the string is compared
                        // unchanged.
                        String currentDBVersion = SQLiteManager.getManager(getActivity()).getDBVersion();
                        if (currentDBVersion.contains("V_")) {
                            currentDBVersion = currentDBVersion.replaceAll("V_", "");
                            currentDBVersion = currentDBVersion.substring(0, currentDBVersion.lastIndexOf("."));
                        }
                        // The server version also loses its last segment, so '2.4.0' becomes
                        // '2.4'. A version with no dot makes lastIndexOf return -1 and substring
                        // throw.
                        String newDBVersion = version.substring(0, version.lastIndexOf("."));
                        LevelLogger.info(newDBVersion + "----" + currentDBVersion);
                        boolean versionGrater = AppUtils.compareVersions(newDBVersion, currentDBVersion);
                        if (versionGrater) {
                            // The message call is posted to the UI thread, so it runs there
                            // whichever thread emit runs on.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) getView().showMessage(version, downloadUrl);
                                }
                            });
                        }
                        // An empty string is emitted whether or not a message was shown, so the
                        // observer's onNext runs in both cases.
                        e.onNext("");
                    }
                }, new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleMessage((String) o);
                    }

                    public void handleMessage(String s) {
                        super.onNext(s);
                    }
                }, getActivity());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) getView().hideLoading();
            }
        });
    }

    public void syncRecords(final String uCode, final String tag) {
        RxHelper.subscribeActivitySimple(emitter -> {
            try {
                // Only records in state "1" are gathered. A record whose file is missing on disk
                // is skipped, so the list can be shorter than the records.
                List<SyncRecord> syncRecords = Properties.querySyncRecordByState(uCode, "1");
                List<File> fileList= new ArrayList<>();
                if (syncRecords != null && syncRecords.size() > 0) {
                    for (int i = 0; i < syncRecords.size(); i++) {
                        String fileName = syncRecords.get(i).getFileName();
                        File file = new File(Dir.getPropUrl(uCode, fileName));
                        if(file.exists()){
                            fileList.add(file);
                        }
                    }
                }
                // The list may be empty, in which case handleList shows the no-sync title instead
                // of uploading.
                emitter.onNext(fileList);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleList((List) o);
            }

            public void handleList(List<File> list) {
                if (list != null && list.size() > 0) {
                    uploadIfOnline(uCode, list, tag);
                } else {
                    if (getView() != null) getView().showTitle("不需要同步");
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().showHint("系统错误！");
            }
        }, getActivity());
    }

    /**
     * Connectivity is checked before any request is made. When offline, the view only gets a hint
     * and the records stay as they are.
     */
    private void uploadIfOnline(final String uCode, List<File> list, final String tag) {
        if (NetworkUtils.isNetworkConnected()) {
            uploadFiles(uCode, list, tag);
        } else {
            if (getView() != null) getView().showHint("请连接网络！");
        }
    }

    private void uploadFiles(final String uCode, List<File> list, String tag) {
        // All files go in one request, together with the activity title and the tag.
        syncClient.importUserFile(getTitle(), uCode, list, tag, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Records are cleared only after a successful upload, so a failed upload leaves
                // them for the next sync; clearing writes the time the screen then shows.
                Properties.clearSyncRecord(uCode);
                if (getView() != null) getView().showTitle("同步成功！");
            }

            @Override
            public void onError(Response<String> response) {
                // The base callback's onError runs first, then the view shows a network hint.
                super.onError(response);
                if (getView() != null) getView().showHint("网络异常！");
            }
        });
    }

    public void loadLastAsyncTime(final String uCode) {
        RxHelper.subscribeActivitySimple(emitter -> {
            try {
                String time = Properties.getLastAsyncTime(uCode);
                // TextUtils.isEmpty covers both null and "", so a missing time reaches showToast
                // as an empty string.
                emitter.onNext(TextUtils.isEmpty(time) ? "" : time);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleString((String) o);
            }

            public void handleString(String s) {
                if (getView() != null) getView().showToast(s);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().showHint("系统错误！");
            }
        }, getActivity());
    }

}
