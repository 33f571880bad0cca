/*
 * Declares UI state callbacks: refresh, warning message, lock and visibility toggles, appearance,
 * dismissal and detach.
 */
package com.beldario.appid719.listeners;

public interface UiListener
{
    void onRefreshed();

     void onWarning(String message);

     void setLocked(boolean enabled);

     void onAppear();

     void onDismissed();

     void setVisible(boolean enabled);

     void onDetach();
}
