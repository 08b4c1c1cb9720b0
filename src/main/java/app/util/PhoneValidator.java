package app.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.regex.Pattern;

/**
 * Text helpers: the mobile number check used by the login screens, and the span helpers that
 * colour, embolden and link parts of a text (start inclusive, end exclusive).
 */
public class PhoneValidator {

    /** Mainland mobile numbers: 11 digits, starting with 1 and then 3 to 9. */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    /** Wraps the text in a Spannable and colours the range. */
    public static Spannable colorText(String text, int start, int end, int color) {
        return colorRange(new SpannableString(text), start, end, color);
    }

    public static Spannable colorRange(Spannable spannable, int start, int end, int color) {
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Shows the range in bold. */
    public static Spannable formatRange(Spannable spannable, int start, int end) {
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Makes the range tappable; the TextView needs a LinkMovementMethod. */
    public static Spannable clickableRange(Spannable spannable, int start, int end, ClickableSpan span) {
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
