/*
 * Runs the audio pack download as a scheduled job: onStartJob reads "ucode" and "devicetoken" from
 * the job extras and asks AudioDownloadPresenter to start the download. The job is kept open until
 * endReceiver hears a download-error, unzip-error or unzip-finish broadcast and calls finishJob.
 * mJobParams is set exactly while endReceiver is registered, and both finishJob and onStopJob
 * clear it before unregistering, so the receiver is unregistered at most once. The
 * ResourceDownloadView callbacks are all empty.
 */
package com.gardavio.eng100.word.pro;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.mvp.view.impl.MvpJobService;
import com.gardavio.eng100.base.utils.NetworkUtils;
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

    /**
     * Non-null exactly while a job is running and endReceiver is registered.
     */
    private JobParameters mJobParams;

    // The presenter reports the end of the download and unzip only by DownloadAudioReceiver's
    // broadcasts, not through this view.
    private final BroadcastReceiver endReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishJob();
        }
    };

    private void finishJob() {
        if (mJobParams != null) {
            // The field is cleared before unregistering, so a second end broadcast or a later
            // onStopJob finds null and does not unregister again, which would throw
            // IllegalArgumentException.
            JobParameters params = mJobParams;
            mJobParams = null;
            unregisterReceiver(endReceiver);
            // false means the job is not rescheduled.
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        String uCode = bundle.getString("ucode");
        String deviceToken = bundle.getString("devicetoken");
        // With no presenter or no network nothing is started and the job reports that it is done.
        if (getPresenter() != null && NetworkUtils.isNetworkConnected()) {
            mJobParams = params;
            // Registered before the download starts, so an early end broadcast is not missed.
            IntentFilter intentFilter = new IntentFilter(DownloadAudioReceiver.ACTION_DOWNLOAD_ERROR);
            intentFilter.addAction(DownloadAudioReceiver.ACTION_ZIP_ERROR);
            intentFilter.addAction(DownloadAudioReceiver.ACTION_ZIP_FINISH);
            registerReceiver(endReceiver, intentFilter);
            ((AudioDownloadPresenter) getPresenter()).startAudioDownload(uCode, deviceToken, "", "");
        }
        // true keeps the job running after this method returns; false ends it at once when nothing
        // was started.
        return mJobParams != null;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mJobParams != null) {
            mJobParams = null;
            unregisterReceiver(endReceiver);
        }
        // A job stopped by the system is not rescheduled.
        return false;
    }

    @Override
    public WeakViewPresenter createPresenter() {
        // The presenter gets this service as its view.
        return new AudioDownloadPresenter(this);
    }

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
