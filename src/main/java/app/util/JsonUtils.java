/*
 * Converts between objects and JSON with two shared Gson instances, one that writes null fields
 * and one that leaves them out. It also turns raw text into a JSONObject, falling back to a fixed
 * error object when the text is null or cannot be parsed.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 处理工具类
 * <br/>
 */
public class JsonUtils  {

    public static final Gson SERIALIZE_NULLS_GSON = createGson(true);
    public static final Gson GSON = createGson(false);

    public static String toJson(Object object) {
        // Defaults to writing nulls, so a null field appears as "name":null instead of being
        // dropped.
        return toJson(object, true);
    }


    public static String toJson(Object object, boolean serializeNulls) {
        return (serializeNulls ? SERIALIZE_NULLS_GSON : GSON).toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        // The null-writing setting only affects output, so reading with this instance behaves the
        // same as with the other one.
        return SERIALIZE_NULLS_GSON.fromJson(json, clz);
    }



    /**
     * Bad input never raises here: null or malformed text yields an object with a single error
     * key, so the declared JSONException could only come from parsing the fallback literal.
     */
    public static JSONObject parseJsonObject(String tempJson) throws JSONException {
        JSONObject tempJsonObject;
        try {
            if (tempJson == null) {
                tempJson = "{\"error\":\"错误信息为空\"}";
            }
            tempJsonObject = new JSONObject(tempJson);

        } catch (JSONException e) {
            e.printStackTrace();
            tempJson = "{\"error\":\"错误信息为空\"}";
            tempJsonObject = new JSONObject(tempJson);
        }

        return tempJsonObject;
    }

    public static Gson createGson(boolean serializeNulls) {
        GsonBuilder builder = new GsonBuilder();
        if (serializeNulls) {
            builder.serializeNulls();
        }
        return builder.create();
    }
}
