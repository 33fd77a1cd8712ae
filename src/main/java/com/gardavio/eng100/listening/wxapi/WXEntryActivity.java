/*
 * Receives callbacks from the WeChat SDK. The activity creates an IWXAPI handle and passes each
 * launching or new intent to handleIntent. The SDK then calls back onReq or onResp, and both log
 * and then close the activity.
 */
package com.gardavio.eng100.listening.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardavio.eng100.base.utils.LevelLogger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate. onNewIntent calls handleIntent on it with no null check, so it must
	 * already be set.
	 */
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		try{
			Intent intent = getIntent();
			wxApi.handleIntent(intent, this);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent keeps getIntent in step with the intent just handed to the
		// SDK.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		LevelLogger.info("WXEntryActivity","openID:"+req.openId);
		switch (req.getType()) {
			default:
				break;
		}

		// The activity sets no layout and finishes at once, so it only passes the callback
		// through.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;

		// Turns the response code into a label that is used only in the log line below. Any code
		// other than the four listed becomes errcode_unknown.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = "errcode_success";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "errcode_cancel";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "errcode_deny";
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				result = "errcode_unsupported";
				break;
			default:
				result = "errcode_unknown";
				break;
		}

		// The type check guards the cast. Other response types skip this block and go straight to
		// finish.
		if(resp.getType()==ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
			WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
			String extraData =launchMiniProgramResp.extMsg;

			LevelLogger.info("WXEntryActivity","errorCode:"+resp.errCode+",errorStr:"+resp.errStr+",exitData:"+extraData+",result:"+result);
			String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProgramResp.openId, launchMiniProgramResp.extMsg,launchMiniProgramResp.errStr);

			LevelLogger.info("WXEntryActivity","text:"+text);
		}

		finish();
	}

}
