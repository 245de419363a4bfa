/*
 * A Gson factory that serves one adapter for a base class and for every class assignable to it.
 * All other requests get null.
 */
package app.typefactory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class HierarchyTypeFactory implements TypeAdapterFactory {

    public final TypeAdapter adapter;

    public final Class baseType;

    public HierarchyTypeFactory(Class baseType, TypeAdapter adapter) {
        super();
        this.baseType = baseType;
        this.adapter = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> token) {
        // Accepts the base itself, its subclasses and its implementors. With baseType Number, raw
        // type Integer gets the adapter and String gets null.
        if (!this.baseType.isAssignableFrom(token.getRawType())) {
            return null;
        }
        final TypeAdapter result = this.adapter;
        return result;
    }

    @Override
    public String toString() {
        // For baseType java.lang.Number this yields
        // "Factory[typeHierarchy=java.lang.Number,adapter=", then the adapter's toString, then
        // "]".
        return "Factory[typeHierarchy=" + this.baseType.getName() + ",adapter=" + this.adapter + "]";
    }
}
