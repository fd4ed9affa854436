/*
 * Data holder with four public string fields and an integer order; it has no behavior.
 */
package com.dalviria.model;

public class BusTime {
    public String busType;
    public String vehicle;
    public String id;
    public String title;
    public int order;
}
