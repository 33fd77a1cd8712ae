/*
 * Checked exception carrying only a message; UnzipThread wraps IOException messages in it.
 */
package com.gardavio.eng100.base.utils.zip;

public class ZipException extends Exception {

	public ZipException(String detailMessage) {
		super(detailMessage);
	}
}
