/*
 * Exception that adds an optional array of integer error codes to the message, analysis text and
 * status held by ErrorBase. Every constructor ends in one of the two that take a status. Those
 * copy the array, so later changes by the caller do not reach the exception, and getCodes hands
 * out a fresh copy each time.
 */
package com.tortetec.nvtkit;

import java.util.Arrays;

public class CodedException extends ErrorBase {

	private static final long serialVersionUID = 5977529877145521757L;
	private final int codes[];
	
	public CodedException() {
		this(null, null, 0, null);
	}

	public CodedException(final String message, final String analyze, int status, final int codes[]) {
		super(message, analyze, status);
		// A null array stays null rather than becoming empty, so getCodes can tell callers that no
		// codes were given.
		this.codes = codes == null ? null : Arrays.copyOf(codes, codes.length);
	}

	public CodedException(final String message, final String analyze, int status, final int codes[], final Throwable cause) {
		super(message, analyze, status, cause);
		this.codes = codes == null ? null : Arrays.copyOf(codes, codes.length);
	}

	public CodedException(final String message, final String analyze, final int codes[]) {
		this(message, analyze, 0, codes);
	}

	public CodedException(final String message, final String analyze, final int codes[], final Throwable cause) {
		this(message, analyze, 0, codes, cause);
	}

	public CodedException(final String message, final int codes[]) {
		this(message, null, 0, codes);
	}

	public CodedException(final String message, final int codes[], final Throwable cause) {
		this(message, null, 0, codes, cause);
	}

	public CodedException(final Throwable cause) {
		// The message is taken from cause.toString() so that a wrapped error still has readable
		// text; a null cause gives a null message.
		this(cause == null ? null : cause.toString(), null, 0, null, cause);
	}

	public CodedException(final int codes[]) {
		this(null, null, 0, codes);
	}

	public CodedException(final int codes[], final Throwable cause) {
		this(cause == null ? null : cause.toString(), null, 0, codes, cause);
	}

	/**
	 * Returns a copy of the error codes.
	 * <p>
	 * The array returned will be <code>null</code> if <code>codes</code>
	 * parameter to the constructor was <code>null</code>.
	 */
	public int[] getCodes() {
		return this.codes == null ? null : Arrays.copyOf(this.codes, this.codes.length);
	}

}
