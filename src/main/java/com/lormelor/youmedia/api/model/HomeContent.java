/*
 * Pairs a list of videos with a list of reportages; it is not Parcelable.
 */
package com.lormelor.youmedia.api.model;

import java.util.List;

public class HomeContent {

    public List<Video> videos;
    public List<Reportage> reportages;

}
