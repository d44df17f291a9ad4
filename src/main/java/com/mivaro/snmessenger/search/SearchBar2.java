/*
 * Contact search bar that searches locally as the user types and offers a button to search on the
 * server. Its TextWatcher toggles the delete icon. Only while a data connection exists and login
 * is OK does it also show or hide the server button through
 * SearchUtils.acceptServerSearchByStringLength and send the trimmed text to the local listener.
 * Pressing the button hides the button and the keyboard, then sends the same trimmed text to the
 * server listener. Both listeners always receive SEARCHLISTID_ALL.
 */
package com.mivaro.snmessenger.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivaro.imengine.util.NetworkUtil;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.tools.IconText;

/**
 * 联系人搜索栏
 * */
public final class SearchBar2 extends LinearLayout {

    /** Searches every list the bar serves. */
    public static final int SEARCHLISTID_ALL = 0;
	
	IconText delete;
	Button mSearchBtn;
	EditText searchText;
	OnSearchLocalListener searchLocalListener;
	OnSearchServerListener searchServerListener;

    public SearchBar2(Context context) {
        this(context, null);
    }

    /**
     * defStyle is dropped, and this runs the two-argument constructor.
     */
    public SearchBar2(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Field initializers run after super() and before the inflate and init() below, so
     * searchClickedListener is already set when init registers it.
     */
    public SearchBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_search_bar, this, true);
        init();
    }
    
    private void init() {
    	View search = findViewById(R.id.searchLayout);
		searchText = (EditText) search.findViewById(R.id.title_text);
		// The button is looked up in the whole layout, not inside searchLayout like the text box
		// and the delete icon.
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		delete = (IconText) search.findViewById(R.id.title_delete);
		
		delete.setOnClickListener(new OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// 把输入框置空
        			searchText.setText("");
        		}
        });
		mSearchBtn.setOnClickListener(searchClickedListener);

        searchText.addTextChangedListener(new TextWatcher() {
        	@Override
        	public void afterTextChanged(Editable arg0) {
        		String tmpStr = searchText.getText().toString();
        		if (TextUtils.isEmpty(tmpStr)) {
        			delete.setVisibility(View.GONE);
        		} else {
        			delete.setVisibility(View.VISIBLE);
        		}

        		tmpStr = tmpStr.trim();
        		//有网络并且已登录时，才更新在线搜索按钮并进行本地搜索
        		if (NetworkUtil.isDataConnectionAvailable(SnApp.getAppContext()) && SnApp.getApplication().isLoginOK()) {
        			// Under the length rule, "张" or "ab" shows the button and "a" hides it.
        			// Offline or logged out, the button keeps its last state and the local
        			// listener is not called.
        			boolean okForServerSearch = SearchUtils.acceptServerSearchByStringLength(tmpStr);
        			if (okForServerSearch) {
        				mSearchBtn.setText("网络搜索\"" + tmpStr + "\"");
        				mSearchBtn.setVisibility(View.VISIBLE);
        			} else {
        				mSearchBtn.setVisibility(View.GONE);
        			}
        			
        			// 检索字符串
        			if (searchLocalListener != null) {
        				// Also called with "" when the box is emptied, as by the delete icon,
        				// SetTextNull or manualPopupHide.
        				searchLocalListener.startSearch(SEARCHLISTID_ALL, tmpStr);
        			}
        		}
        		//搜索框要获取焦点，要不就点击不了键盘
        		searchText.requestFocus();
        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) {
        	}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) {
        	}
        });
	}
    
    private final OnClickListener searchClickedListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button hides itself on each tap and shows again only after a later edit passes
			// the length rule.
			mSearchBtn.setVisibility(View.GONE);

			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SearchBar2.this.getWindowToken(),0);
			
			if (null != searchServerListener) {
				searchServerListener.startSearch(SEARCHLISTID_ALL, searchText.getText().toString().trim());
			}
		}
	};
	
	/**
	 * Emptying the text fires the watcher, as any edit does.
	 */
	public final void SetTextNull() {
		searchText.setText("");
	}
	
	/**
	 * Trimmed in the same way as the text the listeners receive.
	 */
	public final String getSearchText(){
		return searchText.getText().toString().trim();
	}
	
	/**
	 * Only one local and one server listener are kept; each setter replaces the earlier one.
	 */
	public final void setSearchLocalListener(OnSearchLocalListener listener) {
        this.searchLocalListener = listener;
	}
	
	public final void setSearchServerListener(OnSearchServerListener listener) {
        this.searchServerListener = listener;
	}

	/**
	 * Shows the bar over the list and opens the keyboard on its text box.
	 */
	public final void manualPopupShow(int searchId) {
		// searchId is not read, here or in manualPopupHide.
		setVisibility(View.VISIBLE);
		searchText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchText, 0);
	}

	/**
	 * Empties the text, which gives the full list back, and hides the bar and the keyboard.
	 */
	public final void manualPopupHide(int searchId) {
		// Emptying the text fires the watcher, which calls the local listener with "" only when a
		// data connection exists and login is OK.
		searchText.setText("");
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		setVisibility(View.GONE);
	}

	public interface OnSearchLocalListener {
	    void startSearch(int searchId, String query);
	}

	public interface OnSearchServerListener {
	    void startSearch(int searchId, String query);
	}
}
