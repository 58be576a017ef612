package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Parses an XML document into a tree of XmlElement objects that allow
 * access to their child nodes, attributes and text.
 * 
 * @see XmlElement
 */
public final class XmlTreeParser {
	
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
		InputStreamReader inputStreamReader = new InputStreamReader(reader);
		XmlPullReader parser;
		try {
			parser = new XmlPullReader(inputStreamReader);
		} catch (IOException e2) {
			throw new RuntimeException("Could not create xml parser." + e2);
		}
		
		XmlElement element = new XmlElement(null, null, -1);
		XmlElement root = element;
		
		try {
		// event 1 marks the end of the document
		while(parser.next() != 1){
			int type;
			String name;
			type = parser.getEventType();
			name = parser.getName();
		
			// event types: 2 = start tag, 3 = end tag, 4 = text
			if (type == 2){
				Hashtable attributes = null;
				int attrCount = parser.getAttributeCount();
				if (attrCount > 0){
					attributes = new Hashtable();
					for (int i = 0; i < attrCount; i++){
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
				}
				element = new XmlElement(element, name, attributes, type);
			} else if (type == 3){
				element = element.getParent();
			} else if (type == 4){
				String text = parser.getText();
				element.setText(text);
			}
		}
		} catch (Exception e1) {
			throw new RuntimeException("Could not parse tree:" + e1);
		}
		
		return root;
	}
}
