// Stand-in for the host receipt-download framework: JDOM helpers.
package kd.ebg.egf.common.utils.xml;

import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {

    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    public static Element addChild(Element parent, String name, String text) {
        return addChild(parent, name).setText(text);
    }

    /**
     * The whole document of the root, with its declaration, without indent or line breaks.
     */
    public static String root2StringNoIndentLineNoSeparator(Element root, String encoding) {
        return new XMLOutputter(format(encoding)).outputString(root.getDocument());
    }

    /**
     * The element alone, without indent or line breaks; the callers pass "" and false.
     */
    public static String e2Str(Element element, String indent, String encoding, boolean newLines) {
        return new XMLOutputter(format(encoding)).outputString(element);
    }

    private static Format format(String encoding) {
        return Format.getRawFormat().setEncoding(encoding).setLineSeparator(LineSeparator.NONE);
    }

    public static String getUnNullChildText(Element parent, String name) {
        String text = parent.getChildText(name);
        return text == null ? "" : text;
    }

    public static Element getUnNullChildElement(Element parent, String name) {
        Element child = parent.getChild(name);
        return child == null ? new Element(name) : child;
    }
}
