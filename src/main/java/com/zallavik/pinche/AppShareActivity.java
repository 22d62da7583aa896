/*
 * Shares an app download page to WeChat chats, the WeChat timeline or Sina Weibo. onCreate creates
 * both SDK clients, marks each one supported only when its app is installed and supports the API,
 * and hides the buttons of an unsupported one. A click builds a webpage message with the app name,
 * description and launcher icon and sends it through the matching client. Results come back as
 * intents to this activity and are handed to the SDKs. They then arrive at onResp (WeChat) or
 * onResponse (Weibo), which show the outcome in a dialog.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallavik.pinche.util.PincheTools;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppShareActivity extends BaseActivity implements IWXAPIEventHandler, IWeiboHandler.Response{
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxapi;
    private IWeiboShareAPI sinaWeiboAPI = null;
    
    private String apkUrl = "http://www.download.example/download.html";
    
    /**
     * Set in onCreate and read by the view setup and onDestroy, so both must be decided before
     * findWechatView and the other setup calls run.
     */
    private boolean supportWX = false;
    private boolean supportSINAWB = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.app_share);
        
        super.onCreate(savedInstanceState);
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxapi = WXAPIFactory.createWXAPI(this, PincheConstant.WECHAT_APPID, false);
        if(wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI()){
        	supportWX = true;
        	wxapi.registerApp(PincheConstant.WECHAT_APPID);
        }
        
        sinaWeiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        if(sinaWeiboAPI.isWeiboAppInstalled() && sinaWeiboAPI.isWeiboAppSupportAPI()){
        	supportSINAWB = true;
        	sinaWeiboAPI.registerApp();
        }
        
        findWechatView();
        findFrendsView();
        findSinaWeiboView();
        
        // Both SDKs read a result carried by the intent that started this activity. This activity
        // is passed as the handler, so results land in onResp and onResponse.
        wxapi.handleIntent(getIntent(), this);
        sinaWeiboAPI.handleWeiboResponse(getIntent(), this);
    }
    
    @Override
    public void onDestroy() {
    	// Unregisters only when supportWX is set, matching the conditional registerApp in
    	// onCreate.
    	if(wxapi != null && supportWX){
    		wxapi.unregisterApp();
    		wxapi = null;
    	}
    	
    	super.onDestroy();
    }
	
	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// Requests started from WeChat (types 3 and 4) are only logged; nothing is sent back.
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

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		String msg = "";
		
		// Any code other than success, user cancel or auth denied shows the unknown-error text.
		switch (resp.errCode) {
		    case BaseResp.ErrCode.ERR_OK:
			    msg = PincheApp.res.getString(R.string.errcode_success);
			    break;
		    case BaseResp.ErrCode.ERR_USER_CANCEL:
			    msg = PincheApp.res.getString(R.string.errcode_cancel);
			    break;
		    case BaseResp.ErrCode.ERR_AUTH_DENIED:
			    msg = PincheApp.res.getString(R.string.errcode_deny);
			    break;
		    default:
			    msg = PincheApp.res.getString(R.string.errcode_unknown);
			    break;
		}
		PincheTools.displayMsgInDialog(this, msg);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		// Only the Weibo response is read from a new intent; a new intent is not passed to wxapi.
		sinaWeiboAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		String msg;
		// Code 0 shows the success text and 1 the canceled text. Any other code appends the SDK's
		// error message to the failure text.
		switch (baseResp.errCode) {
            case 0:
            	msg = PincheApp.res.getString(R.string.share_success);
                break;
            case 1:
            	msg = PincheApp.res.getString(R.string.share_canceled);
                break;
            default:
            	msg = PincheApp.res.getString(R.string.share_failed) + "Error Message: " + baseResp.errMsg;
                break;
		}
		
		PincheTools.displayMsgInDialog(this, msg);
	}
	
	private void findWechatView(){
		TextView tv = (TextView) findViewById(R.id.wechat);
		// Without WeChat support the button is set to GONE, so it takes no layout space, and it
		// gets no listener.
		if(supportWX){
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					shareToWX(false);
				}
			});
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	
	
	
	private void findFrendsView(){
		TextView tv = (TextView) findViewById(R.id.frends);
		if(supportWX){
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passing true selects the timeline scene in shareToWX.
					shareToWX(true);
				}
			});
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	
	private void findSinaWeiboView(){
		TextView tv = (TextView) findViewById(R.id.xlwb);
		if(supportSINAWB){
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// The supported API level picks the request type: at 10351 or above a
						// multi-message request is sent, below it a single-message one. Any
						// exception is only printed.
						if (sinaWeiboAPI.getWeiboAppSupportAPI() >= 10351) {
							shareMultiMessageToSinaWeibo();
						} else {
							shareSingleMessageToSinaWeibo();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	
	private void shareToWX(boolean isFrends){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = apkUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = PincheApp.res.getString(R.string.app_name);
		// Timeline posts carry only the title; chat messages also get the description.
		if(!isFrends){
			msg.description = PincheApp.res.getString(R.string.share_desc);
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// The launcher icon is decoded and converted to bytes to serve as the thumbnail.
		msg.thumbData = PincheTools.bitmap2Bytes(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("com.zallavik.pinche");
		req.message = msg;
		req.scene = isFrends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
	}
	
	private String buildTransaction(final String type){
		// The millisecond suffix keeps transactions distinct. For example, "com.zallavik.pinche" at
		// 1000 ms gives "com.zallavik.pinche1000", and a null type gives "1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	//分享单条新浪微博
	private void shareSingleMessageToSinaWeibo() {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getSinaWeiboWebpageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest r = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		r.transaction = String.valueOf(System.currentTimeMillis());
		r.message = weiboMessage;
		sinaWeiboAPI.sendRequest(r);
	}
	
	//分享多条新浪微博
	private void shareMultiMessageToSinaWeibo() {
		// Carries the same page object as the single-message path, wrapped in the multi-message
		// request chosen when the supported API level is high enough.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = getSinaWeiboWebpageObj();

		SendMultiMessageToWeiboRequest r = new SendMultiMessageToWeiboRequest();
		r.transaction = String.valueOf(System.currentTimeMillis());
		r.multiMessage = weiboMessage;
		sinaWeiboAPI.sendRequest(r);
	}

	private WebpageObject getSinaWeiboWebpageObj(){
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID on each call gives every shared object its own identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = PincheApp.res.getString(R.string.app_name);
		mediaObject.description = PincheApp.res.getString(R.string.share_desc);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		mediaObject.setThumbImage(bmp);
		// The target link is the same download page used for the WeChat share.
		mediaObject.actionUrl = apkUrl;
		mediaObject.defaultText = PincheApp.res.getString(R.string.share_desc);
		return mediaObject;
	}
}
