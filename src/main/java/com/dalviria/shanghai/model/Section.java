package com.dalviria.shanghai.model;

/**
 * The stretch between two stations, by their indexes, and its length in metres.
 */
public class Section {
    public int from;
    public int to;
    public int distance;

    public Section(Reader reader) {
        from = reader.readInt();
        to = reader.readInt();
        distance = reader.readInt();
    }
}
