/*
 * Prints a string to standard output in chunks of at most 1000 characters, with a newline after
 * every chunk but the last; 2,500 characters print as 1000, 1000 and 500.
 */
package com.gardavio.eng100.base.utils;

public class PrintUtils {

    public static void printLong(String str){
        StringBuilder sb = new StringBuilder("");
        int max_str_length = 1000;
        while (str.length() > max_str_length) {
            sb.append(str.substring(0, max_str_length) + "\n");
            str = str.substring(max_str_length);
        }
        sb.append(str);
        System.out.print(sb.toString());
    }
}
