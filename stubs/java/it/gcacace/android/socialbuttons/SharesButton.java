package it.gcacace.android.socialbuttons;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the common part of android-social-buttons' share buttons: a button that shows a page's
 * share count after its label and, when tapped, shares the page. The networks' share-count services
 * cannot be reached here, so fetchShares finds no count.
 */
class SharesButton extends Button {

    private final CharSequence label;
    String sharesUrl;
    private boolean hideIfZero;

    SharesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
        setOnClickListener(v -> getContext().startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText()), label)));
    }

    String shareText() {
        return sharesUrl;
    }

    public void setSharesUrl(String url) {
        sharesUrl = url;
    }

    public void setHideIfZero(boolean hideIfZero) {
        this.hideIfZero = hideIfZero;
    }

    public void fetchShares() {
        onSharesDownloaded(null);
    }

    /** A null or zero count shows the label alone, or hides the button when hide-if-zero is set. */
    public void onSharesDownloaded(Long shares) {
        boolean none = shares == null || shares == 0;
        setVisibility(none && hideIfZero ? GONE : VISIBLE);
        setText(none ? label : label + " " + UIUtils.numberToShortenedString(getContext(), shares));
    }
}
