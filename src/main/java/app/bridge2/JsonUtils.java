/*
 * Converts between Gson trees and plain Java maps, lists and scalars for channel traffic, and
 * sends channel errors with fixed error codes. Reading goes from toMap or jsonObjectToMap into
 * unwrapJsonValue, which recurses through arrays and nested objects. Writing goes from
 * toJsonElement, which sends maps to toJsonObject and iterables to toJsonArray, and these call
 * toJsonElement again for each element. No state is kept between calls.
 */
package app.bridge2;

import kotlin.collections.MapsKt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class JsonUtils {
    /**
     * Any element that is not a JSON object gives an empty map instead of an error, including
     * null, since instanceof is false for null.
     */
    public static final Map toMap(JsonElement element) {
        if (element instanceof JsonObject) {
            return jsonObjectToMap((JsonObject) element);
        }
        return MapsKt.emptyMap();
    }

    public static final Map jsonObjectToMap(JsonObject jsonObject) {
        // A LinkedHashMap keeps the JSON member order.
        Map linkedHashMap = new LinkedHashMap();
        Iterable<Map.Entry<String, JsonElement>> iterable = jsonObject.entrySet();
        for (Map.Entry entry : iterable) {
            linkedHashMap.put(entry.getKey(), unwrapJsonValue(entry.getValue()));
        }
        return linkedHashMap;
    }

    /**
     * JsonNull becomes Java null. A primitive becomes a Boolean, a Number or a String. Any other
     * primitive is returned unchanged.
     */
    public static final Object unwrapJsonValue(Object obj) {
        if (obj instanceof JsonNull) {
            return null;
        }
        if (obj instanceof JsonPrimitive) {
            JsonPrimitive primitive = (JsonPrimitive) obj;
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                return primitive.getAsNumber();
            }
            return primitive.isString() ? primitive.getAsString() : obj;
        }
        if (obj instanceof JsonArray) {
            ArrayList arrayList = new ArrayList();
            Iterator<JsonElement> it = ((JsonArray) obj).iterator();
            while (it.hasNext()) {
                arrayList.add(unwrapJsonValue(it.next()));
            }
            return arrayList;
        }
        // An input that is not a Gson element falls through and is returned as it is.
        return obj instanceof JsonObject ? jsonObjectToMap((JsonObject) obj) : obj;
    }

    public static final JsonObject toJsonObject(Map map) {
        JsonObject jsonObject = new JsonObject();
        Set<Map.Entry> entrySet = map.entrySet();
        for (Map.Entry entry : entrySet) {
            // Keys go through String.valueOf, so a null key becomes the member "null". Two keys
            // with the same string form land on one member, and the later one replaces the earlier
            // one.
            jsonObject.add(String.valueOf(entry.getKey()), toJsonElement(entry.getValue()));
        }
        return jsonObject;
    }

    public static final JsonElement toJsonArray(Iterable iterable) {
        JsonArray jsonArray = new JsonArray();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            jsonArray.add(toJsonElement(obj));
        }
        return jsonArray;
    }

    /**
     * Only Boolean, Integer, Long, Float, Double and String become typed primitives. Other numbers
     * such as Short or Byte reach the last line and are written as strings, so Short 5 becomes
     * "5".
     */
    public static final JsonElement toJsonElement(Object obj) {
        if (obj == null) {
            return JsonNull.INSTANCE;
        }
        JsonNull jsonNull = JsonNull.INSTANCE;
        if (obj.equals(jsonNull)) {
            return jsonNull;
        }
        if (obj instanceof Boolean) {
            return new JsonPrimitive((Boolean) obj);
        }
        if (obj instanceof Integer) {
            return new JsonPrimitive((Number) obj);
        }
        if (obj instanceof Long) {
            return new JsonPrimitive((Number) obj);
        }
        if (obj instanceof Float) {
            return new JsonPrimitive((Number) obj);
        }
        if (obj instanceof Double) {
            return new JsonPrimitive((Number) obj);
        }
        if (obj instanceof String) {
            return new JsonPrimitive((String) obj);
        }
        if (obj instanceof Date) {
            // A Date is written as epoch milliseconds, a number, and is not written as a formatted
            // string.
            return new JsonPrimitive(Long.valueOf(((Date) obj).getTime()));
        }
        if (obj instanceof Iterable) {
            return toJsonArray((Iterable) obj);
        }
        if (obj instanceof Map) {
            return toJsonObject((Map) obj);
        }
        // Any unmatched type, such as an enum or another object, is sent as its toString text.
        return new JsonPrimitive(obj.toString());
    }

    public static final void replyError(MethodChannel.Result result, String message, Object obj) {
        result.error("DatadogSdk:InvalidOperation", message, obj);
    }

    /**
     * When bit value 2 is set in i, the detail argument is replaced by null before delegating. The
     * last parameter is not read.
     */
    public static void replyError$default(MethodChannel.Result result, String str, Object obj, int i, Object obj2) {
        if ((i & 2) != 0) {
            obj = null;
        }
        replyError(result, str, obj);
    }

    public static final void replyMissingParameter(MethodChannel.Result result, String methodName, Object obj) {
        // The message is built from the given method name, so methodName "init" produces "Missing
        // required parameter in call to init".
        result.error("DatadogSdk:ContractViolation", "Missing required parameter in call to " + methodName, obj);
    }

    public static void replyMissingParameter$default(MethodChannel.Result result, String str, Object obj, int i, Object obj2) {
        if ((i & 2) != 0) {
            obj = null;
        }
        replyMissingParameter(result, str, obj);
    }
}
