package com.beldario.appid719.listeners;

public interface ActivityCallback
{
     void onAccept();

     void onReject();

     /**
      * Only the failure path carries a message; accept and reject carry none.
      */
     void onFailure(String message);
}
