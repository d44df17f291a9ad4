/*
 * The first step of the area picker. It lists the provinces that Utils.getList loads for the
 * country name and, on a tap, starts CityActivity with the chosen province in the Province extra.
 * The running instance is published through a synchronized static weak reference, set in onCreate
 * and cleared in onDestroy. CityActivity can then close this screen after the area is saved,
 * without keeping it alive.
 */
package com.mivaro.snmessenger.selfInfor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.tools.IconText;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class ProvinceActivity extends SNBaseActivity {
	/**
	 * Guarded by the class lock through the two synchronized accessors. Read it only through
	 * getActivity.
	 */
	private static WeakReference<ProvinceActivity> instance = null;
	private final static String KEY = "省"; // Map中的key值 

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_select_dialog);
        setActivity(this);
        initWidgets();
    }
    
	private void initWidgets(){
    	View titleView = findViewById(R.id.area_title_layout);
    	IconText icon1 = (IconText)titleView.findViewById(R.id.title_icon1);
    	
    	icon1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
    	IconText icon3 = (IconText)titleView.findViewById(R.id.title_icon3);
    	IconText icon2 = (IconText)titleView.findViewById(R.id.title_icon2);
    	TextView titleText = (TextView)findViewById(R.id.title_text);
    	icon3.setVisibility(View.GONE);
    	icon2.setVisibility(View.GONE);
    	titleText.setText(getResources().getString(R.string.address_area));
    	
    	ListView listView = (ListView)findViewById(R.id.address_list);
        // Each row is a map with the single key KEY, bound to the province text view. The list is
        // final because the click listener reads rows from it by position.
        final List<Map<String, String>> list = Utils.format(KEY, Utils.getList(this, "中国"));

        SimpleAdapter adapter = new SimpleAdapter(
                this,
                list,
                R.layout.province_select_dialog_list_item,
                new String[]{ KEY },
                new int[]{ R.id.province }
            );

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Map<String, String> map = list.get(position);
                
                String pname = map.get(KEY).toString();
                
				Intent intent = new Intent();
				intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.Province", pname);
				intent.setClass(ProvinceActivity.this, CityActivity.class);
				// This screen stays open beneath the city list. CityActivity's handler finishes
				// it, if it is still alive, once the save reply arrives.
				startActivity(intent);
            }
        });
    }
	
	/**
	 * Returns null in two cases: when nothing was set, and when the weak reference has been
	 * cleared by garbage collection.
	 */
	public synchronized static ProvinceActivity getActivity(){
		return instance==null?null:instance.get();
	}
	
	/**
	 * A null argument clears the slot instead of wrapping null in a reference.
	 */
	public synchronized static void setActivity(ProvinceActivity activity){
		if(activity==null){
			instance = null;
		}else{
			instance = new WeakReference<ProvinceActivity>(activity);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, so getActivity stops returning this destroyed screen.
		setActivity(null);
		super.onDestroy();
	}
}
