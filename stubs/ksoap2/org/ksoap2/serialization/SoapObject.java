// Stand-in for the ksoap2 SOAP object: a web method call (namespace, name) with its named properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    public final String namespace;
    public final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Values are kept as text, whereas ksoap2 writes a nested SoapObject as XML.
        properties.add(new String[]{name, value == null ? null : value.toString()});
        return this;
    }
}
