/*
 * Shows a driver's car (model, description, first picture) and, when the current role is "driver",
 * lets the user edit these and add pictures. onCreate reads the driver id. queryCarInfo then
 * fetches the car on a background thread and posts message 1 to the handler, which fills the views
 * on the main thread. Edits go through CarInfoEditActivity or the picture dialog and come back in
 * onActivityResult, which updates both the views and the shared carInfo. A new photo is shown
 * first, then uploadPicture sends it on another thread and posts message 2. carInfo is written by
 * the query thread and read by the handler and the result callbacks.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.AddCarPictureHandler;
import com.zallavik.pinche.businesshandler.QueryCarInfoHandler;
import com.zallavik.pinche.businesshandler.result.AddCarPictureResultParser;
import com.zallavik.pinche.businesshandler.result.QueryCarInfoResultParser;
import com.zallavik.pinche.models.CarInfo;
import com.zallavik.pinche.models.CarPictureInfo;
import com.zallavik.pinche.util.CloseResource;
import com.zallavik.pinche.util.PincheTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class CarInfoActivity extends BaseActivity {
	private Dialog dialog;
	
	private TextView modelView;
	private TextView describeView;
	private ImageView picView;
	private LinearLayout prograssLayout;
	
	/**
	 * Directory for camera shots, from generatePicturePath. fileName is chosen each time the
	 * picture dialog opens, and the two together locate the camera's output file.
	 */
	private String filePath;
	private String fileName;
	
	private CarInfo carInfo;
	
	private long driverId;
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there.
	 * what 1 is a finished query and what 2 a finished upload, and every message first hides the
	 * progress overlay.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			
			if (msg.what == 1) {
				//query car info.
				if(carInfo != null){
					if(carInfo.getModel() != null){
						modelView.setText(carInfo.getModel());
					}
					
					if(carInfo.getDescription() != null){
						describeView.setText(carInfo.getDescription());
					}
					
					if(carInfo.getPictures() != null){
						String url = carInfo.getPictures().get(0).getUrl();
						PincheTools.handleImage(url, picView);
					}
				}else{
					// A failed or empty query leaves carInfo null, so an empty object is created
					// for later edits and uploads to fill.
					carInfo = new CarInfo();
				}
			}else if(msg.what == 2){
				//upload picture.
				AddCarPictureResultParser r = (AddCarPictureResultParser) msg.obj;
				// On ret 0 the server's id and URL are kept in carInfo as a new picture; otherwise
				// the parser's message is shown.
				if(r.getRet() == 0){
					CarPictureInfo picture = new CarPictureInfo();
					picture.setId(r.getPictureId());
					picture.setUrl(r.getUrl());
					
					carInfo.addPicture(picture);
				}else{
					PincheTools.displayMsgInDialog(CarInfoActivity.this, r.getMsg());
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.car_info);
		
		super.onCreate(savedInstanceState);
		
		// Id of the driver whose car is queried; it is 0 when the "user" extra is absent.
		driverId = getIntent().getLongExtra("user", 0);
		
		filePath = PincheTools.generatePicturePath();
		// Only the driver role gets the "my car" title and the editable rows; other roles see the
		// car read-only.
		if("driver".equals(PincheApp.role)){
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(PincheApp.res.getString(R.string.my_car));
			
			findLayoutView();
		}
		
		findCarInfoViews();
		
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		// Stays hidden until a network call starts. Its text starts as the loading string, and
		// uploadPicture changes it.
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.loading));
		
		queryCarInfo();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// a camera result (101) may come without data
		if((data != null || requestCode == PincheConstant.REQUEST_CODE_CAMERA) && resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case PincheConstant.REQUEST_CODE_MODEL:{
					String value = data.getStringExtra("value");
					modelView.setText(value);
					
					carInfo.setModel(value);
					
					break;
				}
				
				case PincheConstant.REQUEST_CODE_DESCRIBE:{
					String value = data.getStringExtra("value");
					describeView.setText(value);
					
					carInfo.setDescription(value);
					
					break;
				}
				
				case PincheConstant.REQUEST_CODE_PICTURE:{
					ArrayList<CarPictureInfo> pictures = (ArrayList<CarPictureInfo>) data.getSerializableExtra("pictures");
					// Pictures are replaced only when the count changed. If 1 of 3 was deleted, 2
					// differs from 3, so the new list is taken and its first picture is shown, or
					// the default image when none remain.
					if(pictures.size() != carInfo.getPictures().size()){
						carInfo.setPictures(pictures);
						if(pictures.size() != 0){
							String url = carInfo.getPictures().get(0).getUrl();
							PincheTools.handleImage(url, picView);
						}else{
							picView.setImageResource(R.drawable.default_car);
						}
					}
					
					break;
				}
				
				case PincheConstant.REQUEST_CODE_IMAGE:
				case PincheConstant.REQUEST_CODE_CAMERA:{
					Uri uri;
					File file;
					
					InputStream input = null;
					try {
						// 100: picture from album, 101: picture from camera
						if(requestCode == PincheConstant.REQUEST_CODE_IMAGE){
							uri = data.getData();
							if(uri == null){
								PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.select_error));
								return;
							}
							
							// An album URI is turned into a file path by reading the MediaStore
							// DATA column of the first row.
							String[] proj = {MediaStore.Images.Media.DATA};
							Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
							if(cursor == null){
								PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.select_error));
								return;
							}
							String picPath;
							try {
								int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
								cursor.moveToFirst();
								picPath = cursor.getString(columnIndex);
							} finally {
								// Closed in finally so the cursor is released even when the column
								// lookup throws.
								cursor.close();
							}
							
							file = new File(picPath);
						}else{
							// The camera wrote its shot under the name chosen when the dialog
							// opened, for example filePath plus "1000.jpg".
							file = new File(filePath, fileName);
						}
						
						input = new FileInputStream(file);
						Bitmap bitmap = PincheTools.inputstream2Bitmap(input);
						// Only an image that decodes is shown and uploaded; a null bitmap ends the
						// case without a message.
						if (bitmap != null) {
							BitmapDrawable drawable = new BitmapDrawable(PincheApp.res, bitmap);
							picView.setImageDrawable(drawable);
							
							uploadPicture(file);
							System.gc();
						} 
					}catch(Exception e){
						// Any failure while reading or decoding shows the upload error, and the
						// finally block closes the stream in every case.
						e.printStackTrace();
						PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.upload_error));
					} finally{
						CloseResource.closeIO(input);
					}
					
					break;
				}
			}
		}
	}
	
	private void findCarInfoViews(){
		modelView = (TextView) findViewById(R.id.car_model);
		describeView = (TextView) findViewById(R.id.describe);
		picView = (ImageView) findViewById(R.id.car_pic);
		picView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the picture opens the gallery only when pictures exist. The list comes
				// back under "pictures" with REQUEST_CODE_PICTURE.
				if(carInfo != null && carInfo.getPictures() != null && carInfo.getPictures().size() > 0){
					Intent i = new Intent(CarInfoActivity.this, CarPicturesActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("pictures", carInfo.getPictures());
					i.putExtras(b);

					startActivityForResult(i, PincheConstant.REQUEST_CODE_PICTURE);
				}
			}
		});
	}
	
	private void findLayoutView(){
		View layout = findViewById(R.id.car_model_layout);
		layout.setOnClickListener(new LayoutOnClickListener(1));
		
		layout = findViewById(R.id.describe_layout);
		layout.setOnClickListener(new LayoutOnClickListener(2));
		
		layout = findViewById(R.id.car_pic_layout);
		layout.setOnClickListener(new LayoutOnClickListener(3));
	}
	
	private class LayoutOnClickListener implements View.OnClickListener{
		private int index;
		
		public LayoutOnClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View view) {
			// description and picture need a model first
			if(index == 2 || index == 3){
				// An empty model makes the model field shake instead of opening the editor.
				if(TextUtils.isEmpty(modelView.getText())){
					modelView.startAnimation(PincheTools.shakeAnimation(5));
					return;
				}
			}
			
			switch(index){
				case 1:{
					String value = modelView.getText().toString();
					startActivity("model", value, PincheConstant.REQUEST_CODE_MODEL);
					
					break;
				}
				
				case 2: {
					String value = describeView.getText().toString();
					startActivity("description", value, PincheConstant.REQUEST_CODE_DESCRIBE);
					
					break;
				}
				
				case 3:{
					showPartraitDialog();
					
					break;
				}
			}
		}
	}
	
	/**
	 * Each opening picks a fresh name from the current time, for example 1000 ms gives "1000.jpg",
	 * so a new camera shot does not reuse the last file. The dialog is built by PincheTools with
	 * that name.
	 */
	private void showPartraitDialog(){
		StringBuffer sb = new StringBuffer();
		sb.append(System.currentTimeMillis()).append(".jpg");
		
		fileName = sb.toString();
		
		dialog = PincheTools.createDialog(this);
		View view = PincheTools.createPictureSetView(this, dialog, fileName);
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Opens CarInfoEditActivity with the field key and its current text. The edited text comes
	 * back as the "value" extra, which onActivityResult handles.
	 */
	private void startActivity(String key, String value, int requestCode){
		Intent i = new Intent(CarInfoActivity.this, CarInfoEditActivity.class);
		i.putExtra("key", key);
		i.putExtra("value", value);
		startActivityForResult(i, requestCode);
	}
	
	private void queryCarInfo(){
		// Without a network a dialog is shown and no query runs, so carInfo keeps its current
		// value.
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		}else{
			prograssLayout.setVisibility(View.VISIBLE);
			
			new Thread() {
				public void run() {
					QueryCarInfoResultParser result = new QueryCarInfoResultParser();
					try {
						// This local handler hides the field only inside the try; the sendMessage
						// below uses the activity's Handler.
						QueryCarInfoHandler handler = new QueryCarInfoHandler();
						result.parseHandleResult(handler.queryCarInfo(CarInfoActivity.this.driverId));
						
						// Only ret 0 replaces carInfo. An exception sets ret to -9999, which the
						// what 1 branch does not read, and message 1 is sent either way.
						if (result.getRet() == 0) {
							carInfo = result.getCarInfo();
						}
					} catch (Exception e) {
				        e.printStackTrace();
				        result.setRet(-9999);
					}

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void uploadPicture(final File file){
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		}else{
			TextView textView = (TextView) findViewById(R.id.prograss_text);
			textView.setText(PincheApp.res.getString(R.string.uploading));
			prograssLayout.setVisibility(View.VISIBLE);
			
			new Thread() {
				public void run() {
					AddCarPictureResultParser result = new AddCarPictureResultParser();
					try {
						AddCarPictureHandler handler = new AddCarPictureHandler();
						result.parseHandleResult(handler.addCarPicture(file));
					} catch (Exception e) {
				        e.printStackTrace();
				        
				        result.setRet(-9999);
					}
					
					Message msg = new Message();
					msg.what = 2;
					// The parser travels as msg.obj so the handler can read its ret, id, URL and
					// message.
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
