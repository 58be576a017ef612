/*
 * Fetches text and image ads over HTTP, parses each reply into the public Ad fields, and wraps the
 * ad text onto up to three lines for drawing. Each Request method builds a GET URL and sends it
 * through postViaHttpConnection. It then splits the reply, either as pipe-separated fields or, for
 * the last request type, as an HTML anchor. Every request overwrites the shared HasAd, AdImageURL,
 * AdLink and AdText. AdBlocked is raised on HTTP failures and is not reset in this class.
 * DoMultiLine reads AdText, so it runs after a request, and getImage can then load AdImageURL.
 */
package Meltato;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class SGNAds  {
	
	public String LastResponse = "";
	public boolean HasAd = false;
	public String AdImageURL = "";
	public String AdText = "";
	public String AdLink = "";
	public String AdTextLine1 = "";
	public String AdTextLine2 = "";
	public String AdTextLine3 = "";
	/**
	 * Raised when a connection cannot be opened, when the server answers with a status other than
	 * 200, when the URL is not HTTP, or when the anchor-style request fails.
	 */
	public boolean AdBlocked = false;

	
	
	/**
	 * Expects a reply of the form flag|link|text, where an empty reply or one starting with '0'
	 * means no ad. For example, "1|L|Buy now" has two pipes, so AdLink becomes "L" and AdText
	 * becomes "Buy now".
	 */
	public void RequestAdModaTextAd()
	{
		
		String ret="";
		
		try {
			
			ret = postViaHttpConnection("http://www.admoda.com/ads/textfetch.php?z=YOUR_TEXT_ZONE_ID&a=0.0.0.0&ua=" + 
		                        urlEncoder("j2me Profile/MIDP-2.0 Configuration/CLDC-1.0"));
	}
	catch (java.io.IOException ex) {
			ex.printStackTrace();
			ret = "Error";
			// On a failed request HasAd is cleared, but AdLink and AdText keep their previous
			// values.
			HasAd = false;
			return;
		}
		int Params = CountParams(ret);
		// The fields are cleared before the flag test, so a no-ad reply leaves them empty.
		AdImageURL = "";
		AdLink = "";
		AdText = "";
		int i=0;
		if ((ret.length() > 0) && (ret.charAt(0)!='0')) {
			HasAd=true;
		
		}
		else return;
		if(Params > 0)
		{	
			// Drops the flag field. i then marks the end of the link, or becomes -1 when no
			// further pipe follows, in which case the whole rest is the link.
			i = ret.indexOf("|");
			ret = ret.substring(i+1);
			
			i = ret.indexOf("|");
		
			if(i>0) AdLink = ret.substring(0, i); 
			else AdLink = ret;
			AdLink = FixAmp(AdLink);
		}
		if(Params > 1)
		{	
			ret = ret.substring(i+1);
			AdText = ret;
		}

	}
	
	 /**
	  * Replaces every non-overlapping match from left to right, resuming just past each one; for
	  * example, replace("a&b&", "&", "+") gives "a+b+". The search string must be non-empty,
	  * because with an empty one the position never advances.
	  */
	 public static String
     replace(String _text, String _searchStr, String _replacementStr) {
    // String buffer to store str
StringBuffer sb = new StringBuffer();

// Search for search
int searchStringPos = _text.indexOf(_searchStr);
int startPos = 0;
int searchStringLength = _searchStr.length();

// Iterate to add string
while (searchStringPos != -1) {
 sb.append(_text.substring(startPos, searchStringPos))
     .append(_replacementStr);
 startPos = searchStringPos + searchStringLength;
 searchStringPos = _text.indexOf(_searchStr, startPos);
}

// Create string
sb.append(_text.substring(startPos));

return sb.toString();
}
	/**
	 * First collapses each "&amp" to "&", then writes every "&" back as "&amp". So "a&b" and
	 * "a&ampb" both become "a&ampb", and "&amp;" comes out unchanged.
	 */
	private String FixAmp(String Which)
	{
		Which = replace(Which,"&amp", "&"); 
		Which = replace(Which,"&", "&amp"); 
		
		return Which;
	}
	
	/**
	 * Expects flag|image|link|text. Tracing "1|I|L|T": there are three pipes, and the first cut
	 * leaves "I|L|T", so AdImageURL is "I". The next cut leaves "L|T", so AdLink is "L", and the
	 * last cut leaves AdText as "T".
	 */
	public void RequestAdModaAd() {
		
		String ret="";
		
		try {
			
			ret = postViaHttpConnection("http://www.admoda.com/ads/fetch.php?z=YOUR_ZONE_ID&a=0.0.0.0&ua=" + 
		                        urlEncoder("j2me Profile/MIDP-2.0 Configuration/CLDC-1.0"));
	}
	catch (java.io.IOException ex) {
			ex.printStackTrace();
			ret = "Error";
			HasAd = false;
			return;
		}
		int Params = CountParams(ret);
		AdImageURL = "";
		AdLink = "";
		AdText = "";
		int i=0;
		if ((ret.length() > 0) && (ret.charAt(0)!='0')) {
			HasAd=true;
		
		}
		else return;
		if(Params > 0)
		{	
			i = ret.indexOf("|");
			ret = ret.substring(i+1);
			
			i = ret.indexOf("|");
		
			if(i>0) AdImageURL = ret.substring(0, i); 
			else AdImageURL = ret;
			
			AdImageURL = FixAmp(AdImageURL);
		}
		if(Params > 1)
		{	
			ret = ret.substring(i+1);
			i = ret.indexOf("|");
			
			if(i>0) AdLink = ret.substring(0, i); 
			else AdLink = ret;
			AdLink = FixAmp(AdLink);
		}
		if(Params > 2)
		{	
			ret = ret.substring(i+1);
			AdText = ret;
		}
		
	}
	/**
	 * Sends URL-encoded query parameters and treats any reply containing href=" as an ad.
	 */
	public void RequestAdMobAd() {
		
		String ret="";
		
		try {
			
			String trylink = "http://r.admob.com/ad_source.php?" +
	        "s=YOUR_ADMOB_SITE_ID" +
	        "&u=" + urlEncoder("j2me Profile/MIDP-2.0 Configuration/CLDC-1.0") +
	        "&i=" + urlEncoder("0.0.0.0") +
	        "&p=" + urlEncoder("wap-games.example") +
	        "&e=" + urlEncoder("UTF-8") + 
	        "&v=" + urlEncoder("20080229-PHPF-b5a873bb5c5b910f") +
	        "&k=" + urlEncoder("game gambling fish casino");

	    
			
			ret = postViaHttpConnection(trylink);
			
		
	}
	catch (java.io.IOException ex) {
			ex.printStackTrace();
			ret = "Error";
			HasAd = false;
			// Unlike the pipe-format requests, a failure here also marks ads as blocked.
			AdBlocked = true;
			return;
		}
		
		HasAd = ret.indexOf("href=\"") >= 0;
		
		
		
		AdImageURL = "";
		AdLink = "";
		if (!HasAd) return;
		AdText = ret;
		String chopped = ret;
		// Drops the last four characters, which are expected to be the closing tag, and takes what
		// follows the final '>' as the text. For <a href="L">Buy</a> this yields "Buy".
		chopped = chopped.substring(0, chopped.length()-4);
		int look = chopped.lastIndexOf('>');
		
		chopped = chopped.substring(look+1);
		AdText = chopped;
		
		chopped = ret;
		
		// Takes what follows href=, cuts at the last quote, and then keeps what follows the first
		// quote. For the same anchor this goes from "L">Buy</a> to "L and then to L.
		chopped = chopped.substring(chopped.indexOf("href=")+5);
		chopped = chopped.substring(0, chopped.lastIndexOf('"'));
		chopped = chopped.substring(chopped.indexOf('"')+ 1);
		
		AdLink = chopped;
		if(AdLink.length() == 0)
		{
			HasAd = false;
		}
		
		AdLink = FixAmp(AdLink);
		
	}
	
	/**
	 * Wraps AdText greedily into up to three lines, each narrower than Width pixels in the given
	 * font. Each word keeps its trailing space, and text that does not fit in three lines is
	 * dropped. A final word with no following space is appended without a width check.
	 */
	public void DoMultiLine(int Width, Font WhichFont) 
	{
		AdTextLine1 = "";
		AdTextLine2 = "";
		AdTextLine3 = "";
		String chopped = AdText;
		
		// If the whole text fits, it all goes on the first line.
		if(WhichFont.stringWidth(AdText) < Width)
		{
			AdTextLine1 = AdText;
			return;
		}
		boolean Done = false;
		int d =0;
		String Word = "";
		while(!Done)
		{
			d = chopped.indexOf(' ');
			if(d < 0)
			{
				AdTextLine1 += chopped;
				return;
			}
			Word = chopped.substring(0,d+1);
			if(WhichFont.stringWidth(AdTextLine1 + Word) < Width) 
			{
				AdTextLine1 += Word;
				chopped = chopped.substring(Word.length());	
			}
			else
			Done = true;
		}
		if(chopped.length()==0) return;
		Done = false;
		while(!Done)
		{
			d = chopped.indexOf(' ');
			if(d < 0)
			{
				AdTextLine2 += chopped;
				return;
			}
			Word = chopped.substring(0,d+1);
			if(WhichFont.stringWidth(AdTextLine2 + Word) < Width) 
			{
				AdTextLine2 += Word;
				chopped = chopped.substring(Word.length());	
			}
			else
			Done = true;
		}
		if(chopped.length()==0) return;
		Done = false;
		while(!Done)
		{
			d = chopped.indexOf(' ');
			if(d < 0)
			{
				AdTextLine3 += chopped;
				return;
			}
			Word = chopped.substring(0,d+1);
			if(WhichFont.stringWidth(AdTextLine3 + Word) < Width) 
			{
				AdTextLine3 += Word;
				chopped = chopped.substring(Word.length());	
			}
			else
			Done = true;
		}
		
	}
	
	
	/**
	 * Returns the raw reply of the image-ad fetch without parsing it, or "Error" when the request
	 * fails.
	 */
	public String GetUserAgent()
	{
		String ret="";
		
		try {
			
			ret = postViaHttpConnection("http://www.admoda.com/ads/fetch.php?z=YOUR_ZONE_ID&a=0.0.0.0&ua=" + 
		                        urlEncoder("j2me Profile/MIDP-2.0 Configuration/CLDC-1.0"));
	}
	catch (java.io.IOException ex) {
			ex.printStackTrace();
			ret = "Error";
			HasAd = false;
			return ret;
		}
		return ret;
	}
	/**
	 * Letters, '_', '?' and the range ',' to ';' (which holds digits, '-', '.', '/' and ':') pass
	 * through unchanged. A space becomes '+' and '&' becomes "&amp;". Anything else becomes '%'
	 * plus lowercase hex, so '=' gives "%3d" and a tab gives "%09".
	 */
	public static String urlEncoder(String s) {
		if (s == null)
			return s;
		StringBuffer sb = new StringBuffer(s.length() * 3);
		try {
			for (int i = 0; i < s.length(); i++) {

				char c = s.charAt(i);
				if (c == '&') {
					sb.append("&amp;");
				} else if (c == ' ') {
					sb.append('+');
				} else if (((c >= ',') && (c <= ';')) || ((c >= 'A') && (c <= 'Z'))
						|| ((c >= 'a') && (c <= 'z')) || (c == '_') || (c == '?')) {
					sb.append(c);
				} else {
					sb.append('%');
					if (c > 0xf) {
						sb.append(Integer.toHexString(c));
					} else {
						sb.append("0" + Integer.toHexString(c));
					}
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return sb.toString();
	}
	/**
	 * Counts the '|' separators, so a reply with n fields yields n-1.
	 */
	private int CountParams(String Which)
	{	
		int Count = 0;
		for(int i = 0; i<Which.length(); i++)
		{
			if(Which.charAt(i)=='|') 
				Count++;
		}
		return Count;
	}
	
	/**
	 * Performs a GET and returns the body as a string decoded with the platform default encoding.
	 * A non-200 status, a non-HTTP URL or a failed open sets AdBlocked. The streams and the
	 * connection are closed in finally whether or not reading succeeded.
	 */
	private String postViaHttpConnection(String url) throws IOException {
		HttpConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		String Data;
		// Stays true if Connector.open throws, so the finally block can tell an open failure apart
		// from a later one.
		boolean OpenFailed = true;
		try {
			c = (HttpConnection) Connector.open(url);
			OpenFailed = false;

			c.setRequestMethod(HttpConnection.GET);
			c.setRequestProperty("If-Modified-Since", "29 Oct 1999 19:43:31 GMT");
			String ua = System.getProperty("microedition.platform") + " Profile/" + System.getProperty("microedition.profiles") + " Configuration/" + System.getProperty("microedition.configuration");
			c.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
			c.setRequestProperty("Content-Language",
					System.getProperty("microedition.locale"));

			// Getting the response code will open the connection,
			// send the request, and read the HTTP response headers.
			// The headers are stored until requested.
			int rc = c.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				AdBlocked = true;
				throw new IOException("HTTP response code:" + String.valueOf(rc));
			}
			is = c.openInputStream();
		


			String type = c.getType();

			// Get the length and process the data
			int len = (int) c.getLength();
			// With a known length, that many bytes are read, or fewer if the stream ends early.
			// Otherwise bytes are read until the end of the stream, each widened to a char.
			if (len > 0) {
				byte[] data = readBytes(is, len);
				Data = new String(data);


			} else {
				/**
				 * No length was given, so the stream is read
				 * one character at a time until it ends.
				 */
				int ch;
				Data = "";
				while ((ch = is.read()) != -1) {
					Data = Data + (char) ch;
				}
			}
		} catch (ClassCastException e) {
			AdBlocked = true;
			throw new IllegalArgumentException("Not an HTTP URL");
		} 
		
		
		finally {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
			if (c != null)
				c.close();
			if (OpenFailed)
				AdBlocked = true;
		}
		return Data;

	}
	
	/**
	 * Reads in chunks of at most 1024 bytes until length bytes have arrived or the stream ends.
	 * For example, a length of 2500 asks for 1024, then 1024, then 452.
	 */
	private static byte[] readBytes(InputStream in, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int remaining = length;
		int n;
		while (remaining > 0 && (n = in.read(buf, 0, Math.min(buf.length, remaining))) != -1) {
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	
	/**
	 * Downloads the whole resource into memory and decodes it as an image. If the stream delivers
	 * fewer bytes than the declared length, EOFException is raised; without a declared length the
	 * stream is read byte by byte to its end.
	 */
	public Image getImage(String url) 
	throws IOException {
		Image im = null;
		ContentConnection connection = (ContentConnection)Connector.open(url);
		DataInputStream iStrm = null;
		ByteArrayOutputStream bStrm = null;
		try {
		iStrm = connection.openDataInputStream();
		int length = (int) connection.getLength();
		byte imageData[];
		if (length != -1) {
		imageData = readBytes(iStrm, length);
		if (imageData.length != length) throw new EOFException();
		} else { // The length is not specified;
		bStrm = new ByteArrayOutputStream();
		int ch;
		while ((ch = iStrm.read()) != -1)
		bStrm.write(ch);
		imageData = bStrm.toByteArray();
		}
		
		im = Image.createImage(imageData, 0, imageData.length);
		} finally {
		if (connection != null) connection.close();
		if (iStrm != null) iStrm.close();
		if(bStrm != null) bStrm.close();
		}
		return im;
		}


}
