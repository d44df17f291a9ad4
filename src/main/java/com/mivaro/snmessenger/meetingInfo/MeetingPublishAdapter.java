/*
 * Feeds a list of MeetingPublish notices to a list view, one row per notice showing its formatted
 * time, title, content and writer. The whole list can be swapped through updateList. The static
 * millsToDate is also used by the detail screen to format the same timestamps.
 */
package com.mivaro.snmessenger.meetingInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.saas.snmessenger.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MeetingPublishAdapter extends BaseAdapter {
    private List<MeetingPublish> list = new ArrayList<MeetingPublish>();
    private final LayoutInflater mInflater;

    
    public MeetingPublishAdapter(List<MeetingPublish> list, MeetingPublishList context) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Formats in the device's default time zone and locale with a 24-hour clock. For example, 0
     * gives "1970-01-01 00:00:00" in UTC and "1970-01-01 08:00:00" in a zone eight hours ahead.
     */
    public static String millsToDate(long time) {
        
        Date date = new Date(time);
        
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        String dateLocalTime = format.format(calendar.getTime());
        
        return dateLocalTime;
    }
    
    @Override
    public int getCount() {
        // Same as list.size(); an empty list gives 0.
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty instead of indexing into it.
        return list.size() > 0 ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id can name a different notice after updateList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetingPublish publish = null;
        if (list.size() > 0) {
            publish =list.get(position);
        } 
        ViewHolder viewHolder = null;
        // A recycled row already holds its holder in the tag, so the lookups below run only for
        // new rows.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.metting_publish_list_item, null);
            viewHolder = new ViewHolder(this);
            viewHolder.time = (TextView) convertView.findViewById(R.id.pb_time);
            viewHolder.pbTitle = (TextView) convertView.findViewById(R.id.pb_title);
            viewHolder.pbContent = (TextView) convertView.findViewById(R.id.pb_content);
            viewHolder.pbWriter = (TextView) convertView.findViewById(R.id.pb_writer);
            
            convertView.setTag(viewHolder);

        }
        
        long l = publish.getTime();
        viewHolder.time.setText(millsToDate(l));
        viewHolder.pbTitle.setText(publish.getPbTitle());
        viewHolder.pbContent.setText(publish.getPbContent());
        viewHolder.pbWriter.setText(publish.getPbWriter());
        return convertView;
    }
    
    
    /**
     * Takes the caller's list by reference and notifies the view so visible rows are rebound from
     * it.
     */
    public void updateList(List<MeetingPublish> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView time;
        TextView pbTitle;
        TextView pbContent;
        TextView pbWriter;
        final MeetingPublishAdapter adapter;

        ViewHolder(MeetingPublishAdapter adapter) {
            this.adapter = adapter;
        }
    }

}
