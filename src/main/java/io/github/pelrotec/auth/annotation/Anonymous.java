/*
 * Runtime marker on a handler method that the authorization filter reads to skip token checks,
 * either for every caller or only for signed internal calls.
 */
package io.github.pelrotec.auth.annotation;

import io.github.pelrotec.auth.enums.AnonymousEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 匿名访问
 * 此注解标识的接口，免鉴权、认证
 *
 */
@Inherited
@Documented
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Anonymous {

    // ALL lets any request through; INNER requires the internal signature header.
    AnonymousEnum value() default AnonymousEnum.ALL;

}
