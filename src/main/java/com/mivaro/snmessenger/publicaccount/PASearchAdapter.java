/*
 * Binds search-result PaEntity rows, each with an icon, a name, a description and a follow button.
 * Every bind attaches a fresh AttListener with the row's position and holder. A tap starts a
 * SubscribeTask only for an entity marked exactly "UNSUBSCRIBED"; any other state only shows a
 * toast. updateList swaps in the activity's newest list and redraws the rows. Because the activity
 * replaces that list on each search, positions are resolved against whatever list the adapter
 * holds at click time.
 */
package com.mivaro.snmessenger.publicaccount;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.CircleView;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Rows for search results. The context is held weakly, so inflation and the click toast get
 * whatever the reference still holds; the subscribe result skips its toast once it is gone.
 */
public class PASearchAdapter extends BaseAdapter {
	
	List<PaEntity>list = null;
	WeakReference<Context> mContext ;
	private final String tag = "PASearchAdapter";
	
	public PASearchAdapter(List<PaEntity>list, Activity activity){
		this.list = list;
		this.mContext = new WeakReference<Context>(activity);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position rather than the entity, so callers index the backing list themselves,
	 * as the activity does with rightList.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		PaEntity entity = list.get(position);
		
		if(convertView == null){
			holder = new ViewHolder(this);
			convertView = View.inflate(mContext.get(), R.layout.pa_search_right_item, null);
			holder.icon = (CircleView) convertView.findViewById(R.id.pa_image);
			holder.paName = (TextView) convertView.findViewById(R.id.public_account_name);
			holder.desc = (TextView) convertView.findViewById(R.id.public_account_desc);
			holder.attentionStatus = (ImageView) convertView.findViewById(R.id.attention_status);
			// Keeps the layout's original button background in the view's tag, so a recycled row
			// that was showing the followed image can be put back to the unsubscribed look.
			holder.attentionStatus.setTag(holder.attentionStatus.getBackground());
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// recycled rows must act on the entity currently shown
		holder.attentionStatus.setOnClickListener(new AttListener(this, position, holder));
		try{
			String photoPath = entity.getLocalPhotoPath();
			// Fallback chain: a null path gives the default portrait, "group_default_path" gives
			// the group portrait, no mounted SD card gives the default portrait, and a null decode
			// or an exception also gives the default portrait.
			if(photoPath==null){
				holder.icon.setImageResource(R.drawable.portrait_default);
			}else if(TextUtils.equals("group_default_path",photoPath)){
				holder.icon.setImageResource(R.drawable.portrait_group);
			}else if(!FileUtil.isSDCARDMounted()){
				holder.icon.setImageResource(R.drawable.portrait_default);
			}else{
				try{
					CacheableBitmapDrawable bd = PhotoContainer.decodeImageUri2(photoPath);
					if(bd!=null){
						holder.icon.setImageDrawable(bd);
					}else{
						holder.icon.setImageResource(R.drawable.portrait_default);
					}
				}catch(Exception e){
					holder.icon.setImageResource(R.drawable.portrait_default);
				}
			}
		}catch(Exception e){
			holder.icon.setImageResource(R.drawable.portrait_default);
		}
		holder.paName.setText(entity.getName());
		if(entity.getDesc()!=null){
			holder.desc.setText(entity.getDesc());
		}else{
			holder.desc.setText("");
		}

		// Any value other than exactly "UNSUBSCRIBED", null included, shows the followed image.
		if(!TextUtils.equals("UNSUBSCRIBED",entity.getSubscription())){
			holder.attentionStatus.setBackgroundResource(R.drawable.g_btn_list_followed);
		}else{
			holder.attentionStatus.setBackgroundDrawable((Drawable) holder.attentionStatus.getTag());
		}
		return convertView;
		
	}
	
	/**
	 * Stores the caller's list reference and does not copy it, so later changes to that list show
	 * up on the next redraw.
	 */
	public synchronized void updateList(List<PaEntity>list){
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * The position is fixed at bind time and resolved in adapter.list only when clicked, so it
	 * refers to whichever list the adapter holds by then.
	 */
	static class AttListener implements View.OnClickListener{
		final PASearchAdapter adapter;

		private int position;
		private ViewHolder holder;
		
		public AttListener(PASearchAdapter adapter,int position,ViewHolder holder){
			this.adapter = adapter;
			this.position = position;
			this.holder = holder;
		}
		
		@Override
		public void onClick(View view) {
			PaEntity entity = new PaEntity();
			entity = adapter.list.get(position);
			if(TextUtils.equals("UNSUBSCRIBED", entity.getSubscription())){//判断是否关注过
				//订阅接口
				new SubscribeTask(adapter,entity,holder).execute();
			}else{
				//关注过了
				Toast.makeText(adapter.mContext.get(), "已订阅", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Subscribes one account. true marks the entity "SUBSCRIBED", stores it with PaEntity.create
	 * and refreshes the rows. false shows a failure toast. null, from an exception, shows nothing.
	 * Toasts are shown only while the activity is still held.
	 */
	static class SubscribeTask extends AsyncTask<String,String,Boolean>{
		final PASearchAdapter adapter;

		private PaEntity entity;
		ViewHolder holder;
		
		public SubscribeTask(PASearchAdapter adapter,PaEntity entity,ViewHolder holder){
			this.adapter = adapter;
			this.entity = entity;
			this.holder = holder;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// Starts as null so that an exception, which leaves it null, can be told apart from a
			// false reply from the server.
			Boolean flag = null;
			try{
				flag = SnApp.getApplication().getXmppConnection().subscribePublicAccount(entity.getJid());
			}catch(Exception e){
				LogX.e("PASearchAdapter", e.toString());
			}
			
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(result != null){
				Context context = adapter.mContext.get();
				if(result){
					// Updates the holder captured when the row was clicked, before the redraw
					// rebinds the rows from the entity's new state.
					holder.attentionStatus.setBackgroundResource(R.drawable.g_btn_list_followed);
					entity.setSubscription("SUBSCRIBED");
					PaEntity.create(entity);
					//更新一下视图，表明订阅成功
					adapter.notifyDataSetChanged();
					if(context != null){
						Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();
					}
				}else if(context != null){
					Toast.makeText(context, "订阅失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Caches a row's child views and is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		final PASearchAdapter adapter;

		CircleView icon;
		TextView paName;
		TextView desc;
		ImageView attentionStatus;
		
		ViewHolder(PASearchAdapter adapter){
			this.adapter = adapter;
		}
		
	}
	
}
