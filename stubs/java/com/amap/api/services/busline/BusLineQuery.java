/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.busline;

public class BusLineQuery {
    public enum SearchType { BY_LINE_ID, BY_LINE_NAME }

    final String query;
    final String city;
    int pageSize = 20;

    public BusLineQuery(String query, SearchType type, String city) {
        this.query = query;
        this.city = city;
    }

    public void setPageSize(int size) { pageSize = size; }
    public void setPageNumber(int page) { }
}
