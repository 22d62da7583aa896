/*
 * Shows the signed-in user's mobile number with a button that starts the mobile-change flow in
 * Resetpassword1Activity, tagged with MODIFY_MOBILE_ENTRY. Before starting that flow the screen
 * registers itself with ActivityMgr, and its back handling calls ActivityMgr's removeLast.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MobileVerificationActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so the base class's onCreate runs with these
        // views in place.
        setContentView(R.layout.mobile_verification);

        super.onCreate(savedInstanceState);

        TextView tv = (TextView)findViewById(R.id.mobile);
        tv.setText(PincheApp.userInfo.getMobile());

        findModifyMobileView();
    }

    @Override
    protected void handleBack()
    {
        ActivityMgr.getInstance().removeLast();
    }

    private void findModifyMobileView()
    {
        Button button = (Button)findViewById(R.id.modify_mobile);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Registering this screen with ActivityMgr before leaving it pairs with the
                // removeLast call in handleBack.
                ActivityMgr.getInstance().add(MobileVerificationActivity.this);

                // 进入更换手机号流程
                Intent i = new Intent(MobileVerificationActivity.this, Resetpassword1Activity.class);
                i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.MODIFY_MOBILE_ENTRY);
                startActivity(i);
            }
        });
    }
}
