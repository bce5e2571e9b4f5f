/*
 * Response body whose content field carries a list of strings.
 */
package com.dradera.supervision.bean;

import com.dradera.supervision.net.base.BaseResponse;

import java.util.List;

public class MapAreaInfo extends BaseResponse {
    public List<String> content;
}
