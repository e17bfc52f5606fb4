package org.weldavex.inoh2bp;

/**
 * INOH to BioPAX level3 exception class.
 */
public class Inoh2BpException extends Exception {
	
	/**
	 * コンストラクタ。
	 */
	public Inoh2BpException(String msg) {
		// Only the message is kept, so exceptions wrapped through getMessage() lose their type and
		// stack trace.
		super(msg);
	}

}
