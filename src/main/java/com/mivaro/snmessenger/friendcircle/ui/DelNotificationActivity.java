/*
 * Confirmation screen for clearing notifications. The delete button finishes with RESULT_OK, while
 * the cancel button or a tap on the root layout finishes with RESULT_CANCELED.
 */
package com.mivaro.snmessenger.friendcircle.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;

/**
 * Create a window of alert,display clear and cancel
 */
public class DelNotificationActivity extends SNBaseActivity {
    private Button delete;
    private Button cancel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_dynamic_notification);
        delete = (Button)findViewById(R.id.clear_notification);
        cancel = (Button)findViewById(R.id.cancel_clear_notification);
        // The outer layout acts as a cancel area around the buttons.
        View layout = findViewById(R.id.layout);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
    
    /**
     * Touches that no view consumes finish the activity without calling setResult, so the caller
     * gets Android's default RESULT_CANCELED.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
  
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
