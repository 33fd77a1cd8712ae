/*
 * Loads network-course details for a scanned address and passes them to a BookInfoView.
 * loadBookInfo checks connectivity first and only then calls ScanApi.scan, with the activity as
 * the request tag. The callback parses the body into BaseInfo and, on code "0000", parses its data
 * into BookInfo.TableBean for the view. Any other code shows the server's message, and a transport
 * error shows the no-network prompt.
 */
package com.gardavio.eng100.listening.pro.home.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.listening.pro.home.api.ScanApi;
import com.gardavio.eng100.listening.pro.home.view.BookInfoView;
import com.gardavio.eng100.listentest.bean.BookInfo;

public class BookInfoPresenter extends ActivityPresenter<BookInfoView> {

    private final ScanApi scanApi = new ScanApi();

    public BookInfoPresenter(AppCompatActivity context) {
        super(context);
    }

    public void loadBookInfo(String scanUrl) {
        // Without a connection no request is sent; the view gets the same prompt that the error
        // callback uses.
        if (NetworkUtils.isNetworkConnected()) {
            requestBookInfo(scanUrl);
        } else {
            getView().showError(AppUtils.getNoNetworkPrompt());
        }
    }

    private void requestBookInfo(String scanUrl) {

        scanApi.scan(getActivity(), scanUrl, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // The view may be detached by the time the reply arrives, so the reply is dropped
                // instead of touching a null view.
                if (getView() == null) {
                    return;
                }
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                // Only "0000" counts as success; for example, a reply whose code is "1001" shows
                // its msg text instead of book details.
                if ("0000".equals(baseInfo.getCode())) {
                    BookInfo.TableBean bookInfo = JsonHelper.fromJson(baseInfo.getData(), BookInfo.TableBean.class);
                    getView().showBookInfo(bookInfo);
                } else {
                    String message = baseInfo.getMsg();
                    getView().showError(message);
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The null check guards the same detached-view case as in onSuccess.
                if (getView() != null) {
                    getView().showError(AppUtils.getNoNetworkPrompt());
                }
            }
        });
    }

}
