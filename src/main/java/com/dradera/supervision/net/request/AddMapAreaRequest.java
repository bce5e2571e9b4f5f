/*
 * Builds the form request that stores a project's area outline, points longitude first, separated
 * by bars.
 */
package com.dradera.supervision.net.request;

import com.dradera.supervision.net.base.BaseRequest;

/**
 * content is "lng,lat|lng,lat|...".
 */
public class AddMapAreaRequest extends BaseRequest {
    public AddMapAreaRequest(String projectId, String content) {
        super("/api/addMapArea");
        params.put("projectId", projectId);
        params.put("content", content);
    }
}
