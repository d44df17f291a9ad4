/*
 * Shows a public-account message as a web page and gives it a back button, a popup menu and a
 * loading indicator. onCreate builds the page URL from the intent's account JID and message id,
 * copies the stored passport cookie into the WebView's cookie manager, then loads the URL. The
 * popup menu then uses that same URL to open it in a browser or copy it. DetailWebViewClient
 * fetches each link clicked inside the page on a background thread and puts the fetched HTML back
 * into the WebView. ProgressChromeClient swaps the title for "Loading..." until progress reaches
 * 100.
 */
package com.mivaro.snmessenger.publicaccount;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.mivaro.imengine.PersistentCookieStore;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SysApplication;
import com.mivaro.snmessenger.http.HttpUtility;
import com.mivaro.snmessenger.publicaccount.request.ResultPubMsgInfo;
import com.mivaro.snmessenger.tools.GlobalTool;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.PopUpMenu;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PAMsgDetailActivity extends SNBaseActivity implements View.OnClickListener {
	private Button back;
	/**
	 * Set once in onCreate. It is the cookie target, the first page loaded, and the link the
	 * browser and copy menu items use.
	 */
	private String url;
	private final String tag = "PAMsgDetailActivity";
	private Button paMsgDetailMenu;
	private PopUpMenu popUpMenu;
	String paName;
	ProgressBar progressBar;
	TextView paAccountName;
	private WebView detailWebView;

	/**
	 * Blank or empty text is ignored, and anything else is trimmed before it goes to the
	 * clipboard.
	 */
	private static void copy(String content) {
		if (!TextUtils.isEmpty(content)) {
			SysApplication.copyToClipboard(content.trim());
		}
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		paAccountName = (TextView) findViewById(R.id.pa_msg_detail_account_name);
		paMsgDetailMenu = (Button) findViewById(R.id.pa_msg_detail_menu);
		progressBar = (ProgressBar) findViewById(R.id.pa_msg_detail_progressbar);
		detailWebView = (WebView) findViewById(R.id.pa_msg_detail_webview);
		back.setOnClickListener(this);
		paMsgDetailMenu.setOnClickListener(this);
		// The activity is the click listener for the menu rows, which onClick wires up each time
		// the menu is opened.
		popUpMenu = new PopUpMenu(PAMsgDetailActivity.this, 4, paMsgDetailMenu);

	}

	/**
	 * Used only below Honeycomb: it reflectively replaces the WebView's private zoom controller
	 * with one whose on-screen zoom buttons are hidden. A missing field or refused access is only
	 * logged, so the default buttons stay.
	 */
	private void setZoomControlGone(View view) {
		Field field;
		try {
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException ex) {
				LogX.e(tag, "" + ex.toString(), ex);
			} catch (IllegalAccessException ex) {
				LogX.e(tag, "" + ex.toString(), ex);
			}
		} catch (SecurityException ex) {
			LogX.e(tag, "" + ex.toString(), ex);
		} catch (NoSuchFieldException ex) {
			LogX.e(tag, "" + ex.toString(), ex);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView's page history first and leaves the activity only when
		// there is no earlier page.
		if (detailWebView.canGoBack()) {
			detailWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.menu1:
			popUpMenu.dismissMenu();
			// Forwarding is not carried out; the item only shows a short notice.
			Toast.makeText(PAMsgDetailActivity.this, "转发功能即将推出，敬请期待",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu2:
			popUpMenu.dismissMenu();
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.menu3:
			popUpMenu.dismissMenu();
			copy(url);
			break;
		case R.id.menu5:
			popUpMenu.dismissMenu();
			break;
		// The menu is rebuilt on every open, so its labels and listeners are set again after
		// showMenu each time.
		case R.id.pa_msg_detail_menu:
			popUpMenu.initPopMenu();
			popUpMenu.showMenu();
			TextView menu1 = popUpMenu.getMenu1();
			menu1.setText(R.string.forward);
			TextView menu2 = popUpMenu.getMenu2();
			menu2.setText(R.string.open_with_browser);
			TextView menu3 = popUpMenu.getMenu3();
			menu3.setText(R.string.copy_link);
			Button menu5 = popUpMenu.getMenu5();
			menu5.setText(R.string.cancel);
			menu5.setTextColor(getResources().getColor(R.color.red));
			menu1.setOnClickListener(this);
			menu2.setOnClickListener(this);
			menu3.setOnClickListener(this);
			menu5.setOnClickListener(this);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// The window feature must be requested before setContentView, or Android throws.
		window.requestFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.pa_msg_detail_layout);
		// Must run before the settings below, because it assigns detailWebView.
		initView();
		
		WebSettings settings = detailWebView.getSettings();
		settings.setJavaScriptEnabled(true);

		// Pinch zoom stays on, while the on-screen zoom buttons are hidden further down.
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		Intent intent = getIntent();
		if (intent != null) {
			String paJid = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PA_JID");
			String msgId = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.MSG_ID");
			paName = intent.getStringExtra("com.mivaro.saas.snmessenger.intent.extra.PA_NAME");
			ResultPubMsgInfo resultPubMsgInfo = new ResultPubMsgInfo(paJid,
					msgId);
			// The page address is the string form of the JID and message-id request object. With
			// no intent, url stays null.
			url = resultPubMsgInfo.toString();
		}

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Clears session cookies left from earlier pages before the passport cookie is set.
		cookieManager.removeSessionCookie();

		// Hand the stored passport cookie to the WebView for this url
		PersistentCookieStore cookieStore = new PersistentCookieStore(this,
				"PassportCookie");
		String cookie = cookieStore.getCookieString();
		cookieManager.setCookie(url, cookie);
		// The cookie is set and synced before loadUrl so that the first request carries it.
		CookieSyncManager.getInstance().sync();


		SNInstrumentation.loadUrl(detailWebView,url);
		// setDisplayZoomControls exists only from Honeycomb on, so older versions fall back to the
		// reflective hiding.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			setZoomControlGone(detailWebView);
		} else {
			settings.setDisplayZoomControls(false);
		}
	
		detailWebView.setWebViewClient(new DetailWebViewClient(this));
		
		detailWebView.setWebChromeClient(new ProgressChromeClient(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	static class DetailWebViewClient extends WebViewClient
	{
		final PAMsgDetailActivity activity;

		DetailWebViewClient(PAMsgDetailActivity activity)
		{
			this.activity = activity;
		}

		/**
		 * Reads the stream line by line and adds a newline after every line, so "a\nb" comes back
		 * as "a\nb\n". An IOException stops the read and returns whatever text was gathered so
		 * far.
		 */
		public String convertToString(InputStream in)
		{
			StringBuffer out = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			try
			{
				while (true)
				{
					String line = reader.readLine();
					if (line == null)
						break;
					out.append(line + "\n");
				}
			}
			catch (IOException e)
			{
			}
			return out.toString();
		}

		// Fetches the page itself on a new thread and shows the response body in the WebView
		public boolean shouldOverrideUrlLoading(final WebView view, final String redirectedUrl)
		{
			// Network I/O must stay off the UI thread, so the GET runs on a new thread with a
			// fresh DefaultHttpClient.
			new Thread()
			{
				public void run()
				{
					String response = "";
					HttpGet request = new HttpGet(redirectedUrl);
					try
					{
						HttpResponse httpResponse = SNInstrumentation.execute(new DefaultHttpClient(), request);
						if (httpResponse.getStatusLine().getStatusCode() == 200)
						{
							// Even on a 200 status the response is checked for a passport-login
							// flag, which logs the user out.
							if (HttpUtility.getPassportLoginFlag(httpResponse))
								GlobalTool.logout("passport_expired");
							HttpEntity entity = httpResponse.getEntity();
							if (entity != null)
								response = convertToString(entity.getContent());
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// If the status is not 200, the body is null, or any exception occurs, page
					// stays "" and an empty document is loaded.
					final String page = response;
					// WebView calls must run on its UI thread, so loadData is posted back through
					// the view.
					view.post(new Runnable()
					{
						public void run()
						{
							view.loadData(page, "text/html", "utf-8");
						}
					});
				}
			}.start();
			// Returning true stops the WebView from navigating by itself, so the thread above is
			// the only load.
			return true;
		}
	}

	static class ProgressChromeClient extends WebChromeClient
	{
		final PAMsgDetailActivity activity;

		ProgressChromeClient(PAMsgDetailActivity activity)
		{
			this.activity = activity;
		}

		public void onProgressChanged(WebView view, int progress)
		{
			// Every progress callback shows the bar and the loading title again. Only progress 100
			// puts back paName and hides the bar, so a load that stalls earlier keeps "Loading..."
			// on screen.
			this.activity.progressBar.setVisibility(View.VISIBLE);
			this.activity.paAccountName.setText("Loading...");
			if (progress == 100)
			{
				this.activity.paAccountName.setText(this.activity.paName);
				this.activity.progressBar.setVisibility(View.GONE);
			}
		}
	}
}
