package com.mivaro.snmessenger.meetingInfo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.http.DeletePbS;

/**
 * Deletes one notice on a background thread while a modal progress dialog is shown. On success it
 * finishes the detail screen; otherwise it shows a toast.
 */
class MeetingPublishDetail$MyTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params)
    {
        DeletePbS ms = new DeletePbS(roomId, nid);
        return ms.deletePb();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        // The dialog is dismissed before either outcome is handled.
        dialog.dismiss();
        if (result)
        {
            detail.finish();
        } else
        {
            Toast.makeText(detail, detail.getResources().getString(R.string.deletefai), 0).show();
        }
    }

    @Override
    protected void onPreExecute()
    {
        // This show() overload creates an indeterminate dialog that the user cannot cancel.
        dialog = ProgressDialog.show(detail, null, "\u6B63\u5728\u5220\u9664", true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setGravity(17);
        // The dialog is drawn at 80% opacity and dims the screen behind it by 20%.
        params.alpha = 0.8F;
        params.dimAmount = 0.2F;
        dialog.getWindow().setAttributes(params);
        super.onPreExecute();
    }

    final MeetingPublishDetail detail;
    ProgressDialog dialog;
    String nid = null;
    String roomId = null;

    public MeetingPublishDetail$MyTask(MeetingPublishDetail detail, String roomId, String nid)
    {
        this.detail = detail;
        this.roomId = roomId;
        this.nid = nid;
    }
}
