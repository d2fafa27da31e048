/*
 * Callback activity for the open SDK. It creates an IWXAPI and passes the launching intent, and
 * any later intent, to handleIntent with itself as the handler, and it finishes after every
 * request or response. Authorisation responses are posted on the default EventBus as "wechat_auth"
 * carrying the whole response, and mini-program launch responses pass extMsg to showMsg. Responses
 * of any other type post "wechat_share_success" only when errCode is ERR_OK.
 */
package com.zenratia.A6072114656807.test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dallalor.core.data.EventEntity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_TEST_WECHAT_APP_ID");
		try{
			// handleIntent returns false when the intent is not one the SDK can dispatch, so the
			// activity closes at once.
			boolean flag = api.handleIntent(getIntent(), this);
			if(!flag){
				finish();
			}
		}catch(Exception e){
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so that later getIntent calls see this one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Only show-message requests are handled; every request type still ends with finish().
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		SendAuth.Resp wxresp;
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			wxresp=(SendAuth.Resp)resp;
			String code=wxresp.code;
			int errCode=wxresp.errCode;
			// Subscribers receive the whole response and read code and errCode from it.
			EventEntity eventEntity = new EventEntity("wechat_auth", resp);
			EventBus.getDefault().post(eventEntity);
		} else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
			String extraData = launchMiniProgramResp.extMsg;
			showMsg(extraData);
		}else{
			// Failed or cancelled responses of other types post nothing.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				EventBus.getDefault().post(new EventEntity("wechat_share_success", null));
			}
		}
		finish();
	}

	// 显示来自微信终端的消息
	private void	goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		// The cast requires the message's media object to be a WXAppExtendObject.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject; 
		showMsg(obj.extInfo);
	}
	
	private void showMsg(String msg) {
	}
}
