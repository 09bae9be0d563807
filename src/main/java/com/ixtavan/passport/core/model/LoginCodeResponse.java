package com.ixtavan.passport.core.model;

import com.ixtavan.passport.core.api.HttpResult;

/**
 * Fixes data as LoginCode for typed parsing through a Class token.
 */
public class LoginCodeResponse extends HttpResult<LoginCode> {
}
