package qnext.external.services.lib.external.util.xml;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static DOM helpers.
 */
public final class XmlUtil
{
    private XmlUtil()
    {
    }

    /**
     * A new document whose root element has the name; the root is returned.
     */
    public static Element createElement(String name)
    {
        try
        {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.setXmlStandalone(true);
            Element root = document.createElement(name);
            document.appendChild(root);
            return root;
        }
        catch (ParserConfigurationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * A new element with the name, appended as the last child of the parent.
     */
    public static Element addChild(Element parent, String name)
    {
        Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }

    /**
     * The document as XML text in UTF-8, with its declaration; indented when asked.
     */
    public static String documentToString(Document document, boolean indent)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        }
        catch (TransformerException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
