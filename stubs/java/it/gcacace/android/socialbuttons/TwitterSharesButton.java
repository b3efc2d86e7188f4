package it.gcacace.android.socialbuttons;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for android-social-buttons' TwitterSharesButton: shares "prefix url suffix" (see SharesButton). */
public class TwitterSharesButton extends SharesButton {

    private String prefix;
    private String suffix;

    public TwitterSharesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSharesPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSharesSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    String shareText() {
        return (prefix != null ? prefix + " " : "") + sharesUrl + (suffix != null ? " " + suffix : "");
    }
}
