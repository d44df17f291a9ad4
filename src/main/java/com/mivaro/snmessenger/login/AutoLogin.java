/*
 * Runs background XMPP login attempts on an IntentService worker thread. loginBackground sends an
 * ACTION_LOGIN intent carrying the delayed and ignore-network flags, onHandleIntent reads them,
 * and login decides whether to ask the application to rebind its XMPP service. When a connection
 * already exists, login hands off to scheduleAnotherLogin, which starts a thread that waits five
 * seconds. If that thread then finds no connection but a network, it sends another delayed login
 * intent. The static mAnotherLoginCheckerRunning flag keeps a second waiting thread from starting
 * while one is pending.
 */
package com.mivaro.snmessenger.login;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.service.SNDamenService;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.LogX;

/**
 * Try to login in background.
 */
public class AutoLogin extends IntentService {
    private static final String TAG = "AutoLogin";

    /**
     * True while a checker thread from scheduleAnotherLogin is pending. It is tested and set under
     * the class lock and cleared by that thread when it finishes.
     */
    static Boolean mAnotherLoginCheckerRunning = false;

    public AutoLogin() {
        super(AutoLogin.class.getName());
        // With redelivery, if the process is killed before onHandleIntent returns, the system
        // restarts the service with the same intent, so a pending login request is not dropped.
        setIntentRedelivery(true);
    }

    /**
     * Start an XMPP login process. May be called only once at time.
     * 
     * @param delayed
     *            Set true to start login process delayed(after checking
     *            network)
     * @param ignore
     *            Set true to start login process even without network
     * 
     */
    private static synchronized void login(boolean delayed, boolean ignore) {
        if (LogX.isLoggable()) {
            LogX.d(TAG, "login(): delayed = " + delayed);
        }
    	// A connection to XMPP server has been already established - no need to
        // run login process
        if (SnApp.getApplication().isLoginOK()) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "login(): A connection to XMPP server has been already established. ABORT");
            }
            scheduleAnotherLogin();
            return;
        }
        // There are NO internet connection availiable - login process will be
        // started later
        boolean connect = NetworkTool.isConnect(SnApp.getAppContext());
        // When ignore is true this condition is false, so the network state is skipped. For
        // example, ignore=false and connect=false abort here without scheduling a retry.
        if (ignore ? false : !connect) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "login(): There are NO internet connection availiable. ABORT");
            }
            return;
        }
        // Another login in process
        if (SnApp.isLoginInProcess()) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "login(): Another login in process. ABORT");
            }
        } else {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "login(): Starting login process.......");
            }

            // The delayed flag only picks between the immediate and the deferred rebind; both
            // receive true.
            if (!delayed) {
                SnApp.getApplication().myrebindXmppService(true);
            } else {
                SnApp.getApplication().myrebindXmppServiceDelayed(true);
            }

        }
    }

    /**
     * Start AutoLogin message which force run XMPP login process.
     * 
     * @param context
     *            application context
     */
    public static void loginBackground(Context context, boolean delayed) {
        loginBackground(context, delayed, false);
    }

    public static void loginBackground(Context context, boolean delayed, boolean ignoreNetwork) {
        // A null context falls back to the application context. scheduleAnotherLogin relies on
        // this by passing null.
        if (context == null) {
            context = SnApp.getAppContext();
        }
        // If either the login screen or the daemon service reports menu exit mode, no login intent
        // is sent.
        if (!LoginActivity.isMenuExitMode() && !SNDamenService.isMenuExitMode()) {
            Intent intent = new Intent(AutoLogin.ACTION_LOGIN);
            intent.putExtra(AutoLogin.EXTRA_DELAYED, delayed);
            intent.putExtra(AutoLogin.EXTRA_IGNORE_NETWORK, ignoreNetwork);
            intent.setClass(context, AutoLogin.class);
            context.startService(intent);
        } else {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "username or password not set, ABORT loginBackground()");
            }
        }
    }

    /**
     * Start another login check after a short delay, unless one is already
     * scheduled.
     */
    public static synchronized void scheduleAnotherLogin() {
        final int anotherLoginDelayMillis = 5000;
        if (!mAnotherLoginCheckerRunning) {
            mAnotherLoginCheckerRunning = true;
            new Thread() {
                public void run() {
                    // Lowers the priority so the five-second wait and check stay in the
                    // background.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        Thread.sleep(anotherLoginDelayMillis);
                    } catch (InterruptedException e1) {
                    }
                    if (SnApp.getApplication().isLoginOK()) {
                        if (LogX.isLoggable()) {
                            LogX.w(TAG,
                                    "scheduleAnotherLogin(): A connection to XMPP server has been already established. ABORT");
                        }
                    } else {
                        if (NetworkTool.isConnect(SnApp.getAppContext())) { 
                            loginBackground(null, true);
                        }
                    }
                    // Cleared after the check so a later scheduleAnotherLogin call can start a new
                    // thread. An interrupt during the sleep only shortens the wait, because the
                    // catch continues on to the check.
                    mAnotherLoginCheckerRunning = false;
                }
            }.start();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if (ACTION_LOGIN.equals(action)) {
            // A missing extra defaults to a delayed login that respects network state.
            boolean delayed = intent.getBooleanExtra(EXTRA_DELAYED, true);
            boolean noNetworkError = intent.getBooleanExtra(EXTRA_IGNORE_NETWORK, false);
            
            login(delayed, noNetworkError);
        } else {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "Unexpected action :" + action);
            }
        }
    }

    static final String ACTION_LOGIN = "com.mivaro.saas.snmessenger.intent.action.LOGIN";

    static final String EXTRA_DELAYED = "com.mivaro.saas.snmessenger.intent.extra.DELAYED";
    static final String EXTRA_IGNORE_NETWORK = "com.mivaro.saas.snmessenger.intent.extra.NO_NETWORK";

}
