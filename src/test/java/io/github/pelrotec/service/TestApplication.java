/*
 * Acts as both a service guarded by the library and the in-memory UserService the library calls,
 * holding users and saved token forms in plain HashMaps. Alice has status 1 and carol status 0,
 * both in the crm application.
 */
package io.github.pelrotec.service;

import io.github.pelrotec.auth.annotation.Anonymous;
import io.github.pelrotec.auth.dto.UserDetailDTO;
import io.github.pelrotec.auth.enums.AnonymousEnum;
import io.github.pelrotec.auth.param.form.CreateTokenForm;
import io.github.pelrotec.auth.user.AuthorizationContext;
import io.github.pelrotec.auth.user.UserService;
import io.github.pelrotec.common.core.result.ApiCodeMsg;
import io.github.pelrotec.common.core.result.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * A service that uses the library; it is also the "system" user service (users in memory).
 */
@SpringBootApplication
@RestController
public class TestApplication implements UserService {

    final Map<String, UserDetailDTO> users = new HashMap<>();

    final Map<String, CreateTokenForm> tokens = new HashMap<>();

    public TestApplication() {
        users.put("alice", user(1L, "alice", 1));
        users.put("carol", user(3L, "carol", 0));
    }

    /**
     * Every user built here gets the applications [crm] and no department.
     */
    static UserDetailDTO user(Long id, String username, Integer status) {
        UserDetailDTO user = new UserDetailDTO();
        user.setId(id);
        user.setUsername(username);
        user.setApplications(List.of("crm"));
        user.setStatus(status);
        return user;
    }

    @GetMapping("/me")
    public R<String> me() {
        return R.ok(AuthorizationContext.getUsername());
    }

    @Anonymous
    @GetMapping("/open")
    public R<String> open() {
        return R.ok("open");
    }

    @Anonymous(AnonymousEnum.INNER)
    @GetMapping("/inner")
    public R<String> inner() {
        return R.ok("inner");
    }

    @GetMapping("/public/hello")
    public R<String> hello() {
        // No annotation here; this route passes without a token only through the test's ignoreUrl
        // property.
        return R.ok("hello");
    }

    @Override
    public R<UserDetailDTO> loadUserByUsername(String username, String application) {
        // The application argument is ignored, and an unknown name gives a successful result with
        // null data, which ExampleApplication's login turns into 401.
        return R.ok(users.get(username));
    }

    @Override
    public R<UserDetailDTO> loadUserByToken(String token) {
        // A token is resolved through the saved form's username, so it counts only if createToken
        // stored it, and the user returned is the stored one, not the one encoded in the token.
        CreateTokenForm form = tokens.get(token);
        return R.ok(form == null ? null : users.get(form.getUsername()));
    }

    @Override
    public R<Boolean> createToken(CreateTokenForm form) {
        // The username broken is refused with 401 and nothing is stored, giving the tests a
        // failing createToken.
        if ("broken".equals(form.getUsername())) {
            return R.restResult(ApiCodeMsg.UNAUTHORIZED);
        }
        tokens.put(form.getToken(), form);
        return R.ok(true);
    }

}
