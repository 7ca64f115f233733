/*
 * String checks for request parameters, where null and "" both count as empty.
 */
package com.jieli.jl_http.util;

public class ApiUtil {

    public static boolean checkIsEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
