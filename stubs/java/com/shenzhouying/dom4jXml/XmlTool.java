/*
 * Stand-in for the SDK's XML helper (not served), on dom4j: a command is one flat element whose
 * children name the fields.
 */
package com.shenzhouying.dom4jXml;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XmlTool {

    /**
     * The fields as XML text that declares UTF-8; callers that send GB2312 change the declaration.
     */
    public static String xmlEncoder(Map values) {
        Document document = DocumentHelper.createDocument();
        document.setXMLEncoding("UTF-8");
        Element root = document.addElement("message");
        for (Object entry : values.entrySet()) {
            Map.Entry field = (Map.Entry) entry;
            root.addElement(String.valueOf(field.getKey())).setText(String.valueOf(field.getValue()));
        }
        return document.asXML();
    }

    /**
     * Every element below the root by name with its text; unreadable XML gives an empty map.
     */
    public static Map<String, String> xmlDecoder(String xml) {
        Map<String, String> values = new HashMap<>();
        try {
            collect(DocumentHelper.parseText(xml).getRootElement(), values);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return values;
    }

    private static void collect(Element element, Map<String, String> values) {
        for (Iterator<Element> children = element.elementIterator(); children.hasNext(); ) {
            Element child = children.next();
            values.put(child.getName(), child.getText());
            collect(child, values);
        }
    }
}
