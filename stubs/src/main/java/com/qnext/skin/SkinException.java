// Stand-in for the host skin's failure.
package com.qnext.skin;

public class SkinException extends Exception {
	public SkinException(String message) {
		super(message);
	}
}
