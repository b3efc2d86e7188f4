package it.gcacace.android.socialbuttons;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for android-social-buttons' FacebookSharesButton: shares the page's url (see SharesButton). */
public class FacebookSharesButton extends SharesButton {

    public FacebookSharesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
