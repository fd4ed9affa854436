/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import stubs.BusData;

/** The city's line of that name, one item per direction; answers on the main looper. */
public class BusLineSearch {
    public interface OnBusLineSearchListener {
        void onBusLineSearched(BusLineResult result, int rCode);
    }

    private final BusLineQuery mQuery;
    private OnBusLineSearchListener mListener;

    public BusLineSearch(Context context, BusLineQuery query) { mQuery = query; }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) { mListener = listener; }

    public void searchBusLineAsyn() {
        List<BusLineItem> items = new ArrayList<>();
        BusData.Line line = BusData.line(BusData.cityByCode(mQuery.city), mQuery.query);
        if (line != null) {
            for (BusData.Dir dir : line.dirs) {
                if (items.size() < mQuery.pageSize) items.add(new BusLineItem(dir));
            }
        }
        BusLineResult result = new BusLineResult(items);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onBusLineSearched(result, 1000);
        });
    }
}
