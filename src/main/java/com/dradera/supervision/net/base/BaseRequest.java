package com.dradera.supervision.net.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: its path on the server and its named parameters.
 */
public class BaseRequest {
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();

    public BaseRequest(String path) {
        this.path = path;
    }
}
