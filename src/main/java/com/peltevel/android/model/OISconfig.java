/*
 * Collects ad request URLs for each slot, plus the display and behaviour options for ad playback,
 * each option starting at a default. Preroll, postroll and overlay URLs live in arrays. Midroll
 * URLs sit in three maps, keyed by absolute second, by percentage of the content, and by repeat
 * interval. Once the content duration is known, initMidrolls folds the three maps into one map
 * keyed by playback second, plus a map of pending flags. Playback then asks isMidrollAt for a
 * second and takes the URLs with getMidrollAt, which clears that second's flag. Ad slot limits per
 * slot type are kept in a separate map keyed by the OISconst slot names.
 */
package com.peltevel.android.model;

import android.widget.RelativeLayout;

import com.peltevel.android.utils.OIShelper;
import com.peltevel.android.utils.OIShttp;

import java.util.HashMap;
import java.util.Map;

public class OISconfig {
  private String[] preroll;
  private String[] postroll;
  private String[] overlay;
  /**
   * Keys are seconds from the start of the content, converted from timecodes by the timecode
   * overloads of addMidrollAt.
   */
  private HashMap<Integer, String[]> midrollAbsolute;
  /**
   * Keys are percentages of the content duration; initMidrolls turns them into seconds.
   */
  private HashMap<Integer, String[]> midrollRelative;
  /**
   * Keys are intervals in seconds; initMidrolls repeats each array at every multiple of its key
   * that falls before the end of the content.
   */
  private HashMap<Integer, String[]> midrollInterval;
  /**
   * Combined schedule built by initMidrolls and keyed by playback second; getMidrollAt reads from
   * it but never removes entries.
   */
  private HashMap<Integer, String[]> midroll;
  /**
   * Pending flags for the seconds in midroll; an entry is removed when its URLs are fetched, so
   * each second fires once per build.
   */
  private HashMap<Integer, Boolean> midrollAt;
  private int overlayDelay = 5;
  private String overlayPosition = "bottom";
  private int maxOverlayDuration = 15;
  private int maxLinearImageDuration = 15;
  /**
   * Content shorter than this many seconds gets no midrolls at all from initMidrolls.
   */
  private int minDurationForMidroll = 100;
  private String linearBackgroundColor = "#ff000000";
  private boolean linearAutostart = true;
  private boolean showLoadingView = false;
  private boolean countdownEnabled = false;
  private String countdownBarColor = "#77000000";
  private String countdownBarPosition = "top";
  private boolean countdownProgressEnabled = false;
  private String countdownProgressColor = "#11000000";
  private String countdownText = "[remaining] seconds remaining, [percent] percent played.";
  private String countdownTextAlign = "center";
  private int countdownTextSize = 14;
  private String countdownTextColor = "#ffffffff";
  private boolean sponsorEnabled = false;
  private String sponsorBarColor = "#77000000";
  private String sponsorBarPosition = "bottom";
  private String sponsorBarAlign = "right";
  private String sponsorText = "ads by sampleads";
  private int sponsorTextSize = 12;
  private String sponsorTextColor = "#ffffffff";
  private boolean clickThruAlertEnabled = true;
  private String clickThruAlertTitle = "Advertisement";
  private String clickThruAlertMessage = "Open website?";
  private String clickThruAlertCancelButtonTitle = "No";
  private String clickThruAlertOpenButtonTitle = "Open";
  private boolean openClickThruExternal = false;
  /**
   * After resetMaxAdSlots this holds limits only for PREROLL, MIDROLL and POSTROLL, each starting
   * at 0.
   */
  private HashMap<String, Integer> maxAdSlots;
  /**
   * Guards initMidrolls so the schedule is built once; only setMidrollInit(false) lets a later
   * call rebuild it.
   */
  private boolean midrollInit;
  private int linearCloseButtonDelay = -1;
  private int nonLinearCloseButtonDelay = 0;
  private RelativeLayout clickThruView;
  private int minBitrate = 0;

  /**
   * Both calls must run before any add or limit method, since those methods read the arrays and
   * maps created here.
   */
  public OISconfig() {
    clearAdCalls();
    resetMaxAdSlots();
  }

  /**
   * Replaces the whole map, discarding any limits set earlier through the setMax methods.
   */
  public void resetMaxAdSlots() {
    maxAdSlots = new HashMap<>();
    maxAdSlots.put(OISconst.PREROLL, 0);
    maxAdSlots.put(OISconst.MIDROLL, 0);
    maxAdSlots.put(OISconst.POSTROLL, 0);
  }

  public void clearAdCalls() {
    clearPrerolls();
    clearMidrolls();
    clearPostrolls();
    clearOverlay();
  }

  public void clearPrerolls() {
    preroll = new String[0];
  }

  /**
   * Clears only the source maps; a schedule already built by initMidrolls in midroll and midrollAt
   * is left as it is.
   */
  public void clearMidrolls() {
    midrollAbsolute = new HashMap<>();
    midrollRelative = new HashMap<>();
    midrollInterval = new HashMap<>();
  }

  /**
   * Removes only an absolute entry at exactly this second; percentage and interval entries that
   * land on the same second, and an already built schedule, are untouched.
   */
  public void clearMidrollsAt(int sec) {
    if (midrollAbsolute.containsKey(sec)) {
      midrollAbsolute.remove(sec);
    }
  }

  public void clearPostrolls() {
    postroll = new String[0];
  }

  public void clearOverlay() {
    overlay = new String[0];
  }

  /**
   * Appends through mergeArrays, so repeated calls add to the earlier prerolls instead of
   * replacing them.
   */
  public void addPreroll(String[] urlArr) {
    preroll = OIShelper.mergeArrays(preroll, urlArr);
  }

  /**
   * Builds count URLs from one template, passing each index 0 to count-1 to setCounterPlaceholder;
   * for count 3 the template gets 0, 1 and 2. A count outside 1 to 99 adds nothing.
   */
  public void addPreroll(String urlTemplate, int count) {
    if (count > 0 && count < 100) {
      String[] urlArr = new String[count];
      for (int i = 0; i < count; i++) {
        urlArr[i] = OIShttp.setCounterPlaceholder(urlTemplate, i);
      }
      preroll = OIShelper.mergeArrays(preroll, urlArr);
    }
  }

  /**
   * Here pos is a percentage of the content duration; a second call with the same pos merges into
   * the existing array rather than replacing it.
   */
  public void addMidrollAt(String[] urlArr, int pos) {
    if (midrollRelative.containsKey(pos)) {
      String[] stored = midrollRelative.get(pos);
      midrollRelative.put(pos, OIShelper.mergeArrays(stored, urlArr));
    } else {
      // The caller's array itself is stored, so later changes the caller makes to it show through.
      midrollRelative.put(pos, urlArr);
    }
  }

  /**
   * Entries with the same interval merge, so two calls with 300 give one combined array repeated
   * every 300 seconds.
   */
  public void addMidrollInterval(String[] urlArr, int interval) {
    if (midrollInterval.containsKey(interval)) {
      String[] stored = midrollInterval.get(interval);
      midrollInterval.put(interval, OIShelper.mergeArrays(stored, urlArr));
    } else {
      midrollInterval.put(interval, urlArr);
    }
  }

  /**
   * Uses the same count limit and index filling as addPreroll(String, int), then merges the result
   * into the percentage map at pos.
   */
  public void addMidrollAt(String urlTemplate, int pos, int count) {
    if (count > 0 && count < 100) {
      String[] urlArr = new String[count];
      for (int i = 0; i < count; i++) {
        urlArr[i] = OIShttp.setCounterPlaceholder(urlTemplate, i);
      }
      if (midrollRelative.containsKey(pos)) {
        String[] stored = midrollRelative.get(pos);
        midrollRelative.put(pos, OIShelper.mergeArrays(stored, urlArr));
      } else {
        midrollRelative.put(pos, urlArr);
      }
    }
  }

  /**
   * HHMMSStoSec converts the timecode to seconds, so two timecodes naming the same second merge
   * into one entry.
   */
  public void addMidrollAt(String[] urlArr, String timecode) {
    int sec = OIShelper.HHMMSStoSec(timecode);
    if (midrollAbsolute.containsKey(sec)) {
      String[] stored = midrollAbsolute.get(sec);
      midrollAbsolute.put(sec, OIShelper.mergeArrays(stored, urlArr));
    } else {
      midrollAbsolute.put(sec, urlArr);
    }
  }

  /**
   * Template counterpart of the timecode overload, with the same 1 to 99 count limit.
   */
  public void addMidrollAt(String urlTemplate, String timecode, int count) {
    if (count > 0 && count < 100) {
      String[] urlArr = new String[count];
      for (int i = 0; i < count; i++) {
        urlArr[i] = OIShttp.setCounterPlaceholder(urlTemplate, i);
      }
      int sec = OIShelper.HHMMSStoSec(timecode);
      if (midrollAbsolute.containsKey(sec)) {
        String[] stored = midrollAbsolute.get(sec);
        midrollAbsolute.put(sec, OIShelper.mergeArrays(stored, urlArr));
      } else {
        midrollAbsolute.put(sec, urlArr);
      }
    }
  }

  public void addPostroll(String[] urlArr) {
    postroll = OIShelper.mergeArrays(postroll, urlArr);
  }

  /**
   * Uses the same count rule as addPreroll(String, int), and the URLs are appended to the postroll
   * array.
   */
  public void addPostroll(String urlTemplate, int count) {
    if (count > 0 && count < 100) {
      String[] urlArr = new String[count];
      for (int i = 0; i < count; i++) {
        urlArr[i] = OIShttp.setCounterPlaceholder(urlTemplate, i);
      }
      postroll = OIShelper.mergeArrays(postroll, urlArr);
    }
  }

  /**
   * Unlike the other slots, this replaces the overlay array instead of merging into it.
   */
  public void setOverlay(String[] urlArr) {
    overlay = urlArr;
  }

  /**
   * contentDuration is in seconds, and percentages and intervals are resolved against it, so it
   * must be known before the call.
   */
  public void initMidrolls(int contentDuration) {
    // A new flag map is made even when the content is too short, so isMidrollAt has a map to look
    // in and returns false.
    if (!midrollInit) {
      midrollAt = new HashMap<>();
    }
    // Percentage entries are merged first and interval entries second, each combined with whatever
    // an earlier source already put at that second.
    if (!midrollInit && contentDuration >= minDurationForMidroll) {
      // This works on a copy of the absolute map, so the relative and interval entries merged
      // below stay out of midrollAbsolute and a rebuild starts again from the ad calls alone.
      midroll = new HashMap<>(getMidrollAbsolute());

      // add midroll relative
      for (Map.Entry<Integer, String[]> entry : getMidrollRelative().entrySet()) {
        int pos = entry.getKey();
        String[] arr = entry.getValue();
        // For 600 seconds and pos 25, 600 / 100 * 25 gives 150; for 125 seconds and pos 10, the
        // result 12.5 rounds to 13.
        int absPos = (int) Math.round(contentDuration / 100d * pos);
        if (midroll.containsKey(absPos)) {
          String[] stored = midroll.get(absPos);
          midroll.put(absPos, OIShelper.mergeArrays(stored, arr));
        } else {
          midroll.put(absPos, arr);
        }
      }

      // add midroll interval
      for (Map.Entry<Integer, String[]> entry : getMidrollInterval().entrySet()) {
        int interval = entry.getKey();
        String[] arr = entry.getValue();
        // The strict bound leaves out the end itself: interval 120 on 600 seconds yields 120, 240,
        // 360 and 480, but not 600.
        for (int pos = interval; pos < contentDuration; pos += interval) {
          if (midroll.containsKey(pos)) {
            String[] stored = midroll.get(pos);
            midroll.put(pos, OIShelper.mergeArrays(stored, arr));
          } else {
            midroll.put(pos, arr);
          }
        }
      }

      // Every scheduled second starts as pending; once getMidrollAt clears a flag, only a rebuild
      // sets it again.
      for (Integer sec : midroll.keySet()) {
        midrollAt.put(sec, true);
      }
    } else if (!midrollInit) {
      midroll = new HashMap<>();
    }
    midrollInit = true;
  }

  /**
   * Relies on initMidrolls having created midrollAt, and matches the exact whole second only, so a
   * second the caller never asks about is never reported.
   */
  public boolean isMidrollAt(int currentTimeSec) {
    if (midrollAt.containsKey(currentTimeSec)) {
      return midrollAt.get(currentTimeSec);
    } else {
      return false;
    }
  }

  public String[] getPreroll() {
    return preroll;
  }

  public String[] getPostroll() {
    return postroll;
  }

  public String[] getOverlay() {
    return overlay;
  }

  /**
   * Returns the live map, so a caller that changes it alters the source used by the next rebuild.
   */
  public HashMap<Integer, String[]> getMidrollAbsolute() {
    return midrollAbsolute;
  }

  public HashMap<Integer, String[]> getMidrollRelative() {
    return midrollRelative;
  }

  public HashMap<Integer, String[]> getMidrollInterval() {
    return midrollInterval;
  }

  /**
   * Removing the flag first makes isMidrollAt return false for this second afterwards, while the
   * URLs stay in midroll and are still returned here; a second with no entry gives null.
   */
  public String[] getMidrollAt(int currentTimeSec) {
    midrollAt.remove(currentTimeSec);
    return midroll.get(currentTimeSec);
  }

  public int getOverlayDelay() {
    return overlayDelay;
  }

  public void setOverlayDelay(int overlayDelay) {
    this.overlayDelay = overlayDelay;
  }

  public String getOverlayPosition() {
    return overlayPosition;
  }

  public void setOverlayPosition(String overlayPosition) {
    this.overlayPosition = overlayPosition;
  }

  public int getMinDurationForMidroll() {
    return minDurationForMidroll;
  }

  /**
   * Read only when initMidrolls builds the schedule, so a change after that has no effect until
   * setMidrollInit(false) and another build.
   */
  public void setMinDurationForMidroll(int minDurationForMidroll) {
    this.minDurationForMidroll = minDurationForMidroll;
  }

  public int getMaxOverlayDuration() {
    return maxOverlayDuration;
  }

  public void setMaxOverlayDuration(int maxOverlayDuration) {
    this.maxOverlayDuration = maxOverlayDuration;
  }

  public int getMaxLinearImageDuration() {
    return maxLinearImageDuration;
  }

  public void setMaxLinearImageDuration(int maxLinearImageDuration) {
    this.maxLinearImageDuration = maxLinearImageDuration;
  }

  public boolean isMidrollInit() {
    return midrollInit;
  }

  /**
   * Setting this to false lets the next initMidrolls call rebuild midroll and midrollAt from the
   * current ad calls and duration.
   */
  public void setMidrollInit(boolean midrollInit) {
    this.midrollInit = midrollInit;
  }

  public String getLinearBackgroundColor() {
    return linearBackgroundColor;
  }

  public void setLinearBackgroundColor(String linearBackgroundColor) {
    this.linearBackgroundColor = linearBackgroundColor;
  }

  public boolean isCountdownEnabled() {
    return countdownEnabled;
  }

  public void setCountdownEnabled(boolean countdownEnabled) {
    this.countdownEnabled = countdownEnabled;
  }

  public String getCountdownBarColor() {
    return countdownBarColor;
  }

  public void setCountdownBarColor(String countdownBarColor) {
    this.countdownBarColor = countdownBarColor;
  }

  public String getCountdownBarPosition() {
    return countdownBarPosition;
  }

  public void setCountdownBarPosition(String countdownBarPosition) {
    this.countdownBarPosition = countdownBarPosition;
  }

  public boolean isCountdownProgressEnabled() {
    return countdownProgressEnabled;
  }

  public void setCountdownProgressEnabled(boolean countdownProgressEnabled) {
    this.countdownProgressEnabled = countdownProgressEnabled;
  }

  public String getCountdownProgressColor() {
    return countdownProgressColor;
  }

  public void setCountdownProgressColor(String countdownProgressColor) {
    this.countdownProgressColor = countdownProgressColor;
  }

  public String getCountdownText() {
    return countdownText;
  }

  public void setCountdownText(String countdownText) {
    this.countdownText = countdownText;
  }

  public String getCountdownTextAlign() {
    return countdownTextAlign;
  }

  public void setCountdownTextAlign(String countdownTextAlign) {
    this.countdownTextAlign = countdownTextAlign;
  }

  public int getCountdownTextSize() {
    return countdownTextSize;
  }

  public void setCountdownTextSize(int countdownTextSize) {
    this.countdownTextSize = countdownTextSize;
  }

  public String getCountdownTextColor() {
    return countdownTextColor;
  }

  public void setCountdownTextColor(String countdownTextColor) {
    this.countdownTextColor = countdownTextColor;
  }

  public boolean isSponsorEnabled() {
    return sponsorEnabled;
  }

  public void setSponsorEnabled(boolean sponsorEnabled) {
    this.sponsorEnabled = sponsorEnabled;
  }

  public String getSponsorBarColor() {
    return sponsorBarColor;
  }

  public void setSponsorBarColor(String sponsorBarColor) {
    this.sponsorBarColor = sponsorBarColor;
  }

  public String getSponsorBarPosition() {
    return sponsorBarPosition;
  }

  public void setSponsorBarPosition(String sponsorBarPosition) {
    this.sponsorBarPosition = sponsorBarPosition;
  }

  public String getSponsorBarAlign() {
    return sponsorBarAlign;
  }

  public void setSponsorBarAlign(String sponsorBarAlign) {
    this.sponsorBarAlign = sponsorBarAlign;
  }

  public String getSponsorText() {
    return sponsorText;
  }

  public void setSponsorText(String sponsorText) {
    this.sponsorText = sponsorText;
  }

  public int getSponsorTextSize() {
    return sponsorTextSize;
  }

  public void setSponsorTextSize(int sponsorTextSize) {
    this.sponsorTextSize = sponsorTextSize;
  }

  public String getSponsorTextColor() {
    return sponsorTextColor;
  }

  public void setSponsorTextColor(String sponsorTextColor) {
    this.sponsorTextColor = sponsorTextColor;
  }

  /**
   * Any other type, such as OISconst.OVERLAY, has no entry and yields 0, the same value as an
   * unset limit.
   */
  public int getMaxAdSlotsFor(String adCallType) {
    if (maxAdSlots.containsKey(adCallType)) {
      return maxAdSlots.get(adCallType);
    }
    return 0;
  }

  /**
   * Overwrites the preroll entry in maxAdSlots, and resetMaxAdSlots puts it back to 0.
   */
  public void setMaxPrerollAds(int maxPrerollAds) {
    maxAdSlots.put(OISconst.PREROLL, maxPrerollAds);
  }

  public void setMaxMidrollAds(int maxMidrollAds) {
    maxAdSlots.put(OISconst.MIDROLL, maxMidrollAds);
  }

  public void setMaxPostrollAds(int maxPostrollAds) {
    maxAdSlots.put(OISconst.POSTROLL, maxPostrollAds);
  }

  public int getLinearCloseButtonDelay() {
    return linearCloseButtonDelay;
  }

  public void setLinearCloseButtonDelay(int linearCloseButtonDelay) {
    this.linearCloseButtonDelay = linearCloseButtonDelay;
  }

  public int getNonLinearCloseButtonDelay() {
    return nonLinearCloseButtonDelay;
  }

  public void setNonLinearCloseButtonDelay(int nonLinearCloseButtonDelay) {
    this.nonLinearCloseButtonDelay = nonLinearCloseButtonDelay;
  }

  public boolean isLinearAutostart() {
    return linearAutostart;
  }

  public void setLinearAutostart(boolean linearAutostart) {
    this.linearAutostart = linearAutostart;
  }

  public boolean isOpenClickThruExternal() {
    return openClickThruExternal;
  }

  public void setOpenClickThruExternal(boolean openClickThruExternal) {
    this.openClickThruExternal = openClickThruExternal;
  }

  public RelativeLayout getClickThruView() {
    return clickThruView;
  }

  public void setClickThruView(RelativeLayout clickThruView) {
    this.clickThruView = clickThruView;
  }

  public boolean isClickThruAlertEnabled() {
    return clickThruAlertEnabled;
  }

  public void setClickThruAlertEnabled(boolean clickThruAlertEnabled) {
    this.clickThruAlertEnabled = clickThruAlertEnabled;
  }

  public String getClickThruAlertTitle() {
    return clickThruAlertTitle;
  }

  public void setClickThruAlertTitle(String clickThruAlertTitle) {
    this.clickThruAlertTitle = clickThruAlertTitle;
  }

  public String getClickThruAlertMessage() {
    return clickThruAlertMessage;
  }

  public void setClickThruAlertMessage(String clickThruAlertMessage) {
    this.clickThruAlertMessage = clickThruAlertMessage;
  }

  public String getClickThruAlertCancelButtonTitle() {
    return clickThruAlertCancelButtonTitle;
  }

  public void setClickThruAlertCancelButtonTitle(String clickThruAlertCancelButtonTitle) {
    this.clickThruAlertCancelButtonTitle = clickThruAlertCancelButtonTitle;
  }

  public String getClickThruAlertOpenButtonTitle() {
    return clickThruAlertOpenButtonTitle;
  }

  public void setClickThruAlertOpenButtonTitle(String clickThruAlertOpenButtonTitle) {
    this.clickThruAlertOpenButtonTitle = clickThruAlertOpenButtonTitle;
  }

  public boolean isShowLoadingView() {
    return showLoadingView;
  }

  public void setShowLoadingView(boolean showLoadingView) {
    this.showLoadingView = showLoadingView;
  }

  public int getMinBitrate() {
    return minBitrate;
  }

  public void setMinBitrate(int minBitrate) {
    this.minBitrate = minBitrate;
  }
}
