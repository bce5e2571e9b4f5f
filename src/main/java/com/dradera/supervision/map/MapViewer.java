/*
 * Callbacks through which MapPresenter.getPersons reports its result.
 */
package com.dradera.supervision.map;

import com.dradera.supervision.bean.PersonInfo;

public interface MapViewer {
    void onError(String msg);

    void onGetData(PersonInfo data);
}
