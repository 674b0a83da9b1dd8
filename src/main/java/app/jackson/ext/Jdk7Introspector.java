/*
 * Jackson introspection hooks backed by java.beans annotations and java.nio.file.Path. Constructor
 * parameter names come from @ConstructorProperties, transient status comes from @Transient, and
 * any Path type gets a PathSerializer. Each method returns null, not false or a default, when its
 * annotation or type is absent.
 */
package app.jackson.ext;

import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedParameter;
import com.fasterxml.jackson.databind.introspect.AnnotatedWithParams;

import java.beans.ConstructorProperties;
import java.beans.Transient;
import java.nio.file.Path;

public class Jdk7Introspector extends IntrospectorSupport {
    /**
     * The value is never read in this class; initializing it resolves ConstructorProperties each
     * time an instance is built.
     */
    private final Class<?> _bogus = ConstructorProperties.class;

    @Override
    public PropertyName findImplicitPropertyName(AnnotatedParameter member) {
        AnnotatedWithParams paramAnnotations = member.getOwner();
        if (paramAnnotations != null) {
            ConstructorProperties props = paramAnnotations.getAnnotation(ConstructorProperties.class);
            if (props != null) {
                String[] value = props.value();
                int paramIndex = member.getIndex();
                // An index past the annotation's names yields null; e.g.
                // @ConstructorProperties({"a","b"}) gives "b" for index 1 and null for index 2.
                if (paramIndex < value.length) {
                    return PropertyName.construct(value[paramIndex]);
                }
            }
        }
        return null;
    }

    @Override
    public Boolean findTransient(Annotated annotated) {
        Transient transAnno = annotated.getAnnotation(Transient.class);
        if (transAnno == null) {
            return null;
        }
        // The annotation's value is returned as written, so @Transient(false) yields FALSE rather
        // than null.
        return Boolean.valueOf(transAnno.value());
    }

    @Override
    public JsonSerializer<?> findSerializer(Class<?> rawType) {
        // Matches any Path implementation, and each call builds a new serializer.
        if (Path.class.isAssignableFrom(rawType)) {
            return new PathSerializer();
        }
        return null;
    }

    @Override
    public Boolean hasCreatorAnnotation(Annotated annotated) {
        if (annotated.getAnnotation(ConstructorProperties.class) != null) {
            return Boolean.TRUE;
        }
        return null;
    }
}
