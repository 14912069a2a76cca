package com.zaldetra.ctmconvert.common.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An element of a loaded XML document.
 */
public class XmlElement {
    private final Element element;

    XmlElement(Element element) {
        this.element = element;
    }

    /**
     * All descendant elements with the given tag name, in document order.
     */
    public List<XmlElement> getAllDescendantElementsByName(String name) {
        NodeList nodes = element.getElementsByTagName(name);
        List<XmlElement> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add(new XmlElement((Element) nodes.item(i)));
        }
        return elements;
    }

    /**
     * For the direct child elements with the given tag name, maps the value of their key attribute
     * to the value of their value attribute, in document order.
     */
    public LinkedHashMap<String, String> getDirectChildKeyValueAttributesByName(String name, String keyAttribute, String valueAttribute) {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element childElement && childElement.getTagName().equals(name)) {
                values.put(childElement.getAttribute(keyAttribute), childElement.getAttribute(valueAttribute));
            }
        }
        return values;
    }

    /**
     * The attribute value, "" when the attribute is absent.
     */
    public String getAttribute(String name) {
        return element.getAttribute(name);
    }
}
