/*
 * Builds the home screen. Its seven-tile grid either posts a result code to the parent fragment
 * manager, swaps in another screen on the back stack, or resets the playlist and restarts the
 * splash activity. It also shows the time, the date, the playlist account name, the expiry date
 * with days left, and branding from the application's stored user info. The weather panel is
 * filled by a chain started in onCreateView: a public IP lookup with one fallback source feeds a
 * coordinate lookup, which stores its result in static Utils fields. A WeatherTask then fetches
 * the weather and reports back through the listener methods, while a Handler loop refreshes the
 * clock every 20 s until onDestroy.
 */
package com.dallafen.iboapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.VerticalGridView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dallafen.iboapp.IBOApplication;
import com.dallafen.iboapp.R;
import com.dallafen.iboapp.activities.SplashActivityK;
import com.dallafen.iboapp.adapters.ModuleAdapter;
import com.dallafen.iboapp.utility.ItemClickSupport;
import com.dallafen.iboapp.utility.SessionManager;
import com.dallafen.iboapp.utility.Utils;
import com.dallafen.iboapp.utility.WeatherTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Home menu with seven module tiles, a clock, playlist account details and a weather panel that is
 * filled by a chain of network lookups.
 */
public class MenuFragment extends Fragment implements WeatherTask.WeatherTaskListener {

    VerticalGridView recyclerView;
    /**
     * Holds the last tile opened, which onResume selects again so that coming back from a pushed
     * screen lands on the same tile.
     */
    int currentPosition = 0;
    /**
     * Screens opened from the grid are created on first use and kept in these fields, so reopening
     * a tile reuses the same instance.
     */
    LiveTv liveTvFragment;
    AppsFragment appsFragment;
    ChangeServerFragment changeServerFragment;
    /**
     * Background thread started once the coordinates arrive; it only hands work back to the UI
     * thread.
     */
    Thread myThread ;
    String externalIpUrl1;
    String externalIpUrl2;
    TextView weatherMaxTempTV2;

    TextView weatherMinTempTV2;

    ImageView weatherIconIV2;
    TextView weatherCityTV2;
    TextView weatherDescTV2;

    TextView showTime;
    TextView showDate;
    TextView playlistUsername;
    TextView playlistExpiryDate;
    TextView customCaption;
    TextView customTitle;
    ImageView customLogo;
    SettingsFragmentK settingsFragment;
    /**
     * One queue serves every request of the weather chain; it is stopped in onDestroy.
     */
    RequestQueue requestQueue;

    ItemClickSupport.OnItemClickListener onItemClickListener = (recyclerView, position, v) ->
    {
        openModule(position);
    };

    /**
     * Positions 0 to 2 go to the parent as a fragment result. Positions 3, 4 and 6 replace the
     * fragment_layout container and are added to the back stack, so Back returns here. Position 5
     * resets the playlist, and any other position does nothing.
     */
    private void openModule(int position) {
        currentPosition = position;
        if (position == 0){
            // Each code is the position plus one, so tile 1 sends 2.
            sendResult(1);
        }
        else if (position == 1){
            sendResult(2);
        }
        else if (position == 2){
            sendResult(3);

        }
        else if (position == 3){
            //change playlist
            if (changeServerFragment == null){
                changeServerFragment = ChangeServerFragment.newInstance();
            }
            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.fragment_layout,changeServerFragment).addToBackStack(null).commit();
        }
        else if (position == 4){
            //settings
            if (settingsFragment == null){
                settingsFragment = SettingsFragmentK.Companion.newInstance("", "");
            }
            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.fragment_layout,settingsFragment).addToBackStack(null).commit();

        }
        else if (position == 5){
            removeOfflinePlaylist();

        }
        else if (position == 6){
            //installed apps
            if (appsFragment == null){
                appsFragment = AppsFragment.Companion.newInstance("", "");
            }
            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.fragment_layout,appsFragment).addToBackStack(null).commit();
        }
    }

    /**
     * The stored URL is overwritten before the splash activity starts, and this activity is
     * finished so that Back cannot return to this menu.
     */
    private void removeOfflinePlaylist() {
        removePlaylistUrl();
        Intent intent = new Intent(requireActivity(), SplashActivityK.class);
        requireActivity().startActivity(intent);
        requireActivity().finish();
    }

    private void removePlaylistUrl() {
        // Writes a fixed string under PLAYLIST_URL in the "preibo" preferences; apply saves in the
        // background while the splash activity is started right after.
        SharedPreferences pref = requireContext().getSharedPreferences("preibo",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("PLAYLIST_URL","aehbvhdbv");
        edit.apply();
    }

    private void applyCustomBranding() {
        try {
            // A null anywhere along the getter chain throws and is caught, which leaves the logo
            // and texts as the layout defines them.
            Glide.with(requireContext()).load(IBOApplication.getIboOldUserInfoModel().getData().getSettings().getApp_logo()).into(customLogo);
            customTitle.setText(IBOApplication.getIboOldUserInfoModel().getData().getSettings().getApp_title());
            customCaption.setText(IBOApplication.getIboOldUserInfoModel().getData().getSettings().getApp_caption());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The parent fragment manager hands the bundle to whatever listener is registered for
     * "ModuleRequest", and the code sits under that same key inside the bundle.
     */
    private void sendResult(int moduleRequestCode) {
        Bundle result = new Bundle();
        result.putInt("ModuleRequest", moduleRequestCode);
        getParentFragmentManager().setFragmentResult("ModuleRequest", result);
    }

    public MenuFragment() {
        // Required empty public constructor
    }


    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than in onCreateView, so a single queue serves the fragment
        // across view recreations.
        requestQueue = Volley.newRequestQueue(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        customLogo = view.findViewById(R.id.logo);
        customTitle = view.findViewById(R.id.logo_title);
        customCaption = view.findViewById(R.id.logo_caption);
        weatherIconIV2 = view.findViewById(R.id.weather_icon2);
        weatherCityTV2 = view.findViewById(R.id.city2);
        weatherMaxTempTV2 = view.findViewById(R.id.max_weather_temp2);
        weatherMinTempTV2 = view.findViewById(R.id.min_weather_temp2);
        weatherDescTV2 = view.findViewById(R.id.weather_con2);
        showTime = view.findViewById(R.id.showtime);
        showDate = view.findViewById(R.id.showdate);
        playlistUsername = view.findViewById(R.id.username_tv);
        playlistExpiryDate = view.findViewById(R.id.expiry_date);
        // Must come after the findViewById calls above, because it writes into customLogo,
        // customTitle and customCaption.
        applyCustomBranding();
         // There are seven entries to match the seven grid columns and the seven branches of openModule.
         int[] iconList = {
                R.drawable.ibo_live_tv,
                R.drawable.ibo_movies,
                R.drawable.ibo_series,
                R.drawable.ibo_change_playlist,
                R.drawable.ibo_settings,
                R.drawable.ibo_refresh_playlist,
                R.drawable.ibo_apps,
        };
        String[] moduleList = getResources().getStringArray(R.array.module_items);
        recyclerView = view.findViewById(R.id.module_list_view);
        recyclerView.setNumColumns(7);
        ModuleAdapter moduleAdapter = new ModuleAdapter(getContext(),iconList,moduleList);
        recyclerView.setAdapter(moduleAdapter);
        // The index reported for a clicked tile is the position that openModule switches on.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(onItemClickListener);
        // Starts the weather chain without waiting for it; the clock and account fields below are
        // filled at once.
        fetchPublicIpFromSourceOneVolley(Utils.fetchPublicIpFromFirstSource);

        Calendar c = Calendar.getInstance();

        DateFormat dfTime = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
        // The time uses the locale's short time style, and the date is day/month/four-digit year.
        showTime.setText(dfTime.format(c.getTime()));
        showDate.setText(dfDate.format(c.getTime()));
        playlistUsername.setText(SessionManager.getInstance(requireContext()).getCurrentPlaylistUserName());
        // The expiry text shown is the formatted date; when the raw date parses, a blank line and
        // "(Days Left: n)" are appended to it.
        String currentExiryDate = SessionManager.getInstance(requireContext()).getCurrentPlaylistExpiryDate();
        String expiryDateRaw = SessionManager.getInstance(requireContext()).getCurrentPlaylistExpiryDateRaw();
        if (expiryDateRaw != null) {
            String daysLeft = getDaysLeft(expiryDateRaw);
            if (daysLeft != null) {
                Log.i("TAG", "onCreateView: daysLeft is not null: " + daysLeft);
                currentExiryDate += "\n\n(" +daysLeft+")";
            } else {
                Log.i("TAG", "onCreateView: daysLeft is null");
            }
        }
        playlistExpiryDate.setText(currentExiryDate);

        // The first clock refresh comes 20 s after creation, and each run schedules the next one.
        // A view created again takes over the loop instead of starting a second one.
        timeHandler.removeCallbacks(setDateTime);
        timeHandler.postDelayed(setDateTime,20000);
        return view;
    }
    /**
     * Parses a yyyy-MM-dd date as midnight of that day and returns the whole days from now,
     * truncated toward zero, or null if parsing fails. For example, 34 hours before that midnight
     * gives 34/24 ≈ 1.42, so "Days Left: 1", and 12 hours after it gives -0.5, which becomes 0.
     */
    String getDaysLeft (String expiry_date) {
        Calendar today = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar expiry = Calendar.getInstance();
        try {
            expiry.setTime(format.parse(expiry_date));

        } catch (ParseException e) {
            e.printStackTrace();
            return null;

        }
        long diff = expiry.getTimeInMillis() - today.getTimeInMillis();
        // The float divisor makes this a floating-point division, and the int cast then drops the
        // fraction.
        int daysLeft = (int) (diff / (1000f * 60 * 60 * 24));
        return "Days Left: " +daysLeft;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Gives D-pad focus to the grid each time the fragment starts.
        recyclerView.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView.setSelectedPosition(currentPosition);
    }

    /**
     * First step of the weather chain: the response body is taken as the public IP, trimmed, and
     * appended to the coordinate lookup URL.
     */
    private void fetchPublicIpFromSourceOneVolley(String requestUrl) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String fullLogLatUrl = Utils.fetchLogLatUrl+response.trim();
                            fetchLogLatVolley(fullLogLatUrl);



                        }catch (Exception e){
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // fall back to the second public IP source
                        fetchPublicIpFromSourceTwoVolley(Utils.fetchPublicIpFromSecondSource);
                    }
                });

        requestQueue.add(stringRequest);

    }
    /**
     * Works like source one but has no further fallback, so on error the chain stops and the
     * weather panel keeps its layout contents.
     */
    private void fetchPublicIpFromSourceTwoVolley(String requestUrl) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String fullLogLatUrl = Utils.fetchLogLatUrl+response.trim();
                            fetchLogLatVolley(fullLogLatUrl);
                        }catch (Exception e){
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        requestQueue.add(stringRequest);

    }
    private void fetchLogLatVolley(String requestUrl) {


        // Reads string fields "lat" and "lon" from the response into Utils, where displayWeather
        // picks them up later.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Utils.latitude = response.getString("lat");
                    Utils.longitude = response.getString("lon");



                    // The thread starts only after both coordinates are stored; its
                    // CountDownRunner posts displayWeather back to the UI thread.
                    Runnable r = new CountDownRunner();
                    myThread = null;
                    myThread= new Thread(r);
                    myThread.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    // A failed coordinate lookup is only logged, and no weather is requested.
                    error.printStackTrace();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Returns today's day as a three-letter abbreviation with a dot and trailing space, such as
     * "Mon. ", or an empty string if no case matches.
     */
    public String getCurrentDay() {
        String currentDay="";
        try{
            String day;
            Calendar c = Calendar.getInstance();
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    day = "Sun. ";     currentDay=day;
                    break;
                case Calendar.MONDAY:
                    day = "Mon. ";     currentDay=day;
                    break;
                case Calendar.TUESDAY:
                    day = "Tue. ";currentDay=day;
                    break;
                case Calendar.WEDNESDAY:
                    day = "Wed. ";currentDay=day;
                    break;
                case Calendar.THURSDAY:
                    day = "Thu. ";currentDay=day;
                    break;
                case Calendar.FRIDAY:
                    day = "Fri. ";currentDay=day;
                    break;
                case Calendar.SATURDAY:
                    day = "Sat. ";currentDay=day;
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return currentDay;
    }
    /**
     * The handler, the flag and the runnable are shared by onCreateView, which starts the loop,
     * setDateTime, which repeats it, and onDestroy, which ends it.
     */
    Handler timeHandler = new Handler();
    boolean destroying = false;
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try{
                Calendar c = Calendar.getInstance();

                DateFormat dfTime = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
                SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
                showTime.setText(dfTime.format(c.getTime()));
                showDate.setText(dfDate.format(c.getTime()));
                // After onDestroy sets destroying, the run already in progress still updates the
                // views but posts no further run, which ends the loop.
                if (!destroying){
                    timeHandler.postDelayed(setDateTime,20000);
                }
            }catch (Exception e){
            }



        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroying = true;
        // Stopping the queue keeps further responses of the weather chain from being dispatched
        // after destruction.
        requestQueue.stop();
    }
    public void displayWeather(Context context) {

        try {
            String latitude = Utils.latitude;
            String longitude = Utils.longitude;
            // The coordinates come from fetchLogLatVolley, so this request is meaningful only
            // after that lookup has succeeded.
            String finalUrl = Utils.weatherURL +"lat="+latitude+"&lon="+longitude+"&APPID="+Utils.weatherAPI_KEY;
            WeatherTask weatherTask = new WeatherTask();
            // The task reports back through onPreExecuteConcluded and onPostExecuteConcluded on
            // this fragment.
            weatherTask.setListener(this);

            weatherTask.execute(finalUrl);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onPreExecuteConcluded() {

    }

    @Override
    public void onPostExecuteConcluded(String result) {
        // A null result leaves the weather panel as it was.
        if (result != null){
            updateWeatherResult(result);
        }
    }
    public  void updateWeatherResult(String result) {
        try{
            JSONObject jsonObject = new JSONObject(result);
            // A response whose "weather" entry is missing or null leaves every weather view
            // untouched.
            if (jsonObject.isNull("weather")){
                return;
            }

            // These values are cast to String, so a non-string value throws, is caught below, and
            // leaves the remaining views unset.
            weatherCityTV2.setText((String) jsonObject.get("location"));
            weatherMaxTempTV2.setText((String) jsonObject.get("max_temp"));
            weatherMinTempTV2.setText((String) jsonObject.get("min_temp"));
            weatherDescTV2.setText("Feels Like "+jsonObject.get("weather"));



            Resources resources = requireActivity().getBaseContext().getResources();
            // The icon is looked up as a drawable named "a" plus imageCode, so imageCode 3 gives
            // "a3". When no such drawable exists the id is 0 and the icon stays unchanged.
            final int resourceId = getResources().getIdentifier("a"+jsonObject.get("imageCode"), "drawable",
                    "com.dallafen.iboapp");
            if (resourceId != 0) {
               Drawable drawable = resources.getDrawable(resourceId);
                weatherIconIV2.setImageDrawable(drawable);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Runs on myThread. Any exception from doWork, such as requireActivity on a detached fragment,
     * is caught and logged, and the thread then ends.
     */
    class CountDownRunner implements Runnable{
        @Override
        public void run(){
            try {
                doWork();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void doWork(){
        // Moves displayWeather onto the UI thread, where the weather views are later updated;
        // exceptions raised there are dropped.
        requireActivity().runOnUiThread(new Runnable(){
            @Override
            public void run(){
                try{
                    displayWeather(requireContext());
                }catch(Exception e){
                }
            }
        });
    }

}
