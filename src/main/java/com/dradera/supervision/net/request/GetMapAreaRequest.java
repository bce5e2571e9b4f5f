/*
 * Builds the form request that fetches the stored area outline of one project.
 */
package com.dradera.supervision.net.request;

import com.dradera.supervision.net.base.BaseRequest;

public class GetMapAreaRequest extends BaseRequest {
    public GetMapAreaRequest(String projectId) {
        super("/api/getMapArea");
        params.put("projectId", projectId);
    }
}
