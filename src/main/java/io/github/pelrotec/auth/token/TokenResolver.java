package io.github.pelrotec.auth.token;

import io.github.pelrotec.auth.dto.UserDetailDTO;

import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDateTime;

public interface TokenResolver {

    /**
     * 解析token
     *
     * @param request request
     * @return 结果
     */
    String resolver(HttpServletRequest request);

    /**
     * 解析token对应的用户数据
     *
     * @param token token
     * @return 结果
     */
    UserDetailDTO resolverUserDetail(String token);

    /**
     * 创建token
     *
     * @param userDetail 用户数据
     * @param expireTime 过期时间
     * @return token
     */
    String createToken(UserDetailDTO userDetail, LocalDateTime expireTime);

}
