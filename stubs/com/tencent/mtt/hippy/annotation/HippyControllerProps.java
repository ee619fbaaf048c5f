// Stand-in for the JS UI engine (a host, not rebuilt): a component prop a controller method sets,
// with the value used when the page leaves it out.
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HippyControllerProps {
    String STRING = "string";

    String name();

    String defaultType();

    String defaultString() default "";
}
