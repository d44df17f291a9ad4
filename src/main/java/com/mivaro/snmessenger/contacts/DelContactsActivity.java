/*
 * Shows a dialog-style screen with a contact's name and a delete button. Pressing delete runs
 * NewDeleteFriendCommand with the jid from the intent and closes the screen at once. The result
 * later reaches the static ResultHandler, which shows a toast through the application context.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.NewDeleteFriendCommand;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

/**
 * 点击联系人条目后的弹出框，显示的删除联系人.
 * 
 */
public class DelContactsActivity extends SNBaseActivity {
    /**
     * Null if the intent lacks the "com.mivaro.saas.extra.JID" extra.
     */
    String deljid;

    /**
     * Created with the activity, so it is bound to the thread that constructs it. Being a static
     * class, it keeps no reference to this activity, which finishes before the result arrives.
     */
    ResultHandler handler = new ResultHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_contactlist_item);

        Button btn = (Button) findViewById(R.id.delete_from_list);
        TextView titlename = (TextView) findViewById(R.id.fird_name);
        View myview = findViewById(R.id.layout);
        btn.setText(R.string.deletefriend);

        Intent intent = getIntent();
        // Uses the same key string as ContactsConsts.EXTRA_NAME.
        titlename.setText(intent.getStringExtra("extra.DelNameC"));
        deljid = intent.getStringExtra("com.mivaro.saas.extra.JID");
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewDeleteFriendCommand deleteFriendCommand = new NewDeleteFriendCommand(deljid,
                        handler);
                deleteFriendCommand.execute();
                // Finishes right after starting the command. Feedback comes only from the
                // handler's toast.
                DelContactsActivity.this.finish();

            }
        });
        // A clickable view consumes touches, so taps on the content layout never reach
        // onTouchEvent and do not close the screen.
        myview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches no view consumed, that is, outside the content. Any such event,
        // including a press, closes the screen.
        this.finish();
        return true;
    }

    /**
     * 删除联系人后回调 .
     * 
     */
    public static class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            String text = null;
            if (LogX.isLoggable()) {
                LogX.d("ResultHandler", "ResultHandler.handleMessage = " + msg.what);
            }

            switch (msg.what) {
            case FriendUtils.MSG_DEL_OR_MODI_SUCCESS:
                text = SnApp.getAppContext().getResources().getString(R.string.deletesuc);
                if (LogX.isLoggable()) {
                    LogX.d("ResultHandler", "FriendsUtils.MSG_DEL_OR_MODI_SUCCESS=4001");
                }
                // Sets the app-wide flag only on success. A failure just shows a toast.
                SnApp.setHasContactsDelete(true);
                // 删除成功
                Toast.makeText(SnApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
                break;
            case FriendUtils.MSG_DEL_OR_MODI_FAILURE:
                text = SnApp.getAppContext().getResources().getString(R.string.deletefai);
                if (LogX.isLoggable()) {
                    LogX.d("ResultHandler", "FriendUtils.MSG_DEL_OR_MODI_FAILURE=4002");
                }
                //删除失败
                Toast.makeText(SnApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
                break;
            // Any other message code shows nothing.
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }

}
