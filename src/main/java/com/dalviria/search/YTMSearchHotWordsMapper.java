/*
 * Splits a comma-separated string of bus or metro lines into its first field, the keyword, and the
 * remaining fields as a list, the layout YTMSearchObservableTransformer emits. Blank input returns
 * one shared empty result.
 */
package com.dalviria.search;

import android.text.TextUtils;

import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 解析 "关键字,线路,..." 形式的字符串
 */
@SuppressWarnings("RedundantThrows")
public class YTMSearchHotWordsMapper implements Function<String, YTMSearchHotWordsMapper.YTMHotWords> {

    private static final String TAG = "YTMSearchFunction";
    /**
     * Returned for null or empty input, including the "" the Guangzhou branch of the transformer
     * emits; its keyword is null and its list is immutable.
     */
    private static final YTMHotWords EMPTY = new YTMHotWords(null, Collections.<String>emptyList());

    public YTMSearchHotWordsMapper() {
    }

    @Override
    public YTMHotWords apply(String text) throws Exception {
        if (TextUtils.isEmpty(text)) {
            return EMPTY;
        }
        String[] results = text.split(",");
        // For ",1路,2路" the keyword is "" and the list is ["1路", "2路"]; split drops trailing empty
        // fields, so "5," gives keyword "5" and an empty list.
        return new YTMHotWords(results[0], Arrays.asList(results).subList(1, results.length));
    }

    public static class YTMHotWords {
        private String keyWord;
        private List<String> wordList;

        YTMHotWords(String keyWord, List<String> wordList) {
            this.keyWord = keyWord;
            this.wordList = wordList;
        }

        public String getKeyWord() {
            return keyWord;
        }

        public List<String> getWordList() {
            return wordList;
        }

        public boolean isEmpty() {
            return TextUtils.isEmpty(keyWord) && wordList.isEmpty();
        }
    }
}
