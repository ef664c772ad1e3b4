/*
 * A WebView that shows an HTML page styled with fonts from the app's assets and reports the text
 * the user clicks. init must run first: it stores the font, context and gesture filter, then
 * installs the client, the "Android" script bridge, zoom and touch handling. loadHtmlPage builds
 * the page through buildHtml, whose click script highlights the clicked text and sends it through
 * WebAppInterface.showToast to onTextSelected. Finished loads reach onPageLoaded. Both hooks are
 * empty, so a subclass overrides them.
 */
package com.pellatro.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class CWebView extends WebView 
{
	/**
	 * Exposed to page script as "Android". The click script from getClickScript calls
	 * showToast on every click.
	 */
	public class WebAppInterface {
	    Context context;

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context context) 
	    {
	        this.context = context;
	        
	    }

	    /** Receives the text clicked in the web page. */
	    @JavascriptInterface
	    public void showToast(String text) 
	    {
	    	// Text of 9048 characters or more is dropped, as is "undefined" (no value, textContent
	    	// or text on the target) and text with "@font-face", which comes from an element that
	    	// encloses the style block. Null text throws here. The call runs on the WebView's
	    	// bridge thread, not the UI thread.
	    	if( text.length() < 9048 && text.compareTo("undefined") !=0 && !text.contains("@font-face") )
		        onTextSelected( text );
	    }
	}
	
	/**
	 * Filled only by init, which sets context before setWebViewClient builds the bridge from it.
	 */
	private Context context;
	private String initialText;
	private TextView textView;
	private SimpleGestureFilter gestureFilter;
	private String fontFamily;
	private boolean zoomControlsEnabled;

	public CWebView(Context context) 
	{
		super(context);
	}
	
	public CWebView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public CWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private String buildMapHtml(String llLat, String llLong)
	{
	    // Builds a Maps JavaScript API fragment centered on the given coordinates at zoom 6, with
	    // weather and cloud layers; both strings go into the script unquoted, so they must be
	    // numeric literals.
	    return " <style>\n"+
	      "      #map-canvas {\n"+
	      "        height: 100%;\n"+
	      "        margin: 0px;\n"+
	      "        padding: 0px;\n"+
	      "        background-color: #FFFFFF;"+
	      "        background-image: none; "+     
	      "      }\n"+
	      "    </style>"+
	      "<script src=\"https://maps.googleapis.com/maps/api/js?v=3.exp&sensor=false&libraries=weather\"></script>\n"+
	      "    <script>\n"+
	      "function initialize() {\n"+
	      "  var mapOptions = {\n"+
	      "    zoom: 6,\n"+
	      "    center: new google.maps.LatLng("+llLat+","+llLong+")\n"+
	      "  };\n"+
	      "\n"+
	      "  var map = new google.maps.Map(document.getElementById('map-canvas'),\n"+
	      "      mapOptions);\n"+
	      "\n"+
	      "  var weatherLayer = new google.maps.weather.WeatherLayer({\n"+
	      "    temperatureUnits: google.maps.weather.TemperatureUnit.CELCIUS\n"+
	      "  });\n"+
	      "  weatherLayer.setMap(map);\n"+
	      "\n"+
	      "  var cloudLayer = new google.maps.weather.CloudLayer();\n"+
	      "  cloudLayer.setMap(map);\n"+
	      "}\n"+
	      "\n"+
	      "google.maps.event.addDomListener(window, 'load', initialize);\n"+
	      "\n"+
	      "    </script>";
	}
	
	private void findAllText(String text)
	{
		
		Method findAllAsyncMethod = null;
		Method setFindIsUpMethod = null;
		try
		{
		    // WebView's declared methods are scanned by name so that findAllAsync is called only
		    // if the class declares it, and setFindIsUp is made accessible for reflection.
		    for ( Method m : WebView.class.getDeclaredMethods ())
		    {
		        if ( m.getName().equals( "setFindIsUp" ))
		        {
		        	setFindIsUpMethod = m;
		            m.setAccessible(true);
		        }
	            if (m.getName().equals("findAllAsync"))
	            {
	            	findAllAsyncMethod = m;
	                m.setAccessible(true);
	            }
		    }
		}
		catch (Exception e)
		{
		    Log.e("ERR", e.getMessage());
		}
		if(text == null || text.equals(""))
			return;
		if ( findAllAsyncMethod != null )
			try {
				// Surrounding whitespace is trimmed, so " cat " searches for "cat".
				findAllAsync(text.trim());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		if ( setFindIsUpMethod != null )
			try {
				setFindIsUpMethod.invoke(this, true);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	}
	
    /**
     * Script to find and highlight the clicked text.
     */
    private String getClickScript()
    {
    	// The listener sits on the document, so each click sends the target's value, textContent
    	// or text to Android.showToast, a name that must match addJavascriptInterface. doSearch
    	// strips earlier highlight markup in all three attribute quotings, then wraps the clicked
    	// text in a bold highlight span. A JavaScript replace with a string pattern changes only
    	// the first match.
    	return "<script type=\"text/javascript\">"+
    		"function doSearch(text) {\n"+
    		"    var innerHTML = document.body.innerHTML;\n"+
    		"        innerHTML = innerHTML.replace(\"<b><span class='highlight'>\",\"\");\n"+
    		"        innerHTML = innerHTML.replace(\"<b><span class=highlight>\",\"\");\n"+
    		"        innerHTML = innerHTML.replace(\"<b><span class=\\\"highlight\\\">\",\"\");\n"+
    		"        innerHTML = innerHTML.replace(\"</span></b>\",\"\");\n"+
    		"    var index = innerHTML.indexOf(text);\n"+
    		"    if ( index >= 0 )\n"+
    		"    { \n"+
    		"     innerHTML = innerHTML.replace(text,\"<b><span class='highlight'>\"+text+\"</span></b>\");\n"+ 
    		"\t\tdocument.body.innerHTML = innerHTML;\n"+
    		"    }\n"+
    		"\t}\n"+
    		"document.addEventListener('click', function(e) {\n"+
    		"    e = e || window.event;\n"+
    		"    var target = e.target || e.srcElement,\n"+
    		"        text = e.target.value || e.target.textContent || e.target.text; \n\n"+
    		
    		"\t\tdoSearch(text);"+
    		"Android.showToast(text);   \n"+
    		"    }, false);"+ 
    	"</script>";
    }
    
    private String buildHtml(Context context,String html)
	{
	    String font = fontFamily;
	    String bold = font+"-bold";
	    String style="<head><style>";
	    // Bundle font by css for styling
	    style+="@font-face {font-family: '"+font+"';src: url('file:///android_asset/fonts/"+font+".ttf');}";
	    style+="@font-face {font-family: '"+bold+"';src: url('file:///android_asset/fonts/"+bold+".ttf');}";
	    style+="body {font-family: '"+font+"';background: -webkit-gradient(linear, left top, right bottom, color-stop(0%,rgba(247,251,255,1)), color-stop(100%,rgba(157,206,242,1))) no-repeat;}";
	    style+="a { text-decoration: none; }";
	    style+="td.hbold, b.hbold {font-family: '"+bold+"';font-weight: bold;}";
	    style+=".hhead {font-family: '"+bold+"';font-weight: bold;font-size:14px}";
	    style+="div.hhead {  background: -webkit-gradient(linear, left top, left bottom, color-stop(35%,rgba(1,200,229,1)), color-stop(78%,rgba(136,191,232,1)), color-stop(100%,rgba(112,176,224,1))) no-repeat;   border-radius: 6px;\n"+ 
	    		"  border: 1px solid #808080;\n  color: #000;\n  padding: 10px 10px 10px 10px;"+
	    		"  text-align: center;}";
	    style+="#header-wrap {\n  font-family: '"+bold+"';font-weight: bold;font-size:14px;  background: -webkit-gradient(linear, left top, left bottom, color-stop(35%,rgba(160,200,229,1)), color-stop(78%,rgba(136,191,232,1)), color-stop(100%,rgba(112,176,224,1))) no-repeat;   border-radius: 0px;\n"+ 
	    		"  border: 1px solid #808080;\n  color: #000;\n  padding: 10px 10px 10px 10px;"+
	    		"  text-align: center;    \n    left: 0px; right:0px;position:fixed;\n    top: 0;\n    z-index: 1;\n}\n";	    
	    // highlight is the class the click script wraps around found text; the transparent tap
	    // color stops the WebView's tap flash.
	    style+=".highlight { background-color:#A0E0FA; }* {-webkit-tap-highlight-color:rgba(0,0,0,0);}\n";
	    style+="#container{ \n"+
	    		"font-family: '"+font+"';     background: -webkit-linear-gradient(bottom right, rgba(160,200,229,1), rgba(255,255,255,1)) no-repeat;"+
	    		"border-left: 1px dashed blue;border-right: 1px dashed blue; margin: 0px 0px 0px 0px;padding:0px 5px 0px 5px;right:0px;left:0px;\n"+
	    		"}\n";
	    style+="img.brd {\n  border-radius: 6px; \n"+
	    		"  border: 1px solid #808080;\n-webkit-border-top-left-radius: 6px;"+
	    		"-webkit-border-top-right-radius: 6px;"+	    		
	    		"background: -webkit-gradient(linear, left top, left bottom, color-stop(0%,rgba(0,0,0,.3)), color-stop(100%,rgba(255,255,255,0)));\n"+
	    		"}";
	    style+="img.shdbrd{"+
	    		"box-shadow: 0px 0px 10px 4px rgba(119, 119, 119, 0.75);\n"+
	    		"-moz-box-shadow: 0px 0px 10px 4px rgba(119, 119, 119, 0.75);\n"+
	    		"-webkit-box-shadow: 0px 0px 4px 4px rgba(119, 119, 119, 0.75);\n"+    		
 	    		"}";
	    style+="img.shd {\n"+
	    		    "    -webkit-filter: drop-shadow(12px 12px 25px rgba(0,0,0,0.5));\n"+
	    		    "    filter: url(#drop-shadow);\n"+
	    		    "    -ms-filter: \"progid:DXImageTransform.Microsoft.Dropshadow(OffX=12, OffY=12, Color='#444')\";\n"+
	    		    "    filter: \"progid:DXImageTransform.Microsoft.Dropshadow(OffX=12, OffY=12, Color='#444')\";\n"+
	    		"}";	
	    style+="</style></head>";	   
	    return "<html>" +
				style +
				getClickScript() +
				"<body>" +
				html +
				"</body>" +
				"</html>";    	    
	}
	
    /**
     * Zoom in percent, the unit setInitialScale takes; written by applyZoom and saveZoom.
     */
    int zoomLevel;
    private void applyZoom( boolean updatePage, int level ){
        this.zoomLevel = level;
        this.setInitialScale(level);
        if ( updatePage )
            this.reload();
    }

    private void loadPage( String url ){
        this.getSettings().setJavaScriptEnabled(true);
        this.loadUrl(url);
    }

    private int saveZoom(){
        try
        {
            // getScale gives a factor, so 1.5 becomes 150, the form setInitialScale takes; on an
            // exception 0 is stored, which setInitialScale treats as the default scale.
            int z = (int) (this.getScale() * 100);
            this.zoomLevel = z;
            return z;
        }
        catch(Exception e)
        {
            Log.e("******ZOOM ! ", "Exception SaveZoom()  ::" + e.getMessage());
            return 0;
        }

    }
    
	@SuppressLint("AddJavascriptInterface")
	private void setWebViewClient(WebView webview)
	{
		// An overload taking a WebView, separate from the inherited
		// setWebViewClient(WebViewClient) it calls; the passed view gets the client, the script
		// setting and the bridge.
		webview.setWebViewClient(null);
		webview.setWebViewClient(new WebViewClient() 
		{
		    @Override
		    public void onPageFinished(WebView view, String url) 
		    {
		    	// about:blank and empty URLs never reach onPageLoaded. A finished page is no error.
		    	if(url.compareTo("about:blank") != 0 && url.compareTo("") != 0)
		    		onPageLoaded(url, false);
		    	else
		    		super.onPageFinished(view, url);
		    }

		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) 
		    {
		        super.onPageStarted(view, url, favicon);
		    }

		    @Override
		    public void onScaleChanged(WebView view,float oldScale,float newScale)
		    {
		        super.onScaleChanged(view, oldScale, newScale);
		    }
		    
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
		    {
		    	// URLs without google.com are loaded here by loadUrl and the method returns false;
		    	// a null url makes contains throw, which also ends in false.
		    	try
		    	{
	            if (!url.contains("google.com"))
	            {// load the url normally
	                view.loadUrl(url);
	                return false;
	            }
		    	}
		    	catch (Exception e)
		    	{
		    		return false;
		    	}
	            // A google.com URL returns true, so the WebView does not go there; a missing query
	            // or a pair without "=" throws inside the parsing and is swallowed, with the same
	            // result.
	            try {
	                // parse the query parameters of the address
	                Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	                String query = new URL(url).getQuery();
	                String[] query_array = query.split("&");
	                for(String pair : query_array ){
	                    int idx = pair.indexOf("=");
	                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	                }
	            } 
	            catch (Exception e){ }
	            return true;
	        }		    
		});
		// Script must be on for the click script and the bridge to work.
		webview.getSettings().setJavaScriptEnabled(true); 
	    // The page script's Android.showToast calls reach onTextSelected through this bridge.
	    webview.addJavascriptInterface(new WebAppInterface(context), "Android");

	}

	private void setZoomScale( int scale )
	{
	    // Same as applyZoom with a reload, but zoomLevel keeps its old value.
	    this.setInitialScale(scale);
	    reload();
	}

	/*
	 * For html view use loadHtmlPage() method.
	 * The font is loaded from assets/fonts/<name>.ttf, and <name>-bold.ttf
	 * is used for bold items.
	 */
	public void init( Context context, SimpleGestureFilter gestureFilter,String fontName, String initialText, boolean zoomControls )
	{		
		fontFamily = fontName;
		// An empty name becomes helvetica, which then needs helvetica.ttf and helvetica-bold.ttf
		// in the assets; a null name throws.
		if( fontName.equals("") )
			fontFamily = "helvetica";
		this.context = context;
		this.gestureFilter = gestureFilter;
		this.initialText = initialText;
		this.zoomControlsEnabled = zoomControls;
		textView = new TextView(context);

		setWebViewClient(this);
		this.getSettings().setBuiltInZoomControls(true);
		// Built-in zoom is always on; true only hides the on-screen buttons and leaves pinch zoom.
		if( zoomControls )
			this.getSettings().setDisplayZoomControls(false);
		this.getSettings().setSupportZoom( true );
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setAppCacheEnabled(true);
		this.setOnTouchListener(new View.OnTouchListener() 
		{
	        @Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
                // Each touch goes to the gesture filter when one was given; returning false lets
                // the WebView still scroll, zoom and click.
                if( CWebView.this.gestureFilter != null)
                	CWebView.this.gestureFilter.onTouchEvent(event);
		        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
		        if (result != null) 
		        {
		        	String info = "getExtra = " + result.getExtra() + "\t\t Type=" + result.getType();
		        }
	            return false;
	        }
		});
	}

	public String getJsResult( String method, String params )
	{
		return "";		
	}
	
	/**
	 * Called from onPageFinished for any URL but about:blank or empty, always with error false.
	 */
	public void onPageLoaded(String tag, boolean error)
	{
	}

	/**
	 * Reached through showToast on the bridge thread, so an override that touches views has to
	 * post to the UI thread.
	 */
	public void onTextSelected(final String text)
	{
	}
	
	/** Loads current html content to screen. */
	public void loadHtmlPage()
	{
		// The body is empty, so the page holds only the styles and the click script; init must
		// have set fontFamily first.
		String data = buildHtml( context, "" );
		String mimeType = "text/html";
		String encoding = "utf-8";
		this.loadDataWithBaseURL("", data, mimeType, encoding, null);	
	}	
}
