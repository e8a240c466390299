package io.github.pelrotec.common.core.result;

/**
 * 统一返回结果
 *
 * @param <T> 数据类型
 */
public class R<T> {

    private Integer code;

    private String msg;

    private T data;

    public static <T> R<T> restResult(ApiCodeMsg apiCodeMsg) {
        R<T> r = new R<>();
        r.setCode(apiCodeMsg.getCode());
        r.setMsg(apiCodeMsg.getMsg());
        return r;
    }

    public static <T> R<T> ok(T data) {
        R<T> r = restResult(ApiCodeMsg.SUCCESS);
        r.setData(data);
        return r;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
