package com.beldario.appid719.listeners;

public interface RateAppListener
{
     void closeRatePrompt();

     void onReject();

     /**
      * Only this path carries a value: the package whose store page opens.
      */
     void rateInStore(String packageName);
}
