/*
 * Receives a signal when a load starts, then the finished list of results.
 */
package com.belritia.xapp.medialoader.inter;

import java.util.List;

public interface OnLoadListener<T> {

    void onStart();

    void onResultList(List<T> l);

}
