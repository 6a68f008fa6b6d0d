// Stand-in for VerificationCodeEditText of the VercodeEditText library (com.jkb.vcedittext),
// which no package registry here serves. An EditText for a 4-figure code: digits only, at most
// 4 of them, reporting each change and the completed code to its listener.
package com.jkb.vcedittext;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class VerificationCodeEditText extends EditText {

    private static final int FIGURES = 4;

    private VerificationAction.OnVerificationCodeChangedListener listener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(FIGURES)});
        setSingleLine(true);
    }

    public void setOnVerificationCodeChangedListener(VerificationAction.OnVerificationCodeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // also called from the EditText constructor, before the listener can be set
        if (listener == null) {
            return;
        }
        listener.onVerCodeChanged(getText(), start, lengthBefore, lengthAfter);
        // the listener may have cleared the text, so the length is read again
        if (getText().length() == FIGURES) {
            listener.onInputCompleted(getText());
        }
    }

    /** focuses this field and opens the soft keyboard for it */
    public void showKeyBoard(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }
}
