/*
 * Unchecked exception carrying a server error code and message; msg also goes to super, so
 * getMessage returns the same text.
 */
package com.ixvalin.comlibrary.request.common;

/**
 * 请求失败: 服务器返回的错误码和信息
 */
public class CommonsException extends RuntimeException {
    private int code;
    private String msg;

    public CommonsException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
