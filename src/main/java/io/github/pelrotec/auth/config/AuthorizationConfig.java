/*
 * Wires the authorization filter, a default JWT token resolver and a Feign request interceptor
 * from the same auth.key property. The key signs JWTs and also keys an HMAC-SHA256 signature that
 * marks internal calls. The interceptor adds that signature to outgoing Feign requests, and the
 * filter compares it with incoming ones. Services sharing the key therefore accept each other's
 * calls to INNER endpoints.
 */
package io.github.pelrotec.auth.config;

import cn.hutool.crypto.SecureUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import feign.RequestInterceptor;

import io.github.pelrotec.auth.filter.AuthorizationFilter;
import io.github.pelrotec.auth.token.BearerJwtTokenResolver;
import io.github.pelrotec.auth.token.TokenResolver;
import io.github.pelrotec.auth.user.UserService;

import jakarta.servlet.DispatcherType;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
public class AuthorizationConfig {

    /**
     * Registers the filter for every path on plain REQUEST dispatches only, so forwards, includes
     * and error dispatches are not checked a second time. Order 1 places it early among ordered
     * filters.
     */
    @Bean
    public FilterRegistrationBean<AuthorizationFilter> filterFilterRegistrationBean(RequestMappingHandlerMapping requestMappingHandlerMapping,
                                                                                    ObjectMapper objectMapper,
                                                                                    TokenResolver tokenResolver,
                                                                                    @Value("${ignoreUrl}") List<String> ignoreUrl,
                                                                                    @Value("${auth.key}") String key) {
        FilterRegistrationBean<AuthorizationFilter> authorizationFilterFilterRegistrationBean = new FilterRegistrationBean<>();
        // The filter receives the already computed signature, not the raw key.
        authorizationFilterFilterRegistrationBean.setFilter(new AuthorizationFilter(requestMappingHandlerMapping, objectMapper, tokenResolver, ignoreUrl, innerSign(key)));
        authorizationFilterFilterRegistrationBean.setDispatcherTypes(DispatcherType.REQUEST);
        authorizationFilterFilterRegistrationBean.addUrlPatterns("/*");
        authorizationFilterFilterRegistrationBean.setName("authorizationFilter");
        authorizationFilterFilterRegistrationBean.setOrder(1);
        return authorizationFilterFilterRegistrationBean;
    }

    /**
     * ConditionalOnMissingBean lets an application supply its own TokenResolver in place of this
     * bearer JWT one.
     */
    @Bean
    @ConditionalOnMissingBean
    public TokenResolver tokenResolver(@Value("${auth.key}") String key, UserService userService) {
        return new BearerJwtTokenResolver(key, userService);
    }

    /**
     * feign内部调用带上内部调用签名
     */
    @Bean
    public RequestInterceptor innerRequestInterceptor(@Value("${auth.key}") String key) {
        // Computed once when the bean is created; the same value is then added to every outgoing
        // request.
        String innerSign = innerSign(key);
        return template -> template.header(AuthorizationFilter.INNER_HEADER, innerSign);
    }

    /**
     * Hex HMAC-SHA256 of the header name, keyed with auth.key. It depends only on the key, so it
     * is identical on every request and on every service configured with that key.
     */
    private static String innerSign(String key) {
        return SecureUtil.hmacSha256(key).digestHex(AuthorizationFilter.INNER_HEADER);
    }

}
