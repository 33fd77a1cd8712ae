/*
 * Entry point whose main method does nothing and returns at once.
 */
package com.wh.listen.talk.bean;

public class MainClass {

    public static void main(String[] args) {
    }
}
