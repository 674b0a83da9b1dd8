package app.jackson.ext;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.nio.file.Path;

import com.fasterxml.jackson.core.type.WritableTypeId;

public class PathSerializer extends StdScalarSerializer<Path> {
    private static final long serialVersionUID = 1;

    public PathSerializer() {
        super(Path.class);
    }

    @Override
    public void serialize(Path value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeString(value.toUri().toString());
    }

    @Override
    public void serializeWithType(Path value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException {
        // In the polymorphic form, the type id wraps the plain string value with VALUE_STRING as
        // its expected shape. The suffix must reuse the WritableTypeId returned by the prefix so
        // that the wrapper closes correctly.
        WritableTypeId typeIdDef = typeSer.typeId(value, Path.class, JsonToken.VALUE_STRING);
        WritableTypeId prefix = typeSer.writeTypePrefix(jgen, typeIdDef);
        serialize(value, jgen, provider);
        typeSer.writeTypeSuffix(jgen, prefix);
    }
}
