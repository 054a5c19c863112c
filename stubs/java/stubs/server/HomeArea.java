/* Part of the stand-in CMS server (stubs/): the app's start data, menus, news lists and weather. */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start and home: "app/start" (start data), "menu/splash" (menus and their channels),
 * "news/list" (a channel's news by page, with its slides on page 1), "news/local" (local news of
 * a city named or nearest to a position, with the city's weather), "news/local/areas" (the cities
 * of the city list by letter, with the one nearest to the position given), "weather", "city/list" and
 * "news/important" (the news rows marked "important", grouped by that mark). News rows name their
 * channel in "menuid" and, for local news, their city in "city"; slides name their channel in
 * "menuid". Seed pages named in "pages" are served as HTML under "pages/".
 */
public class HomeArea implements CmsServer.Area {

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        server.route("app/start", request -> seedObject(store, "start"));
        server.route("menu/splash", request -> seedObject(store, "menus"));
        server.route("city/list", request -> seedObject(store, "cities"));
        server.route("news/important", request -> importantGroups(store));
        server.route("weather", request -> weather(store, request.required("city")));
        server.route("news/list", request -> {
            String menuId = request.required("menuid");
            return newsPage(store, request, store.find("news", row -> menuId.equals(row.getString("menuid"))),
                    store.find("slides", row -> menuId.equals(row.getString("menuid"))));
        });
        server.route("news/local/areas", request -> areas(store, request));
        server.route("news/local", request -> {
            String city = request.param("city") != null ? request.param("city") : nearestCity(store, request);
            JSONObject result = newsPage(store, request, store.find("news", row -> city.equals(row.getString("city"))),
                    store.find("slides", row -> city.equals(row.getString("city"))));
            // A local list's first page always has its slide block, empty where the city has none.
            if (request.intParam("page", 1) == 1 && !result.containsKey("slide")) {
                JSONObject slide = new JSONObject(true);
                slide.put("qtime", System.currentTimeMillis() / 1000);
                slide.put("lists", new JSONArray());
                result.put("slide", slide);
            }
            JSONObject weather = weather(store, city);
            JSONObject location = new JSONObject(true);
            location.put("areaname", city);
            location.put("weather", weather.getString("weather"));
            location.put("degrees", weather.getString("degrees"));
            location.put("thumb", weather.getString("thumb"));
            result.put("location", location);
            return result;
        });
    }

    /** {"nowarea": nearest city or "", "areaname": names, "citylist": [{cityid, name, letter}]}. */
    private static JSONObject areas(Store store, ApiRequest request) throws ApiException {
        JSONArray names = new JSONArray();
        JSONArray cities = new JSONArray();
        for (Object group : seedObject(store, "cities").getJSONArray("groups")) {
            for (Object city : ((JSONObject) group).getJSONArray("cities")) {
                JSONObject row = new JSONObject(true);
                row.putAll((JSONObject) city);
                row.put("letter", ((JSONObject) group).getString("letter"));
                cities.add(row);
                names.add(row.getString("name"));
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("nowarea", request.param("longitude") == null || request.param("latitude") == null ? ""
                : nearestCity(store, request));
        result.put("areaname", names);
        result.put("citylist", cities);
        return result;
    }

    private static JSONObject seedObject(Store store, String name) throws ApiException {
        JSONObject object = store.object(name);
        if (object == null) {
            throw new ApiException("no " + name + " data");
        }
        return object;
    }

    /** One page of news as {"list": page, "slide": {"qtime", "lists"}}; slides only on page 1. */
    private static JSONObject newsPage(Store store, ApiRequest request, List<JSONObject> news, List<JSONObject> slides)
            throws ApiException {
        int page = request.intParam("page", 1);
        JSONObject result = new JSONObject(true);
        result.put("list", Store.page(news, page, request.intParam("pagesize", 20)));
        if (page == 1 && !slides.isEmpty()) {
            JSONObject slide = new JSONObject(true);
            slide.put("qtime", System.currentTimeMillis() / 1000);
            slide.put("lists", slides);
            result.put("slide", slide);
        }
        return result;
    }

    /** {"groups":[{"title", "lists":[news rows]}]}, groups in the order their first row stands. */
    private static JSONObject importantGroups(Store store) {
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject row : store.find("news", row -> row.getString("important") != null)) {
            groups.computeIfAbsent(row.getString("important"), key -> new ArrayList<>()).add(row);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
            JSONObject item = new JSONObject(true);
            item.put("title", group.getKey());
            item.put("lists", group.getValue());
            list.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("groups", list);
        return result;
    }

    private static JSONObject weather(Store store, String city) throws ApiException {
        JSONObject weather = store.first("weather", "city", city);
        if (weather == null) {
            throw new ApiException("no weather for " + city);
        }
        return weather;
    }

    /** The city of the weather rows nearest to the request's longitude and latitude. */
    private static String nearestCity(Store store, ApiRequest request) throws ApiException {
        double longitude = number(request.required("longitude"));
        double latitude = number(request.required("latitude"));
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JSONObject row : store.find("weather", row -> row.containsKey("longitude"))) {
            double dx = row.getDoubleValue("longitude") - longitude;
            double dy = row.getDoubleValue("latitude") - latitude;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = row;
            }
        }
        if (nearest == null) {
            throw new ApiException("no city near this position");
        }
        return nearest.getString("city");
    }

    private static double number(String text) throws ApiException {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new ApiException("not a number: " + text);
        }
    }
}
