/*
 * Gathers the callbacks components make on their host: navigation, save and reset notices,
 * messages and help, opening URLs and screens, progress, connectivity, five-part URL building,
 * session id, event logging and result reporting.
 */
package com.beldario.appid719.listeners;

public interface AppEventListener
{
    void onNavigate();

    void onSaved();

    void onReset();

    void showMessage(boolean isLong,String message);

    void sendEvent(String action,String event,String user);

    void openUrl(String url);

    void onAgree();

    void openScreen(String name);

    void showHelpFor(String message);

    void setProgress(int progress);

    void showHelp();

    void dismiss(String tag);

    boolean isOnline();

    String buildUrl(String loc1,String loc2,String loc3,String loc4,String loc5);

    void onTimeout();

    String getSessionId();

    void logEvent(String id,String name,String type,boolean cur);

    void reportResult(boolean success,String message);
}
