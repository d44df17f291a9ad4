/*
 * Search bar that drives a TabSearchResultView. Each edit runs a local search with the new key, or
 * hides the results when the text is empty. When the network and login allow it, each edit also
 * decides whether the server-search button is shown. Clicking that button hides it and runs the
 * server search for the current key. Mode 1 hides the "more" and organization sections and never
 * shows the server-search button.
 */
package com.mivaro.snmessenger.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivaro.imengine.util.NetworkUtil;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.tools.IconText;

public class TabSearchWidget extends LinearLayout{

	
	private RelativeLayout vContainer;
	private IconText vBtnBack;
	IconText vBtnDelete;
	EditText vEditText;
	TabSearchResultView mResultView;
	/**
	 * Latest edit-box text, kept so the server-search button can use it.
	 */
	String keyInput = "";
	/**
	 * Mode 1 disables server search and hides the extra sections. Any other value shows them.
	 */
	int mMode = 0;
	Button mBtnServerSearch;
	public TabSearchWidget(Context context, int mode, OnClickListener back) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.im_searchwidget, this, true);
		mMode = mode;
		mResultView = (TabSearchResultView) findViewById(R.id.search_result_view);
		View more = findViewById(R.id.chat_more_layout);
		View os = findViewById(R.id.organizational_structure_layout);
		mBtnServerSearch = (Button) findViewById(R.id.search_btn);
		if(mMode == 1) {
		    more.setVisibility(View.GONE);
		    os.setVisibility(View.GONE);
		} else {
		    more.setVisibility(View.VISIBLE);
		    os.setVisibility(View.VISIBLE);
		}
		
		mBtnServerSearch.setOnClickListener(new OnClickListener() {
			@Override
            public final void onClick(View v) {
				// The button hides itself on click. It can only reappear at the next text change.
				v.setVisibility(View.GONE);
				mResultView.showSearchServerResult(keyInput);;
			}
		});
		vContainer = (RelativeLayout) findViewById(R.id.title_search_layout);
		vBtnBack = (IconText) vContainer.findViewById(R.id.title_back);
		vBtnBack.setOnClickListener(back);
		vBtnDelete = (IconText) vContainer.findViewById(R.id.title_delete);
		vBtnDelete.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				// Setting the text to empty fires afterTextChanged, which hides the results and
				// this delete button.
				vEditText.setText("");
			}
		});
		vEditText = (EditText) vContainer.findViewById(R.id.title_text);
		vEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				//更新本地搜索
				keyInput = vEditText.getText().toString();
				// An empty key hides the result view, so no local search runs for it.
				if (TextUtils.isEmpty(keyInput)) {
					//清除服务器搜索结果
					mResultView.setVisibility(View.GONE);
					vBtnDelete.setVisibility(View.GONE);
				} else {
					mResultView.setVisibility(View.VISIBLE);
					mResultView.showSearchLocalResult(keyInput);
					vBtnDelete.setVisibility(View.VISIBLE);
				}
				//判断是否显示 搜索服务器按钮
				if(NetworkUtil.isDataConnectionAvailable(SnApp.getAppContext()) && SnApp.getApplication().isLoginOK()) {
					// This is reached only with a data connection and a successful login.
					// Otherwise the button keeps whatever visibility it already had.
					boolean doServerSearch = SearchUtils.acceptServerSearchByStringLength(keyInput);
					// A key that fails the length check, or mode 1, hides the button. Otherwise it
					// shows with the key formatted into its label.
					if (!doServerSearch || mMode == 1) {
						mBtnServerSearch.setVisibility(View.GONE);
					} else {
						mBtnServerSearch.setVisibility(View.VISIBLE);
						mBtnServerSearch.setText(getContext().getString(R.string.server_search_format, keyInput));
					}
				}
			}
		});
	}
}
