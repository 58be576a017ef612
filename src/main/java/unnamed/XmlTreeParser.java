package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses an XML document into a tree of XmlElement objects that allow
 * access to their child nodes, attributes and text.
 * 
 * @see XmlElement
 */
public final class XmlTreeParser {
	
	/**
	 * Strings are encoded with the platform default charset.
	 */
	private static XmlElement parseString(String src) {
		return parse(
				new ByteArrayInputStream(src.getBytes()));
	}
	
	/**
	 * Parse returns an XmlElement tree structure built by parsing the given stream
	 * 
	 * @param reader the input source that is parsed into an XmlElement structure
	 * @return the root element of the document
	 */
	public static XmlElement parse(InputStream reader) {
		// The reader decodes with the platform default charset, whatever the XML declaration says.
		InputStreamReader inputStreamReader = new InputStreamReader(reader);
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(inputStreamReader);
		} catch (XmlPullParserException e2) {
			throw new RuntimeException("Could not create xml parser." + e2);
		}
		
		// Synthetic root with no name and type -1. The real document element becomes its first
		// child.
		XmlElement element = new XmlElement(null, null, -1);
		XmlElement root = element;
		
		try {
		while(parser.next() != XmlPullParser.END_DOCUMENT){
			int type;
			String name;
			type = parser.getEventType();
			name = parser.getName();
		
			if (type == XmlPullParser.START_TAG){
				Hashtable attributes = null;
				int attrCount = parser.getAttributeCount();
				if (attrCount > 0){
					attributes = new Hashtable();
					for (int i = 0; i < attrCount; i++){
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
				}
				// The new element becomes current, so later text and child tags attach to it.
				// Attributes stay null when there are none.
				element = new XmlElement(element, name, attributes, type);
			} else if (type == XmlPullParser.END_TAG){
				// End tags walk back up, so elements must nest as the parser reports them.
				element = element.getParent();
			} else if (type == XmlPullParser.TEXT){
				String text = parser.getText();
				element.setText(text);
			}
		}
		} catch (Exception e1) {
			// Checked failures become RuntimeException, which BannerLoader wraps into
			// SynchronizationException.
			throw new RuntimeException("Could not parse tree:" + e1);
		}
		
		return root;
	}
}
