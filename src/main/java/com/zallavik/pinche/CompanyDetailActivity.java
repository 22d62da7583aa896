/*
 * Shows one company's details, passed in as a serialized CompanyInfo under the extra "key". When
 * present, it fills the text and image views, makes the phone icon call the company's mobile
 * number, and opens CompanyCarPictureActivity for this company when the car-picture area is
 * tapped. Without that extra, no views are filled and no click listeners are attached.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.CompanyInfo;
import com.zallavik.pinche.util.PincheTools;

public class CompanyDetailActivity extends BaseActivity {
	private CompanyInfo company;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.company_detial);
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		company = (CompanyInfo) intent.getSerializableExtra("key");
		if (company != null) {
			findCompanyInfoViews();
			
			ImageView iv = (ImageView) this.findViewById(R.id.tel);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// requires the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + company.getMobile()));  
			        startActivity(intent);				
				}
			});
			
			View view = this.findViewById(R.id.car_pic_layout);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(CompanyDetailActivity.this, CompanyCarPictureActivity.class);
					// The "company" key and long id must match what CompanyCarPictureActivity
					// reads with getLongExtra.
					i.putExtra("company", company.getId());
					startActivity(i);
				}
			});
		}
	}
	
	private void findCompanyInfoViews() {
		PincheTools.handleImage(company.getLogo(), (CircleImageView) this.findViewById(R.id.logo));
		
		TextView tv = (TextView) this.findViewById(R.id.name);
		tv.setText(company.getName());
		tv = (TextView) this.findViewById(R.id.address);
		tv.setText(company.getAddress());
		tv = (TextView) this.findViewById(R.id.contact);
		tv.setText(company.getContact());
		tv = (TextView) this.findViewById(R.id.mobile);
		tv.setText(company.getMobile());
		tv = (TextView) this.findViewById(R.id.tel_no);
		tv.setText(company.getTelNo());
		tv = (TextView) this.findViewById(R.id.line_desc);
		tv.setText(company.getLineDesc());
		tv = (TextView) this.findViewById(R.id.comp_desc);
		tv.setText(company.getCompDesc());
		PincheTools.handleImage(company.getQrcode(), (ImageView) this.findViewById(R.id.qrcode));
	}
}
