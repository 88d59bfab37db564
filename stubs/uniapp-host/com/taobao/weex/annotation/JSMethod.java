/*
 * Stand-in for the uni-app (weex) host's annotation that exposes a module method to JavaScript:
 * not part of the SDK.
 */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This stub has only uiThread; the weex JSMethod also has alias, which sets the name exposed to
 * JavaScript.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /**
     * Whether the host calls the method on its UI thread.
     */
    boolean uiThread() default true;
}
