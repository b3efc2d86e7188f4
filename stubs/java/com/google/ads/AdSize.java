package com.google.ads;

/** Stand-in for the legacy AdMob mediation API: the banner size handed to a custom event. */
public class AdSize {
}
