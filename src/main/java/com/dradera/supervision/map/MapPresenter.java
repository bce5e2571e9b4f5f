/*
 * Sends the map screens' network requests through the RequestManager singleton and routes each
 * outcome back to a viewer callback. Each method builds one request and names the response class
 * to parse into. On error it passes the response message to viewer.onError. On success it casts
 * the response where needed and calls the matching viewer method.
 */
package com.dradera.supervision.map;

import com.dradera.supervision.bean.MapAreaInfo;
import com.dradera.supervision.bean.PersonInfo;
import com.dradera.supervision.net.base.BaseRequest;
import com.dradera.supervision.net.base.BaseResponse;
import com.dradera.supervision.net.base.OnRequestListener;
import com.dradera.supervision.net.base.RequestManager;
import com.dradera.supervision.net.request.AddMapAreaRequest;
import com.dradera.supervision.net.request.GetMapAreaRequest;
import com.dradera.supervision.net.request.GetPersonsRequest;

public class MapPresenter {

    /**
     * Requests the people for the given ids, date and name, and hands the parsed PersonInfo to
     * onGetData.
     */
    public static void getPersons(String uid, String pid, final String date,
                                  String name, final MapViewer viewer) {
        RequestManager.getInstance().sendRequest(new GetPersonsRequest(uid, pid, date, name),
                PersonInfo.class, new OnRequestListener() {

                    @Override
                    public void onRequestError(BaseRequest request, BaseResponse response) {
                        viewer.onError(response.getMsg());
                    }

                    @Override
                    public void onRequestSuccessful(BaseRequest request, BaseResponse response) {
                        viewer.onGetData((PersonInfo) response);
                    }
                });
    }
    /**
     * content is the "lng,lat|lng,lat" outline built by MapAreaActivity. A plain BaseResponse is
     * enough, since only success or failure is used.
     */
    public static void addMapArea(String projectId, String content, final MapAreaViewer viewer) {
        RequestManager.getInstance().sendRequest(new AddMapAreaRequest(projectId, content),
                BaseResponse.class, new OnRequestListener() {

                    @Override
                    public void onRequestError(BaseRequest request, BaseResponse response) {
                        viewer.onError(response.getMsg());
                    }

                    @Override
                    public void onRequestSuccessful(BaseRequest request, BaseResponse response) {
                        viewer.onSuccessful();
                    }
                });
    }
    /**
     * Hands the content list of MapAreaInfo to onGetAreaPoints; MapAreaActivity parses each entry
     * as one "lng,lat" point.
     */
    public static void getMapArea(String projectId, final MapAreaViewer viewer) {
        RequestManager.getInstance().sendRequest(new GetMapAreaRequest(projectId),
                MapAreaInfo.class, new OnRequestListener() {

                    @Override
                    public void onRequestError(BaseRequest request, BaseResponse response) {
                        viewer.onError(response.getMsg());
                    }

                    @Override
                    public void onRequestSuccessful(BaseRequest request, BaseResponse response) {
                        viewer.onGetAreaPoints(((MapAreaInfo) response).content);
                    }
                });
    }
}
