/*
 * Lets the signed-in user change the password using two fields, each with an eye icon that
 * switches between masked and plain text. OK first checks that both fields have text and shakes
 * the first empty one. If the network is up, it shows the progress view and, on a worker thread,
 * hashes both passwords and sends them through ChangePasswordHandler. The result comes back to the
 * handler as message 1, which hides the progress view and either closes the screen on ret 0 or
 * shows the returned message.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.ChangePasswordHandler;
import com.zallavik.pinche.businesshandler.result.ChangePasswordResultParser;
import com.zallavik.pinche.util.HexConverter;
import com.zallavik.pinche.util.PincheTools;
import com.zallavik.pinche.util.SHA1;

public class ModifyPasswordActivity extends BaseActivity
{
    private View oldPasswordLayout;
    private EditText oldPasswordView;
    private ImageView oldEyeView;
    /**
     * True while the old password is shown as plain text; onCreate sets it to false to match the
     * masked field.
     */
    private boolean displayOldPassword;

    private View newPasswordLayout;
    private EditText newPasswordView;
    private ImageView newEyeView;
    private boolean displayNewPassword;

    /**
     * Shown while the request runs; the handler hides it for every message it receives.
     */
    private LinearLayout prograssLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.modify_password);
        // The layout is set before super.onCreate, so the base class's onCreate sees these views.
        super.onCreate(savedInstanceState);

        displayOldPassword = false;
        displayNewPassword = false;
        
        findOldPasswordView();
        findNewPasswordView();
      
        findOkView();

        prograssLayout = (LinearLayout)findViewById(R.id.prograss);
        prograssLayout.setVisibility(View.INVISIBLE);

        TextView tv = (TextView)findViewById(R.id.prograss_text);
        tv.setText(PincheApp.res.getString(R.string.saving));
    }

    private void findOldPasswordView()
    {
        oldPasswordLayout = findViewById(R.id.old_password_layout);
        oldPasswordView = (EditText)findViewById(R.id.old_password);
        oldPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The background of the surrounding layout changes instead of the field's own, so
                // the whole row, eye icon included, shows the focus state.
                int id = hasFocus ? R.drawable.textfield_activated_holo_light : R.drawable.textfield_default_holo_light;
                oldPasswordLayout.setBackgroundResource(id);
            }
        });

        oldEyeView = (ImageView)findViewById(R.id.old_eye);
        oldEyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Each tap flips the state: plain text becomes masked with a grey eye, and masked
                // text becomes plain with a green eye.
                if(displayOldPassword) {
                    oldEyeView.setImageResource(R.drawable.eye_grey);
                    oldPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    displayOldPassword = false;
                } else {
                    oldEyeView.setImageResource(R.drawable.eye_green);
                    oldPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    displayOldPassword = true;
                }

                // After the transformation changes, the cursor is put back at the end of the text;
                // an empty field is skipped.
                String s = oldPasswordView.getText().toString();
                if (s != null && s.length() > 0)
                    oldPasswordView.setSelection(s.length());

                // Focus returns to the field so typing can go on after tapping the eye.
                oldPasswordView.setFocusable(true);
                oldPasswordView.setFocusableInTouchMode(true);
                oldPasswordView.requestFocus();
            }
        });
    }
    
    private void findNewPasswordView()
    {
        newPasswordLayout = findViewById(R.id.new_password_layout);
        newPasswordView = (EditText)findViewById(R.id.new_password);
        newPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                int id = hasFocus ? R.drawable.textfield_activated_holo_light : R.drawable.textfield_default_holo_light;
                newPasswordLayout.setBackgroundResource(id);
            }
        });

        newEyeView = (ImageView)findViewById(R.id.new_eye);
        newEyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same toggle as the old-password field, with its own flag so the two fields
                // switch independently.
                if(displayNewPassword) {
                    newEyeView.setImageResource(R.drawable.eye_grey);
                    newPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    displayNewPassword = false;
                } else {
                    newEyeView.setImageResource(R.drawable.eye_green);
                    newPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    displayNewPassword = true;
                }

                String s = newPasswordView.getText().toString();
                if (s != null && s.length() > 0)
                    newPasswordView.setSelection(s.length());

                newPasswordView.setFocusable(true);
                newPasswordView.setFocusableInTouchMode(true);
                newPasswordView.requestFocus();
            }
        });
    }

    private void findOkView()
    {
        Button okButton = (Button)findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The old field is checked first, so when both are empty only the old one shakes
                // and no request is sent.
                if (TextUtils.isEmpty(oldPasswordView.getText())) {
                    oldPasswordView.startAnimation(PincheTools.shakeAnimation(5));
                } else if (TextUtils.isEmpty(newPasswordView.getText())) {
                    newPasswordView.startAnimation(PincheTools.shakeAnimation(5));
                } else {
                    modifyPassword();
                }
            }
        });
    }

    private void modifyPassword()
    {
        // Without a network connection no request is sent and the progress view stays hidden.
        if (!PincheTools.isConnectNetwork()) {
            PincheTools.displayMsgInDialog(ModifyPasswordActivity.this,
                    PincheApp.res.getString(R.string.network_closed));
            return;
        }

        prograssLayout.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run()
            {
                String op = oldPasswordView.getText().toString();
                String np = newPasswordView.getText().toString();
                
                // Each password is converted with getBytes, hashed with SHA1 and hex-encoded, so
                // only the hex digests are passed to changePassword.
                op = HexConverter.toHexString(SHA1.encrypt(op.getBytes()));
                np = HexConverter.toHexString(SHA1.encrypt(np.getBytes()));
                
                ChangePasswordResultParser result = new ChangePasswordResultParser();
                try {
                    ChangePasswordHandler handler = new ChangePasswordHandler();
                    result.parseHandleResult(handler.changePassword(op, np));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception sets ret to -9999, so the handler shows the parser's message
                    // instead of closing the screen.
                    result.setRet(-9999);
                }

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            // Hidden before the switch, so the progress view goes away even for a message id the
            // switch does not handle.
            prograssLayout.setVisibility(View.INVISIBLE);
            
            switch(msg.what) {
                case 1:
                    ChangePasswordResultParser result = (ChangePasswordResultParser)msg.obj; 
                    // Only ret 0 counts as success and closes the screen; any other value,
                    // including -9999, shows the parser's message and keeps the entered passwords.
                    if (result.getRet() == 0) {
                        finish();
                    } else {
                        PincheTools.displayMsgInDialog(ModifyPasswordActivity.this, result.getMsg());
                    }
                    break;
            }
        }
    };
}
