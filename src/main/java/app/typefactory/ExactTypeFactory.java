/*
 * A Gson factory that returns its adapter only when the requested raw class is exactly the stored
 * class. Any other class, including a subclass, gets null so Gson consults later factories.
 */
package app.typefactory;

import util.StringBuilders;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class ExactTypeFactory implements TypeAdapterFactory {

    public final TypeAdapter adapter;

    public final Class type;

    public ExactTypeFactory(Class type, TypeAdapter adapter) {

        super();
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typetoken) {
        // Identity check: registering Number here does not cover Integer, unlike a hierarchy
        // match.
        if (this.type != typetoken.getRawType()) {
            return null;
        }
        return this.adapter;
    }

    /**
     * Appends the type name, ",adapter=", the adapter's text and "]" to the builder from
     * StringBuilders.of.
     */
    @Override
    public String toString() {
        final String xString = "]";
        final StringBuilder builder = StringBuilders.of("Factory[type=");
        builder.append(this.type.getName());
        builder.append(",adapter=");
        builder.append(this.adapter);
        builder.append(xString);
        return builder.toString();
    }
}
