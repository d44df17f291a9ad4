/*
 * Shows a menu of file sources and starts the matching browser for result, passing on the caller's
 * MODE, or 1 when none was given. Only results 2 and 3 are forwarded: they become this screen's
 * own result with the same data, and the screen closes. Any other result leaves the menu open for
 * another choice.
 */
package com.mivaro.snmessenger.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;

/**
 * Chooser of where a file to send comes from: the downloads folder or the phone's storage
 * (FileManagerActivity), or the cloud disk (SNCloudFileManagerActivity). The MODE extra is handed
 * on; the chosen files come back with result 2 (local) or 3 (cloud) in FILE_SELECTION, and are
 * handed back to the caller the same way.
 */
public class FileManagerSelectionActivity extends SNBaseActivity implements View.OnClickListener {

    private static final int REQUEST_SELECT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager_selection);
        findViewById(R.id.title_icon).setOnClickListener(this);
        findViewById(R.id.select_downloaded).setOnClickListener(this);
        findViewById(R.id.select_ram).setOnClickListener(this);
        findViewById(R.id.select_sncloud).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.MODE",
                getIntent().getIntExtra("com.mivaro.saas.snmessenger.intent.extra.MODE", 1));
        switch (v.getId()) {
        case R.id.select_downloaded:
            intent.setClass(this, FileManagerActivity.class);
            // Both local choices open the same browser; only the DIR_SELECTION value tells them
            // apart.
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.DIR_SELECTION", "intent.extra.selectDownloaded");
            break;
        case R.id.select_ram:
            intent.setClass(this, FileManagerActivity.class);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.DIR_SELECTION", "intent.extra.selectRam");
            break;
        case R.id.select_sncloud:
            intent.setClass(this, SNCloudFileManagerActivity.class);
            break;
        default:
            // Any other view using this listener, the title icon included, closes the chooser
            // without setting a result.
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request uses REQUEST_SELECT; the check keeps results of any other request from
        // being forwarded.
        if (requestCode == REQUEST_SELECT && (resultCode == 2 || resultCode == 3)) {
            setResult(resultCode, data);
            finish();
        }
    }
}
