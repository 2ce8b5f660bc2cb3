/*
 * A mutable pair of float x and y coordinates.
 */
package com.peldadex.lotus.model;

public class MyPoint {
    public float x;
    public float y;
}
