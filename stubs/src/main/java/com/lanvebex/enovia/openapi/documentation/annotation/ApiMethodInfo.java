/*
 * Stand-in for the platform's API documentation annotation of a REST method.
 */
package com.lanvebex.enovia.openapi.documentation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiMethodInfo {

    enum Visibility { Internal }

    String summary() default "";

    String schema() default "";

    Visibility exposition();
}
