// Stand-in for the mobile ad service (stubs/, see README): only its class is named.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
