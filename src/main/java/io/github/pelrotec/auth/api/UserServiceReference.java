/*
 * Declarative HTTP client for the service registered as "system". It implements UserService, so
 * the token resolver loads users and stores tokens through remote calls to that service.
 */
package io.github.pelrotec.auth.api;

import io.github.pelrotec.auth.dto.UserDetailDTO;
import io.github.pelrotec.auth.param.form.CreateTokenForm;
import io.github.pelrotec.auth.user.UserService;
import io.github.pelrotec.common.core.result.R;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Calls made through this client also pass through the RequestInterceptor beans in the context,
 * including the one in AuthorizationConfig that adds the internal signature header.
 */
@FeignClient("system")
public interface UserServiceReference extends UserService {

    @Override
    @GetMapping("/user/loadUserByUsername")
    R<UserDetailDTO> loadUserByUsername(@RequestParam(value = "username") String username,
                                        @RequestParam(value = "application", required = false) String application);

    /**
     * Called by BearerJwtTokenResolver only after the JWT signature has been verified, to fetch
     * the user behind the token.
     */
    @Override
    @GetMapping("/user/loadUserByToken")
    R<UserDetailDTO> loadUserByToken(@RequestParam(value = "token") String token);

    /**
     * Called when a token is issued, to store it with its username, applications and expiry.
     */
    @Override
    @PostMapping(value = "/user/createToken")
    R<Boolean> createToken(@RequestBody CreateTokenForm form);

}
