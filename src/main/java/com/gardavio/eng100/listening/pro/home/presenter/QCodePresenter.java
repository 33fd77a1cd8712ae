/*
 * Fetches the data behind a scanned QR code and reports it to a QRCodeView. requestQRData checks
 * connectivity first, and either fails at once with the no-network prompt or hands off to
 * loadQRData. loadQRData asks QRDataModel for the record under the presenter's tag. A "0000" code
 * in the response envelope means success, and its data string is parsed into a BookInfo.TableBean
 * for the view. Any other code passes the server message to loadQRFailure, and transport errors
 * also show the no-network prompt.
 */
package com.gardavio.eng100.listening.pro.home.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.listening.pro.home.model.QRDataModel;
import com.gardavio.eng100.listening.pro.home.view.QRCodeView;
import com.gardavio.eng100.listentest.bean.BookInfo;

public class QCodePresenter extends BasePresenter<QRCodeView> {

    /**
     * Created once in the constructor and reused for every request this presenter makes.
     */
    private final QRDataModel qrDataModel;

    public QCodePresenter(AppCompatActivity context) {
        super(context);
        qrDataModel = new QRDataModel();
    }

    public void requestQRData(String qrCode) {
        if (NetUtils.isNetworkAvailable()) {
            loadQRData(qrCode);
        } else {
            getView().loadQRFailure(AppUtils.getNoNetworkPrompt());
        }
    }

    private void loadQRData(String qrCode) {
        // Tagging the request with getTag() groups it with the presenter's other requests under
        // one key.
        qrDataModel.getQRData(getTag(), qrCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                String code = baseInfo.getCode();
                // The envelope's code is checked before data is parsed, so a non-"0000" reply
                // never reaches the bean parser.
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    BookInfo.TableBean tableBean = GsonUtil.json2Bean(data, BookInfo.TableBean.class);
                    getView().loadQRSuccess(tableBean);
                } else {
                    String msg = baseInfo.getMsg();
                    getView().loadQRFailure(msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                getView().loadQRFailure(AppUtils.getNoNetworkPrompt());
            }
        });
    }
}
