// Stand-in for the old Optimizely Android SDK's event store (see com.optimizely.Build). Rows are
// kept in memory by table and handled on one "database runner" thread. With no server, a flush
// hands each row to the log and deletes it.
package com.optimizely.LogAndEvent;

import android.os.Handler;
import android.os.HandlerThread;

import com.optimizely.Optimizely;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OptimizelyDataStore {

    /** Rows kept per table at most; the oldest are dropped first. */
    static final int MAX_ROWS = 1000;

    private final Optimizely optimizely;
    private final HandlerThread databaseRunner = new HandlerThread("OptimizelyDataStore");
    private Handler handler;
    private final Map<String, LinkedHashMap<Long, String>> tables = new HashMap<String, LinkedHashMap<Long, String>>();
    private long nextRowId = 1;

    /** With startRunner false the runner starts on first use. */
    public OptimizelyDataStore(Optimizely optimizely, boolean startRunner) {
        this.optimizely = optimizely;
        if (startRunner) {
            handler();
        }
    }

    public HandlerThread getDatabaseRunner() {
        return databaseRunner;
    }

    /** Resolves with the new row id, or not ok once the runner has quit. */
    public Result<Long> insert(final String table, final String row) {
        final Result<Long> result = new Result<Long>();
        boolean queued = handler().post(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<Long, String> rows = tables.get(table);
                if (rows == null) {
                    rows = new LinkedHashMap<Long, String>();
                    tables.put(table, rows);
                }
                if (rows.size() >= MAX_ROWS) {
                    Iterator<Long> oldest = rows.keySet().iterator();
                    oldest.next();
                    oldest.remove();
                }
                long rowId = nextRowId++;
                rows.put(rowId, row);
                result.resolve(true, rowId);
            }
        });
        if (!queued) {
            result.resolve(false, null);
        }
        return result;
    }

    /** Logs and deletes every row of the table. */
    public void flush(final String table) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<Long, String> rows = tables.remove(table);
                if (rows != null) {
                    for (Map.Entry<Long, String> row : rows.entrySet()) {
                        optimizely.verboseLog("OptimizelyDataStore", "%s #%d: %s", table, row.getKey(), row.getValue());
                    }
                }
            }
        });
    }

    private synchronized Handler handler() {
        if (handler == null) {
            databaseRunner.start();
            handler = new Handler(databaseRunner.getLooper());
        }
        return handler;
    }
}
