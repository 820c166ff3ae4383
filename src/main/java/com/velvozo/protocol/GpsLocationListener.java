/*
 * Forwards location updates from Android's LocationListener callbacks to a GpsTracker, dropping
 * null locations. The provider and status callbacks do nothing.
 */
package com.velvozo.protocol;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class GpsLocationListener
    implements LocationListener
{
    private GpsTracker receiver;

    /**
     * The tracker must be non-null, or the first non-null location throws.
     */
    public GpsLocationListener(GpsTracker dispatcher)
    {
        receiver = dispatcher;
    }

    @Override
    public final void onLocationChanged(Location location)
    {
        if(location != null)
            receiver.updateLocation(location);
    }

    @Override
    public final void onProviderDisabled(String s)
    {
    }

    @Override
    public final void onProviderEnabled(String s)
    {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle)
    {
    }
}
