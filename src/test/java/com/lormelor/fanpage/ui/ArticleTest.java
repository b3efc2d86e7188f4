/*
 * UI tests that drive MainActivity under Robolectric against the LocalServer content API. They use
 * inherited helpers such as openMain, waitFor, find and run, plus MenuAndHomeTest.visiblePage, so
 * only the page on screen is searched. openArticle is the shared entry point, and other test
 * classes reuse it. Screens fill in only after the server answers, so each step polls with waitFor
 * before reading a view directly.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lormelor.fanpage.ui.MenuAndHomeTest.visiblePage;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.util.FontsUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Reading: an article from the home feed, its font size, the swipe to the next one, its share bar, its author and category links, a story. */
// a tall screen: the lists lay out a whole article without scrolling
@Config(qualifiers = "h2000dp")
public class ArticleTest extends AppTest {

    /**
     * Reads the article's visit count by parsing the JSON from the light content endpoint on
     * LocalServer's port and taking its visits field. IOException is rethrown unchecked so the
     * method can be called inside waitFor lambdas.
     */
    static long visits(String id) {
        try {
            return new ObjectMapper().readTree(new URL("http://localhost:" + LocalServer.start().port + "/rest/0.5/content/" + id + "?light=true"))
                    .get("visits").asLong();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the home feed and taps the article with this title. */
    static MainActivity openArticle(String title) throws Exception {
        MainActivity main = openMain(new Intent());
        // The first wait is for the feed to show the title; the second, after the click, is for
        // the article page, which shows the same title.
        assertTrue(waitFor(() -> find(visiblePage(main), title) != null));
        View row = find(visiblePage(main), title);
        // Climbs from the title's TextView to the direct child of the RecyclerView, the row view
        // whose click opens the article.
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        row.performClick();
        assertTrue(waitFor(() -> find(visiblePage(main), title) != null));
        return main;
    }

    @Test
    public void articleFromTheHomeFeedShowsItsTextIsCountedTakesTheFontSizeAndSwipesToTheNext() throws Exception {
        // The count is read before opening, so the visit that the opening adds shows as before +
        // 1.
        long before = visits("c1");
        MainActivity main = openArticle("Spaghetti alla carbonara");
        String paragraph = "La carbonara si prepara in pochi minuti con ingredienti semplici.\n\n";
        assertTrue(waitFor(() -> find(visiblePage(main), paragraph) != null));
        assertTrue(waitFor(() -> visits("c1") == before + 1));
        // its picture, from the server
        assertTrue(waitFor(() -> ((ImageView) visiblePage(main).findViewById(R.id.thumbHighres)).getDrawable() != null));

        // the size chosen in the settings reaches the open article
        FontsUtils.setFontSize(24f, main);
        // run(100) gives the new setting time to reach the article's text views before the size is
        // read.
        run(100);
        // 24 sp is converted to pixels with the screen's display metrics, and the paragraph's text
        // size must match it to within 0.01.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, main.getResources().getDisplayMetrics());
        assertEquals(px, find(visiblePage(main), paragraph).getTextSize(), 0.01f);

        // the next article of its area (ricette), newest first
        ((ViewPager) main.findViewById(R.id.pager_contents)).setCurrentItem(1);
        assertTrue(waitFor(() -> find(visiblePage(main), "Tiramisù al caffè") != null
                && find(visiblePage(main), "Montate i tuorli con lo zucchero e unite il mascarpone.\n\n") != null));
    }

    @Test
    public void shareBarSharesTheArticle() throws Exception {
        MainActivity main = openArticle("Spaghetti alla carbonara");
        // The share bar appears only after the article has loaded.
        assertTrue(waitFor(() -> visiblePage(main).findViewById(R.id.button_share) != null));
        visiblePage(main).findViewById(R.id.button_share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent carrying the article's page URL
        // as text and its title as subject.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://www.newsportal.example/ricette/primi/spaghetti-alla-carbonara/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Spaghetti alla carbonara", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // button_share_wa starts an intent whose data holds the title and the article URL,
        // form-encoded (spaces as '+') with a ref query parameter added to the URL.
        visiblePage(main).findViewById(R.id.button_share_wa).performClick();
        assertEquals("whatsapp://send?text=Spaghetti+alla+carbonara+http%3A%2F%2Fwww.newsportal.example%2Fricette%2Fprimi%2Fspaghetti-alla-carbonara%2F%3Fref%3Dwha",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Taps the link with this text in the article's text. */
    static void tapLink(MainActivity main, String paragraph, String link) {
        TextView text = find(visiblePage(main), paragraph);
        Spanned spanned = (Spanned) text.getText();
        // Every ClickableSpan whose covered text equals link is clicked with the TextView as its
        // widget. If no span matches, nothing happens and the caller's next wait fails.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class))
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(link))
                span.onClick(text);
    }

    @Test
    public void authorAndCategoryLinksOfAnArticleOpenTheirPages() throws Exception {
        MainActivity main = openArticle("Lasagne al forno");
        String paragraph = "Altre ricette di Giulia Rossi tra i Primi piatti.\n\n";
        assertTrue(waitFor(() -> find(visiblePage(main), paragraph) != null));
        // The author link opens the author page, which must show the bio, the name and another
        // content by that author.
        tapLink(main, paragraph, "Giulia Rossi");
        assertTrue(waitFor(() -> find(visiblePage(main), "Cuoca e autrice di ricette della tradizione italiana.") != null));
        assertTrue(find(visiblePage(main), "Giulia Rossi") != null);
        assertTrue(waitFor(() -> find(visiblePage(main), "Il menu della vigilia") != null));

        // Back returns to the article, whose paragraph is found again before the category link is
        // tapped.
        main.onBackPressed();
        assertTrue(waitFor(() -> find(visiblePage(main), paragraph) != null));
        tapLink(main, paragraph, "Primi piatti");
        assertTrue(waitFor(() -> find(visiblePage(main), "Primi piatti") != null
                && find(visiblePage(main), "Spaghetti alla carbonara") != null));

        // a topic page shows its first content, then the others two by two: all three of Cioccolato's
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsportal.example/ingredienti/cioccolato/")));
        assertTrue(waitFor(() -> find(visiblePage(main), "Tiramisù al caffè") != null
                && find(visiblePage(main), "Dolci al cioccolato: dieci idee") != null && find(visiblePage(main), "Il cioccolato fondente fa bene?") != null));
    }

    @Test
    public void storyOpensTheArticlesOfItsNewsBoxToSwipe() throws Exception {
        // Starting MainActivity with a story link opens the story page with its title and its news
        // box.
        MainActivity main = openMain(new Intent().setData(Uri.parse("http://www.newsportal.example/storie/natale-in-cucina/")));
        assertTrue(waitFor(() -> find(visiblePage(main), "Natale in cucina") != null && find(visiblePage(main), "Il menu delle feste") != null));
        ((View) find(visiblePage(main).findViewById(R.id.links_container), "Lasagne al forno").getParent()).performClick();
        assertTrue(waitFor(() -> find(visiblePage(main), "Preparate il ragù il giorno prima: sarà più saporito.\n\n") != null));

        ViewPager pager = main.findViewById(R.id.pager_contents);
        // The pager holds the articles of the box, so moving back one page shows the article
        // listed before the one opened.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        assertTrue(waitFor(() -> find(visiblePage(main), "Un menu completo da preparare con anticipo.\n\n") != null));
    }
}
