/*
 * Names user status codes; ENABLE is 1, the value kept in UserDetailDTO.status.
 */
package io.github.pelrotec.common.core.enums;

/**
 * 状态
 */
public enum StatusEnum {

    /**
     * 启用
     */
    ENABLE(1);

    private final Integer value;

    StatusEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

}
