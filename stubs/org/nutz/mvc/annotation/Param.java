/*
 * Stand-in for Nutz's @Param: the same members and defaults, plus required(), which the controller
 * sets and no served Nutz has. Project classes come before the Nutz jar, so this copy is the one
 * loaded. Nothing enforces required: a missing parameter stays null.
 */
package org.nutz.mvc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Documented
public @interface Param {

    String value();

    String dfmt() default "";

    String df() default "//NOT EXIST IN//";

    String locale() default "";

    boolean array_auto_split() default true;

    boolean required() default true;
}
