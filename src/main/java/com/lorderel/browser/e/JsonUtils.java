/*
 * Copies a JSON object's top-level pairs into a map, and fills an object's setters from such a map
 * by a field name derived from each setter name.
 */
package com.lorderel.browser.e;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static Object populateSetters(Object obj, Map<String, Object> setterMap) {
        Class<?> objectClass = obj.getClass();
        Method[] methods = objectClass.getDeclaredMethods();

        for (Method method : methods) {
            try {
                if (method.getName().startsWith("set")) {
                    String setterName = method.getName();
                    // setUserName gives UserName here, and lowering only its first letter below
                    // gives userName, the map key looked up.
                    String fieldName = setterName.substring(setterName.indexOf("set") + 3);
                    // Lower-case the first letter to get the field name
                    String lowerCased = fieldName.toLowerCase();
                    fieldName = lowerCased.charAt(0) + fieldName.substring(1);
                    Object value = setterMap.get(fieldName);
                    // A missing key passes null; a failing invoke, such as a type mismatch or a
                    // setter without exactly one parameter, is printed and the loop continues.
                    // Only methods declared on the object's own class are covered.
                    method.invoke(obj, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    public static Map<String, Object> parseJsonToMap(String jsonStr) throws JSONException {    
        JSONObject jsonObject = new JSONObject(jsonStr);
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        // Nested objects and arrays stay as JSONObject and JSONArray values; malformed text throws
        // JSONException from the constructor.
        for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {    
            String key = (String) iter.next();    
            Object value = jsonObject.get(key);
            jsonMap.put(key, value);
        } 

        return jsonMap;
    }
}
