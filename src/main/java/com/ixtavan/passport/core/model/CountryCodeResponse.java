package com.ixtavan.passport.core.model;

import com.ixtavan.passport.core.api.HttpResult;

import java.util.List;

/**
 * Fixes data as a list of groups, a type that erasure would otherwise hide.
 */
public class CountryCodeResponse extends HttpResult<List<CountryCodeModel>> {
}
