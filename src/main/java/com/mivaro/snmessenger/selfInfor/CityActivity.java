/*
 * Lists the cities of the province passed in the Province extra and, on a tap, saves "province
 * city" as the user's area through UserUtils.modifyArea. Utils.getList loads the names for that
 * province and Utils.format wraps each name in a map under KEY, which the SimpleAdapter binds to
 * the perfecture view. The reply goes to ResultHandler, which closes this screen and also the
 * ProvinceActivity found through its static getter. Both steps of the picker therefore close
 * together, whether the change succeeded or failed.
 */
package com.mivaro.snmessenger.selfInfor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SNBaseActivity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.tools.IconText;
import com.mivaro.snmessenger.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CityActivity extends SNBaseActivity {
	/**
	 * One handler serves every tap on this screen. It holds the activity only weakly, so a reply
	 * that arrives after the screen is gone is dropped.
	 */
	final ResultHandler handler = new ResultHandler(this);
	/**
	 * The same key builds the row maps, tells the adapter what to bind and reads the tapped name
	 * back, so all three uses must agree.
	 */
	private final static String KEY = "市"; // Map
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_select_dialog);
       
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
    	
        String pname = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.Province");
        titleText.setText(pname);
        // The list is final because the click listener reads rows from it by position. The adapter
        // shows rows in list order, so a position maps straight to an entry.
        final List<Map<String, String>> list = Utils.format(KEY, Utils.getList(this, pname));
        ListView listView = (ListView)findViewById(R.id.address_list);
        SimpleAdapter adapter = new SimpleAdapter(
                    this,
                    list,
                    R.layout.province_selected_dialog_list_item,
                    new String[]{ KEY },
                    new int[]{ R.id.perfecture }
                );
    
        listView.setAdapter(adapter);
    
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Map<String, String> map = list.get(position);
                
                String cname = map.get(KEY).toString();
                
                // Reads the extra again instead of using the outer pname, which gives the same
                // value. For example, province "A" and city "B" give the area "A B", joined by one
                // space.
                String pname = getIntent().getStringExtra("com.mivaro.saas.snmessenger.intent.extra.Province");
                String area = pname + " " + cname;
                UserUtils.modifyArea(getApplicationContext(), area, handler);
            }
        });
    }
    
    /**
     * A static nested class with a weak reference, so a pending message does not keep a finished
     * activity alive.
     */
    static class ResultHandler extends Handler{
    	private final WeakReference<CityActivity> mActivity;
    	
    	ResultHandler(CityActivity activity){
    		mActivity = new WeakReference<CityActivity>(activity);
    	}
    	
    	/**
    	 * ProvinceActivity.getActivity returns null once that screen is destroyed or its reference
    	 * is cleared, hence the null check. The isFinishing check avoids calling finish on it a
    	 * second time.
    	 */
    	private void finishProvinceActivity(){
    		ProvinceActivity provinceActivity = ProvinceActivity.getActivity();
    		if(provinceActivity!=null&&!provinceActivity.isFinishing()){
    			provinceActivity.finish();
    		}
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		CityActivity activity = mActivity.get();
    		if(activity==null){
    			return;
    		}
    		switch (msg.what) {
    			case UserUtils.MSG_MODI_SUCCESS:
    				activity.finish();
    				finishProvinceActivity();
    				break;
    			case UserUtils.MSG_MODI_FAILURE:
    				// Uses the application context so the toast still shows after this activity
    				// finishes on the next line.
    				Toast.makeText(SnApp.getAppContext(), R.string.changefai, Toast.LENGTH_SHORT).show();
    				activity.finish();
    				finishProvinceActivity();
    				break;
			}
    		// Message codes other than the two handled above pass through the switch with no
    		// effect.
    		super.handleMessage(msg);
    	}
    }
}
