/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.wh.listen.talk.constant;

public class TalkManager {
}
