/*
 * Field-only marker annotation retained at runtime, so code using reflection can detect it on
 * fields while running.
 */
package com.zalrerix.androidapp.backend.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Exclude {
}
