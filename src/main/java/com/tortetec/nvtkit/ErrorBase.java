/*
 * An exception that carries, besides its message and cause, an analysis text, a status code and
 * a link to the next error of the same failure; ThrowableChainIterator walks them all.
 */
package com.tortetec.nvtkit;

public class ErrorBase extends Exception {

    private final String analyze;
    private final int status;
    private ErrorBase nextError;

    public ErrorBase(final String message, final String analyze, int status) {
        super(message);
        this.analyze = analyze;
        this.status = status;
    }

    public ErrorBase(final String message, final String analyze, int status, final Throwable cause) {
        super(message, cause);
        this.analyze = analyze;
        this.status = status;
    }

    public ErrorBase getNextError() {
        return nextError;
    }

    public void setNextError(ErrorBase nextError) {
        this.nextError = nextError;
    }
}
