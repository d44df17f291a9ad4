/*
 * One text editor serves two profile fields, chosen by the MODE extra: the personal signature or
 * the work place. The mode sets the hint and the title. The confirm icon sends the text to the
 * matching UserUtils call with a UIChangeHandler, which sets RESULT_OK and closes the screen on
 * success, or shows a toast and closes it on failure. The starting text comes from the INFO extra.
 * The cursor is placed at its end and the soft keyboard is toggled after a short delay.
 */
package com.mivaro.snmessenger.selfInfor;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

public class EditInfoActivity extends SNBaseActivity {
    /**
     * Callers pass one of these values as the MODE extra. Any other value except MODE_ERROR keeps
     * the layout's default hint and title, and the confirm icon then only disables itself without
     * sending anything.
     */
    public static final int MODE_EDIT_SIGN = 0;
    public static final int MODE_EDIT_WORKPLACE = 1;
    private static final int MODE_ERROR = -1;
    
    private void init() {
        final int mode = getIntent().getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", MODE_ERROR);
        // A missing MODE extra gives MODE_ERROR, and this assertion then fails during onCreate.
        Assert.assertTrue(mode != MODE_ERROR);
        
        final CountedEditText editInfo = (CountedEditText)findViewById(R.id.counted_edit_sample);
        editInfo.setText(getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.INFO"));
        
        View view = findViewById(R.id.edit_signature_layout);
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
        icon3.setText(getResources().getString(R.string.ttf_yes));
        icon2.setVisibility(View.GONE);
        if(mode == MODE_EDIT_SIGN){
            editInfo.setHint("输入个性签名");
            titleText.setText(getResources().getString(R.string.title_signature));
        }else if(mode == MODE_EDIT_WORKPLACE){
            editInfo.setHint("输入工作位置");
            titleText.setText("更改位置");
        }
        
        icon3.setClickable(true);
        icon3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Disabled on the first tap so repeated taps cannot send the same change twice
                    // while a request is pending. The screen closes when the handler gets a
                    // success or failure reply.
                    icon3.setClickable(false);
                    String text = editInfo.getText().toString();
                    if(mode == MODE_EDIT_SIGN){
                        UserUtils.modifySignature(getApplicationContext(), text, new UIChangeHandler(EditInfoActivity.this));
                    }else if(mode == MODE_EDIT_WORKPLACE){
                        UserUtils.modifyWorkPlace(text, new UIChangeHandler(EditInfoActivity.this));
                    }
            }
        });
        
        Editable mText = editInfo.getText();
        // Puts the cursor after the last character, for example at index 5 for "hello", so typing
        // adds to the end of the existing text.
        Selection.setSelection(mText, mText.length());
        Timer timer = new Timer();
		// Fires once, 500 ms after init, on the Timer's own thread rather than the UI thread.
		timer.schedule(new TimerTask(){
			public void run() {
				//降低自己的优先级后切换软键盘
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				InputMethodManager imm = (InputMethodManager) SnApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles rather than shows, so the keyboard opens only if it is hidden at that
				// moment.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sample);
        init();
    }

}
