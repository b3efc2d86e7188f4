package com.google.ads.mediation;

/** Stand-in for the legacy AdMob mediation API: the request handed to a custom event. */
public class MediationAdRequest {
}
