/*
 * Callbacks through which MapPresenter reports area load and save results.
 */
package com.dradera.supervision.map;

import java.util.List;

public interface MapAreaViewer {
    void onError(String msg);

    void onSuccessful();

    void onGetAreaPoints(List<String> polyArea);
}
