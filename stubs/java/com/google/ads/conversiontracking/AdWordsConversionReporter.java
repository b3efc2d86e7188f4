package com.google.ads.conversiontracking;

import android.content.Context;

/** Stand-in for AdWords conversion tracking: accepts the report and sends nothing. */
public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean repeatable) {
    }
}
