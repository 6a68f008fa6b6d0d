// Stand-in for VerificationAction of the VercodeEditText library (com.jkb.vcedittext), which no
// package registry here serves. Only the listener type the app implements.
package com.jkb.vcedittext;

public interface VerificationAction {

    interface OnVerificationCodeChangedListener {

        /** the text changed; s is the whole current code */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** all figures are in */
        void onInputCompleted(CharSequence s);
    }
}
