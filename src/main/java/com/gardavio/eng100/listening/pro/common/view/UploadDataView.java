/*
 * Callbacks a loading screen receives after a data upload: a result string on success or a failure
 * message.
 */
package com.gardavio.eng100.listening.pro.common.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

/**
 * @Package:com.gardavio.eng100.listening.pro.common.view
 * @ClassName: UploadDataView
 */

public interface UploadDataView extends LoadingView{
    void onSuccess(String result);

    void onFailure(String msg);
}
