/*
 * Scope of an Anonymous exemption: every caller, or signed internal calls only.
 */
package io.github.pelrotec.auth.enums;

public enum AnonymousEnum {

    /**
     * 内部调用
     */
    INNER,
    /**
     * 所有调用
     */
    ALL
}
