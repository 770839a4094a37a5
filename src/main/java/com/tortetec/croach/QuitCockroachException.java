/*
 * An unchecked exception that carries only a message, so callers need no throws clause.
 */
package com.tortetec.croach;

final class QuitCockroachException extends RuntimeException {

    public QuitCockroachException(String msg) {
        super(msg);
    }
}
