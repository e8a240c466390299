/*
 * Carries a newly issued token to the user service for storage, with its owner's username,
 * applications and expiry time; the test reads it back to check what was saved. The empty
 * constructor with setters lets it be filled field by field, as a JSON request body needs, and the
 * four-argument one sets every field at once.
 */
package io.github.pelrotec.auth.param.form;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 保存token
 */
public class CreateTokenForm {

    private String token;

    private String username;

    private List<String> applications;

    /**
     * 过期时间
     */
    private LocalDateTime expireTime;

    public CreateTokenForm() {
    }

    public CreateTokenForm(String token, String username, List<String> applications, LocalDateTime expireTime) {
        this.token = token;
        this.username = username;
        this.applications = applications;
        this.expireTime = expireTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<String> getApplications() {
        return applications;
    }

    public void setApplications(List<String> applications) {
        this.applications = applications;
    }

    public LocalDateTime getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(LocalDateTime expireTime) {
        this.expireTime = expireTime;
    }

}
