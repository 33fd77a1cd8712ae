package com.gardavio.eng100.listening.pro.main.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * Contract for the main screen's dialogs (MainPresenter's view). The methods take plain text;
 * onAgreementAccepted is called once the agreement was accepted on the server.
 */
public interface MainDialogView extends MvpView {

	void showToast(String text);

	void showUpdatePrompt(String url, String versionName, String versionCode, String info);

	void showInstallPrompt(String url, String versionName, String versionCode, String info);

	void onDeviceTokenUploaded(String text);

	void onServerVersionLoaded(String url, String versionName, String versionCode, String info);

	void onDeviceTokenUploadFailed(String text);

	void showAgreementDialog(String title, String message);
	void onAgreementAccepted(boolean show);
}
