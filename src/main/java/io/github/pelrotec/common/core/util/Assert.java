/*
 * Static checks that throw ApiException with a result code and message when a result is not
 * successful or a value is null.
 */
package io.github.pelrotec.common.core.util;

import io.github.pelrotec.common.core.exception.ApiException;
import io.github.pelrotec.common.core.result.ApiCodeMsg;
import io.github.pelrotec.common.core.result.R;

/**
 * 断言，不满足时抛出 ApiException
 */
public class Assert {

    /**
     * 断言调用成功
     *
     * @param r 结果
     */
    public static void isSuccess(R<?> r) {
        // Calling equals on the constant means a null code counts as failure instead of throwing
        // NullPointerException.
        if (!ApiCodeMsg.SUCCESS.getCode().equals(r.getCode())) {
            throw new ApiException(r.getCode(), r.getMsg());
        }
    }

    /**
     * 断言不为空
     *
     * @param object 对象
     * @param apiCodeMsg 为空时的返回码与信息
     */
    public static void isNotNull(Object object, ApiCodeMsg apiCodeMsg) {
        if (object == null) {
            throw new ApiException(apiCodeMsg.getCode(), apiCodeMsg.getMsg());
        }
    }

}
