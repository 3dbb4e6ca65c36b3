/*
 * Stand-in for the platform's API documentation annotation of a REST application.
 */
package com.lanvebex.enovia.openapi.documentation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiClassInfo {

    String title() default "";

    String schema() default "";

    String version() default "";

    String description() default "";
}
