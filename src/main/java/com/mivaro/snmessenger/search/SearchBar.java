/*
 * Search box for the organization search: an EditText with a delete icon that reports every edit,
 * trimmed, to one OnSearchTextChangedListener. The TextWatcher is the only path to that listener.
 * So clear(), clearText() and the delete icon reach it by emptying the text, which also hides the
 * icon.
 */
package com.mivaro.snmessenger.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.tools.IconText;

/**
 * 组织架构搜索栏
 * */
public final class SearchBar extends LinearLayout {
	
	IconText delete;
	EditText searchEditText;
    OnSearchTextChangedListener listener;

    public SearchBar(Context context) {
        this(context, null);
    }

    /**
     * Every constructor inflates custom_search_bar before init(); the one-argument form goes
     * through the three-argument one with null attributes.
     */
    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.custom_search_bar, this,
                true);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_search_bar, this,
                true);
        init();
    }
    
    private void init() {
    	View search = findViewById(R.id.searchLayout);
		searchEditText = (EditText) search.findViewById(R.id.title_text);
		//记住获取焦点
		searchEditText.requestFocus();

		delete = (IconText) search.findViewById(R.id.title_delete);
		
		delete.setOnClickListener(new OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// 把输入框置空
        			searchEditText.setText("");
        		}
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
        	@Override
        	public void afterTextChanged(Editable arg0) {
        		// The icon follows the untrimmed text, so an input of only spaces shows the icon
        		// while the listener receives "".
        		if (TextUtils.isEmpty(searchEditText.getText())) {
        			delete.setVisibility(View.GONE);
        		} else {
        			delete.setVisibility(View.VISIBLE);
        		}
        		// 检索字符串
        		String sKey = searchEditText.getText().toString().trim();

        		// Called after every edit, including the one that empties the box. Edits made
        		// before setSearchListener are not reported.
        		if (listener != null) {
					listener.onSearchTextChanged(sKey);
				}
        		//搜索框要获取焦点，要不就点击不了键盘
        		searchEditText.requestFocus();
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
	
	public final void clear(){
		searchEditText.setText("");
	}
	
	public final void setHint(final int str){
		searchEditText.setHint(str);
	}
	
	public final void setHint(final String str){
		searchEditText.setHint(str);
	}
	
	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public final void setSearchListener(OnSearchTextChangedListener listener) {
        this.listener = listener;
	}

	/**
	 * Returns whether anything was cleared. For example, " ab " is emptied and gives true, while "
	 * " is left as it is and gives false. Emptying the box fires the watcher, so the listener
	 * receives "".
	 */
	public final boolean clearText() {
		String sKey = searchEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(sKey)) {
			searchEditText.setText("");
			return true;
		} else {
			return false;
		}
	}

	public interface OnSearchTextChangedListener {
	    void onSearchTextChanged(String str);
	}
}
