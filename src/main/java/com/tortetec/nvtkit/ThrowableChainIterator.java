/*
 * Iterates over an ErrorBase and everything linked to it. The root comes first, then the root's
 * cause chain, then each next error followed by its own cause chain. Every item is a Throwable
 * returned as a raw Object, and remove is unsupported.
 */
package com.tortetec.nvtkit;

import java.util.Iterator;
import java.util.NoSuchElementException;

class ThrowableChainIterator implements Iterator {
    final ErrorBase root;
    ErrorBase head;
    ErrorBase next;
    Throwable cause;

    ThrowableChainIterator(ErrorBase base) {
        root = base;
        head = root;
        next = head.getNextError();
        cause = head.getCause();
    }

    /**
     * Example: root A with cause C and next error B yields A, then C, then B. The current cause
     * chain is drained before moving to the next error, and an exhausted iterator throws
     * NoSuchElementException.
     */
    public Throwable nextThrowable() {
        Throwable throwable;
        if (head != null) {
            throwable = head;
            head = null;
        } else if (cause != null) {
            throwable = cause;
            cause = cause.getCause();
        } else if (next != null) {
            throwable = next;
            cause = next.getCause();
            next = next.getNextError();
        } else
            throw new NoSuchElementException();

        return throwable;
    }

    @Override
    public boolean hasNext() {
        return head != null || next != null || cause != null;
    }

    @Override
    public Object next() {
        return nextThrowable();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
