package com.gardavio.eng100.listening.pro.main.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * Contract for the main screen's dialogs (MainPresenter's view). The methods take plain text;
 * onAgreementDeclined is called once the agreement was accepted on the server.
 */
public interface MainDialogView extends MvpView {

	void showToast(String text);

	void showUpdatePrompt(String reason, String tip, String confirmText, String cancelText);

	void showInstallPrompt(String reason, String tip, String messageText1, String messageText2);

	void onReservedC(String text);

	void onUpdateSkipped(String reason, String tip, String messageText1, String messageText2);

	void onReservedD(String text);

	void showAgreementDialog(String title, String message);
	void onAgreementDeclined(boolean show);
}
