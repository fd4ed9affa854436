/*
 * Reads a station's id, then its name, from a Reader.
 */
package com.dalviria.shanghai.model;

public class Station {
    public String id;
    public String name;

    public Station(Reader reader) {
        id = reader.readString();
        name = reader.readString();
    }
}
