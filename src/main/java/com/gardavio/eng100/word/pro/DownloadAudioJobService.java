package com.gardavio.eng100.word.pro;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.mvp.view.impl.MvpJobService;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.word.pro.presenter.AudioDownloadPresenter;
import com.gardavio.eng100.word.pro.view.ResourceDownloadView;

import java.io.File;

/**
 * 缓存语音包
 */
@SuppressLint("Registered")
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DownloadAudioJobService extends MvpJobService
        implements ResourceDownloadView{

    @Override
    public boolean onStartJob(JobParameters params) {
        // Reads "ucode" and "devicetoken" from the job extras. The last two download arguments are
        // passed empty.
        PersistableBundle bundle = params.getExtras();
        String uCode = bundle.getString("ucode");
        String deviceToken = bundle.getString("devicetoken");
        // With no presenter nothing is started, but the job still reports that it is running.
        if (getPresenter() != null) {
            ((AudioDownloadPresenter) getPresenter()).startAudioDownload(uCode, deviceToken, "", "");
        }
        // Returning true tells the system the work continues after this returns. The job stays
        // active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }

    @Override
    public WeakViewPresenter createPresenter() {
        return new AudioDownloadPresenter(this);
    }

    /**
     * All progress callbacks are empty, so this service reports no download or unzip state.
     */
    @Override
    public void onDownloadStart(Progress progress) {

    }

    @Override
    public void onDownloadFinish(File file, Progress progress) {

    }

    @Override
    public void onDownloadProgress(Progress progress) {

    }

    @Override
    public void onDownloadError(Progress progress) {

    }

    @Override
    public void onDownloadPause(Progress progress) {

    }

    @Override
    public void onUnzipStart(ZipProgress zipProgress) {

    }

    @Override
    public void onUnzipSuccess(ZipProgress zipProgress) {

    }

    @Override
    public void onUnzipFinish(ZipProgress zipProgress) {

    }

    @Override
    public void onUnzipError(ZipProgress zipProgress, ZipException exception) {

    }
}
