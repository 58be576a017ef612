/*
 * Parses a small ad-server answer from a byte stream and checks the resulting XmlElement tree:
 * child lookup by name, text, attributes, parent links and child counts, plus a failure on
 * mismatched tags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class XmlTreeParserTest {

    @Test
    public void parsesAnAdAnswer() {
        String xml = "<?xml version=\"1.0\"?>\n<response>\n <status>success</status>\n"
                + " <user><id>77</id></user>\n"
                + " <ads><ad id=\"5\" type=\"IMG\"><valid start=\"1\" end=\"2\" max=\"3\"/>"
                + "<link>http://ads.example/b.png</link></ad></ads>\n</response>";
        // Child 0 of the parsed root is the response element, so the XML declaration does not take
        // that slot.
        XmlElement response = XmlTreeParser.parse(new ByteArrayInputStream(xml.getBytes())).getChild(0);

        assertEquals("success", response.findChild("status").getText());
        // Name lookup ignores case: STATUS finds the status element.
        assertEquals("success", response.findChild("STATUS").getText());
        // A missing child gives null rather than an exception.
        assertNull(response.findChild("error"));
        assertEquals("77", response.findChild("user").findChild("id").getText());
        XmlElement ads = response.findChild("ads");
        assertEquals(1, ads.getChildCount());
        XmlElement ad = ads.getChild(0);
        assertEquals(ads, ad.getParent());
        assertEquals("5", ad.getAttribute("id"));
        assertEquals("IMG", ad.getAttribute("type"));
        assertEquals("3", ad.findChild("valid").getAttribute("max"));
        // An attribute the element lacks gives null.
        assertNull(ad.findChild("link").getAttribute("id"));
        assertEquals("http://ads.example/b.png", ad.findChild("link").getText());
    }

    @Test(expected = RuntimeException.class)
    public void brokenXmlFails() {
        // The closing tag </ads> comes while status is still open, so parsing must fail with a
        // RuntimeException or a subclass of it.
        XmlTreeParser.parse(new ByteArrayInputStream("<response><status>success</ads></response>".getBytes()));
    }
}
