package com.beldario.appid719.listeners;

public interface KeyValueListener
{
    /**
     * The result is delivered as a pair of id strings.
     */
    void onResult(String keyId, String valueId);
}
