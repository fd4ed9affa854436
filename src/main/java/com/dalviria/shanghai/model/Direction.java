package com.dalviria.shanghai.model;

/**
 * One direction of a line: its terminals and its first and last bus times.
 */
public class Direction {
    public String startStop;
    public String endStop;
    public String earlyTime;
    public String lastTime;

    public Direction(Reader reader) {
        startStop = reader.readString();
        endStop = reader.readString();
        earlyTime = reader.readString();
        lastTime = reader.readString();
    }

    @Override
    public String toString() {
        return startStop + "-" + endStop;
    }
}
