/*
 * Confirms and performs deletion of one posted state. The user jid and status id come from the
 * intent, and the delete button sends them to the server through DeleteDynamicStateItem. An error
 * code of 0 removes the local record by status id. Tapping the outer layout returns
 * RESULT_CANCELED, and any unhandled touch just closes the screen.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.database.operation.OperationDynamicState;
import com.mivaro.snmessenger.http.DeleteDynamicStateItem;

public class DelDynamicStateActivity extends SNBaseActivity {
    private Button delete;
    private LinearLayout layout;
    public static final String EXTRA_USER_JID = "extra.UserJid";
    public static final String EXTRA_STATUS_ID = "extra.StatusId";
    String userJid;
    String statusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_dynamic_state);
        Intent intent = getIntent();
        userJid = intent.getStringExtra(EXTRA_USER_JID);
        statusId = intent.getStringExtra(EXTRA_STATUS_ID);
        delete = (Button) findViewById(R.id.delete_dynamicstate);
        layout = (LinearLayout) findViewById(R.id.layout);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeleteDynamicStateItem delete = new DeleteDynamicStateItem(userJid, statusId);
                // 0 means success; any code other than 0 or 490 ends the screen with no message.
                int errorcode = delete.deleteDynamicState();
                if (errorcode ==0) {
                    OperationDynamicState.getInstance(getApplicationContext()).deleteDynamicStateItemByDID(
                            statusId);
                } else if(errorcode == 490) {
                    // 490: the server denied permission for this function
                    Toast.makeText(DelDynamicStateActivity.this,R.string.funcion_permission_denied,Toast.LENGTH_SHORT).show();
                }
                // RESULT_OK is set for every error code, failures included.
                setResult(RESULT_OK);
                finish();

            }
        });
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unconsumed touches finish without setting a result, which leaves the default
     * RESULT_CANCELED.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
