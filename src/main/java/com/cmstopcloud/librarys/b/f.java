package com.cmstopcloud.librarys.b;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The primary key column. {@code a = false}: the database assigns it (AUTOINCREMENT), so insert
 * leaves it out and reads it back.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface f {
    boolean a() default true;
}
