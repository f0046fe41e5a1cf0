/*
 * Holds one mutable static string naming the app, for other code to read.
 */
package org.utils;

public class Constant {
    public static String AppName = "Dongdong";
}
