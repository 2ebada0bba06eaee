/*
 * Numeric edit text that caps typed values at max once setTextWatcher has installed the watcher;
 * until then no limit applies.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 数字输入框：输入超过上限时改为上限，光标保持在末尾（下限在提交时由使用者检查）
 */
public class CursorEditText extends AppCompatEditText {
    private int max = Integer.MAX_VALUE;
    private int min;

    public CursorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRegion(int max, int min) {
        // Arguments come in the order max, then min.
        this.max = max;
        this.min = min;
    }

    public void setTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // With max 100, typing 150 leaves 100. The replace re-enters afterTextChanged,
                    // but the new value no longer exceeds max, so it stops there. Empty text is
                    // left alone.
                    if (s.length() > 0 && Integer.parseInt(s.toString()) > max) {
                        s.replace(0, s.length(), String.valueOf(max));
                    }
                } catch (NumberFormatException e) {
                    // Text that does not parse as an int, such as a number beyond int range or a
                    // lone minus sign, becomes min.
                    s.replace(0, s.length(), String.valueOf(min));
                }
                // Moves the cursor to the end after every change, including edits made in the
                // middle.
                setSelection(s.length());
            }
        });
    }
}
