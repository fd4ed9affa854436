package com.dalviria.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.dalviria.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Lists string suggestions, each row showing a location icon and the text up to its first ':',
 * with the first occurrence of keyWord in bold. setKeyWord needs to be called before rows bind,
 * because String.indexOf throws on a null argument.
 */
public class StationHotwordsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private String keyWord;
    private Context mContext;

    public StationHotwordsAdapter(Context context, int layoutId) {
        super(layoutId);
        mContext = context;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    protected void convert(BaseViewHolder helper, String headline) {
        // Empty or null rows are skipped and keep whatever the recycled view last showed.
        if (TextUtils.isEmpty(headline)) {
            return;
        }
        helper.setImageResource(R.id.ytm_hot_word_icon, R.drawable.location);

        boolean hotWordIconVisible = !TextUtils.isEmpty(headline);
        helper.setVisible(R.id.ytm_hot_word_icon, hotWordIconVisible);
        TextView textView = helper.getView(R.id.ytm_hot_word_text);
        // Only the text before the first ':' is shown; for example "abc:def" becomes "abc".
        if (headline.contains(":")) {
            headline = headline.substring(0, headline.indexOf(":"));
        }
        // 比如搜索的是"安慧"则对"安慧里北口"中的“安慧”设置粗体
        SpannableString spannableString = new SpannableString(headline);
        // Only the first match is bolded; with keyWord "ab" and text "xabyab", characters 1 to 2
        // are bold.
        int start = headline.indexOf(keyWord);
        if (start != -1) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, start + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        textView.setText(spannableString);
    }
}
