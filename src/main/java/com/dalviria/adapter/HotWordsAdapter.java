/*
 * Renders suggested line names for a search box, with the typed keyword shown in bold. An item
 * containing a semicolon is cut down to one field, and the suffix character is appended when the
 * item lacks it. setKeyWord must be called before rows bind, since convert looks for the keyword
 * in every item.
 */
package com.dalviria.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.dalviria.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HotWordsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Context mContext;
    private String keyWord;

    public HotWordsAdapter(final Context context, int itemLayoutId) {
        super(itemLayoutId);
        mContext = context;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setImageResource(R.id.ytm_hot_word_icon, R.drawable.bus_static);
        // Only the second semicolon-separated field is kept, so "x;12" is shown as "12" followed
        // by the suffix.
        if (item.contains(";")) {
            String[] strings = item.split(";");
            item = strings[1];
        }
        TextView textView = helper.getView(R.id.ytm_hot_word_text);
        if (!item.endsWith("路")) {
            item = item + "路";
        }
        SpannableString spannableString = new SpannableString(item);
        int highLightIndex = item.indexOf(keyWord);
        if (highLightIndex != -1) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), highLightIndex, highLightIndex + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }
}
