/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.busline;

import java.util.List;

public class BusLineResult {
    private final List<BusLineItem> mLines;

    BusLineResult(List<BusLineItem> lines) { mLines = lines; }

    public List<BusLineItem> getBusLines() { return mLines; }
}
