/*
 * Receives a pop-up's close, optionally logged, or its chosen integer mode.
 */
package com.beldario.appid719.listeners;

public interface PopUpListener
{
    void closePopUp(boolean logClose);

    void onPopUpChoice(int mode);

}
