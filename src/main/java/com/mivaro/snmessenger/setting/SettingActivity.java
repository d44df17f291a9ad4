/*
 * The settings screen. onCreate fills the title bar and registers this activity as the click
 * listener for every row, and onClick dispatches by view id. Most rows open another screen.
 * Clearing chats asks first and then runs ClearTask; exit is confirmed through IMDialog2 before
 * IMSystem.exit; log out runs without asking.
 */
package com.mivaro.snmessenger.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.IMSystem;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.autoupdate.AutoUpdate;
import com.mivaro.snmessenger.login.LoginActivity;
import com.mivaro.snmessenger.widget.IMDialog2;
import com.mivaro.snmessenger.widget.IMDialog3;

/**
 * Settings: about, notifications, privacy, clearing all chats, the version check, log out and
 * exit. A logout finishes every other screen, so this one opens the login screen itself.
 */
public class SettingActivity extends SNBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        // The first title icon acts as back; the other two icons are hidden on this screen.
        findViewById(R.id.title_icon1).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.setting);
        findViewById(R.id.title_icon2).setVisibility(View.GONE);
        findViewById(R.id.title_icon3).setVisibility(View.GONE);

        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_notify).setOnClickListener(this);
        findViewById(R.id.setting_privacy).setOnClickListener(this);
        findViewById(R.id.setting_clear).setOnClickListener(this);
        findViewById(R.id.setting_check_version).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
        findViewById(R.id.setting_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A switch on resource ids needs them to be constants, which holds for R in an
            // application module.
            case R.id.title_icon1:
                finish();
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_notify:
                startActivity(new Intent(this, NotifySettings.class));
                break;
            case R.id.setting_privacy:
                startActivity(new Intent(this, PrivacySetting.class));
                break;
            case R.id.setting_clear:
                showClearDialog();
                break;
            case R.id.setting_check_version:
                AutoUpdate.checkVersionManually(this);
                break;
            case R.id.setting_logout:
                logout();
                break;
            case R.id.setting_exit:
                // Final so the anonymous listener can capture it. Only the confirm button has a
                // handler here.
                final IMDialog2 dialog = new IMDialog2(this);
                dialog.setTitle(R.string.exit_yi_qi_liao);
                dialog.setContent(R.string.exit_confirm);
                dialog.setOnClickListener(new IMDialog2.BaseIMDialogOnClickListener() {
                    @Override
                    public void onBtnConfirmClick() {
                        IMSystem.exit();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Asks whether all chats go only from this phone or also from the server.
     */
    private void showClearDialog() {
        // Two confirm buttons: the first clears on this device only (false) and the second also on
        // the server (true). The boolean is ClearTask's second argument.
        final IMDialog3 dialog = new IMDialog3(this);
        dialog.setTitle(R.string.setting_clear_chats);
        dialog.setContent(R.string.setting_clear_confirm);
        dialog.setBtnConfirmText(R.string.setting_clear_local);
        dialog.setBtnConfirm2Text(R.string.setting_clear_server);
        dialog.setOnClickListener(new IMDialog3.BaseIMDialogOnClickListener() {
            @Override
            public void onBtn1Click() {
                // A new task on each click, since an AsyncTask can run only once.
                new ClearTask(SettingActivity.this, false).execute();
            }

            @Override
            public void onBtn2Click() {
                new ClearTask(SettingActivity.this, true).execute();
            }
        });
        dialog.show();
    }

    /**
     * No confirmation is asked before logging out, unlike exit.
     */
    private void logout() {
        // Finishes every screen but this one, which then hands over to the login screen.
        IMSystem.logout(true);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
