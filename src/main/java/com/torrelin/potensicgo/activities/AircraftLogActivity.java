/*
 * Lists the file names in the flight log folder as plain rows, reusing the text page for the title
 * and the empty message.
 */
package com.torrelin.potensicgo.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelin.kernel.utils.FlightLogRecorder;
import com.torrelin.potensicfly.R;

import java.util.Arrays;
import java.util.Collections;

/**
 * 飞行日志：FlightLogRecorder 写下的日志文件，新的在前
 */
public class AircraftLogActivity extends TextPageActivity {

    public AircraftLogActivity() {
        super(R.string.flight_log, R.string.flight_log_empty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] logs = FlightLogRecorder.getLogDir().list();
        // File.list returns null when the folder is missing or unreadable; in that case, as with
        // no files, the base page's empty text stays.
        if (logs != null && logs.length > 0) {
            // Sorted by name in descending order.
            Arrays.sort(logs, Collections.reverseOrder());
            ((TextView) findViewById(R.id.tv_page_text)).setText(getString(R.string.flight_log_count, logs.length));
            ((ListView) findViewById(R.id.list_page)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logs));
        }
    }
}
