/*
 * Parses an XML string into a list of P2PV2 objects using dom4j. The root must be named P2PList,
 * and each direct child named P2P becomes one entry, filled from its ID, UUID and SubKey children.
 * Names match without regard to case, and other elements are skipped.
 */
package com.velleno.utils.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * xml解析类
 * xml工具类
 */
public class XmlUtils {
    public XmlUtils() {

    }

    /**
     * Returns an empty list, never null, when the root name differs or the document fails to
     * parse. An entry whose children are missing is still added, with those fields left
     * unassigned.
     */
    public static List<P2PV2> parseP2p(String xml) {
        SAXReader read = new SAXReader();
        // 禁止DOCTYPE，防止外部实体注入
        try {
            // If the parser rejects this feature, the exception is only printed and parsing goes
            // on without it.
            read.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Document document = null;
        List<P2PV2> pp2pList = new ArrayList<P2PV2>();
        P2PV2 p2p2 = null;
        try {
            document = read.read(HttpUtils.str2Is(xml));
            Element rootElement = document.getRootElement();
            String rootElementName = rootElement.getName();
            if ("P2PList".equalsIgnoreCase(rootElementName)) {
                Iterator itP2PLists = rootElement.elementIterator();
                while (itP2PLists.hasNext()) {//遍历P2PList里面所有元素
                    Element element = (Element) itP2PLists.next();
                    String elementName = element.getName();
                    if ("P2P".equalsIgnoreCase(elementName)) {//遍历名称为P2P的元素
                        p2p2 = new P2PV2();
                        Iterator itP2ps = element.elementIterator();//遍历P2P里面所有元素
                        while (itP2ps.hasNext()) {
                            Element elementP2P = (Element) itP2ps.next();
                            // A repeated child overwrites the earlier value, so the last ID, UUID
                            // or SubKey wins.
                            if ("ID".equalsIgnoreCase(elementP2P.getName())) {
                                p2p2.id = elementP2P.getText();
                            } else if ("UUID".equalsIgnoreCase(elementP2P.getName())) {
                                p2p2.uuid = elementP2P.getText();
                            } else if ("SubKey".equalsIgnoreCase(elementP2P.getName())) {
                                p2p2.SubKey = elementP2P.getText();
                            }
                        }
                        pp2pList.add(p2p2);

                    }
                }
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return pp2pList;
    }

}
