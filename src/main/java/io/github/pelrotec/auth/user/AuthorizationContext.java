/*
 * Holds the authenticated user for the current request thread. The authorization filter sets and
 * clears it, and application code reads it through static accessors.
 */
package io.github.pelrotec.auth.user;

import io.github.pelrotec.auth.dto.UserDetailDTO;
import io.github.pelrotec.common.core.result.ApiCodeMsg;
import io.github.pelrotec.common.core.util.Assert;

public class AuthorizationContext {

    /**
     * Inheritable, so a thread created while a user is set starts with that same user.
     */
    private final static ThreadLocal<UserDetailDTO> context = new InheritableThreadLocal<>();

    public static void setContext(UserDetailDTO userDetail) {
        context.set(userDetail);
    }

    public static UserDetailDTO  getContext() {
        return context.get();
    }

    public static void clear() {
        context.remove();
    }

    /**
     * Throws via Assert with UNAUTHORIZED when no user is set, for example on an Anonymous
     * endpoint.
     */
    public static Long getUserId() {
        UserDetailDTO userDetailDTO = getContext();
        Assert.isNotNull(userDetailDTO, ApiCodeMsg.UNAUTHORIZED);
        return userDetailDTO.getId();
    }

    public static String getUsername() {
        UserDetailDTO userDetailDTO = getContext();
        Assert.isNotNull(userDetailDTO, ApiCodeMsg.UNAUTHORIZED);
        return userDetailDTO.getUsername();
    }

}
