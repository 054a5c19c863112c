package com.cmstopcloud.librarys.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The primary key column. {@code assigned = false}: the database assigns it (AUTOINCREMENT), so
 * insert leaves it out and reads it back.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    boolean assigned() default true;
}
