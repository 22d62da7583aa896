/*
 * Shares a webpage card to the Weibo client from a single button and reports the outcome in
 * toasts. onCreate creates and registers the share API, adds a download-cancel listener when the
 * client is missing, and on re-creation hands the launch intent to handleWeiboResponse. A click
 * picks a multi-message or a single-message request according to the client's API level, and both
 * requests carry the same webpage object. Results come back through onNewIntent or onCreate into
 * onResponse.
 */
package com.zallavik.pinche;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class TestSinaWeiboActivity extends Activity implements IWeiboHandler.Response{
	
	/**
	 * Key handed to createWeiboAPI when the share API is created in onCreate.
	 */
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	
    /** 微博分享 open api */
    private IWeiboShareAPI sinaWeiboAPI = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sina_weibo_test);
		
		// 创建微博 SDK 接口实例
		this.sinaWeiboAPI = WeiboShareSDK.createWeiboAPI(TestSinaWeiboActivity.this, APP_KEY);

		// 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
		sinaWeiboAPI.registerApp();
	 
		// 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
		// 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
		// 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
		// 失败返回 false，不调用上述回调
		if (!sinaWeiboAPI.isWeiboAppInstalled()) {
			// Registered only when the client is not installed; the toast on cancel is its only
			// effect.
			sinaWeiboAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(TestSinaWeiboActivity.this, R.string.cancel_download_weibo, 
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		// Only a re-created activity, one that has saved state, processes the launch intent here.
		// A first launch skips this step.
		if (null != savedInstanceState) {
			sinaWeiboAPI.handleWeiboResponse(getIntent(), TestSinaWeiboActivity.this);
		}
		
		Button bt = (Button) findViewById(R.id.share_to_weibo);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
		            // 检查微博客户端环境是否正常，如果未安装微博，弹出对话框询问用户下载微博客户端
		            if (sinaWeiboAPI.checkEnvironment(true)) {
		                if (sinaWeiboAPI.isWeiboAppSupportAPI()) {
		                    // 获取当前微博开放平台 SDK 版本号
		                    int supportApi = sinaWeiboAPI.getWeiboAppSupportAPI();
		                    // 10351 is the level this code uses to choose multi-message sharing,
		                    // so a client reporting 10350 takes the single-message path.
		                    if (supportApi >= 10351) {
		                    	// 需要新版本的微博客户端，才支持多条消息分享
		                    	shareMultiMessageToSinaWeibo();
		                    } else {
		                    	// 旧版本微博客户端只支持单条消息分享
		                    	shareSingleMessageToSinaWeibo();
		                    }
		                } else {
		                    Toast.makeText(TestSinaWeiboActivity.this, R.string.not_support_api, Toast.LENGTH_SHORT).show();
		                }
		            }
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TestSinaWeiboActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
        // 接收微客户端博请求的数据。当微博客户端唤起当前应用并进行分享时，该方法被调用。
        // 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
        // 失败返回 false，不调用上述回调
		sinaWeiboAPI.handleWeiboResponse(intent, TestSinaWeiboActivity.this);
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 map to success, cancel and failure toasts, and the failure toast has
		// the client's errMsg appended. Any other code shows nothing.
		switch (baseResp.errCode) {
        case 0:
            Toast.makeText(TestSinaWeiboActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(TestSinaWeiboActivity.this, R.string.share_canceled, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(TestSinaWeiboActivity.this, 
            	getString(R.string.share_failed) + "Error Message: " + baseResp.errMsg, 
            	Toast.LENGTH_LONG).show();
            break;
		}
	}
	
	private void shareSingleMessageToSinaWeibo() {
		// 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// Both share paths set the same webpage object; only the request and message types differ.
		weiboMessage.mediaObject = this.getSinaWeiboWebpageObj();

		// 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		sinaWeiboAPI.sendRequest(request);
	}

	private void shareMultiMessageToSinaWeibo() {
		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = this.getSinaWeiboWebpageObj();

		// 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 发送请求消息到微博，唤起微博分享界面
		sinaWeiboAPI.sendRequest(request);
	}
	
    /**
     * 创建多媒体（网页）消息对象。
     */
	private WebpageObject getSinaWeiboWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A new GUID is generated on every call, so each share carries a fresh identifier.
		mediaObject.identify = Utility.generateGUID();
		// The title comes from app_name, while description and defaultText both use share_desc.
		mediaObject.title = PincheApp.res.getString(R.string.app_name);
		mediaObject.description = PincheApp.res.getString(R.string.share_desc);

		// 设置 Bitmap 类型的缩略图到网页对象里
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
		mediaObject.actionUrl = "http://www.carpool.example/";
		mediaObject.defaultText = PincheApp.res.getString(R.string.share_desc);
		return mediaObject;
	}
}
