/*
 * Shows search results as an expandable list of titled groups, filling it first from local data
 * and then from a server search. Each text change calls showSearchLocalResult, which runs three
 * local queries on an AsyncTask and replaces mMember1 (contacts), mMember5 (discussion groups) and
 * mMember6 (chat records). showSearchServerResult then checks the key, opens a progress dialog and
 * starts TabSearchThread, which calls refreshSearchResultList from its worker thread. That result
 * is sorted by type into mMember2, mMember3 and mMember4, and updateList rebuilds the group lists
 * the adapter reads. A server search only goes ahead when its key equals the key of the most
 * recent local search.
 */
package com.mivaro.snmessenger.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.ContactsInfo;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.search.Entitys.DiscussGroup;
import com.mivaro.snmessenger.search.Entitys.SearchBean;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.widget.IMProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果列表
 */
public final class TabSearchResultView extends LinearLayout {

	/**
	 * Used only by dispatchTouchEvent to close the soft keyboard when a touch starts anywhere in
	 * this view.
	 */
	private InputMethodManager mInputMethodManager = null;
	private static final String TAG = TabSearchResultView.class.getSimpleName();
	private FrameLayout mNoResultLayout;
	private ExpandableListView mExpandableListView = null;

	public TabSearchResultView(Context context) {
        this(context, null);
    }

	/**
	 * The adapter is given mGroups and mMembers themselves. updateList clears and refills these
	 * same lists and then calls notifyDataSetChanged, so no new adapter is ever set.
	 */
	public TabSearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.session_list_search_result_view, this, true);
		init(context);
		mTabSearchResultAdapter = new TabSearchResultAdapter(getContext(), mGroups, mMembers);
        mExpandableListView.setAdapter(mTabSearchResultAdapter);
	}

	/**
	 * defStyle is ignored and goes no further than the two-argument constructor.
	 */
	public TabSearchResultView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private void init(Context context) {
		mNoResultLayout = (FrameLayout) findViewById(R.id.noresultlayout);
		mNoResultText = (TextView) findViewById(R.id.noresult);
		mExpandableListView = (ExpandableListView) findViewById(R.id.session_search_expandiblelistview);
	}


    /**
     * Created only in showSearchServerResult and dismissed in refreshSearchResultList or when the
     * dialog reports a cancel; it stays null until the first server search.
     */
    ProgressDialog mDialog;

	/**
	 * Key of the most recent local search. showSearchServerResult refuses any other key.
	 */
	private String mSearchKey = "";

	/**
	 * 各分组的标题
	 */
	private final String mKey1 = "常用联系人";
	private final String mKey2 = "非常用联系人";
	private final String mKey3 = "未启用豆芽的用户";
	private final String mKey4 = "组织架构";
	private final String mKey5 = "讨论组";
	private final String mKey6 = "聊天记录";

	/**
	 * mMember1, mMember5 and mMember6 hold local results and are replaced by new lists in
	 * onPostExecute. mMember2, mMember3 and mMember4 hold server results and are final, so
	 * setMembers refills them in place.
	 */
	ArrayList<SearchBean> mMember1 = new ArrayList<SearchBean>();
	final ArrayList<SearchBean> mMember2 = new ArrayList<SearchBean>();
    final ArrayList<SearchBean> mMember3 = new ArrayList<SearchBean>();
    final ArrayList<SearchBean> mMember4 = new ArrayList<SearchBean>();
    ArrayList<SearchBean> mMember5 = new ArrayList<SearchBean>();
    ArrayList<SearchBean> mMember6 = new ArrayList<SearchBean>();
    /**
     * mMembers and mGroups run in parallel: the title at index i of mGroups heads the list at
     * index i of mMembers.
     */
    private final ArrayList<List<SearchBean>> mMembers = new ArrayList<List<SearchBean>>();
    private final ArrayList<String> mGroups = new ArrayList<String>();
    private final TabSearchResultAdapter mTabSearchResultAdapter;

	/**显示组织构架还是聊天记录，0 时显示*/
    private int mMode = 0;

    TextView mNoResultText;
	
	/**
	 * 刷新搜索结果列表
	 * @param allDataList 服务端搜索结果
	 */
	final void refreshSearchResultList(final List<SearchBean> allDataList) {
		((Activity)this.getContext()).runOnUiThread(new Runnable() {
			@Override
            public void run() {
				// The thread started in showSearchServerResult is the only caller, so the body is
				// posted to the UI thread before it touches views.
				mDialog.dismiss();
				// The no-result text appears only when the server and all three local lists are
				// empty. A null server result with, say, 2 local contacts matches neither branch,
				// so the local list stays as it is. An empty but non-null result goes to the
				// second branch, clearing the server groups.
				if((null == allDataList || allDataList.isEmpty()) && mMember1.isEmpty() && mMember5.isEmpty() && mMember6.isEmpty()) {
					updateResultView(false);
					mNoResultText.setVisibility(View.VISIBLE);
					mNoResultText.setText(R.string.friend_search_no_results);
					mNoResultText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.bg_file_illustrate_lion_06_2x), null, null);
				}else if(null != allDataList){
					setMembers(allDataList);
					updateList();
				}
			}
		});
		
	}

    /**
     * Type 4 goes to mMember2, 6 to mMember3 and 5 to mMember4, and any other type is dropped. For
     * types [4, 6, 4, 7] this gives two, one and zero items, and the 7 is lost. Clearing first
     * keeps results of earlier keys from piling up.
     */
    final void setMembers(final List<SearchBean> allDataList) {
        mMember2.clear();
        mMember3.clear();
        mMember4.clear();
    	for(int x = 0; x < allDataList.size(); x++){
            switch (allDataList.get(x).type) {
                case 6:
                    mMember3.add(allDataList.get(x));
                    break;
                case 4:
                    mMember2.add(allDataList.get(x));
                    break;
                case 5:
                    mMember4.add(allDataList.get(x));
                    break;
            }
		}
    }
	/**
	 * Groups are added in a fixed order and empty lists are skipped, so a group's index depends on
	 * which lists before it have items. Any mode other than 0 leaves out the unregistered-user,
	 * organization and chat-record groups.
	 */
	final void updateList() {
        mMembers.clear();
        mGroups.clear();
        if(!mMember1.isEmpty()) {
            mMembers.add(mMember1);
            mGroups.add(mKey1);
        }
        if(!mMember2.isEmpty()) {
            mMembers.add(mMember2);
            mGroups.add(mKey2);
        }
        if(!mMember5.isEmpty()) {
            mMembers.add(mMember5);
            mGroups.add(mKey5);
        }
        if(mMode == 0) {
            if(!mMember3.isEmpty()) {
                mMembers.add(mMember3);
                mGroups.add(mKey3);
            }
            if(!mMember4.isEmpty()) {
                mMembers.add(mMember4);
                mGroups.add(mKey4);
            }
            if(!mMember6.isEmpty()) {
                mMembers.add(mMember6);
                mGroups.add(mKey6);
            }
        }
        // 通知ListView刷新列表数据
        mTabSearchResultAdapter.notifyDataSetChanged();

        // Indices are looked up by title because positions shift. With groups [常用联系人, 非常用联系人,
        // 讨论组], group 1 is expanded and selected and group 0 is collapsed. With only 常用联系人
        // present, group 0 stays expanded.
        if(mGroups.contains(mKey1)) {
            int index = mGroups.indexOf(mKey1);
            mExpandableListView.expandGroup(index);
        }
        if(mGroups.contains(mKey2)) {
            int index = mGroups.indexOf(mKey2);
            mExpandableListView.expandGroup(index);
            mExpandableListView.setSelectedGroup(index);
            if(mGroups.contains(mKey1)){
                index = mGroups.indexOf(mKey1);
                mExpandableListView.collapseGroup(index);
            }
        }
    }

	/**
	 * The list and the no-result frame are always shown one at a time.
	 */
	final void updateResultView(boolean showList) {
		mExpandableListView.setVisibility(showList ? VISIBLE : GONE);
		mNoResultLayout.setVisibility(showList ? GONE : VISIBLE);
	}

	@Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard is hidden on touch-down only. The event still goes to super, so child views
		// keep receiving it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 查询本地结果并更新
	 *
	 * @param keyInput 搜索关键字
	 */
	final void showSearchLocalResult(String keyInput) {
		// Stored before the task starts, so a server search for this key is allowed even while the
		// local task is still running.
		mSearchKey = keyInput;
		new AsyncTask<String, Void, ArrayList<ArrayList<SearchBean>>>() {
			
			
			// Categories are filled in the order contacts, discussion groups, chat records, and
			// onPostExecute reads them back by these same indices.
			private static final int LOCAL_SEARCH_RESULT_CATEGORY_COUNT = 3; 

			@Override
			protected ArrayList<ArrayList<SearchBean>> doInBackground(String... args) {
				ArrayList<ArrayList<SearchBean>> resultList = new ArrayList<ArrayList<SearchBean>>(LOCAL_SEARCH_RESULT_CATEGORY_COUNT);
				resultList.add(getLocalContactListByKey(args[0]));
				resultList.add(getLocalGroupListByKey(args[0]));
				resultList.add(getLocalSessionListByKey(args[0]));
				return resultList;
			}
			@Override
			protected void onPostExecute(ArrayList<ArrayList<SearchBean>> resultList) {
				super.onPostExecute(resultList);
				// Runs on the UI thread. The new lists replace the fields, and updateList then
				// places the new references into mMembers. Server lists are cleared so that
				// results for an older key do not show beside the new local ones.
				if (null != resultList && resultList.size() >= 3) {
					//联系人
					mMember1 = resultList.get(0);
					//讨论组
                    mMember5 = resultList.get(1);
					//聊天记录
                    mMember6 = resultList.get(2);
					mMember2.clear();
                    mMember3.clear();
                    mMember4.clear();
					if (mMember1.isEmpty() && mMember5.isEmpty() && mMember6.isEmpty()) {
						updateResultView(false);
						mNoResultText.setVisibility(View.VISIBLE);
						mNoResultText.setText(getResources().getText(R.string.no_local_search_result));
						mNoResultText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.bg_file_illustrate_lion_06_2x), null, null);
					} else {
						updateResultView(true);
						mNoResultText.setVisibility(View.GONE);
					}
                    //更新界面
                    updateList();
				}
			}
		}.execute(keyInput);
	}

	/**
	 * Checks are made in this order: empty key, key mismatch, login, special characters, length. A
	 * failed check returns before any dialog or thread is started.
	 */
	final void showSearchServerResult(String keyInput) {
		
		// An empty key hides the whole view rather than showing the no-result text.
		if (TextUtils.isEmpty(keyInput)) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		
		// The key must equal the one last passed to showSearchLocalResult. Otherwise the call does
		// nothing.
		if(!TextUtils.equals(mSearchKey, keyInput)) {
			LogX.w("这个不可能啊。。。");
			return;
		}
		
		if (!SnApp.getApplication().isLoginOK()) {
			// When not logged in, the no-result frame is shown but its text is left as it was.
			updateResultView(false);
			return;
		}
		
		//含有特殊字符
		if(SearchUtils.contains(keyInput, "~`!@#$%^&*()-_=+{}[]|\\/?.,<>\"':; \t\r\n")) {
			// A rejected key shows a fixed message and image in the no-result frame and starts no
			// search.
			updateResultView(false);
			mNoResultText.setVisibility(View.VISIBLE);
			mNoResultText.setText("输入字符不允许为特殊字符，请换一个试试");
			mNoResultText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.bg_file_illustrate_lion_06_2x), null, null);
			return;
		}
		
		if (!SearchUtils.acceptServerSearchByStringLength(keyInput)) {
			updateResultView(false);
			mNoResultText.setVisibility(View.VISIBLE);
			mNoResultText.setText(R.string.friend_search_activity_input_too_short);
			mNoResultText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.bg_file_illustrate_lion_06_2x), null, null);
			return;
		}

		updateResultView(true);
		mNoResultText.setVisibility(View.GONE);
		// On a cancel message the dialog is only dismissed. The search thread keeps running and
		// still delivers its result to refreshSearchResultList.
		mDialog = IMProgressDialog.show(getContext(),  new Handler() {
			 @Override  
		        public void handleMessage(Message msg)  
		        {  
		            super.handleMessage(msg);  
		            if(TabSearchResultView.this != null)
		            {
		                switch (msg.what)
		                {  
		                    case IMProgressDialog.PROGRESS_DLG_CANCLED:
		                    	mDialog.dismiss();  
		                    break;  
		                }  
		            }
		              
		        }  
		}, SnApp.getAppContext().getResources().getString(R.string.loading_wait_dialog), Gravity.CENTER);
		// If a search thread is already running, start does nothing. The running thread's result,
		// for its own key, is the one delivered here.
		TabSearchThread.start(keyInput, TabSearchResultView.this);
	}
	
    // 本地数据
    
    static ArrayList<SearchBean> getLocalContactListByKey(String keyInput) {
        // Each FriendItem is wrapped as type 1. A null or empty array gives an empty list, never
        // null.
        ArrayList<SearchBean> result = new ArrayList<SearchBean>();
        FriendItem[] friendsInfo = ContactsInfo.getFriendsInfo(SnApp.getAppContext(), keyInput);
        if (friendsInfo != null && friendsInfo.length > 0) {
            for (FriendItem friendItem : friendsInfo) {
                result.add(new SearchBean(1, friendItem));
            }
        }
        return result;
    }
    
    static ArrayList<SearchBean> getLocalGroupListByKey(String keyInput) {
        ArrayList<SearchBean> resultList = new ArrayList<SearchBean>();
        // The map is keyed by group id, and each value lists the member names that matched. A
        // group with no MeetingData is skipped.
        Map<String, ArrayList<String>> meetingMap = OperationMembers.searchKeyStringInGroup(keyInput);
        if(null != meetingMap && !meetingMap.isEmpty()){
        	List<MessageData> sessionList = MessageData.getSessionList();
        	ArrayList<String> sessionJids = new ArrayList<String>();
        	if(null != sessionList ){
		        for(MessageData session : sessionList){
		        	sessionJids.add(session.getUser());
		        }
        	}
	        for (Map.Entry<String, ArrayList<String>> entry : meetingMap.entrySet()) {
	            String key = entry.getKey();
	            MeetingData meeting = MeetingData.getMeetingData(key);
	            if(null == meeting) {
	                continue;
	            }
	            //临时组只保留在会话中存在的
	            if(isTemporaryGroup(meeting.getGroupType()) && !sessionJids.contains(key)){
	            	continue;
	            }
	            // For matched members [A, B] the subtitle is 包含成员：[A, B]. With no member match it
	            // is an empty string.
	            String msg = entry.getValue().isEmpty()? "" :("包含成员：" +Arrays.toString(entry.getValue().toArray()));
                DiscussGroup item = new DiscussGroup(key, meeting.getNameOfMeetingRoom(), msg);
	            resultList.add(new SearchBean(2, item));
	        }
        }
        return resultList;
    }
    
    /**是否为临时组*/
    private static boolean isTemporaryGroup(String type) {
        // A null, empty or "0" group type counts as temporary.
        return TextUtils.isEmpty(type) || TextUtils.equals("0", type);
    }

    /**
     * Sessions are wrapped as type 3, and messages marked hidden are left out.
     */
    static ArrayList<SearchBean> getLocalSessionListByKey(String keyInput) {
        ArrayList<SearchBean> result = new ArrayList<SearchBean>();
        for (MessageData msgData : MessageData.searchSession(keyInput)) {
			if (!msgData.isMsgHidden()) {
				result.add(new SearchBean(3, msgData));
            }
        }
        return result;
    }
    
    /**
     * 获取View中的聊天人的JID
     */
    public final String getJidOnClick(View view) {
        // Returns null only if there is no adapter. Otherwise the adapter decides the JID from the
        // view.
        return mTabSearchResultAdapter != null ? mTabSearchResultAdapter.getJidOnClick(view) : null;
    }
    
    /**
     * 设定点击事件
     */
    public final void setCustomListItemOnClicker(View.OnClickListener itemOnClick) {
        if (null != mTabSearchResultAdapter) {
            mTabSearchResultAdapter.setCustomListItemOnClicker(itemOnClick);
        }
    }
    
    /**
     * 设置显示模式
     * @param mode 显示模式
     */
    public final void setMode(int mode) {
        // The mode is stored and passed to the adapter, but the lists are not rebuilt. The new
        // mode only changes which groups appear at the next updateList.
        mMode = mode;
        if (null!= mTabSearchResultAdapter) {
            mTabSearchResultAdapter.setMode(mMode);
        }
        
    }
    
    public final int getMode() {
        return mMode;
    }

	public final ExpandableListView getListView() {
		return mExpandableListView;
	}
}
