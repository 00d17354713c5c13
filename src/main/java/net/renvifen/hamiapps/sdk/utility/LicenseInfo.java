/*
 * Reads an XML license with a SAX handler that fills this object's public fields, then checks
 * those fields against a caller's package name, IMEI and license type. Call parse before isValid,
 * because isValid only reads what parse stored. Each element's text is collected between tags and
 * assigned on its closing tag by element name; begin and end times are read in a fixed UTC+8 zone.
 * A duration license passes only while the current time lies strictly between its begin and end
 * times.
 */
package net.renvifen.hamiapps.sdk.utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LicenseInfo {
	private static final String TAG = LicenseInfo.class.getSimpleName();
	
	public static final int INSTALL_LICENSE_TYPE = 0;
	public static final String UNLIMITED_SERIVE_TYPE = "unlimited";
	public static final String DURATION_SERIVE_TYPE = "time interval";
	
	/**
	 * License times are read as wall-clock times in this fixed zone, whatever the device's own
	 * time zone is.
	 */
	private static final String TIME_ZONE_ID = "GMT+08:00";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Element names that endElement matches against the qualified name, or against the local name
	 * when the qualified name is blank.
	 */
	private static final String PACKAGE_NAME = "packageName";
	private static final String LICENSE_TYPE = "licenseType";
	private static final String SERVICE_TYPE = "serviceType";
	private static final String USER_ID = "userId";
	private static final String IMEI = "IMEI";
	private static final String BEGIN_TIME = "beginTime";
	private static final String END_TIME = "endTime";	
	
	/**
	 * Each field keeps this default when its element is absent, so a license without a licenseType
	 * element reads as INSTALL_LICENSE_TYPE.
	 */
	public String mPackageName = null;
	public int mLicenseType = INSTALL_LICENSE_TYPE;
	public String mServiceType = null;
	public String mIMEI = null;
	public String mUserId = null;
	public Calendar mBeginTime = null;
	public Calendar mEndTime = null;
	
	public LicenseInfo() {
	}
	
	/**
	 * Returns true only when the whole parse finishes without a parser or IO exception; fields set
	 * before a failure keep their new values. A null argument throws NullPointerException, and a
	 * non-numeric licenseType throws NumberFormatException, because neither is caught here.
	 */
	public boolean parse(String data) {
		if (Constants.LOG_DEBUG)
			SDKLog.d(TAG, "parse()");
		
		boolean result = false;
		XMLHandler xmlHandler = new XMLHandler();
		SAXParserFactory saxParserFactory  = SAXParserFactory.newInstance();
		// Disable external entities where the platform parser supports it
		try {
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
		SAXParser saxParser = null;
		InputStream inputStream;
		
		try {
			inputStream = new ByteArrayInputStream(data.getBytes());
			
			saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(inputStream, xmlHandler);

			result = true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Runs the checks in order and stops at the first one that fails: non-empty arguments, IMEI
	 * match, package match, license type match, then the service type rules. An unknown or null
	 * service type always fails.
	 */
	public boolean isValid(String packageName, String IMEI, int licenseType) {
		if (Constants.LOG_DEBUG)
			SDKLog.d(TAG, "isValid()");
		
		boolean result = false;
		
		if (IMEI == null || IMEI.length() <= 0) {
			result = false;						
		} else if (packageName == null || packageName.length() <= 0) {
			result = false;
		} else if ((mIMEI == null) || !IMEI.equals(mIMEI)) {
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "IMEI error");
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "licensed IMEI=" + mIMEI);
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "IMEI=" + IMEI);

			result = false;
		} else if ((mPackageName == null) || !packageName.equals(mPackageName)) {
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "PackageName error");
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "licensed PackageName=" + mPackageName);
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "PackageName=" + packageName);
			
			result = false;
		} else if (licenseType != mLicenseType) {
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "LicenseType error");
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "licensed LicenseType=" + mLicenseType);
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "LicenseType=" + licenseType);
						
			result = false;
		}  else if (mServiceType == null) {
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "ServiceType null");
					
			result = false;			
		} else if (mServiceType.equals(UNLIMITED_SERIVE_TYPE)) {
			if (Constants.LOG_DEBUG)
				SDKLog.d(TAG, "ServiceType=UNLIMITED_SERIVE_TYPE");

			result = true;
		} else if (mServiceType.equals(DURATION_SERIVE_TYPE)) {
			if (Constants.LOG_DEBUG)
				SDKLog.d(TAG, "ServiceType=DURATION_SERIVE_TYPE");

			// The current time, taken once so that both bounds are compared against the same
			// instant.
			Calendar systemCalendar = Calendar.getInstance();
			if ((mBeginTime == null) || (mEndTime == null)) {
				result = false;
			} else if ((mBeginTime.before(systemCalendar) && mEndTime.after(systemCalendar))) {
				result = true;
			} else {
				result = false;
			}
			
			// "expired license" is logged only when both times were parsed, so missing or
			// unparsable dates are not reported as expiry.
			if (!result && mBeginTime != null && mEndTime != null && Constants.LOG_ERROR)
				SDKLog.e(TAG, "expired license");
		} else {
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "ServiceType error");
			if (Constants.LOG_ERROR)
				SDKLog.e(TAG, "ServiceType=" + mServiceType);
			
			result = false;
		}
        
		return result;
	}
	
	/**
	 * An inner, non-static class, so its callbacks write straight into the enclosing LicenseInfo's
	 * fields.
	 */
	private class XMLHandler extends DefaultHandler {
		private StringBuilder mValue;
		private SimpleDateFormat mDateFormat;
		
		public void startDocument() throws SAXException {
			super.startDocument();			

			// A new buffer and formatter are made for each document, so state from an earlier
			// parse is not carried over.
			mValue = new StringBuilder();
			
			TimeZone timeZone = TimeZone.getTimeZone(TIME_ZONE_ID);
			mDateFormat = new SimpleDateFormat(DATE_FORMAT);
			mDateFormat.setTimeZone(timeZone);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			
			// A parser may deliver one element's text in several chunks, so the text is appended
			// rather than replaced.
			mValue.append(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);

			String xmlName = qName;
			// Some parsers give an empty qualified name, so the local name is used instead.
			if (xmlName == null || xmlName.trim().length() == 0)
				xmlName = localName;
			
			if (xmlName == null)
				;
			else if (xmlName.equals(PACKAGE_NAME))
				mPackageName = mValue.toString();
			else if (xmlName.equals(LICENSE_TYPE)) {
				// An empty licenseType leaves the previous value in place instead of failing in
				// parseInt.
				if (mValue.toString().length() > 0)
					mLicenseType = Integer.parseInt(mValue.toString());
			} else if (xmlName.equals(SERVICE_TYPE))
				mServiceType = mValue.toString();
			else if (xmlName.equals(IMEI))
				mIMEI = mValue.toString();
			else if (xmlName.equals(USER_ID))
				mUserId = mValue.toString();
			else if (xmlName.equals(BEGIN_TIME)) {
				// Reset first so that an empty or unparsable value leaves null rather than an
				// older time, and isValid then fails a duration license.
				mBeginTime = null;
				if (mValue.toString().length() > 0) {
					try {
						Date date = mDateFormat.parse(mValue.toString());
						
						mBeginTime = Calendar.getInstance();
						mBeginTime.setTime(date);
					} catch (ParseException e) {
						if (Constants.LOG_ERROR)
							SDKLog.e(TAG, e.toString());
					}				
				}
			} else if (xmlName.equals(END_TIME)) {
				mEndTime = null;				
				if (mValue.toString().length() > 0) {
					try {
						Date date = mDateFormat.parse(mValue.toString());

						mEndTime = Calendar.getInstance();
						mEndTime.setTime(date);						
					} catch (ParseException e) {
						if (Constants.LOG_ERROR)
							SDKLog.e(TAG, e.toString());
					}
				}
			}
			
			// The buffer is cleared after every closing tag, so a value holds all text since the
			// last closing tag, including any whitespace before the element's opening tag.
			mValue.setLength(0);
		}
	}
}
