/*
 * Adapts the shared record list to rows showing event name and value, recycling row views through
 * a holder tag and coloring the two newest rows green.
 */
package com.bramerix.lib.logging.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramerix.lib.logging.LogRecord;
import com.bramerix.theme.cute.betty.boop.keyboard.R;

import java.util.List;

public class LogListAdapter extends BaseAdapter {

    /**
     * The same list LogFloatView appends to; the adapter never copies it.
     */
    private List<LogRecord> logs;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getLog(position);
    }

    public LogListAdapter(Context context, List<LogRecord> logs) {
        this.logs = logs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    public LogRecord getLog(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogRecord log = getLog(position);
        ViewHolder holder;
        // A fresh row gets a holder stored in its tag; a recycled row returns the one set earlier.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_log_list, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.eventNameView = convertView.findViewById(R.id.event_name);
        holder.eventValueView = convertView.findViewById(R.id.event_value);
        // Rows above size minus 3 are the last two: with 5 records, positions 3 and 4 turn green,
        // and with 1 record position 0 does.
        if (position > logs.size() - 3) {
            holder.eventNameView.setTextColor(context.getResources().getColor(R.color.green));
            holder.eventValueView.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            // Recycled rows keep their old color, so white has to be set explicitly.
            holder.eventNameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.eventValueView.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.eventNameView.setText(log.getEventName());
        holder.eventValueView.setText(log.getEventValue());
        return convertView;
    }

    class ViewHolder {
        public TextView eventNameView;
        public TextView eventValueView;
    }
}
