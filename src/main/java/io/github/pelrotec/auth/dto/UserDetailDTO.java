/*
 * Holds one user as the user service returns it: id, username, department, applications and a
 * numeric status. It has only getters and setters, so nothing is checked and unset fields stay
 * null.
 */
package io.github.pelrotec.auth.dto;

import java.util.List;

/**
 * 用户数据
 */
public class UserDetailDTO {

    private Long id;

    private String username;

    private Long deptId;

    /**
     * 所属应用
     */
    private List<String> applications;

    /**
     * 状态，见 StatusEnum
     */
    private Integer status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public List<String> getApplications() {
        return applications;
    }

    public void setApplications(List<String> applications) {
        this.applications = applications;
    }

    /**
     * In the tests, a stored user whose status is 0 is refused with 401 even when holding a saved
     * token.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
