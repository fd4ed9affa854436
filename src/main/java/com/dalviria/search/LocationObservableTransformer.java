/*
 * Turns typed text into one comma-joined suggestion string per pause in typing, for
 * LocationHotWordsMapper to split. It waits for 400 ms of quiet, moves to the io scheduler, and
 * then either reuses saved search history for blank input or asks the AMap input-tips service for
 * place suggestions. The first field is always the trimmed keyword; each later field is one place
 * written as name:latitude:longitude.
 */
package com.dalviria.search;

import android.text.TextUtils;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dalviria.ui.dashboard.DashboardFragment;
import com.dalviria.utils.ContextUtils;
import com.dalviria.utils.PreferenceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 地址模糊查询: RxObservable变形
 */
public class LocationObservableTransformer implements ObservableTransformer<CharSequence, String> {

    @Override
    public ObservableSource<String> apply(Observable<CharSequence> inputtipsQueryObservable) {
        // debounce emits only the latest text once 400 ms pass with no newer input, so a burst of
        // keystrokes yields one lookup; the blocking service call below then runs on the io
        // scheduler.
        return inputtipsQueryObservable
                .debounce(400, TimeUnit.MILLISECONDS) //毫秒
                .observeOn(Schedulers.io())
                .map(charSequence -> {
                    String keyword = charSequence.toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        String searchHistory = PreferenceHelper.getInstance().getString(DashboardFragment.STATION_SEARCH_HISTORY, "");
                        // History is stored with ';' separators and is rewritten with ',' to match
                        // the output layout, so "A;B" becomes ",A,B"; with no history the result
                        // is ", ".
                        return TextUtils.isEmpty(searchHistory) ? (keyword + ", ") : (keyword + "," + searchHistory.replace(";", ","));
                    }
                    //query API
                    InputtipsQuery inputtipsQuery = new InputtipsQuery(keyword, null);
                    Inputtips inputtips = new Inputtips(ContextUtils.getApplicationContext(), inputtipsQuery);
                    // requestInputtips returns its list directly, so this call blocks the io
                    // thread until the service answers.
                    List<Tip> tips = inputtips.requestInputtips();
                    List<String> result = new ArrayList<>();
                    for (Tip tip : tips) {
                        // Tips without coordinates are dropped because every entry must carry
                        // latitude and longitude.
                        if (tip.getPoint() == null) {
                            continue;
                        }
                        result.add(tip.getName() + ":" + tip.getPoint().getLatitude() + ":" + tip.getPoint().getLongitude());
                    }

                    // For keyword "park" and one tip this gives "park,Gate:39.9:116.4"; with no
                    // usable tips it gives "park,".
                    return keyword + "," + TextUtils.join(",", result);
                });
    }
}
