/*
 * Edits the user's mobile number and shows the company number alongside it. The COMPANY_MOBILE
 * extra is split at a space into two text views, and the USER_MOBILE extra fills the editable
 * field. On save, a non-empty number must pass CheckUtils.isTelphoneNumber. A number that passes,
 * or an empty field, is sent through UserUtils.modifyMoblie, and UIChangeHandler then closes the
 * screen. Cursor placement and the keyboard toggle follow the same delayed pattern as
 * EditInfoActivity.
 */
package com.mivaro.snmessenger.selfInfor;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.login.CheckUtils;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.Timer;
import java.util.TimerTask;

public class EditMobileActivity extends SNBaseActivity {

    /**
     * Kept as a field because the save listener reads its current text when tapped.
     */
    EditText mobile3;
	private void init() {
    	String mobileStr = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.COMPANY_MOBILE");
    	// An empty or missing value leaves both views with their layout text.
    	if(!TextUtils.isEmpty(mobileStr)){
    		TextView mobile1 = (TextView)findViewById(R.id.mobile1);
    		TextView mobile2 = (TextView)findViewById(R.id.mobile2);
    		// For example, "010 12345678" splits into "010" and "12345678". "12345678" alone gives
    		// one part and fills only the first view. Any parts after the second are not shown.
    		String[] mobileArray = mobileStr.split(" ");
    		if(mobileArray.length>1){
    			mobile1.setText(mobileArray[0]);
    			mobile2.setText(mobileArray[1]);
    		}else{
    			mobile1.setText(mobileStr);
    			mobile2.setText("");
    		}
    	}
    	
    	mobileStr = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.USER_MOBILE");
        mobile3 = (EditText)findViewById(R.id.mobile3);
    	mobile3.setText(mobileStr);
    	
        View view = findViewById(R.id.edit_phone_layout);
        IconText icon1 = (IconText)view.findViewById(R.id.title_icon1);
        icon1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        final IconText icon3 = (IconText)view.findViewById(R.id.title_icon3);
        IconText icon2 = (IconText)view.findViewById(R.id.title_icon2);
        TextView titleText = (TextView)findViewById(R.id.title_text);
        icon3.setText(getResources().getString(R.string.ttf_save));
        icon2.setVisibility(View.GONE);
        titleText.setText(R.string.edit_phonenumber);
        
        
        
        icon3.setClickable(true);
        icon3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobileStr = mobile3.getText().toString();
                // An empty field is allowed and sent as an empty string rather than rejected. Only
                // non-empty input is validated.
                if(!TextUtils.isEmpty(mobileStr)){
                	if(!CheckUtils.isTelphoneNumber(mobileStr)){
                    	// Returns without sending a request, so the screen stays open for the user
                    	// to correct the number.
                    	Toast.makeText(EditMobileActivity.this, R.string.err_phone_invalid, Toast.LENGTH_SHORT).show();
                    	return;
                    }
                }else{
                	mobileStr = "";
                }
                UserUtils.modifyMoblie(mobileStr, new UIChangeHandler(EditMobileActivity.this));
                
            }
        });
        
        // Puts the cursor at the end of the prefilled number, so typing adds to it.
        Editable mText = mobile3.getText();
        Selection.setSelection(mText, mText.length());
        Timer timer = new Timer();
		// The same one-shot toggle as in EditInfoActivity: it runs 500 ms later on the Timer's
		// thread.
		timer.schedule(new TimerTask(){
			public void run() {
				//降低自己的优先级后切换软键盘
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				InputMethodManager imm = (InputMethodManager) SnApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
        
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mobile);
        init();
    }

}
