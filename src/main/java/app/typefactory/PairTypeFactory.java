/*
 * A Gson factory that returns one shared adapter when the requested raw class is identical to
 * either of two stored classes. Any other request gets null, so Gson moves on to its next factory.
 * Subclasses of either class are not matched.
 */
package app.typefactory;

import util.StringBuilders;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class PairTypeFactory implements TypeAdapterFactory {

    public final TypeAdapter adapter;

    public final Class firstType;

    public final Class secondType;

    public PairTypeFactory(Class firstType, Class secondType, TypeAdapter adapter) {

        super();
        this.firstType = firstType;
        this.secondType = secondType;
        this.adapter = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> token) {
        Class rawType = token.getRawType();

        // Either match returns the same instance, so the adapter must handle values of both
        // classes.
        if (rawType == this.firstType || rawType == this.secondType) {
            final TypeAdapter result = this.adapter;
            return result;
        } else {
            return null;
        }
    }

    /**
     * Lists the first type's name before the second's, joined by "+", then ",adapter=", the
     * adapter and "]".
     */
    @Override
    public String toString() {
        final String xString = "]";
        final String xStringTo = ",adapter=";
        final StringBuilder builder = StringBuilders.of("Factory[type=");
        builder.append(this.firstType.getName());
        builder.append("+");
        builder.append(this.secondType.getName());
        builder.append(xStringTo);
        builder.append(this.adapter);
        builder.append(xString);
        return builder.toString();
    }
}
