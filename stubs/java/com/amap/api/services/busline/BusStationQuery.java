/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.busline;

public class BusStationQuery {
    final String query;
    final String city;

    public BusStationQuery(String query, String city) {
        this.query = query;
        this.city = city;
    }
}
