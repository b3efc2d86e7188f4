/*
 * Builds a full-width browsing pane: a web window stacked above a 40 dp button bar with
 * stop/reload, back, forward and open-externally buttons, hidden until a URL is given. The
 * constructor creates the window and its client, then init sets up the window and the pane's
 * layout and animation, then initGui adds the child views and wires every click handler. touch
 * loads a page and shows the pane. hide and close both clear the window and hide the pane, but
 * only close tells the registered CloseListener. The client's start and finish callbacks keep
 * isLoading and the load button's icon in step.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.peltevel.android.model.OISmodel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Vertical LinearLayout whose first child is the web window and whose second is the button bar.
 */
public class OISwebView extends LinearLayout {
    private OISwebViewClient webClient;
    /**
     * Page window shared by every button handler, touch, hide and close.
     */
    private OISwebViewWindow web;
    private ImageButton backButton, forButton, loadButton, expButton;
    private Context context;
    private CloseListener cListener;
    /**
     * Starts true so the stop action matches the cancel icon that initGui puts on the load button
     * before any page has loaded.
     */
    private boolean isLoading = true;
    
    /**
     * Base64 image data, decoded by base2bmp each time a button icon is set.
     */
    private static final String iconCancel = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAQAAADZc7J/AAAAAmJLR0QA/4ePzL8AAAAJcEhZcwAAAEgAAABIAEbJaz4AAAAJdnBBZwAAACAAAAAgAIf6nJ0AAAKsSURBVEjH7ZRNTxNRFIbfc5uBxBUt0CHSTr8M7coNQtp0hp1xhRohJnwUdhL/inv1B1BZkBKJpujGDbSJrlkayjBtCUUK0yZDAuPc62Km35QYXerZzE3OOc/cOfeZC/yPrnCRYQLSN02GiYvc1k+6nr+RdXUUcMTwSNBZDXSCV9tSUVQpuOBnszBx1o5oAlyEc8QSK6/uf7tbK0KvUh+vOzkfDikYgr7Ft1PHkVIZZy7CnRxtACYBYPLF2MLVRsS7ijBYifqc9hIFQ8i7kr63cLU2hkmnunMHZQKg9jUw7VGshCcbMIo4r9MQd0OjYAh7UxlJMXeFtQPjI+pl0gMYhEVQM0qfAnG3bMYdhE51Aoawd3lLUsw94blW2cARyCC3eifKQWijWDZzwrxWSaMAICwuZyTZzAlz2mkaBVCwVhdtLQl8DBSF0/S8lhNkMyOJKQQQEFMZB2i3R9vae07cGVhYXN6SkmZ+4OkBsB1JXjf3Q32shFsAbYjUlpQ0dykww/LCnFZZv6n9RueCUCkYgu7FD0GZATn6WL3YgAoaZGpPNe0FkMZMOXcW4OB93tahsvMJ9rmLq+9DirVLj8gMS47uhOxDbdnZB9AaYkaSzfzAs8NNPTkiX8fdDbW6ER2AqO18y4Tij/XL/WyoXa06fcgL/QBVpz0jKQ2RVNSM4k4g7lGaiAIFvwEwCIuA2wYo5l5TGxCcG8Wsg9iRDBU6yAguuwEWAYdfXNoMKm3WhZib69RGJDzKz8RQdtzQULvs/ZmmSRmYff3gyXXeNaedvrO10aDDx+sU54aWDcaHZGtU3GbYnyLH3YATwgGzErkz9PL7cRpqy7q6jbgwjr6Mj4lvTkqfcVYhHL1BAMSwJPgB0ImOVBSggODHEmJA/2v3Dy7Vbq/+8lr/N+MXW10/c/oWXk4AAAAldEVYdGRhdGU6Y3JlYXRlADIwMTEtMDEtMzFUMTM6NTc6MDEtMDg6MDBBlYuHAAAAJXRFWHRkYXRlOm1vZGlmeQAyMDExLTAxLTMxVDEzOjUwOjE1LTA4OjAw6vEMzwAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAAASUVORK5CYII=";
    private static final String iconFor = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAQAAADZc7J/AAAAAmJLR0QA/4ePzL8AAAAJcEhZcwAAAEgAAABIAEbJaz4AAAAJdnBBZwAAACAAAAAgAIf6nJ0AAAIJSURBVEjHxZVNTxNRFIbfc2f6RTVQS2I/hmpNrBkhRiAxuqG4cWMMbVyVsvIPsPVvSOJGthjdaFtIiIl/wYQF7nQhMbAqC4eETpm597ootdjOvaMQ47mLmcV5nzkfb+YC/zuM0Ax2ETyBTp/nqcCkMWlG/VKEi44aoQEIwHAfV2qO5XzFMRjkX3YocfLk+aNGZG0mtoI0RHCuCkAARRM3l8bAq+LNTFyJULdA4H77w7WHE1lhY/pqK+MHNqIELGCPcHh0sF1cHNchlIA9TMFhaDv7esQAQMPHIQZpoO0cbN8oT2S5LaczowitEyU+yVeEtvPtY2ExnZG2GEUMDHIZ48GbBiW6HXuyvJW/D1CDLX92N3AI6mUTAILEpeyzewVwRSUU937wfOpFLCmIGqy2233dR5j978/mmykVoOcXySGJfFT5+ztPfXcdns5Iwc4YzPvXe7+Co539iqFtwc9dWYslhUlNo7brvoXXa+GPhhjvuvbkwqb1AKAmq40MURM7mCVIFK/XG8W7PmTTOJUziOE1BqAYBAPHLWulmZv3gFH52SHK4TMlBYGjZC23svMeKEiu2UIZ3wkCJaveys/5Z3r/Ta6bAUGilKtvaeW6H4pENLH0rjDn6eRqgATkSefL5jEMnTwkIgYq1ZfWKtI4z/1gUhKJKN02Uwj1i3qQoRdLeLCLyf99/ASYS+VLgZMvYQAAACV0RVh0ZGF0ZTpjcmVhdGUAMjAxMS0wMS0yOFQyMjo0Nzo1My0wODowMKROcskAAAAldEVYdGRhdGU6bW9kaWZ5ADIwMTEtMDEtMjhUMjI6NDc6NTMtMDg6MDDVE8p1AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAABJRU5ErkJggg==";
    private static final String iconBack = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAQAAADZc7J/AAAAAmJLR0QA/4ePzL8AAAAJcEhZcwAAAEgAAABIAEbJaz4AAAAJdnBBZwAAACAAAAAgAIf6nJ0AAAITSURBVEjHzZVNaxNRFIbfc2cmH62SllkYg4UuFKpMhW4FbXEhqFRnpCBi/Qt26f8QXAjSVeJ0I1qR7utGkWIUhdJa6EfMdJMqph9J08w9LhKbTJMZJwak58JdXHgfznnPvecCxzsIojt5bad/lmv9dL4ncgJqAELxORdg6KkHV69/EVg5kP4A4XMqoUcnHxsvtUfXKuOMzgACEnps0jYsCdfsiZ+jyKEjIQB1+XPDkuCsNrFRmkUFBA4H8MrV204+g2XQFd8qKFieS2MZYkDmEAbQkLvAR810cmksQRGybRP4aAnNcvqsTazlprEEWnAlo906kgGBG8m/x3i+MB9fLEV9rCP8wnYzgMDQo/ftYUsy74qp/fzPhFLWyM865cPG5jR2QGC1Xo8Wu/vi4o1qlVTq5WcRSgHwv3/KTXfzJHY8HhA1+dnB81HrgoPSzB3VNkzJvCse7js/EmpQCdm814NDE23DlOB3uPW98Da2WA5tYlMbbcN0QZ9Ua3Utg1VQlkcCS2g8Z4bAXnVlNmkkh2RSXtbnzhYdFJ4qAkxoXS0ALwIpdywxN1h0UGAxwMUQGXgRp4ZwWo711RBFGsV6KEAbxJvBbQdb676NbR1pXoR7Sc/o1QW44QcKICGwVU7f+/pKQHm9V/7GFQBBc80HrJ+Zsp7A1JTOpH+CALWfLsQjvYFj/S8IdPGx1MRdfW3/J34DjnPp5lyvwTQAAAAldEVYdGRhdGU6Y3JlYXRlADIwMTEtMDEtMjhUMjI6NDc6NTMtMDg6MDCkTnLJAAAAJXRFWHRkYXRlOm1vZGlmeQAyMDExLTAxLTI4VDIyOjQ3OjUzLTA4OjAw1RPKdQAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAAASUVORK5CYII=";
    private static final String iconRefresh = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAQAAADZc7J/AAAAAmJLR0QA/4ePzL8AAAAJcEhZcwAAAEgAAABIAEbJaz4AAAAJdnBBZwAAACAAAAAgAIf6nJ0AAAQGSURBVEjHpZVLbJRVFMd/537fN286tFPagOmDpiQEDCCWRzBsbOUlRNBEVoqPBb4wwQRlYaLGRHCBj2BiYoyRiATRaCq6QCUhQSlCFwKCCWiBloIdCmNLZzrMzHePiwKdaQtKOJubnHvP/zz/58IdinNbryVgLKZUdavnN24VUAT9354cgf0kilTGQLiCFTSUunXH9Kw+eAsrqWYcDhl66bFpyiKrV8zf5dARp+9mAEYsaGRc5t7KmfMmzohVu56k/FPZ/Rc7jlK9Zfb0/K4QvKobxgYISE63yZrZZQ+8NvlRr86KRVEMsb74V/V5u8YecUOxLBsYM4UIGX3dWbPkocVbIzW+5sRJuRdQElLlx/NPixq0UqLRrIM/BkAVSVRk6bPLPvBM3jp7ve1X2v4+3yeaCE+pfj8xzRbEI6qJ0KUgmeGOXAMoJymoND2yaKtnCil3/eC2duegnNPBPdKyZE7NZFVE0bBWhk4GyRRVbejoF5R4fcs7EadwyX24d9uundv9k+MGfW25f+2yL8eHRRzXUSdoElHCjK6BwYemF+pqCzjrM/taOfiYYFKWQHBW2Htl4IoM+jmyeZXfksX+r4+EoAQmPH/g7sbc9+7yfbpjCl1cHcryLqrJYslhKQBpUhh0RA2AqvsmNlqcL/o5JCpG7TV9N92jRs2OTEFQqqZH8Xu8th66wdHCaEaAJUAtYcKcpWeoE8MRlNU4aEqT/WShMEybG8FigKkLnmhx+4MftX3+6UqV4S4AdHrHvT3eYG6jvQXpxq+OvhFc5wViq4wUpaDAiU1737LkObqZzYKWUBkABx9CcUOh16bTakcCJHVHUdiM5H6MAYsJ1c8w0EW+VyiXlBanIEvlPerAYHBxCREmPjw0AwaoX9x4j8UcyNIJKSlto/4kP+I3xeYZGwiIU+YiE73OfOcOujCC2lAg2/xcOYUL3u4znAZRLWVjXpHI3K/nTc2JCSBaSbu3sgsfyui3c4KHl785a5FFPiucaqc/KmktjQDlGf14oCJXk7ciCB3y5Onz2zmPlHOl4fCiTTM2uviHA2+foA3ypVwAmCVHlHRSkIK46jsvDhy/EKjL12o0Wftg48vjF1r8Tu+pnsu7GUByo0aZ3wUl84+CqEH9TyLH5v41P2sTzkyZ5ksB0x54vOePnZws3s9FAD5AutdHLtPlNFHlN2uzDxRUxVz0PixsOdb/HX8icb3pUiWdyhFZm2rtWFXXXD7NrcLQR6f+Mth67uyh6K9Du6ivyGAkQKbbWXe19Yd3966f9E2DTArHjQxm/Euc4TTprMhQ724iAkwIvxR8sEYaqLiuEwgC4Mkt/7Eh+ZmYt9BAQBDHLJAoyrdUCEb+27gkkjuQ2zT/F1cCmQQ4PpThAAAAJXRFWHRkYXRlOmNyZWF0ZQAyMDExLTAxLTI4VDIyOjQ3OjUzLTA4OjAwpE5yyQAAACV0RVh0ZGF0ZTptb2RpZnkAMjAxMS0wMS0yOFQyMjo0Nzo1My0wODowMNUTynUAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAAAAElFTkSuQmCC";
    private static final String iconExport = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAQAAADZc7J/AAAAAmJLR0QA/4ePzL8AAAAJcEhZcwAAAEgAAABIAEbJaz4AAAAJdnBBZwAAACAAAAAgAIf6nJ0AAAK1SURBVEjH7ZRPSFRRFMa/c997M9nMqKn9GTUzikI3/ZGhDDHaRIugopWLiDIiCKlFEBXUrpBWSZBIIUS7hEopjQQhS1KyqNCyMAkcTc1khhz1zbv3tJgZm5k3I0a0CDqb++7l3N89937fO8C/EwT6KxBt0ZuL4UbQjtAjwzKEYNJeHOSR2BKAMNagnp4RFFzrqnKzetp2PO8Kg8C/VzcB8Gy7MN545jqOCS9AcXXQ/MgowVaoRLpHZPD4a4fTXL95U6fXrR6JmpHPD4+8bFRJAMZF1FbfqPRZlqAoQpFOXdalqcxQVV75klJZxIo1fNXOhe68sJoxHbmK/otjUKX1Ybo97DIUA0xucyzcqs4vPZ6fwRwmgDQyscqqc7+v6O7FxwQAwBBMomWu4V7WREAHnOG5ko1lLd4SwRIgzYSumB34ZFRPdrfvGuwAVJwKEYk1OHSMBoY0Tcq5Yl/Zg9Vey5K6eCpuBwfNppxcaqYTQ6P30ddBmQgCAETiiyuGAC4ruDwH6oq8YcmWdtLc2XXrZv+Y6bw6s69nsgF9EDoHE30Q5zUGzjJ8pzdsD0socehHU1vnkwpVsGX/RM+7grv+EASUNb8hqYLoe7ryy446wJq4Ipva8biSCSOBlaK80G8AeoLQqQEFuwuLJXhAXBtAB8AMZ0Fp/XKPAwZgYWEAABSVu6AgWq3vrxCK5BhSSIvtJrYDGEDOWgEGvQlhOOY1JqJU/7OeYg3knjb8mNS/SIQQPTRdO0gJwNvDLrZmLWsY36I1pW0mdgAD6A32InY0NEiAaTEAjtqTNUgAIuIKCWYipXgxAAdjTzabSUkeCDY8mmTYVYgDOLQZqs065dMoOY/AnCGzIXW7alFACY1xwF8zsUKla1eMWb3fj2mbYnHfBvLSGCuWO2UH/HHQArPUN/kftvgJah8N02s0QRkAAAAldEVYdGRhdGU6Y3JlYXRlADIwMTEtMDEtMjhUMjI6NDc6NTMtMDg6MDCkTnLJAAAAJXRFWHRkYXRlOm1vZGlmeQAyMDExLTAxLTI4VDIyOjQ3OjUzLTA4OjAw1RPKdQAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAAASUVORK5CYII=";
    
    
    public OISwebView(Context context){
        super(context);
        // The window is built before init and initGui run, because both use it right away.
        web = new OISwebViewWindow(context);
        // Routes a close raised inside the window through close(), so this pane's own listener
        // hears about it too.
        web.setCloseListener(new OISwebViewWindow.CloseListener() {
			public void onClose() {
				close();
			}
		});
        // The client must exist before init, which attaches it to the window, and before initGui,
        // which registers the loading listener on it.
        webClient = new OISwebViewClient();

        // Stored before initGui, which builds every child view from this field.
        this.context = context;

        init();
        
        initGui();
    }


	/**
	 * Runs before initGui, so the pane is already GONE and vertical when its children are added.
	 */
	private void init(){
        WebSettings webSettings = web.getSettings();
        
        webSettings.setJavaScriptEnabled(true);
        // With popups and multiple windows turned off, pages with JavaScript cannot open a second
        // window outside this pane.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(true);
        web.setWebViewClient(webClient);
        web.setClickable(true);

        // Starts hidden; only touch makes the pane visible.
        setVisibility(View.GONE);
        setOrientation(LinearLayout.VERTICAL);
        // Attaches the slide-up animation built by animation() to the pane itself.
        setAnimation(animation());
	}
	
	// Decodes a Base64-encoded image into a bitmap.
	private Bitmap base2bmp(String s){
		// Base64.DEFAULT is the standard alphabet with padding, the format the icon constants use.
		byte[] bb = Base64.decode(s, Base64.DEFAULT);

		InputStream is = new ByteArrayInputStream(bb);
		// BitmapDrawable decodes the image from the stream; getBitmap returns the decoded pixels.
		BitmapDrawable bmpDr = new BitmapDrawable(is);
		return bmpDr.getBitmap();
	}
	
    private void initGui(){
        // Weight 1 lets the window take all the height the fixed-height button bar leaves over.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        addView(web, lp);

        LinearLayout buttonbar = new LinearLayout(context);
        // Converts 40 dp to pixels; with a density of 2.0 this gives 80 px, and the (int) cast
        // drops any fraction.
        int height = (int)(40 * context.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
       
        buttonbar.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(buttonbar, params);
        // Uses the platform's built-in bottom bar drawable as the bar's background.
        buttonbar.setBackgroundResource(android.R.drawable.bottom_bar);

        loadButton = new ImageButton(context);
        loadButton.setImageBitmap(base2bmp(iconCancel));
        loadButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
            	// A single button does two jobs: while a load is running it stops it, and once the
            	// load is done it reloads.
            	if(isLoading)
            		web.stopLoading();
            	else
            		web.reload();
			}
        });
        buttonbar.addView(loadButton);

        backButton = new ImageButton(context);
        backButton.setImageBitmap(base2bmp(iconBack));
        backButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				web.goBack();
			}
        });
        buttonbar.addView(backButton);

        forButton = new ImageButton(context);
        forButton.setImageBitmap(base2bmp(iconFor));
        forButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				web.goForward();
			}
        });
        buttonbar.addView(forButton);

        expButton = new ImageButton(context);
        expButton.setImageBitmap(base2bmp(iconExport));
        // Passes the current page to another app and then hides this pane.
        expButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(web.getUrl()));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
                // Activity, such as the one OISmodel.getContext() returns.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OISmodel.getContext().startActivity(intent);
                // Calls hide rather than close, so the CloseListener does not fire when a page is
                // handed off this way.
                hide();
			}
        });
        buttonbar.addView(expButton);
        
        // Keeps isLoading and the load button's icon in step as the client reports a page starting
        // and finishing, which is what decides whether the load button stops or reloads.
        webClient.setClientListener(new OISwebViewClient.ClientListener() {
			public void onStart() {
				isLoading = true;
				// The bitmap is decoded again from Base64 on each callback and never cached.
				loadButton.setImageBitmap(base2bmp(iconCancel));
			}
			public void onFinish() {
				isLoading = false;
				loadButton.setImageBitmap(base2bmp(iconRefresh));				
			}
		});
    }
    /**
     * Slides the pane from a full parent height below its place (y 1.0) up to its place (y 0.0),
     * with no sideways movement.
     */
    private Animation animation(){
		TranslateAnimation animation = new TranslateAnimation(
									 Animation.RELATIVE_TO_PARENT, 0.0f,
									 Animation.RELATIVE_TO_PARENT, 0.0f,
									 Animation.RELATIVE_TO_PARENT, 1.0f,
									 Animation.RELATIVE_TO_PARENT, 0.0f);
		// 200 ms, speeding up as it goes because of the AccelerateInterpolator.
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
    }
    
    /** 
     * Interface listener used as a callback when the pane is closed.
     */
    public interface CloseListener{
    	/**
    	 * Called by close() after the pane has been cleared and hidden.
    	 */
    	public void onClose();
    }
	
    /**
     * Clears what the window shows, its cache and its back/forward history, then hides the pane
     * without telling the listener; after this, back and forward have nothing to go to.
     */
    public void hide(){
		web.clearView();
		// Passing true clears the cache kept on disk as well as the one in memory.
		web.clearCache(true);
		web.clearHistory();
		web.clearFocus();
		setVisibility(View.GONE);
    }

    /**
     * Does the same clearing and hiding as hide, then tells the listener if one is set.
     */
    public void close(){
		web.clearView();
		web.clearCache(true);
		web.clearHistory();
		web.clearFocus();
		setVisibility(View.GONE);
		// A null listener is allowed, and close then only hides the pane.
		if(cListener != null)
			cListener.onClose();
	}
	
	/**
	 * Replaces any listener set earlier; passing null stops the notices.
	 */
	public void setCloseListener(CloseListener cl){
		cListener = cl;
	}
	
	/**
	 * Starts loading the given URL, then shows the pane and puts focus on the window so that input
	 * goes to the page.
	 */
	public void touch(String s){
		web.loadUrl(s);
		setVisibility(View.VISIBLE);
		web.requestFocus();		
	}
}
