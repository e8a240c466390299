/*
 * Pairs each API result code with its message: SUCCESS is 200 and UNAUTHORIZED is 401; Assert
 * treats any code other than 200 as failure.
 */
package io.github.pelrotec.common.core.result;

/**
 * 返回码与信息
 */
public enum ApiCodeMsg {

    /**
     * 成功
     */
    SUCCESS(200, "成功"),
    /**
     * 未认证
     */
    UNAUTHORIZED(401, "未认证");

    private final Integer code;

    private final String msg;

    ApiCodeMsg(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

}
