package io.github.pelrotec.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.jwt.JWT;
import cn.hutool.jwt.JWTUtil;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import io.github.pelrotec.auth.filter.AuthorizationFilter;
import io.github.pelrotec.auth.param.form.CreateTokenForm;
import io.github.pelrotec.auth.token.TokenResolver;
import io.github.pelrotec.auth.user.AuthorizationContext;
import io.github.pelrotec.common.core.exception.ApiException;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = {"auth.key=test-key", "ignoreUrl=/public/**"})
@AutoConfigureMockMvc
class AuthorizationTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    TokenResolver tokenResolver;

    @Autowired
    TestApplication system;

    @Autowired
    RequestInterceptor innerRequestInterceptor;

    // Issues a real one-hour token; TokenResolver also saves it in TestApplication, whose stored
    // user for that name is what the request then sees.
    String token(String username) {
        return tokenResolver.createToken(TestApplication.user(9L, username, 1), LocalDateTime.now().plusHours(1));
    }

    @Test
    void validTokenReachesHandlerAndContextIsClearedAfter() throws Exception {
        mvc.perform(get("/me").header("Authorization", "Bearer " + token("alice")))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data").value("alice"));
        // Null after the request shows the context is cleared once the request ends.
        assertNull(AuthorizationContext.getContext());
    }

    @Test
    void refusedRequestsAnswerUnauthorizedWithoutRunningHandler() throws Exception {
        // Five refusals: no header, the Basic scheme, a JWT signed with another key, a correctly
        // signed JWT never saved by createToken, and a saved token for carol, whose stored status
        // is 0.
        String[] headers = {null, "Basic " + token("alice"), "Bearer " + JWTUtil.createToken(Map.of("sub", "alice"), "other".getBytes()),
                "Bearer " + JWTUtil.createToken(Map.of("sub", "alice"), "test-key".getBytes()), "Bearer " + token("carol")};
        for (String header : headers) {
            var request = get("/me");
            if (header != null) {
                request.header("Authorization", header);
            }
            mvc.perform(request)
                    .andExpect(jsonPath("$.code").value(401))
                    .andExpect(jsonPath("$.msg").isNotEmpty())
                    .andExpect(jsonPath("$.data").doesNotExist());
        }
    }

    @Test
    void anonymousHandlerAndIgnoredUrlPassWithoutToken() throws Exception {
        mvc.perform(get("/open")).andExpect(jsonPath("$.data").value("open"));
        mvc.perform(get("/public/hello").servletPath("/public/hello")).andExpect(jsonPath("$.data").value("hello"));
        mvc.perform(get("/inner").header(AuthorizationFilter.INNER_HEADER, "x")).andExpect(jsonPath("$.code").value(401));
        // Applying the Feign interceptor to an empty template yields the inner header value a real
        // Feign call would carry, whereas the arbitrary value x above is refused.
        RequestTemplate feignCall = new RequestTemplate();
        innerRequestInterceptor.apply(feignCall);
        mvc.perform(get("/inner").header(AuthorizationFilter.INNER_HEADER, feignCall.headers().get(AuthorizationFilter.INNER_HEADER).toArray()))
                .andExpect(jsonPath("$.data").value("inner"));
    }

    @Test
    void createTokenSignsJwtAndSavesFormInSystemService() {
        LocalDateTime expireTime = LocalDateTime.now().plusHours(2);
        String token = tokenResolver.createToken(TestApplication.user(1L, "alice", 1), expireTime);
        assertTrue(JWTUtil.verify(token, "test-key".getBytes()));
        assertEquals("alice", JWT.of(token).getPayload("username"));
        CreateTokenForm form = system.tokens.get(token);
        assertEquals("alice", form.getUsername());
        assertEquals(List.of("crm"), form.getApplications());
        assertEquals(expireTime, form.getExpireTime());

        // TestApplication answers 401 for the username broken, and createToken surfaces that as an
        // ApiException with code 401.
        ApiException e = assertThrows(ApiException.class, () -> token("broken"));
        assertEquals(401, e.getCode());
    }

    @Test
    void contextOutsideRequestThrowsUnauthorized() {
        assertEquals(401, assertThrows(ApiException.class, AuthorizationContext::getUserId).getCode());
    }

}
