package com.ds.widget.emojiEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the chat's emoji tags: each "[name]" whose picture exists as the asset
 * res/emoji1/name.png is drawn as that picture, the size of the view's text; the text stays as
 * written, so it can be sent as is.
 */
public class SpanStringUtils {
    private static final Pattern TAG = Pattern.compile("\\[([^\\[\\]]+)\\]");

    public static SpannableString getEmotionContent(Context context, TextView view, String text) {
        SpannableString spannable = new SpannableString(text);
        int size = Math.round(view.getTextSize() * 1.3f);
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            try (InputStream in = context.getAssets().open("res/emoji1/" + matcher.group(1) + ".png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    continue;
                }
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                // No picture of that name: the tag stays text.
            }
        }
        return spannable;
    }
}
