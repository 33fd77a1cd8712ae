/*
 * Word-detail callbacks built on ProgressView, with four text outputs: a title, a titled message,
 * a hint and a toast.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface WordDetailView extends ProgressView {

    void showTitle(String title);

    void showMessage(String title, String message);

    void showHint(String message);

    void showToast(String message);
}
