package com.norvovio.bean;

import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Funciones {

    /**
     * Current date and time in the given SimpleDateFormat pattern, e.g. "dd/MM/yyyy".
     */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Formats with a DecimalFormat pattern, always with '.' as the decimal mark, e.g. 1234.5 with
     * "#,##0.00" gives "1,234.50".
     */
    public static String getFormattedNumber(double number, String pattern) {
        return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(number);
    }

    public static boolean isEditTextEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    public static boolean isNumeric(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
