/*
 * Keeps one process-wide table of named reporters, which starts with only the no-op reporter under
 * "noop". It fans each event out to every reporter whose flags match the given level. Each
 * delivery is also recorded in AnalyticsSink.
 */
package com.bramerix.lib.report;

import android.content.Context;
import android.text.TextUtils;

import com.bramerix.lib.logging.AnalyticsSink;
import com.bramerix.lib.report.noop.NoopReporter;

import java.util.HashMap;
import java.util.Map;

public class ReporterManager {

    private Map<String, EventReporter> reporters = new HashMap<String, EventReporter>();

    private static volatile ReporterManager instance;

    public static ReporterManager getInstance() {
        if (instance == null) {
            synchronized (ReporterManager.class) {
                if (instance == null) {
                    instance = new ReporterManager();
                }
            }
        }
        return instance;
    }

    private ReporterManager() {
        reporters.put("noop", NoopReporter.getInstance());
    }

    private int level = 1;

    public void report(Context context, String category) {
        // Integer.MAX_VALUE has every non-sign bit set, so any reporter with non-negative flags
        // passes hasFlag; for example flags 5 gives 5 & MAX_VALUE = 5.
        reportAtLevel(context, Integer.MAX_VALUE, category);
    }

    public void reportAtLevel(Context context, int level, String category) {
        // A null or empty category reaches no reporter.
        if (!TextUtils.isEmpty(category)) {
            for (Map.Entry<String, EventReporter> entry : reporters.entrySet()) {
                EventReporter reporter = entry.getValue();
                // hasFlag passes only when every bit of the reporter's flags is also set in level;
                // flags 5 with level 4 gives 4, which is not 5, so that reporter is skipped.
                if (reporter != null && reporter.hasFlag(level)) {
                    reporter.report(context, category);
                    // The event is recorded once per matching reporter, so two matches record it
                    // twice.
                    AnalyticsSink.recordEvent(context, category);
                }
            }
        }
    }
}
