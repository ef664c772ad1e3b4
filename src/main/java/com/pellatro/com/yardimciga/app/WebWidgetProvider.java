/*
 * Drives a home-screen widget that shows the result of a stored text command as an image of
 * rendered HTML. updateWidget reads the command saved under "staWidgetCommand", shows E8, hides
 * the refresh button u1 and runs the command through CEYDActivity.call. The returned HTML is
 * loaded into an off-screen WebView, whose page reports its size back through resize. After two
 * one-second delays the view is laid out at that size and drawn into a bitmap, which
 * updateWidgetImage pushes to every instance of the widget. The refresh button's broadcast comes
 * back through onReceive and starts the same path again.
 */
package com.pellatro.com.yardimciga.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

public class WebWidgetProvider extends AppWidgetProvider {

    /**
     * Each widget's refresh action is this prefix followed by the widget's id, e.g.
     * "SYNC_CLICKED_42", which onReceive splits back into 42.
     */
    final static private String SYNC_ACTION_PREFIX = "SYNC_CLICKED_";

    private static String[] defaultLabels = {
            "alışveriş listesi cmdwidget",
            "hatırlatma tipinde listele",
            "notlarım",
    };
    private static int clickCount = 0;
    private static Bitmap snapshot = null;
    private static Canvas snapshotCanvas = null;

    private WebView webView;
    /**
     * Pixel size of the page, written by resize and read by the delayed layout and draw steps.
     * Zero means no size has been reported yet.
     */
    int height = 0;
    int width = 0;

    private WindowManager windowManager;

    private PendingIntent createSyncIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, getClass());
        // The id goes into the action because PendingIntents with the same request code are told
        // apart by their Intent. This gives each widget its own refresh intent instead of one
        // shared intent.
        intent.setAction(action + appWidgetId);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String address) {
            // run is called straight away, so this body executes on the thread that delivers
            // onPageFinished rather than being posted.
            new Runnable()
            {
                public void run()
                {
                    try {
                        webView.setVisibility(View.VISIBLE);

                        webView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                        webView.invalidate();
                        webView.requestLayout();

                        // ask the page for its content size, reported back through resize()
                        webView.loadUrl("javascript:MyApp.resize(" +
                                "Math.max(document.body.scrollWidth, document.body.offsetWidth," +
                                "document.documentElement.clientWidth, document.documentElement.scrollWidth," +
                                " document.documentElement.offsetWidth ),"+
                                "Math.max(document.body.scrollHeight, document.body.offsetHeight," +
                                "document.documentElement.clientHeight, document.documentElement.scrollHeight," +
                                " document.documentElement.offsetHeight ))");

                        // A Handler built without a looper argument posts to the current thread's
                        // looper. The layout step runs one second after the page finishes, and the
                        // draw step runs two seconds after.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // nothing to draw until resize() has reported a height
                                if (WebWidgetProvider.this.height == 0) {
                                    return;
                                }

                                // Both measure specs are EXACTLY. The width spec takes the larger
                                // of width and height and the height spec the smaller, while
                                // layout below uses width and height as they are.
                                webView.measure(
                                        View.MeasureSpec.makeMeasureSpec(width < height ? height : width, View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(width >= height ? height : width, View.MeasureSpec.EXACTLY));
                                webView.layout(0, 0, width, height);


                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The bitmap is width by height pixels at four bytes per
                                        // pixel, e.g. 1080 by 750 takes about 3.2 MB.
                                        snapshot = Bitmap.createBitmap(width, height,
                                                Bitmap.Config.ARGB_8888);

                                        snapshotCanvas = new Canvas(snapshot);

                                        webView.draw(snapshotCanvas);

                                        if (context != null) {
                                            try {
                                                updateWidgetImage(context, snapshot);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The canvas is detached and the bitmap recycled right
                                        // after sending, so each draw allocates a fresh bitmap.
                                        if (snapshotCanvas != null) {
                                            snapshotCanvas.setBitmap(null);
                                            snapshotCanvas = null;
                                        }

                                        if (snapshot != null) {
                                            snapshot.recycle();
                                        }

                                        snapshot = null;
                                    }
                                }, 1000);

                            }
                        }, 1000); // give the page time to report its size before measuring



                    }catch(IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }
            }.run();
        }

    };


    private Context context;

    /**
     * Must run before any page size can arrive. It sets the WebView, the context that resize and
     * the draw step use, and the MyApp bridge. The page starts hidden and is only made visible in
     * onPageFinished.
     */
    final void loadScript(Context context, String jsScript ) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        webView = new WebView(context);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient(webViewClient);
        webView.setVisibility(View.GONE);
        webView.loadDataWithBaseURL("", "<script type=\"text/javascript\">function android_init(){" +
                                                "}</script>" + jsScript, "text/html", "utf-8", null);


        this.context = context;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "MyApp");
    }

    private void updateWidget( final Context context, final AppWidgetManager appWidgetManager,
                               final int appWidgetId ) {

        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.y2);

        CEYDActivity c = new CEYDActivity();
        String optionString = c.readStoredValue(context,"staWidgetCommand");

        // The stored command always gets " cmdwidget" appended. If an empty string was stored, the
        // result trims to just "cmdwidget", and the shopping-list command below is used instead.
        optionString += " cmdwidget"; //append the widget refresh(or load) command

        if (optionString.trim().equals("cmdwidget")) {
            optionString = "Alışveriş listesi cmdwidget";
        }

        // refresh button
        views.setOnClickPendingIntent(R.id.u1, createSyncIntent(context, SYNC_ACTION_PREFIX, appWidgetId));
        // E8 is shown and u1 is hidden until the command's result returns; the callback below then
        // swaps them back.
        views.setViewVisibility(R.id.E8, View.VISIBLE);
        views.setViewVisibility(R.id.u1, View.INVISIBLE);


        appWidgetManager.updateAppWidget(appWidgetId, views);

        // The command is wrapped as "{!RET ...!}" and sent with the application context. The
        // listener's detail field carries the HTML that is then rendered.
        CEYDActivity.call(context.getApplicationContext(), "{!RET " + optionString + "!}", true, true, new CThreadListener() {
            // once the command has returned, show its result and bring the refresh button back
            @Override
            public void onUpdate() {
                new Runnable()
                {
                    public void run()
                    {
                        // done makes the body run only once. The onUpdate call at its end
                        // re-enters this method, finds done set and falls straight through to
                        // super.onUpdate.
                        if (done)
                            return;
                        done = true;

                        try {
                            loadScript(context, detail); //first show the html data
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        views.setViewVisibility(R.id.E8, View.INVISIBLE);
                        views.setViewVisibility(R.id.u1, View.VISIBLE);

                        appWidgetManager.updateAppWidget(appWidgetId, views);

                        onUpdate();
                    }
                }.run();

                super.onUpdate();
            }
        });


        return;

    }

    private void updateWidgetImage( final Context context, final Bitmap bmp )
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.y2);

        // Every instance of this provider gets the same image, not just the one that was
        // refreshed.
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WebWidgetProvider.class));

        if (ids.length < 1)
            return;

        views.setImageViewBitmap(R.id.Dc, bmp);
        appWidgetManager.updateAppWidget(ids, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed. Clearing the stored command means a widget added
        // later falls back to the default shopping-list command.
        CEYDActivity.saveString(context,"staWidgetCommand","");
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String actionText = intent.getAction();
        // Other broadcasts, including the standard widget updates, are handled by super.onReceive
        // above, which dispatches them to onUpdate and the other callbacks.
        if (actionText.startsWith(SYNC_ACTION_PREFIX)) {
            this.context = context;
            clickCount = (clickCount + 1) % 1;

            int widgetId = Integer.parseInt(intent.getAction().replace(SYNC_ACTION_PREFIX, ""));
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.y2);
            ComponentName componentName = new ComponentName(context, WebWidgetProvider.class);
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(context, appWidgetManager, appWidgetId);
        }

    }



    // called from the page script with the content size in CSS pixels
    @JavascriptInterface
    public void resize(float cssWidth, float cssHeight) {


        new Runnable() {

            @Override
            public void run() {
                // Runs directly on the calling bridge thread. A report with a non-positive height,
                // or one that arrives before a context exists, leaves the previous size in place.
                if (context == null ||
                        cssHeight <= 0)
                    return;

                width = (int)(cssWidth * context.getResources().getDisplayMetrics().density);
                // overwrite with the screen width
                width = context.getResources().getDisplayMetrics().widthPixels;
                // Height converts CSS pixels to device pixels using the display density, e.g. 300
                // at density 2.5 becomes 750.
                height = (int)(cssHeight * context.getResources().getDisplayMetrics().density);
            }
        }.run();

    }




}
