/*
 * Plain holder for one line match from a search, filled by GzBusClient.parseSearchResponse.
 */
package com.dalviria.guangzhou.model;

public class LineSearchResult {
    public int direction;
    public String startSn;
    public String endSn;
    public String lineId;
    public String lineNo;
    public String name;
}
