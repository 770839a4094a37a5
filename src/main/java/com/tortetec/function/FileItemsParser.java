/*
 * Builds fileList during a SAX parse. startElement opens a fresh field map for each File element
 * and clears the text buffer for every element. characters gathers the text, and endElement stores
 * each child's trimmed text under its tag name, then adds a FileItem when File closes.
 */
package com.tortetec.function;

import com.tortetec.util.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the camera's file list (cmd 3015): one FileItem for each File element, from its
 * NAME, FPATH, SIZE, TIMECODE and TIME.
 */
public class FileItemsParser extends DefaultHandler {

    public ArrayList<FileItem> fileList = new ArrayList<FileItem>();

    private Map<String, String> fields;
    private StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("File".equals(qName)) {
            fields = new HashMap<String, String>();
        }
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Elements outside any File, such as the list's wrapper, are skipped.
        if (fields == null) {
            return;
        }
        if ("File".equals(qName)) {
            fileList.add(new FileItem(fields.get("NAME"), fields.get("FPATH"), fields.get("SIZE"),
                    fields.get("TIMECODE"), fields.get("TIME")));
            fields = null;
        } else {
            // If a tag repeats, its last value wins.
            fields.put(qName, text.toString().trim());
        }
    }
}
