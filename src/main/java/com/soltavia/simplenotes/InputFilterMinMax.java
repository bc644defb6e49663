package com.soltavia.simplenotes;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit unless the resulting text is a whole number from min to max. Empty text is let
 * through so the field can be cleared; callers check for it.
 */
public class InputFilterMinMax implements InputFilter {
    private final int min, max;

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) return null;
        if (result.matches("[0-9]+")) {
            try {
                int value = Integer.parseInt(result);
                if (value >= min && value <= max) return null;
            } catch (NumberFormatException ignored) {
            }
        }
        return "";
    }
}
