package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XmlPull parser that XmlTreeParser reads with: kxml2's parser on a Reader.
 */
public final class XmlPullReader extends KXmlParser {
	public XmlPullReader(Reader reader) throws IOException {
		try {
			setInput(reader);
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}
}
