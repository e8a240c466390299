package io.github.pelrotec.auth.user;

import io.github.pelrotec.auth.dto.UserDetailDTO;
import io.github.pelrotec.auth.param.form.CreateTokenForm;
import io.github.pelrotec.common.core.result.R;

public interface UserService {


    /**
     * 加载用户
     *
     * @param username 用户名
     * @param application 应用
     * @return 用户
     */
    R<UserDetailDTO> loadUserByUsername(String username, String application);

    /**
     * 加载用户
     *
     * @param token token
     * @return 用户
     */
    R<UserDetailDTO> loadUserByToken(String token);

    /**
     * 保存token
     *
     * @param form form
     * @return 结果
     */
    R<Boolean> createToken(CreateTokenForm form);

}
