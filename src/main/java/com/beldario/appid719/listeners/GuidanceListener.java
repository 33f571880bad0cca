/*
 * Declares what guidance code needs from its host: readiness, text to speak, start-point and route
 * control, location filtering, instructions and current position.
 */
package com.beldario.appid719.listeners;

import android.location.Location;

import com.graphhopper.util.InstructionList;

public interface GuidanceListener
{
    boolean isReady();

    void speak(String text);

    void useMyLocation(boolean isStart);

    void deleteRoute(boolean leaveSearch);

    void closeNavigator();

    boolean acceptLocation(Location location);

    InstructionList getInstructions();

    Location getLocation();
}
