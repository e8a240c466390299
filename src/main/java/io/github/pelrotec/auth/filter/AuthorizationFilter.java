/*
 * Servlet filter that decides, for each request, whether it passes unchecked, passes after
 * authentication, or receives an unauthorized JSON result. Paths matching ignoreUrl pass first.
 * Next, the Spring MVC handler is looked up and its Anonymous annotation is consulted. Otherwise
 * the token resolver extracts and verifies the token and loads the user. That user is placed in
 * AuthorizationContext for the rest of the chain and cleared afterwards.
 */
package io.github.pelrotec.auth.filter;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.github.pelrotec.auth.annotation.Anonymous;
import io.github.pelrotec.auth.dto.UserDetailDTO;
import io.github.pelrotec.auth.enums.AnonymousEnum;
import io.github.pelrotec.auth.token.TokenResolver;
import io.github.pelrotec.auth.user.AuthorizationContext;
import io.github.pelrotec.common.core.enums.StatusEnum;
import io.github.pelrotec.common.core.result.ApiCodeMsg;
import io.github.pelrotec.common.core.result.R;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class AuthorizationFilter implements Filter {

    private final static Logger log = LoggerFactory.getLogger(AuthorizationFilter.class);

    /**
     * 内部调用签名请求头
     */
    public final static String INNER_HEADER = "X-Inner-Sign";

    private final RequestMappingHandlerMapping requestMappingHandlerMapping;

    private final TokenResolver tokenResolver;

    private final ObjectMapper objectMapper;

    /**
     * 忽略地址
     */
    private final List<String> ignoreUrl;

    /**
     * 内部调用签名
     */
    private final String innerSign;

    private final AntPathMatcher pathMatcher = new AntPathMatcher();

    public AuthorizationFilter(RequestMappingHandlerMapping requestMappingHandlerMapping, ObjectMapper objectMapper, TokenResolver tokenResolver, List<String> ignoreUrl, String innerSign) {
        this.requestMappingHandlerMapping = requestMappingHandlerMapping;
        this.tokenResolver = tokenResolver;
        this.objectMapper = objectMapper;
        this.ignoreUrl = ignoreUrl;
        this.innerSign = innerSign;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // Patterns are matched against the servlet path, which excludes the context path.
        if (CollUtil.isNotEmpty(ignoreUrl) && ignoreUrl.stream().anyMatch(pattern -> pathMatcher.match(pattern, request.getServletPath()))) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        // Resolves the handler the dispatcher would choose, so the controller method's annotation
        // can be read before the request reaches it. A null result, meaning no mapping, falls
        // through to authentication.
        HandlerExecutionChain handler = null;
        try {
            handler = requestMappingHandlerMapping.getHandler(request);
        } catch (Exception e) {
            // Lookup failures become unchecked exceptions and propagate out of the filter.
            throw new RuntimeException(e);
        }
        // Only handlers that are controller methods are inspected. Any other handler type, or no
        // handler at all, counts as not annotated.
        Anonymous anonymous = handler != null && handler.getHandler() instanceof HandlerMethod ? ((HandlerMethod) handler.getHandler()).getMethodAnnotation(Anonymous.class) : null;
        // An INNER endpoint passes only when X-Inner-Sign equals the precomputed signature. A
        // missing header yields null, which never equals it, so the request goes on to token
        // authentication.
        if (anonymous != null && (anonymous.value() == AnonymousEnum.ALL || innerSign.equals(request.getHeader(INNER_HEADER)))) {
            // Anonymous requests pass without any user being placed in AuthorizationContext.
            filterChain.doFilter(servletRequest, servletResponse);
        } else {
            if (authorize(request, tokenResolver)) {
                try {
                    filterChain.doFilter(servletRequest, servletResponse);
                } finally {
                    // Clearing in finally removes the user from the thread even when the chain
                    // throws. This matters because pooled servlet threads are reused for later
                    // requests.
                    AuthorizationContext.clear();
                }
            } else {
                // On failure the chain is not called. The body is an R result built from
                // UNAUTHORIZED, and no HTTP status is set here.
                servletResponse.setContentType("application/json");
                servletResponse.setCharacterEncoding("UTF-8");
                objectMapper.writeValue(servletResponse.getWriter(), R.restResult(ApiCodeMsg.UNAUTHORIZED));
            }
        }
    }

    /**
     * 执行认证、授权
     *
     * @param request request
     * @param tokenResolver token处理器
     * @return 结果
     */
    public boolean authorize(HttpServletRequest request, TokenResolver tokenResolver) {
        // A null or blank token, such as from a missing header or a non-bearer scheme, fails at
        // once without a remote call.
        String token = tokenResolver.resolver(request);
        if (StrUtil.isBlank(token)) {
            return Boolean.FALSE;
        }
        UserDetailDTO userDetail = tokenResolver.resolverUserDetail(token);
        // The user must exist and have the enabled status. Comparing from the constant side keeps
        // a null status as a failure.
        if (userDetail == null || !StatusEnum.ENABLE.getValue().equals(userDetail.getStatus())) {
            return Boolean.FALSE;
        }
        // The context is set only on success, so a failed attempt leaves nothing to clear.
        AuthorizationContext.setContext(userDetail);
        return Boolean.TRUE;
    }

}
