package com.zaldetra.ctmconvert.common.xml;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * An element of a loaded XML document.
 */
public class XmlElement {

    /**
     * All descendant elements with the given tag name, in document order.
     */
    public List<XmlElement> getAllDecnedElementByName(String name) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    /**
     * For the direct child elements with the given tag name, maps the value of their key attribute
     * to the value of their value attribute, in document order.
     */
    public LinkedHashMap<String, String> getDirectChildsElementKeyVAlueAttrByName(String name, String keyAttribute, String valueAttribute) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }

    /**
     * The attribute value, "" when the attribute is absent.
     */
    public String getAttribute(String name) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }
}
