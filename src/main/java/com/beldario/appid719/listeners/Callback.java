/*
 * Single no-argument hook an implementer receives when work completes.
 */
package com.beldario.appid719.listeners;

public interface Callback
{
    void onComplete();
}
