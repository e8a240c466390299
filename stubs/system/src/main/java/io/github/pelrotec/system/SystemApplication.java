/*
 * Serves user lookups from a users.json classpath list keyed by username and keeps created tokens
 * only in an in-memory map, so they do not survive a restart; a token resolves to its user only
 * while its expireTime is after now, and an unknown user or token gives null data with the success
 * code.
 */
package io.github.pelrotec.system;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.github.pelrotec.auth.annotation.Anonymous;
import io.github.pelrotec.auth.dto.UserDetailDTO;
import io.github.pelrotec.auth.enums.AnonymousEnum;
import io.github.pelrotec.auth.param.form.CreateTokenForm;
import io.github.pelrotec.auth.user.UserService;
import io.github.pelrotec.common.core.result.R;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the "system" user service, which is not in this repository:
 * users from users.json, tokens kept in memory.
 */
@SpringBootApplication
@RestController
public class SystemApplication implements UserService {

    private final Map<String, UserDetailDTO> users;

    private final Map<String, CreateTokenForm> tokens = new ConcurrentHashMap<>();

    public SystemApplication(ObjectMapper objectMapper) throws IOException {
        List<UserDetailDTO> list = objectMapper.readValue(new ClassPathResource("users.json").getInputStream(), new TypeReference<>() {
        });
        users = list.stream().collect(Collectors.toMap(UserDetailDTO::getUsername, user -> user));
    }

    public static void main(String[] args) {
        SpringApplication.run(SystemApplication.class, args);
    }

    @Override
    @Anonymous(AnonymousEnum.INNER)
    @GetMapping("/user/loadUserByUsername")
    public R<UserDetailDTO> loadUserByUsername(@RequestParam String username, @RequestParam(required = false) String application) {
        UserDetailDTO user = users.get(username);
        boolean member = user != null && (application == null || user.getApplications().contains(application));
        return R.ok(member ? user : null);
    }

    @Override
    @Anonymous(AnonymousEnum.INNER)
    @GetMapping("/user/loadUserByToken")
    public R<UserDetailDTO> loadUserByToken(@RequestParam String token) {
        CreateTokenForm form = tokens.get(token);
        boolean valid = form != null && form.getExpireTime().isAfter(LocalDateTime.now());
        return R.ok(valid ? users.get(form.getUsername()) : null);
    }

    @Override
    @Anonymous(AnonymousEnum.INNER)
    @PostMapping("/user/createToken")
    public R<Boolean> createToken(@RequestBody CreateTokenForm form) {
        tokens.put(form.getToken(), form);
        return R.ok(true);
    }

}
