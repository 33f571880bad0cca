/*
 * Returns one fixed key string from a getter, with no loading or storage.
 */
package com.beldario.appid719.api;

/**
 * apiKey storage
 */
public class ApiKeyProvider {

    public String getApiKey() {
        return "API_KEY_PLACEHOLDER";
    }
}
