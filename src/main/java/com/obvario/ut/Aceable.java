/*
 * Declares one method that returns a two-dimensional array of strings.
 */
package com.obvario.ut;

public interface Aceable {

public String[][] getAceMap();

}
