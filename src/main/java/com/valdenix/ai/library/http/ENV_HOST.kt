/*
 * Lists each backend environment with the base URLs of its three services, which the service
 * singletons pass to Retrofit as base URLs.
 */
package com.valdenix.ai.library.http

/**
 * BackendEnvManager tells environments apart by gtApiUrl alone, so each entry needs a distinct
 * value there; jxwApi and ocrApi may repeat.
 */
enum class ENV_HOST(val gtApiUrl: String, val jxwApi: String, val ocrApi: String) {
    MOCK("", "", ""),
    URL_HOST_DEV(
        "http://10.255.33.4/",
        "http://partner-dev.example",
        "http://textscan.example/"
    ),
    URL_HOST_TEST(
        "https://main-test.example/api/",
        "http://partner-staging.example",
        "http://textscan.example/"
    ),
    URL_HOST_BETA(
        "https://main-beta.example/api/",
        "http://partner-staging.example",
        "http://textscan.example/"
    ),
    URL_HOST_PROD(
        "https://main.example/api/",
        "http://partner.example",
        "http://textscan.example/"
    );

    override fun toString(): String {
        return "ENV_HOST(gtApiUrl='$gtApiUrl', jxwApi='$jxwApi', ocrApi='$ocrApi')"
    }

}
