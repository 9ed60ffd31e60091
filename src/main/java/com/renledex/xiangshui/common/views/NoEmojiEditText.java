/*
 * EditText with an input filter that strips emoji-like code points from every insertion, while
 * keeping any filters set in XML.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不接受表情符号的输入框, 可限制最大字数
 */
public class NoEmojiEditText extends EditText {

    private static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = new StringBuilder();
            boolean removed = false;
            // Walks code points rather than chars, so a surrogate pair is tested and dropped as
            // one unit.
            for (int i = start; i < end; ) {
                int cp = Character.codePointAt(source, i);
                i += Character.charCount(cp);
                if (isEmoji(cp)) {
                    removed = true;
                } else {
                    sb.appendCodePoint(cp);
                }
            }
            // Returning null tells Android to accept the input unchanged. Shortened text is
            // returned only when something was removed, so "a" + U+2764 + U+FE0F becomes "a".
            return removed ? sb.toString() : null;
        }
    };

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        InputFilter[] old = getFilters();
        // Appends instead of replacing, so a maxLength set in XML stays in force.
        InputFilter[] filters = java.util.Arrays.copyOf(old, old.length + 1);
        filters[old.length] = EMOJI_FILTER;
        setFilters(filters);
    }

    /** 最多 limit 个字符 */
    public void setTextLimit(int limit) {
        // Replaces all filters, including any from XML, with the emoji filter and one
        // LengthFilter.
        setFilters(new InputFilter[]{EMOJI_FILTER, new InputFilter.LengthFilter(limit)});
    }

    private static boolean isEmoji(int cp) {
        // 表情在增补平面, 或是杂项符号/连接符/变体选择符
        return Character.isSupplementaryCodePoint(cp) || Character.getType(cp) == Character.OTHER_SYMBOL
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3;
    }
}
