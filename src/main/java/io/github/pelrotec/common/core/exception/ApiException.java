/*
 * Unchecked exception carrying an API result code beside its message, read back through getCode.
 */
package io.github.pelrotec.common.core.exception;

/**
 * 接口异常，带返回码与信息
 */
public class ApiException extends RuntimeException {

    private final Integer code;

    public ApiException(Integer code, String msg) {
        super(msg);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

}
