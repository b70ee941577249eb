/*
 * Gson fills this from the run-data file: input names, value rows, output names.
 */
package com.hp.lft.unittesting.datadriving;

class JsonData {
    public String[] parameters;
    public String[][] data;
    public String[] outputParameters;
}
