/*
 * Fills a drop-down with the chosen city's weather and a chip list of cities. The choice is kept
 * in XmlUtils under KEY_CITY. show loads the city list while it is empty, and loads the weather of
 * the city already known. With no saved city, the first city of a loaded list is shown but not
 * saved. A chip tap makes a city the chosen one and saves it. Each kind of request cancels its
 * earlier one before starting, and dismiss cancels both.
 */
package com.drabetro.cloud.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.entities.CityEntity;
import com.drabetro.cloud.entities.WeatherEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home header's weather panel: the weather now in the chosen city, and the cities to choose
 * from. The choice is kept; until there is one the first city of the list is shown.
 */
public class CityWeatherPopup extends PopupWindow {
    private static final String KEY_CITY = "weather_city";

    private final Activity activity;
    private final TextView cityText;
    private final TextView weatherText;
    private final TextView detailText;
    private final MultipleTextViewGroup cityGroup;
    private final List<CityEntity.CityGroup.City> cities = new ArrayList<>();
    private String cityName;
    private OpenCmsClient cityRequest;
    private OpenCmsClient weatherRequest;

    public CityWeatherPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.view_city_weather_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        cityText = (TextView) view.findViewById(R.id.city_weather_city);
        weatherText = (TextView) view.findViewById(R.id.city_weather_now);
        detailText = (TextView) view.findViewById(R.id.city_weather_detail);
        cityGroup = (MultipleTextViewGroup) view.findViewById(R.id.city_weather_cities);
        cityGroup.setOnMultipleTVItemClickListener(new MultipleTextViewGroup.OnMultipleTVItemClickListener() {
            @Override
            public void onMultipleTVItemClick(View view, int position) {
                // position is the chip's index, which matches the city's index in cities because
                // showCities adds both in the same loop.
                updateCity(cities.get(position));
            }
        });
        // A background lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        // Null until a city was once chosen; show then waits for the city list to pick one.
        cityName = XmlUtils.getInstance(activity).getKeyStringValue(KEY_CITY, null);
    }

    /** Shows the panel below the anchor and brings its cities and weather up to date. */
    public void show(View anchor) {
        showAsDropDown(anchor);
        // Only an empty list loads again. A failed or empty answer is retried on the next show,
        // and a loaded list is kept for the popup's life.
        if (cities.isEmpty()) {
            loadCities();
        }
        // With no city yet, the weather is loaded later by showCities once the list arrives.
        if (cityName != null) {
            loadWeather(cityName);
        }
    }

    /** Makes this city the chosen one and shows its weather. */
    public void updateCity(CityEntity.CityGroup.City city) {
        cityName = city.getName();
        // Saved before loading, so the choice stands even if this weather request fails.
        XmlUtils.getInstance(activity).saveKey(KEY_CITY, cityName);
        loadWeather(cityName);
    }

    /** Shows this weather of the city named. */
    public void updateWeather(WeatherEntity weather, String cityName) {
        cityText.setText(cityName);
        weatherText.setText(activity.getString(R.string.city_weather_now, weather.getWeather(),
                weather.getTemperature()));
        detailText.setText(activity.getString(R.string.city_weather_detail, weather.getDegrees(),
                weather.getWind(), weather.getHumidity()));
    }

    private void loadCities() {
        if (cityRequest != null) {
            cityRequest.cancel();
        }
        cityRequest = CTMediaCloudRequest.getInstance().requestCityList(CityEntity.class,
                new CmsSubscriber<CityEntity>(activity) {
                    @Override
                    public void onSuccess(CityEntity data) {
                        showCities(data);
                    }
                });
    }

    private void showCities(CityEntity entity) {
        // Clearing first makes a reload replace the list rather than append to it. Groups or city
        // lists that are null are skipped, and an answer with no groups leaves no chips.
        cities.clear();
        List<String> names = new ArrayList<>();
        if (entity != null && entity.getGroups() != null) {
            for (CityEntity.CityGroup group : entity.getGroups()) {
                if (group.getCities() != null) {
                    for (CityEntity.CityGroup.City city : group.getCities()) {
                        cities.add(city);
                        names.add(city.getName());
                    }
                }
            }
        }
        cityGroup.setTextViews(names);
        // The first city's name is only kept in memory here, so a new popup starts again from the
        // list's first city unless the user taps one.
        if (cityName == null && !cities.isEmpty()) {
            cityName = cities.get(0).getName();
            loadWeather(cityName);
        }
    }

    private void loadWeather(final String name) {
        if (weatherRequest != null) {
            weatherRequest.cancel();
        }
        // The city name and a loading hint show at once and the old details are cleared until the
        // answer replaces them; each callback labels its result with the name it was started for.
        cityText.setText(name);
        weatherText.setText(R.string.city_weather_loading);
        detailText.setText(null);
        weatherRequest = CTMediaCloudRequest.getInstance().requestWeather(name, WeatherEntity.class,
                new CmsSubscriber<WeatherEntity>(activity) {
                    @Override
                    public void onSuccess(WeatherEntity data) {
                        // A successful call with no body shows the same failure text as an error
                        // does.
                        if (data != null) {
                            updateWeather(data, name);
                        } else {
                            weatherText.setText(R.string.city_weather_failed);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        weatherText.setText(R.string.city_weather_failed);
                    }
                });
    }

    @Override
    public void dismiss() {
        // Either request can still be null if that kind was never started.
        if (cityRequest != null) {
            cityRequest.cancel();
        }
        if (weatherRequest != null) {
            weatherRequest.cancel();
        }
        super.dismiss();
    }
}
