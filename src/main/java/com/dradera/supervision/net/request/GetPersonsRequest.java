package com.dradera.supervision.net.request;

import com.dradera.supervision.net.base.BaseRequest;

/**
 * date is yyyy-MM-dd; an empty name asks for every person of the project.
 */
public class GetPersonsRequest extends BaseRequest {
    public GetPersonsRequest(String uid, String pid, String date, String name) {
        super("/api/getPersons");
        params.put("uid", uid);
        params.put("pid", pid);
        params.put("date", date);
        params.put("name", name);
    }
}
