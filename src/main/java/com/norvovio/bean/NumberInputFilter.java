/*
 * Judges the whole text that an edit would produce, not only the characters typed.
 */
package com.norvovio.bean;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit that would leave more than maxIntegerDigits before the decimal point or more
 * than maxDecimalDigits after it.
 */
public class NumberInputFilter implements InputFilter {

    private int maxIntegerDigits;
    private int maxDecimalDigits;

    public NumberInputFilter(int maxIntegerDigits, int maxDecimalDigits) {
        super();
        this.maxIntegerDigits = maxIntegerDigits;
        this.maxDecimalDigits = maxDecimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Keeps dest up to dstart, adds source from start to end, then dest from dend on, so a
        // replaced selection is left out of the count.
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int punto = text.indexOf('.');
        int enteros = punto < 0 ? text.length() : punto;
        // For "123.45" with limits 3 and 2, punto is 3, enteros is 3 and decimales is 2, so the
        // edit passes.
        int decimales = punto < 0 ? 0 : text.length() - punto - 1;
        if (enteros > maxIntegerDigits || decimales > maxDecimalDigits) return "";
        return null;
    }
}
