/*
 * Response body with three string lists, map, name and time, and a content list of Person records
 * whose fields all arrive as strings, including times and the point.
 */
package com.dradera.supervision.bean;

import com.dradera.supervision.net.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class PersonInfo extends BaseResponse {
    public List<String> map;
    public List<String> name;
    public List<String> time;

    public List<Person> content;
    public class Person implements Serializable {
        public String createtime;
        public String duties_name;
        public String id;
        public String nickname;
        public String phone;
        public String point;
        public String sign_name;
        public String time;
        public String time1;
    }
}
