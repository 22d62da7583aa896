/*
 * Sends a webpage link with a title, description and thumbnail to a WeChat chat when the button is
 * pressed, and shows the result WeChat reports in a toast. onCreate creates and registers the API
 * before the button can be used. It then passes the launch intent to handleIntent, which
 * dispatches to onReq or onResp.
 */
package com.zallavik.pinche;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zallavik.pinche.util.PincheTools;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class TestWechatActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_wechat);
		
		api = WXAPIFactory.createWXAPI(this, PincheConstant.WECHAT_APPID, 
				false);
		api.registerApp(PincheConstant.WECHAT_APPID);
		
		Button bt = (Button) findViewById(R.id.share);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXWebpageObject webpage = new WXWebpageObject();  
				webpage.webpageUrl = "http://www.carpool.example/download/pinche.apk";  
				WXMediaMessage msg = new WXMediaMessage(webpage);  
				msg.title = "盒子拼车";  
				msg.description = "这是一个非常好的拼车软件，能看快速、正确搜索到你需要的线路";  
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);  
				// PincheTools.bitmap2Bytes turns the decoded launcher icon into the thumbnail
				// bytes.
				msg.thumbData = PincheTools.bitmap2Bytes(thumb);
				  
				SendMessageToWX.Req req = new SendMessageToWX.Req();  
				req.transaction = buildTransaction("pinche");  
				req.message = msg;  
				// WXSceneSession sends the message to a chat.
				req.scene = SendMessageToWX.Req.WXSceneSession;  
				api.sendReq(req);  
			}
		});
		
		// Called after the listener is set, so any request or response carried by the launching
		// intent reaches onReq or onResp.
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		api.unregisterApp();
	}

	@Override
	public void onReq(BaseReq req) {
		// Types 3 and 4 are only logged to stderr under the printed names; all other types are
		// ignored.
		switch (req.getType()) {
		case 3:
			System.err.println("COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4:
			System.err.println("COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		// Success, cancel and denial each map to their own string, and every other code falls back
		// to errcode_unknown.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	private String buildTransaction(final String type) {  
		// Appends the current milliseconds to the type: "pinche" with 1234 gives "pinche1234". A
		// null type yields the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
