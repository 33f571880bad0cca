package com.beldario.appid719.listeners;

import android.location.Location;

import com.graphhopper.util.InstructionList;

public interface GuidanceListener
{
    boolean isReady();

    void setStatus(String status);

    void setSatellite(boolean sat);

    void setMuted(boolean muted);

    void announce();

    /**
     * Returns a boolean, so the implementer can reject a location fix instead of using it.
     */
    boolean acceptLocation(Location location);

    InstructionList getInstructions();

    Location getLocation();
}
