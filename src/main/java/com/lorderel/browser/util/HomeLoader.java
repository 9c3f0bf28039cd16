/*
 * Keeps the home-page configuration, shortcuts and search engines, as one JSON document. The
 * bundled asset home.txt is compared by its integer "version" field against the version saved in
 * default SharedPreferences; when it is strictly newer its shortcuts go to the database and it
 * replaces the saved content, otherwise the saved content (default "{}") is used. Shortcut and
 * search-engine objects are mapped onto ShortcutItem and SearchItem through JsonUtils. Most
 * failures are caught and printed, leaving empty or partial results. A backend home URL carrying
 * the hashed device ID and OS fields is also built here.
 */
package com.lorderel.browser.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lorderel.browser.R;
import com.lorderel.browser.View.SearchItem;
import com.lorderel.browser.View.ShortcutItem;
import com.lorderel.browser.database.DatabaseHelper;
import com.lorderel.browser.d.ImageLoader;
import com.lorderel.browser.e.JsonUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeLoader {

    public static String buildHomeUrl(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://up.backend.example/homeinfo/home").append("?");

        sb.append("&udid=");
        // If the device ID is null, sha1 throws IllegalArgumentException out of this method.
        sb.append(urlEncode(DigestUtil.sha1(DeviceUtil.getAndroidId(context))));

        sb.append("&os=1");

        sb.append("&osv=");
        sb.append(urlEncode(Build.VERSION.RELEASE));

        sb.append("&dt=0");

        sb.append("&so=0");

        return sb.toString();
    }

    /**
     * Any encoding failure, including a null input, returns the input unchanged; a null then
     * appends as "null" to the URL.
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }


    public static void loadShortcuts(Context context, String result) {
        try {
            // Parsing happens before the database is opened, so malformed JSON leaves the stored
            // shortcuts untouched.
            JSONObject json = new JSONObject(result);

            DatabaseHelper db = new DatabaseHelper(context);
            db.open(false);
            try {
                // The clear runs before "shorts" is read, so a document without that array, such
                // as the "{}" default, throws after clearing and no shortcuts are added; finally
                // still closes the database.
                db.clear();

                JSONArray shortcutsArray = json.getJSONArray("shorts");
                addShortcuts(shortcutsArray,db);
            } finally {
                db.close();
            }

        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
    }

    public static void cacheShortcutIcons(Context context, JSONObject json){
        try {
            ImageLoader imageLoader = new ImageLoader(context);
            JSONArray shortcutsArray = json.getJSONArray("shorts");
            for (int i = 0; i < shortcutsArray.length(); i++) {
                try {
                    JSONObject shortcutJsonObj = shortcutsArray.getJSONObject(i);
                    String url = shortcutJsonObj.getString("iconUrl");
                    // Values starting with "R.drawable." are treated as local resource names and
                    // not preloaded; only other URLs are fetched.
                    if(url!= null && !url.startsWith("R.drawable.")){
                        imageLoader.preload(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            //eat
        }
    }

    public static void addShortcuts(JSONArray shortcutsArray, DatabaseHelper dbHelper) {
        for (int i = 0; i < shortcutsArray.length(); i++) {
            try {
                // Get current json object
                JSONObject shortcutJsonObj = shortcutsArray.getJSONObject(i);

                ShortcutItem shortcutItem = new ShortcutItem();
                // A JSONException skips only that element; any other exception ends the loop and
                // reaches the caller's catch.
                JsonUtils.populateSetters(shortcutItem, JsonUtils.parseJsonToMap(shortcutJsonObj.toString()));

                dbHelper.addShortcut(shortcutItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static String readLocalHome(Context context) {
        String json = "";
        try {
            InputStream is = context.getAssets().open("home.txt");
            // The buffer is sized from available() and decoded with the platform default charset;
            // any failure, such as a missing asset, returns "".
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (Exception e) {

        }
        return json;
    }

    public static boolean isNewerVersion(Context context, String json) {
        boolean result = false;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String versionKey = context.getString(R.string.sp_home_version);

            // Saved version defaults to 0, so on first run an asset with version 1 is newer.
            // Stored 3 with asset 4 gives true; asset 3 or a missing "version" gives false;
            // unparsable JSON such as "" is caught and gives false.
            int version = preferences.getInt(versionKey, 0);

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("version") && jsonObject.getInt("version") > version) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void loadHome(Context context) {
        try {
            String json = readLocalHome(context);
            if (isNewerVersion(context, json)) {
                // saveHome repeats the version check against the still-unchanged saved value, so
                // it stores the asset and caches its icons.
                loadShortcuts(context, json);
                saveHome(context, json);
            } else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String contentKey = context.getString(R.string.sp_home_content);
                String result = preferences.getString(contentKey, "{}");
                loadShortcuts(context, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void saveHome(Context context, String result) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String versionKey = context.getString(R.string.sp_home_version);
            String contentKey = context.getString(R.string.sp_home_content);

            int version = preferences.getInt(versionKey, 0);

            JSONObject jsonObject = new JSONObject(result);
            // Only a strictly higher version overwrites; an equal version leaves the saved content
            // and icon cache as they are.
            if (jsonObject.has("version") && jsonObject.getInt("version") > version) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(versionKey, jsonObject.getInt("version"));
                editor.putString(contentKey, result);
                editor.commit();
                // Icons are preloaded only after the new version and content are committed.
                cacheShortcutIcons(context, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static ArrayList<SearchItem> getSearchEngines(Context context) {
        String json = readLocalHome(context);
        if (isNewerVersion(context, json)) {
            // This path saves a newer asset without writing its shortcuts, so a later loadHome
            // finds it no longer newer and loads the same content from preferences.
            saveHome(context, json);
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String contentKey = context.getString(R.string.sp_home_content);
            json = preferences.getString(contentKey, "{}");
        }

        ArrayList<SearchItem> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Objects are added in order until one fails; e.g. if the third is malformed the first
            // two are returned, and a missing "searchs" array returns an empty list.
            JSONArray searchesArray = jsonObject.getJSONArray("searchs");

            for (int i=0;i<searchesArray.length();i++) {
                JSONObject searchJsonObj = searchesArray.getJSONObject(i);

                SearchItem searchItem = new SearchItem();
                JsonUtils.populateSetters(searchItem, JsonUtils.parseJsonToMap(searchJsonObj.toString()));

                items.add(searchItem);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return items;
    }

}
