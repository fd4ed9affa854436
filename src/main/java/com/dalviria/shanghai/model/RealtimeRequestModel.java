package com.dalviria.shanghai.model;

/**
 * One realtime question: a line, its direction (true for the first), a station index, and
 * whether the line info is wanted too.
 */
public class RealtimeRequestModel {
    public boolean direction;
    public boolean info;
    public int sequence;
    public String line;
}
