/*
 * Builds a new Gson instance on each call, with ExclusionStrategyImpl deciding which fields or
 * classes are skipped when serializing and deserializing.
 */
package com.zalrerix.androidapp.backend.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory {
    public static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setExclusionStrategies(new ExclusionStrategyImpl());
        return builder.create();
    }
}
