/*
 * Reads a bearer token from the Authorization header, checks its JWT signature with the shared
 * key, and asks UserService for the matching user. It also issues tokens and registers them with
 * that service. The local signature check rejects tokens that fail verification before any remote
 * call is made.
 */
package io.github.pelrotec.auth.token;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.jwt.JWTUtil;

import io.github.pelrotec.auth.dto.UserDetailDTO;
import io.github.pelrotec.auth.param.form.CreateTokenForm;
import io.github.pelrotec.auth.user.UserService;
import io.github.pelrotec.common.core.result.R;
import io.github.pelrotec.common.core.util.Assert;

import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BearerJwtTokenResolver implements TokenResolver {

    /**
     * Bearer
     */
    private final String bearer;

    /**
     * Authorization
     */
    private final String authorization;

    /**
     * Matches the whole header value; the named group token holds everything after the scheme.
     */
    private final Pattern authorizationPattern;

    /**
     * jwt签名 key
     */
    private final String key;

    private final UserService userService;


    public BearerJwtTokenResolver(String key, UserService userService) {
        this.bearer = "bearer ";
        this.authorization = "Authorization";
        // Case-insensitive, like the prefix check. The token may contain letters, digits and - : .
        // _ ~ + / followed by trailing = padding, with no inner spaces, so "Bearer a b" does not
        // match.
        this.authorizationPattern = Pattern.compile("^Bearer (?<token>[a-zA-Z0-9-:._~+/]+=*)$", Pattern.CASE_INSENSITIVE);
        this.key = key;
        this.userService = userService;
    }

    public BearerJwtTokenResolver(String bearer, String authorization, Pattern authorizationPattern, String key, UserService userService) {
        this.bearer = bearer;
        this.authorization = authorization;
        this.authorizationPattern = authorizationPattern;
        this.key = key;
        this.userService = userService;
    }

    @Override
    public String resolver(HttpServletRequest request) {
        String token = request.getHeader(authorization);
        // A cheap prefix test runs before the regex; a header such as "Basic xyz" returns null
        // here.
        if (StrUtil.isBlank(token) || !StrUtil.startWithAnyIgnoreCase(token, bearer)) {
            return null;
        }
        Matcher matcher = authorizationPattern.matcher(token);
        if (!matcher.matches()) {
            return null;
        }
        // For "Bearer abc.def.ghi" this returns "abc.def.ghi".
        return matcher.group("token");
    }

    @Override
    public UserDetailDTO resolverUserDetail(String token) {
        // token验签
        if (!JWTUtil.verify(token, key.getBytes())) {
            // A bad signature yields null rather than an exception, and the filter treats null as
            // unauthorized.
            return null;
        }
        // Only tokens with a valid signature reach the remote lookup.
        R<UserDetailDTO> userDetail = userService.loadUserByToken(token);
        // 认证服务异常，交由spring默认异常处理器处理
        Assert.isSuccess(userDetail);
        // When the call succeeds but carries no user, the data is null and the filter rejects it.
        return userDetail.getData();
    }

    @Override
    public String createToken(UserDetailDTO userDetail, LocalDateTime expireTime) {
        // LinkedHashMap keeps the claims in insertion order.
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("username", userDetail.getUsername());
        payload.put("deptId", userDetail.getDeptId());
        payload.put("applications", userDetail.getApplications());
        // iat and nbf are both the issue moment, so the token is valid at once. jti is a random
        // 16-character id, so two tokens for the same user and expiry still differ.
        payload.put("iat", LocalDateTime.now());
        payload.put("exp", expireTime);
        payload.put("nbf", LocalDateTime.now());
        payload.put("sub", userDetail.getUsername());
        payload.put("jti", RandomUtil.randomString(16));
        String token = JWTUtil.createToken(payload, key.getBytes());
        // The signed token is stored with the service before it is returned. If that call fails,
        // Assert throws and the caller gets no token.
        R<Boolean> createTokenResponse = userService.createToken(new CreateTokenForm(token, userDetail.getUsername(), userDetail.getApplications(), expireTime));
        // token保存异常，交由spring默认异常处理器处理
        Assert.isSuccess(createTokenResponse);
        return token;
    }

}
