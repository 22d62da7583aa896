/*
 * Unchecked exception whose four constructors pass message and cause straight to RuntimeException,
 * so callers need not declare it.
 */
package com.zallavik.pinche;

public class PincheException extends RuntimeException {
	private static final long serialVersionUID = -5367613412172468025L;

	public PincheException () {
		super();
	}

	public PincheException (String detailMessage) {
		super(detailMessage);
	}
  
	public PincheException (Throwable throwable) {
		super(throwable);
	}

	public PincheException (String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
