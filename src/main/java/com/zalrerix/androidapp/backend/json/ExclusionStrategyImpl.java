/*
 * Gson asks this filter about every field and class while mapping JSON.
 */
package com.zalrerix.androidapp.backend.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Makes Gson skip the fields annotated with {@link Exclude}, in both directions. No class is
 * skipped.
 */
public class ExclusionStrategyImpl implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // The Exclude annotation must be retained at runtime for this reflective lookup to find
        // it.
        return f.getAnnotation(Exclude.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
