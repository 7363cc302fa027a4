/*
 * Provides a single shared reporter whose send discards the category, label and values.
 * ReporterManager registers it under "noop".
 */
package com.bramerix.lib.report.noop;

import android.content.Context;

import com.bramerix.lib.report.EventReporter;

import java.util.Map;

/**
 * Reporter that sends nothing.
 */
public class NoopReporter extends EventReporter {

    private static final NoopReporter instance = new NoopReporter();

    public final static NoopReporter getInstance() {
        return instance;
    }

    /**
     * The private constructor leaves the static instance as the only one.
     */
    private NoopReporter() {

    }

    @Override
    public void send(Context context, String category, String label, Map<String, String> values) {

    }
}
