/*
 * Adds a failure callback for suggestion content to the shared upload view.
 */
package com.gardavio.eng100.listening.pro.mine.view;

import com.gardavio.eng100.listening.pro.common.view.UploadDataView;

public interface UploadSuggestView extends UploadDataView {
    void SuggestContentFailure(String msg);
}
