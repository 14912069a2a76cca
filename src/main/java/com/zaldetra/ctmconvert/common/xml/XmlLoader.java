package com.zaldetra.ctmconvert.common.xml;

public class XmlLoader {

    /**
     * Parses XML content and returns its root element.
     */
    public static XmlElement from(String content) {
        throw new UnsupportedOperationException("TODO(Conversion library: Application Integrator templates and Params (J14, J17))");
    }
}
