package com.meltatec.mpmtv.networks;

import java.util.HashMap;

/**
 * Request parameters for @QueryMap/@FieldMap. Retrofit refuses null values, so a null is stored as "".
 * Java, so that a null value from a Java getter reaches put (a Kotlin override of put takes only non-null values).
 */
public class HashMapNull extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {
        return super.put(key, value == null ? "" : value);
    }
}
