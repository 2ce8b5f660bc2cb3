/*
 * A single-method callback for a piece of work that takes no arguments and returns nothing.
 */
package com.peldadex.lotus.model;

public interface Action {
    void action();
}
