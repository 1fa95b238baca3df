/*
 * Counts characters, not only digits, on each side of the first dot in the text that an edit would
 * produce.
 */
package com.norvovio.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave more than digitsBeforeZero integer digits or more than
 * digitsAfterZero decimals.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private int digitsBeforeZero;
    private int digitsAfterZero;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        super();
        this.digitsBeforeZero = digitsBeforeZero;
        this.digitsAfterZero = digitsAfterZero;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int dot = result.indexOf('.');
        int integers = dot < 0 ? result.length() : dot;
        // With limits 5 and 2, "12.345" has 2 integer and 3 decimal characters, so the edit is
        // refused.
        int decimals = dot < 0 ? 0 : result.length() - dot - 1;
        // Returning an empty string discards the edit; returning null accepts it unchanged.
        if (integers > digitsBeforeZero || decimals > digitsAfterZero) return "";
        return null;
    }
}
