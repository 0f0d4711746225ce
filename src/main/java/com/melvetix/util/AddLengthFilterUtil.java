/*
 * Limits EditText input by a weighted length. lengthFilter installs a filter that weighs the typed
 * and kept text with getCharacterNum, which adds getChineseNum's count to the plain length, and
 * drops the insertion with a toast when the sum exceeds the limit.
 */
package com.melvetix.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

public class AddLengthFilterUtil implements InputFilter {


    public static void lengthFilter(final Context context, final EditText text, final int max_length, final String err_msg) {
        // Replaces every filter already on the EditText; the override never runs LengthFilter's
        // own logic.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_length) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int sourceLength = getCharacterNum(source.toString());
                // The part of dest that the input replaces (dstart to dend) no longer counts.
                int destLength = getCharacterNum(dest.toString()) - getCharacterNum(dest.subSequence(dstart, dend).toString());

                if (sourceLength + destLength > max_length) {
                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                    // An empty string rejects the whole insertion, not just the overflow: with max
                    // 4, kept "ab" (2) plus "中文" (4) gives 6, so nothing is inserted.
                    source = "";
                }
                return source;
            }
        }});
    }

    public static int getCharacterNum(final String content) {
        if (null == content || "".equals(content)) {
            return 0;
        } else {
            int length = 0;
            try {
                // Example: "ab中" gives length 3 plus 1, so 4.
                length = content.length() + getChineseNum(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (length);
        }
    }

    public static int getChineseNum(String content) {
        int chnNum = 0;
        try {
            char[] chars = content.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // ASCII characters 0–127 survive the narrowing to byte and back and are not
                // counted; Chinese characters do not survive and count once each.
                if ((char) (byte) chars[i] != chars[i]) {
                    chnNum++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chnNum;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return null;
    }
}
