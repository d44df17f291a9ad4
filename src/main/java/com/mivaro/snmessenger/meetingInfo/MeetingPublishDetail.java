/*
 * Shows one meeting notice passed in through intent extras. When the caller marks it editable, a
 * popup menu offers edit and delete. Editing opens MeetingPublishEdit with the same id, title,
 * content and room id and closes this screen. Deleting runs MyTask, which calls DeletePbS off the
 * main thread behind a progress dialog. onCreate sets the layout before init, since init looks up
 * the views and fills them.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.http.DeletePbS;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.VerticalPopupWindowBuilder;

public class MeetingPublishDetail extends SNBaseActivity implements View.OnClickListener {

    private static final String TAG = "MeetingPublishDetail";
    /**
     * Defaults to false, so the menu stays hidden unless the caller sets the extra to true.
     */
    private boolean editable;
    private TextView titleTV;
    private TextView timeTV;
    private TextView contentTV;
    private Button back;
    private Button menu;
    PopupWindow mPopupWindow;
    String nid = null;
    String content = null;
    String title = null;
    String roomId = null;
    private long time;
    private Intent intent;

    private void init() {
        titleTV = (TextView) findViewById(R.id.publish_title);
        timeTV = (TextView) findViewById(R.id.publish_time);
        contentTV = (TextView) findViewById(R.id.publish_content_detail);
        back = (Button) findViewById(R.id.back);
        menu = (Button) findViewById(R.id.menu);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        intent = getIntent();
        if (intent != null) {
            nid = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.NID");
            // A missing time extra gives 0, which shows as the epoch start in the device's zone.
            time = intent.getLongExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT.TIME", 0);
            title = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PB_TITLE");
            content = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT");
            roomId = intent.getStringExtra("com.mivaro.saas.extra.ROOM_ID");
            editable = intent.getBooleanExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT.EDITABLE", false);
            // A failure while filling the views is only logged, which can leave the screen partly
            // filled.
            try {
                titleTV.setText(title);
                timeTV.setText(MeetingPublishAdapter.millsToDate(time));
                contentTV.setText(content);
                if (editable) {
                    menu.setVisibility(View.VISIBLE);
                } else {
                    menu.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LogX.d(TAG, e.toString());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MeetingPublishDetail.this.onBackPressed();
                break;

            case R.id.menu:
                // A popup that was dismissed without going through this code is dropped, so each
                // press either builds and opens a fresh menu or closes the one showing.
                if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                    mPopupWindow = null;
                }
                if (mPopupWindow == null) {
                    VerticalPopupWindowBuilder builder = new VerticalPopupWindowBuilder(v.getContext());
                    builder.addMenu(R.drawable.g_ic_pop_send_normal, R.string.edit_publish, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), MeetingPublishEdit.class);
                            // The time and editable flag are not forwarded to the editor.
                            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.NID", nid);
                            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.PB_TITLE", title);
                            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.CONTENT", content);
                            intent.putExtra("com.mivaro.saas.extra.ROOM_ID", roomId);
                            startActivity(intent);
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                            // Closing this screen means going back from the editor does not return
                            // to the old, unedited text.
                            finish();
                        }
                    }).addMenu(R.drawable.ic_delete, R.string.delete_publish, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                            // the task closes the screen itself once the deletion has succeeded
                            new MyTask(MeetingPublishDetail.this, roomId, nid).execute((Void) null);
                        }
                    });
                    mPopupWindow = builder.create();
                }
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                } else {
                    // Shifts the menu left by a fifth of the button's width and down 10 pixels; a
                    // 100-pixel-wide button gives an offset of (-20, 10).
                    mPopupWindow.showAsDropDown(v, -v.getWidth() / 5, 10);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_detail);
        init();
    }

    /**
     * Static, so it reaches the activity only through the detail field given to its constructor.
     */
    static class MyTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Runs on a background thread. The call's outcome becomes the result passed to
            // onPostExecute.
            DeletePbS ms = new DeletePbS(roomId, nid);
            return ms.deletePb();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            dialog.dismiss();
            // True closes the detail screen. False leaves it open with a failure toast so the user
            // can retry.
            if (result)
            {
                detail.finish();
            } else
            {
                Toast.makeText(detail, detail.getResources().getString(R.string.deletefai), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Shown on the main thread before the background work starts. This show overload makes
            // the dialog indeterminate and not cancelable, so it stays up until onPostExecute
            // dismisses it.
            dialog = ProgressDialog.show(detail, null, "\u6B63\u5728\u5220\u9664", true);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            // 0.8 makes the dialog slightly transparent, and 0.2 only lightly dims the screen
            // behind it.
            params.alpha = 0.8F;
            params.dimAmount = 0.2F;
            dialog.getWindow().setAttributes(params);
            super.onPreExecute();
        }

        final MeetingPublishDetail detail;
        ProgressDialog dialog;
        String nid = null;
        String roomId = null;

        /**
         * The ids are copied into the task when it is created, so later changes to the activity's
         * fields do not change which notice is deleted.
         */
        public MyTask(MeetingPublishDetail detail, String roomId, String nid)
        {
            this.detail = detail;
            this.roomId = roomId;
            this.nid = nid;
        }
    }
}
