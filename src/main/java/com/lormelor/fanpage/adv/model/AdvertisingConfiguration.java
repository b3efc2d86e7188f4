/*
 * Plain data holder for advertising settings, exposing public mutable fields with no logic, so any
 * null field means the value was never set; the snake_case names presumably mirror incoming keys.
 */
package com.lormelor.fanpage.adv.model;

import java.util.List;

public class AdvertisingConfiguration {
    public Integer cap_impressions;
    public Long read_trigger;
    public Integer first_impression_credits;
    public Long cap_interval;
    public Integer following_impression_credits;
    public String ad_call_dfp;
    public String ad_call_smartclip;
    public Boolean ad_call_dfp_is_primary;
    public Integer max_credits;
    public Boolean video_wifi_autoplay;
    public Boolean reset_times_on_explicit_impression;
    public List<Integer> networks_enabled;
    public List<String> payment_contents;
}
