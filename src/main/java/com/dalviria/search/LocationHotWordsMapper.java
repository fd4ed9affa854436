/*
 * Splits a comma-separated suggestion string into its first field, the keyword, and the remaining
 * fields as a list, which is the layout LocationObservableTransformer emits. Blank input returns
 * one shared empty result instead of being split.
 */
package com.dalviria.search;

import android.text.TextUtils;

import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 解析 "关键字,名称:纬度:经度,..." 形式的字符串
 */
@SuppressWarnings("RedundantThrows")
public class LocationHotWordsMapper implements Function<String, LocationHotWordsMapper.LocationHotWords> {

    /**
     * Returned for null or empty input; its keyword is null and its list is immutable, so callers
     * must not add to it.
     */
    private static final LocationHotWords EMPTY = new LocationHotWords(null, Collections.<String>emptyList());

    public LocationHotWordsMapper() {
    }

    @Override
    public LocationHotWords apply(String text) throws Exception {
        if (TextUtils.isEmpty(text)) {
            return EMPTY;
        }
        String[] results = text.split(",");
        // For "park,A:39.9:116.4" the keyword is "park" and the list holds "A:39.9:116.4"; split
        // drops trailing empty fields, and subList is a fixed-size view over the array.
        return new LocationHotWords(results[0], Arrays.asList(results).subList(1, results.length));
    }

    public static class LocationHotWords {
        private String keyWord;
        private List<String> wordList;

        LocationHotWords(String keyWord, List<String> wordList) {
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
