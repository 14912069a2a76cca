package com.zaldetra.ctmconvert.common.xml;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;

public class XmlLoader {

    /**
     * Parses XML content, after a leading byte order mark, and returns its root element. Malformed
     * content throws an unchecked exception with the parser's message.
     */
    public static XmlElement from(String content) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The default handler throws on fatal errors instead of printing them to stderr.
            builder.setErrorHandler(new DefaultHandler());
            return new XmlElement(builder.parse(new InputSource(new StringReader(content.startsWith("\uFEFF") ? content.substring(1) : content))).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
