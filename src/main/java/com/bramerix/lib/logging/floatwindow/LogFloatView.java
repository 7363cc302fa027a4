/*
 * Overlay content that lists event records and offers clear and close buttons. The adapter reads
 * the same list this view appends to, so each addLog needs only a change notification; both
 * buttons ask the owning OverlayManager to remove the window.
 */
package com.bramerix.lib.logging.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bramerix.lib.logging.AnalyticsSink;
import com.bramerix.lib.logging.LogRecord;
import com.bramerix.theme.cute.betty.boop.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class LogFloatView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private OverlayManager overlayManager;
    public LogListAdapter adapter;
    private List<LogRecord> logs;
    private ListView logListView;
    private Button clearButton;
    private Button closeButton;
    private FrameLayout windowLayout;

    public LogFloatView(Context context, OverlayManager overlayManager) {
        super(context);
        this.context = context;
        this.overlayManager = overlayManager;
        // The list is handed to the adapter by reference, so it must not be replaced later.
        logs = new ArrayList<>();
        adapter = new LogListAdapter(this.context, logs);
        // Views must exist before they can be looked up
        LayoutInflater.from(context).inflate(R.layout.float_window, this);
        clearButton = findViewById(R.id.clear_log);
        closeButton = findViewById(R.id.close_log_btn);
        logListView = findViewById(R.id.log_list);
        windowLayout = findViewById(R.id.window_layout);
        logListView.setAdapter(adapter);
        clearButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void addLog(LogRecord logRecord) {
        if (windowLayout.getVisibility() == GONE) {
            windowLayout.setVisibility(VISIBLE);
        }
        logs.add(logRecord);
        adapter.notifyDataSetChanged();
        // Scrolls to the newest record; the list cannot be empty here since one was just added.
        logListView.smoothScrollToPosition(logs.size() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_log:
                // Hiding removes this view, and the next show builds a new one with an empty list,
                // which is how the log gets cleared.
                overlayManager.hide(context);
                break;
            case R.id.close_log_btn:
                if (overlayManager != null && context != null) {
                    overlayManager.hide(context);
                    // Turning testEnabled off stops recordEvent from saving or showing events, and
                    // the config is not reloaded to turn it back on.
                    AnalyticsSink.testEnabled = false;
                }
                break;
        }
    }
}
