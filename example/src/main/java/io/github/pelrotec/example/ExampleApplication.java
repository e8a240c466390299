/*
 * Runs a Spring Boot service guarded by the auth library, with a Feign client from the scanned
 * auth.api package serving as its UserService. A login looks the user up through that UserService,
 * then asks TokenResolver for a token that expires two hours later and returns both the token and
 * the expiry time. /me reports the caller's id and username from AuthorizationContext, and /hello
 * returns a fixed greeting.
 */
package io.github.pelrotec.example;

import io.github.pelrotec.auth.annotation.Anonymous;
import io.github.pelrotec.auth.dto.UserDetailDTO;
import io.github.pelrotec.auth.token.TokenResolver;
import io.github.pelrotec.auth.user.AuthorizationContext;
import io.github.pelrotec.auth.user.UserService;
import io.github.pelrotec.common.core.result.ApiCodeMsg;
import io.github.pelrotec.common.core.result.R;
import io.github.pelrotec.common.core.util.Assert;

import java.time.LocalDateTime;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The example: a service guarded by the library, with the "system" service's Feign client as its UserService.
 */
@SpringBootApplication
@EnableFeignClients(basePackages = "io.github.pelrotec.auth.api")
@RestController
public class ExampleApplication {

    private final UserService userService;

    private final TokenResolver tokenResolver;

    public ExampleApplication(UserService userService, TokenResolver tokenResolver) {
        this.userService = userService;
        this.tokenResolver = tokenResolver;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Anonymous
    @PostMapping("/login")
    public R<Map<String, Object>> login(@RequestParam String username, @RequestParam(required = false) String application) {
        R<UserDetailDTO> user = userService.loadUserByUsername(username, application);
        // A non-200 answer from the user service is rethrown as ApiException with that code and
        // message, so the null check below only sees successful calls that found no matching user.
        Assert.isSuccess(user);
        if (user.getData() == null) {
            return R.restResult(ApiCodeMsg.UNAUTHORIZED);
        }
        LocalDateTime expireTime = LocalDateTime.now().plusHours(2);
        return R.ok(Map.of("token", tokenResolver.createToken(user.getData(), expireTime), "expireTime", expireTime));
    }

    @GetMapping("/me")
    public R<Map<String, Object>> me() {
        return R.ok(Map.of("id", AuthorizationContext.getUserId(), "username", AuthorizationContext.getUsername()));
    }

    @GetMapping("/hello")
    public R<String> hello() {
        return R.ok("hello");
    }

}
