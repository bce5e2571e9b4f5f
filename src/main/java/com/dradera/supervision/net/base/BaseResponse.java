package com.dradera.supervision.net.base;

/**
 * The server's answer: code 200 is success, any other code an error that msg explains.
 */
public class BaseResponse {
    public int code;
    public String msg;

    public String getMsg() {
        return msg;
    }
}
