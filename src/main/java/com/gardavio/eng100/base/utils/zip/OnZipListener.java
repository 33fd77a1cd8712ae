/*
 * Callbacks for one extraction; ZipFileTask invokes them through HttpUtils.runOnUiThread and
 * passes its single reused ZipProgress.
 */
package com.gardavio.eng100.base.utils.zip;

public interface OnZipListener {
    void onZipStart(ZipProgress zipProgress);

    void onZipping(ZipProgress zipProgress);

    void onZipError(ZipProgress zipProgress, ZipException e);

    void onZipFinish(ZipProgress zipProgress);
}
