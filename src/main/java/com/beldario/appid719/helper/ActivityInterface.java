/*
 * Declares two operations a host supplies: downloading JSON and resuming.
 */
package com.beldario.appid719.helper;

public interface ActivityInterface
{
    void downloadJSON();

    void onResume();
}
