/*
 * Abstract set of Jackson introspection hooks for JDK 7 features, with one shared implementation
 * created when the class loads. getInstance returns that instance, or null when creating
 * Jdk7Introspector threw. Callers must therefore check for null before asking for a serializer, an
 * implicit property name, a transient flag or a creator flag.
 */
package app.jackson.ext;

import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedParameter;
import com.fasterxml.jackson.databind.util.ClassUtil;

import java.util.logging.Logger;

public abstract class IntrospectorSupport {
    private static final IntrospectorSupport IMPL;

    public static IntrospectorSupport getInstance() {
        return IMPL;
    }

    public abstract JsonSerializer<?> findSerializer(Class<?> cls);

    public abstract PropertyName findImplicitPropertyName(AnnotatedParameter parameter);

    public abstract Boolean findTransient(Annotated annotated);

    public abstract Boolean hasCreatorAnnotation(Annotated annotated);

    static {
        IntrospectorSupport introspectorSupport;
        try {
            // Any Throwable, including a missing-class error, is caught here; a warning is logged
            // and IMPL is left null, so class initialization still succeeds.
            introspectorSupport = ClassUtil.createInstance(Jdk7Introspector.class, false);
        } catch (Throwable th) {
            Logger.getLogger(IntrospectorSupport.class.getName()).warning("Unable to load JDK7 types (annotations, java.nio.file.Path): no Java7 support added");
            introspectorSupport = null;
        }
        IMPL = introspectorSupport;
    }
}
