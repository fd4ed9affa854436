/*
 * Pairs a value string with its display text; the constructor sets both, and both stay publicly
 * mutable.
 */
package com.dalviria.model;

public class LineDir {
    public String value;
    public String text;

    public LineDir(String value, String text){
        this.value = value;
        this.text = text;
    }
}
