/*
 * Runs one HTTP GET off the main thread, parses the body as a weather JSON document and reduces it
 * to a few display fields. A listener, if one is set before execution, is told on the main thread
 * before the request starts. Afterwards, also on the main thread, it receives the reduced JSON
 * string or null.
 */
package com.dallafen.iboapp.utility;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the current weather from the given URL and hands the listener a small JSON object of
 * string values: location, min_temp, max_temp, weather and imageCode. The result is null when the
 * fetch or the parse fails.
 */
public class WeatherTask extends AsyncTask<String, Void, String> {
    private WeatherTaskListener listener;

    public interface WeatherTaskListener {
        void onPreExecuteConcluded();

        void onPostExecuteConcluded(String result);
    }

    public void setListener(WeatherTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // Only params[0] is used. Calling with no params throws inside the try and ends as a
            // null result.
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Ten-second limits on connecting and on each read keep a stalled server from holding
            // the task indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line breaks, and the JSON parses the same without them.
                    body.append(line);
                }
            }
            JSONObject response = new JSONObject(body.toString());
            JSONObject main = response.getJSONObject("main");
            JSONArray weatherArray = response.getJSONArray("weather");
            // Only the first weather entry is used. An empty array throws, and the result is then
            // null.
            JSONObject weather = weatherArray.getJSONObject(0);

            JSONObject result = new JSONObject();
            result.put("location", response.getString("name"));
            result.put("min_temp", kelvinToCelsius(main.getDouble("temp_min")));
            result.put("max_temp", kelvinToCelsius(main.getDouble("temp_max")));
            result.put("weather", weather.getString("main"));
            result.put("imageCode", weather.getString("icon"));
            return result.toString();
        } catch (Exception e) {
            // Network and JSON failures all end here, so the listener cannot tell which step
            // failed.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecuteConcluded(result);
        }
    }

    // For example 285.4 K gives "12°C".
    private static String kelvinToCelsius(double kelvin) {
        // Math.round leaves a whole number with no decimals; for example, 270.0 K gives -3.15,
        // which rounds to "-3°C".
        return Math.round(kelvin - 273.15) + "\u00B0C";
    }
}
