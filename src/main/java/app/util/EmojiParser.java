package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import app.com.kk_doctor.bean.Emotions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoji codes in a text ("[u1f600]") into their images, sized to the text of the view
 * that shows them. Codes the emoji map does not know stay as text.
 */
public class EmojiParser {

    private static final Pattern EMOJI_CODE = Pattern.compile("\\[u[0-9a-f]+\\]");

    public static CharSequence parseEmotions(int emotionType, Context context, TextView textView, String text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        int size = (int) textView.getTextSize() * 13 / 10;
        Matcher matcher = EMOJI_CODE.matcher(text);
        while (matcher.find()) {
            int resId = Emotions.getEmojiResId(emotionType, matcher.group());
            if (resId != -1) {
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
