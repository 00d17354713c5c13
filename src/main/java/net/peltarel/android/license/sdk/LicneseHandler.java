/*
 * SAX handler that builds License objects from a licenses document. startElement clears the text
 * buffer and opens a new License at each license tag, and characters collects text. endElement
 * stores the trimmed text in the field named by the closing tag, matched ignoring case, and adds
 * the License to the list when license closes. Elements outside a license are ignored.
 * startDocument resets the list, so parsing a second document replaces the first result.
 */
package net.peltarel.android.license.sdk;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析授權檔: &lt;licenses&gt;&lt;license&gt;&lt;packagename/&gt;&lt;userid/&gt;&lt;imei/&gt;
 * &lt;iccid/&gt;&lt;versioncode/&gt;&lt;pricetype/&gt;&lt;/license&gt;&lt;/licenses&gt;
 */
public class LicneseHandler extends DefaultHandler {
	private List<License> licenses = new ArrayList<License>();
	private License current;
	private final StringBuilder value = new StringBuilder();

	public List<License> getLicenses() {
		return licenses;
	}

	@Override
	public void startDocument() {
		licenses = new ArrayList<License>();
		current = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing at each start tag means a parent's text before a child element is dropped, and
		// only the innermost text is kept.
		value.setLength(0);
		if ("license".equalsIgnoreCase(qName)) {
			current = new License();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		value.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Clearing after each end tag keeps a child's text from carrying into the parent's.
		String text = value.toString().trim();
		value.setLength(0);
		if (current == null) {
			return;
		}
		String name = qName.toLowerCase();
		if (name.equals("license")) {
			// A license is added even when some children were missing. Their string fields stay
			// null, which makes isValid fail.
			licenses.add(current);
			current = null;
		} else if (name.equals("packagename")) {
			current.packageName = text;
		} else if (name.equals("userid")) {
			current.userId = text;
		} else if (name.equals("imei")) {
			current.imei = text;
		} else if (name.equals("iccid")) {
			current.iccid = text;
		} else if (name.equals("versioncode")) {
			// Empty or non-numeric text makes parseInt throw NumberFormatException, which
			// propagates out of the parse.
			current.versionCode = Integer.parseInt(text);
		} else if (name.equals("pricetype")) {
			current.priceType = Integer.parseInt(text);
		}
	}
}
