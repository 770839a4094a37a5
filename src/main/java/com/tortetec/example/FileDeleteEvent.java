/*
 * Posted after a gallery deletion; carries the pager position the file occupied.
 */
package com.tortetec.example;

public class FileDeleteEvent {
    public int position;

    public FileDeleteEvent(int position) {
        this.position = position;
    }
}
