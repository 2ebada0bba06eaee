/*
 * Text page for the instructions; it also defines an extra key for callers that open it.
 */
package com.torrelin.potensicgo.activities;

import com.torrelin.potensicfly.R;

/**
 * 说明书
 */
public class InstructionActivity extends TextPageActivity {
    /** 打开时的 extra 键 */
    public static final String REQUEST_CODE = "request_code";

    public InstructionActivity() {
        super(R.string.instructions, R.string.instructions_text);
    }
}
