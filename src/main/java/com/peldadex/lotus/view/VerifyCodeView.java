/*
 * Single-line, centred text field for a code of six characters at most. A length filter caps the
 * text, and a watcher reports after every change: inputComplete at exactly six characters,
 * invalidContent at any other length, including when the text is cleared. Filters also apply to
 * setText, so a longer string set from code is cut to six and still counts as complete. With no
 * listener set, edits are not reported.
 */
package com.peldadex.lotus.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry for a 6-character code. The listener hears inputComplete once the sixth character is
 * entered, and invalidContent while fewer are there.
 */
public class VerifyCodeView extends AppCompatEditText {
    private static final int LENGTH = 6;
    private InputCompleteListener inputCompleteListener;

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        setMaxLines(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change made before setInputCompleteListener is called, such as text restored
                // by the framework, is dropped here and not replayed later.
                if (inputCompleteListener == null) {
                    return;
                }
                if (s.length() == LENGTH) {
                    inputCompleteListener.inputComplete();
                } else {
                    inputCompleteListener.invalidContent();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        // Gives an empty string rather than null when the field has no Editable.
        return getText() == null ? "" : getText().toString();
    }
}
