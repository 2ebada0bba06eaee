/*
 * Text page with the flight record title and body.
 */
package com.torrelin.potensicgo.activities;

import com.torrelin.potensicfly.R;

/**
 * 飞行记录
 */
public class FlightRecordActivity extends TextPageActivity {

    public FlightRecordActivity() {
        super(R.string.flight_record, R.string.flight_record_text);
    }
}
