package ch.nth.simpleplist.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a collection field to a plist array; with dictionary and clazz set, each element
 * dictionary is read into an instance of clazz.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Array {
    String name();

    boolean required() default true;

    String path() default "";

    boolean dictionary() default false;

    /**
     * clazz counts only when dictionary is set. The Object default means no class was given.
     */
    Class clazz() default Object.class;
}
