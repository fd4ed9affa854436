/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import stubs.BusData;

/** Stations whose name contains the keyword, with their points. */
public class Inputtips {
    private final InputtipsQuery mQuery;

    public Inputtips(Context context, InputtipsQuery query) { mQuery = query; }

    public List<Tip> requestInputtips() throws AMapException {
        if (mQuery.keyword == null || mQuery.keyword.isEmpty()) throw new AMapException("empty keyword");
        List<Tip> tips = new ArrayList<>();
        for (BusData.Station s : BusData.stations()) {
            if (s.stop.name.contains(mQuery.keyword)) {
                tips.add(new Tip(s.stop.name, new LatLonPoint(s.stop.lat, s.stop.lon)));
            }
        }
        return tips;
    }
}
