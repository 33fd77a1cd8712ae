/*
 * An empty class: it declares no fields or methods, only the implicit default constructor.
 */
package com.wh.listen.talk.constant;

public class TalkPlaceholder {
}
