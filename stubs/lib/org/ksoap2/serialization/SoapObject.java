/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (not served by any registry
 * here). A named element with ordered, named properties: the request of a call, or the response
 * element of its reply.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a property; it is sent as a child element holding value.toString(), or as a nil
     * element when value is null.
     */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        properties.add(value);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    /**
     * @throws IndexOutOfBoundsException when there is no such property
     */
    public Object getProperty(int index) {
        return properties.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < properties.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(properties.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
