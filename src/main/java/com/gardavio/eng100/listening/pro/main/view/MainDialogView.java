package com.gardavio.eng100.listening.pro.main.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * Contract for the main screen's dialogs. The methods take plain text, and showProgress toggles a
 * loading state.
 */
public interface MainDialogView extends MvpView {

	void showTip(String text);

	void showConfirm(String reason, String tip, String confirmText, String cancelText);

	void showPrompt(String reason, String tip, String messageText1, String messageText2);

	void showNotice(String text);

	void showDialog(String reason, String tip, String messageText1, String messageText2);

	void showWarning(String text);

	void showMessage(String title, String message);
	void showProgress(boolean show);
}
