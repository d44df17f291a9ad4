/*
 * Shows friend-search results as list rows and lets the user open a chat with any of them. The
 * constructor and setContent copy the caller's items into the adapter's own synchronized list, and
 * getView reads from that copy. Each row shows the nickname, an avatar decoded from a local photo
 * path or a default portrait, and a line combining sex and signature. Each row's send button gets
 * a ButtonListener that holds the row position; on click it reads the item at that position and
 * starts SessionActivity. The activity is kept only through a weak reference, and its strings are
 * resolved once in the constructor.
 */
package com.mivaro.snmessenger.friends;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.http.SearchFriend.SearchResultItem;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class SearchOnlineFrdsAdapter extends BaseAdapter {
	
	/**
	 * Two view types: the last row is IS_BOTTOM and every other row is NOT_BOTTOM, so recycled
	 * views of one type are not reused for the other.
	 */
	private static final int TYPE_MAX_COUNT = 2;	
	private static final int IS_BOTTOM = 1;
	private static final int NOT_BOTTOM = 0;
	
	/**
	 * The adapter's own copy of the results; constructor and setContent fill it, and both notify
	 * methods lock on it.
	 */
	final List<SearchResultItem> mResultList = new Vector<SearchResultItem>();
	WeakReference<Activity> mActivity = null;
	private LayoutInflater mInflater = null;
	private String mName = null;
	private boolean mShowBottom;
	
	private final String female;
	private final String male;
	private final String space2;
	private final String secret;
	
	class ViewHolder {
		TextView tvContent;
		TextView tvName;
		CircleView headIcon;
		IconText sendMsg;
	}	
	
	/**
	 * Copies resultList rather than keeping it, so later changes to the caller's list show only
	 * after setContent.
	 */
	public SearchOnlineFrdsAdapter(Activity act, List<SearchResultItem> resultList, boolean isShow) {
		super();		
		mActivity = new WeakReference<Activity>(act);
		mResultList.addAll(resultList);
		mInflater = LayoutInflater.from(act);
		mShowBottom = isShow;
		
		female = act.getResources().getString(R.string.female);
		male = act.getResources().getString(R.string.male);
		space2 = act.getResources().getString(R.string.space2);
		secret = act.getResources().getString(R.string.keep_secret);
	}
	
	@Override
	public int getCount() {
		return mResultList==null?0:mResultList.size();
	}

	@Override
	public Object getItem(int position) {
		return mResultList==null?null:mResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// Example: with 5 items, position 4 gives 4 + 1 == 5, so it is IS_BOTTOM; positions 0 to 3
		// are NOT_BOTTOM.
		int type = ((getCount() == (position + 1)) ? IS_BOTTOM : NOT_BOTTOM);

		return type;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder holde = null;
		
		// With no items there is no row to build, so null is returned.
		if (mResultList == null || mResultList .isEmpty()) {
			return v;
		}
		
		SearchResultItem frdItem = mResultList.get(position);
		
		if (convertView != null) {
			holde = (ViewHolder) convertView.getTag();
			v = convertView;
			// A recycled row drops its previous avatar before the new one is set below.
			holde.headIcon.setImageDrawable(null);			
		} else {
			v = mInflater.inflate(R.layout.new_friends_item, null);
			
			holde = new ViewHolder();
			holde.tvName = (TextView)v.findViewById(R.id.ItemTitle);
			holde.headIcon = (CircleView)v.findViewById(R.id.user_header);
			holde.tvContent = (TextView)v.findViewById(R.id.ItemText);				
			holde.sendMsg = (IconText)v.findViewById(R.id.send_msg);
			
			v.setTag(holde);				
		}
		
		holde.sendMsg.setVisibility(View.VISIBLE);
        // The listener stores the position, not the item, so a click reads whatever is at that
        // index when it happens.
        holde.sendMsg.setOnClickListener(new ButtonListener(position));
		
        mName = frdItem .getNickName();
       
		// Status 2 marks an existing friend, and "(朋友)" is appended to the shown name.
		if (frdItem .getFriendStatus() == 2) {
			mName = mName + "(朋友)";
		}
		
		holde.tvName.setText(mName);
		
		// The default portrait is used both when there is no photo path and when decoding the path
		// returns null.
		if (frdItem .getLocalPhotoPath() != null) {
			CacheableBitmapDrawable d = PhotoContainer.decodeImageUri2(frdItem .getLocalPhotoPath());
		
			if (d != null) {
				holde.headIcon.setImageDrawable(d);
			}else{
				holde.headIcon.setImageResource(R.drawable.portrait_default);
			}
		}else{
			holde.headIcon.setImageResource(R.drawable.portrait_default);
		}
		
		String sex = null;		

		// Sex code 0 maps to the female string, 1 to the male string, and any other value to the
		// keep-secret string.
		if (frdItem .getSex() == 0) {
			sex = female;
		} else if (frdItem .getSex() == 1) {
			sex = male;
		} else {
			sex = secret;
		}
		
		String sign = frdItem .getSign();
		
		String sex_sign = null;
		
		// A non-empty signature is converted from HTML to text and shown after the sex label,
		// joined by the space2 string.
		if (frdItem .getSign().isEmpty() == false) {
			holde.tvContent.setVisibility(View.VISIBLE);
			sex_sign = sex + space2 + MessageProcessingThread.html2Text(sign, false);
			holde.tvContent.setText(sex_sign);
		}else{
			// With no signature, the text line is hidden only when the sex label equals the space2
			// string; otherwise it shows the sex label alone.
			if (sex .equals(space2)) {
				holde.tvContent.setVisibility(View.GONE);
			}else{
				holde.tvContent.setVisibility(View.VISIBLE);
				sex_sign = sex;
				holde.tvContent.setText(sex_sign);
			}			
		}
		
		return v;
	}	

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public void notifyDataSetChanged() {
		
		// Notifies while holding the list lock, so it cannot run in the middle of a setContent
		// replacement.
		synchronized (mResultList) {
			
			super.notifyDataSetChanged();
		}
	}
	
	public void setContent(List<SearchResultItem> items, boolean isShow) {
		
		// Locks the source list and then the adapter list, so the clear and refill happen as one
		// step for other code that locks on them.
		synchronized (items) {
			synchronized (mResultList) {
				mResultList .clear();
				mResultList .addAll(items);
				mShowBottom = isShow;
				super.notifyDataSetChanged();
			}
		}
	}
	
	
	class ButtonListener implements View.OnClickListener
    {
        private final int position;
        ButtonListener(int pos)
        {
            position = pos;
        }

        @Override
        public void onClick(View v)
        {
        	SearchResultItem frdItem = mResultList.get(position);
			
        	String jid = frdItem.getJid();
        	
        	Activity act = mActivity .get();
        	
        	// If the activity has been collected, the click does nothing.
        	if (act != null) {
        		String sessionId = MessageData.lookupSessionId(jid);
        		
            	String frdDisplayName = frdItem.getNickName();
            	
            	// If the nickname is empty, the session title falls back to the item's account id.
            	if (TextUtils.isEmpty(frdDisplayName)) {
            		frdDisplayName = frdItem.getSuningId();
				}        	
            	
            	Intent i = new Intent(); 					
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(act, SessionActivity.class);
				i.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", frdDisplayName);	
				i.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionId);
				
				// A null session id means no session exists for this JID yet, and the
				// empty-message extra is added.
				if (sessionId == null) {
					i.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
				}				
				i.putExtra("com.mivaro.saas.extra.JID", jid);
				act.startActivity(i);			
			}        	
        }
    }
}
