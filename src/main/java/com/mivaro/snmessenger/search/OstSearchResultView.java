/*
 * Shows search hits as an expandable list with one group per non-empty result list, and opens a
 * person or organization view when a hit is tapped. setResult takes two result lists, drops the
 * empty ones, builds OstSearchResultAdapter with matching group titles, and expands the groups.
 * Its click handler reads from the same trimmed list, so group positions stay in step with list
 * indexes.
 */
package com.mivaro.snmessenger.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.organize.OrganizationActivity;
import com.mivaro.snmessenger.search.Entitys.OstEntity;
import com.mivaro.snmessenger.ui.Jumper;

import java.util.ArrayList;
import java.util.List;

public final class OstSearchResultView extends LinearLayout {
    private ExpandableListView searchListView;
    private OstSearchResultAdapter searchListAdapter;
    
    public OstSearchResultView(Context context) {
        this(context, null);
    }
    
    public OstSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated before init(), so that findViewById can find data_list.
        LayoutInflater.from(context).inflate(R.layout.acitivity_organize_structure_search, this, true);
        init();
    }

    private void init() {
        searchListView = (ExpandableListView) findViewById(R.id.data_list);
    }

    /**
     * defStyle is dropped; this behaves the same as the two-argument constructor.
     */
    public OstSearchResultView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }
    
    /**
     * results must hold at least two entries, because get(0) and get(1) are called without a size
     * check: slot 0 gets the first title and slot 1 the second.
     */
    public final void setResult(final Context context, final List<List<OstEntity>> results) {
		ArrayList<String> titles = new ArrayList<String>();
		
		if(results.get(0)!=null){
			if(!results.get(0).isEmpty()){
				titles.add("联系人");
			}
		}
		
		if(results.get(1)!=null){
			if(!results.get(1).isEmpty()){
				titles.add("组织架构");
			}
		}
		
		// Slot 1 is removed before slot 0 so that index 1 still refers to the second list. If both
		// are empty, the list ends empty, with no titles; if only slot 0 is empty, the second list
		// moves to index 0 under the single title added for it.
		if(results.get(1)==null || results.get(1).isEmpty()){
			results.remove(1);
		}
		
		if(results.get(0)==null || results.get(0).isEmpty()){
			results.remove(0);
		}

    	searchListAdapter = new OstSearchResultAdapter(titles, results, context);
        searchListView.setAdapter(searchListAdapter);
        
        int groupCount = searchListAdapter.getGroupCount();
        // Every group is opened so hits show without a tap on the header.
        for (int i = 0; i < groupCount; i++) {
            searchListView.expandGroup(i);
        }

        searchListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                // groupPosition indexes the trimmed results, matching the adapter built from the
                // same list.
                final OstEntity result = results.get(groupPosition).get(childPosition);
                // 1：员工，0：组织
                if(1 == result.type){
                	String jid = result.emp.jid;
                	// With no jid, the info screen is built from the search data through
                	// SearchUtils; otherwise the user screen is opened by jid.
                	if(TextUtils.isEmpty(jid)){
                		SearchUtils.jump2EmployeeInfoActivity(context, result.emp);
                	}
                	else{
                		Jumper.jump2UserInfoActivity(context, jid);
                	}
                } else if(0 == result.type){
                	// Organization taps do something only when the host is an
                	// OrganizationActivity, which is told to load that organization id and refresh
                	// its UI.
                	if(context instanceof OrganizationActivity){
                		((OrganizationActivity) context).excuteTask(result.org.id, "ORG");
        				((OrganizationActivity) context).uiChange();						
                	}
                }
                // Returns false, so the click is reported as not consumed.
                return false;
            }
        });
    }
}
