/*
 * Builds the form request that reports one person's fix within a project, longitude first, e.g.
 * "113.05,23.05".
 */
package com.dradera.supervision.net.request;

import com.dradera.supervision.net.base.BaseRequest;

/**
 * location is "lng,lat".
 */
public class UploadLocalRequest extends BaseRequest {
    public UploadLocalRequest(String pid, String uid, String location) {
        super("/api/uploadLocation");
        params.put("pid", pid);
        params.put("uid", uid);
        params.put("location", location);
    }
}
