/*
 * Builds a weather card in the background. It fetches current weather by location name, retrying
 * by title when the result is null. If no weather is found, it shows a popup, makes the activity
 * ready and passes null to setWeather. Otherwise it fetches forecast JSON and builds three
 * four-column rows: icons, temperatures and weekday names. It joins them with a summary into a
 * card, which goes to an inactive listener directly or is shown as a card dialog completed by
 * WeatherDoneListener.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

class WeatherHtmlTask extends AsyncTask
{

    @Override
    protected Object doInBackground(Object params[])
    {
        String forecastJson = "";
        Weather weather = null;
        try
        {
            String city = loader.location.name;
            // If this call throws JSONException, the exception is printed and the title retry is
            // skipped, so weather stays null and the not-found path runs.
            weather = CEYDActivity.fetchWeather(loader.activity.getApplicationContext(), city, loader.query.rank);
            if (weather != null && weather.description.compareTo("") != 0)
                loader.location.name = city;
            if (weather == null)
            {
                Context context = loader.activity.getApplicationContext();
                weather = CEYDActivity.fetchWeather(context, loader.location.title, loader.query.rank);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (weather == null)
        {
            loader.activity.showPopup(AppStrings.KIND_DIALOG, loader.location.name + " için hava durumu bilgisi bulunamamıştır.",
                    true);
            loader.activity.setReady(true);
            loader.activity.setWeather(weather);
            return null;
        }
        loader.activity.setWeather(weather);
        String iconsHtml = "<div align=center width=100% class=\"row\">";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        try
        {
            forecastJson = CEYDActivity.fetchWeatherJson(loader.activity.getApplicationContext(), loader.location.name);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A trimmed result shorter than 2 characters, such as "" after an exception, is retried by
        // location title. A null result skips both the retry and the forecast rows.
        if (forecastJson != null && forecastJson.trim().length() < 2)
            forecastJson = CEYDActivity.fetchWeatherJson(loader.activity.getApplicationContext(), loader.location.title);

        // Forecast icons for the next four days
        if (forecastJson != null && forecastJson.trim().length() > 1)
        {
            // Forecast days 1 to 4 are parsed. A parse failure still emits a column, passing a
            // null icon to weatherIconHtml so the row keeps four columns.
            for (int i = 1; i < 5; i++)
            {
                Weather forecast;
                try
                {
                    forecast = WeatherParser.parseForecast(forecastJson, i);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    forecast = null;
                }
                iconsHtml = iconsHtml + "<div align=center class=\"col s3 center-align\"><center>" + CEYDActivity.weatherIconHtml(forecast != null ? forecast.icon : null) + "</center></div>";
            }
        }
        String temperaturesHtml = iconsHtml + "</div><div align=center width=100% class=\"row\">";

        // Forecast temperatures for the next four days
        if (forecastJson != null && forecastJson.trim().length() > 1)
        {
            for (int l = 1; l < 5; l++)
            {
                Weather forecast;
                try
                {
                    forecast = WeatherParser.parseForecast(forecastJson, l);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    forecast = null;
                }
                // A missing forecast shows 0. The int cast truncates toward zero, so 21.8 shows 21
                // and -3.7 shows -3.
                temperaturesHtml = temperaturesHtml + "<div align=center class=\"col s3\"><center>" + (int) (forecast != null ? forecast.temperature : 0.0) + "</center></div>";
            }
        }
        String forecastHtml = temperaturesHtml + "</div><div align=center width=100% class=\"row\">";
        // Weekday abbreviations follow CEYDActivity.localeTag and start from today. This row is
        // written even when the forecast rows were skipped.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE", new Locale(CEYDActivity.localeTag));
        for (int i = 0; i < 4; i++)
        {
            forecastHtml = forecastHtml + "<div align=center class=\"col s3\"><center>" + simpledateformat.format(calendar.getTime()) + "</center></div>";
            calendar.add(Calendar.DATE, 1);
        }
        forecastHtml = forecastHtml + "</div>";
        // summary appears inside the card and is also passed as the listener's text or as the
        // third showCardDialog argument.
        String summary = loader.location.name + " için " + loader.query.label + " hava " + weather.description.toLowerCase();
        String cardHtml = "<div class=\"row\" align=center><div class=\"col s12\"><div class=\"col s2\">" + CEYDActivity.weatherIconHtml(weather.icon) + "</div><div class=\"col s10\">" + summary + "</div></div></div><small>" + weather.cityName + " merkezinden alınan openweather.com bilgisidir</small><div class=\"col s12\" align=center>" + forecastHtml + "</div><div id=\"map-canvas\"></div>";
        CThreadListener listener = loader.listener;
        // An inactive listener receives the summary as text and the card HTML as label and is
        // updated directly. Otherwise the card is shown as a dialog.
        if (!listener.active)
        {
            listener.text = summary;
            listener.label = cardHtml;
            listener.onUpdate();
        } else
        {
            loader.activity.showCardDialog(AppStrings.KIND_CARD, cardHtml, summary, new WeatherDoneListener(this));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        super.onPostExecute(obj);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    final WeatherLoader loader;

    WeatherHtmlTask(WeatherLoader loader)
    {
        super();
        this.loader = loader;
    }
}
