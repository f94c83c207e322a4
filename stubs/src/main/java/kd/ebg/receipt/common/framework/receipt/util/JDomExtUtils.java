// Stand-in for the host receipt-download framework: more JDOM helpers.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class JDomExtUtils extends JDomUtils {

    /**
     * The root element of a new document.
     */
    public static Element createRoot(String name) {
        return new Document(new Element(name)).getRootElement();
    }

    /**
     * Parses XML text that was already decoded from GBK.
     */
    public static Document str2DocGBK(String xml) {
        try {
            return new SAXBuilder().build(new StringReader(xml));
        } catch (JDOMException | IOException e) {
            throw new ReceiptException("XML解析失败：" + e.getMessage(), e);
        }
    }

    public static List<Element> getChildrenElement(Element parent, String name) {
        return parent.getChildren(name);
    }
}
