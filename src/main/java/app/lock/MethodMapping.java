/*
 * Source-only annotation for methods that pairs a required string value with optional named
 * integer mappings. None of it is kept in class files.
 */
package app.lock;

import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface MethodMapping {

    // The empty target list means it can only appear as an element inside intMapping, never on a
    // declaration.
    @Target({})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IntMapping {
        int mask() default 0;

        @NonNull
        String name();

        int value();
    }

    @NonNull
    IntMapping[] intMapping() default {};

    @NonNull
    String value();
}
