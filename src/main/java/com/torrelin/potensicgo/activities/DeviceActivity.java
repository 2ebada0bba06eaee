/*
 * One screen with two modes chosen by the device_type extra. By default it shows the quick guide
 * text. With 0, it swaps in two model buttons and returns the choice to the caller.
 */
package com.torrelin.potensicgo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrelin.potensicfly.R;

/**
 * device_type 2：快速入门；0：选择机型，返回 device_type（0 P1 Pro，1 P1 Self）和 device_name
 */
public class DeviceActivity extends TextPageActivity implements View.OnClickListener {

    public DeviceActivity() {
        super(R.string.quick_guide, R.string.quick_guide_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 2, the guide mode.
        if (getIntent().getIntExtra("device_type", 2) == 0) {
            ((TextView) findViewById(R.id.tv_page_title)).setText(R.string.choose_model);
            findViewById(R.id.tv_page_text).setVisibility(View.GONE);
            findViewById(R.id.layout_models).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_model_pro).setOnClickListener(this);
            findViewById(R.id.btn_model_self).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Any button other than the Self one reports type 0, and the name is the button's own
        // label.
        setResult(RESULT_OK, new Intent()
                .putExtra("device_type", v.getId() == R.id.btn_model_self ? 1 : 0)
                .putExtra("device_name", ((Button) v).getText().toString()));
        // Closes at once so the caller's onActivityResult receives the choice.
        finish();
    }
}
