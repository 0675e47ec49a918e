package com.dormelio.esb.b2b.ksei;

import com.dormelio.esb.util.ReadTemplateXML;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * Title               : KSEIConstructXml
 *  Description			: A class that constructs an XML message
 *						from a template, header, records and footer
 */

public class KSEIConstructXml {
	/**
	 * These markers split the template into parts. The header runs up to and including the list
	 * start tag, and one record is the text between the list tags. The footer runs from the list
	 * end tag through the message end tag. Each marker must be present for the split to hold.
	 */
	private static final String TEMPLATE_TAG_REC_DATA = "<List name=\"StatLine\">";
	private static final String TEMPLATE_TAG_END_REC_DATA = "</List>";
	private static final String TEMPLATE_TAG_END_MSG = "</Message>";

    // KSEIConverterLibCategory
	private Logger logger = Logger.getLogger("KSEIConverterLibCategory");

	/**
	 * Replace the element names in the first part of the XML with the hashtable values
	 * @param xmlStrFirst
	 * @param xmlStrEnd
	 * @param hHeader
	 * @return String[] -> first and last string of XML Response
	 */
	private String[] constructHeader(String xmlStrFirst, String xmlStrEnd , Hashtable hHeader){
		//Hashtable -> Element Value; ElementValue= xmlStr's ElementName
		String[] strHeader = new String[2];
		// Each key is used as a regex and replaces only its first match. quoteReplacement keeps
		// '$' and '\' in values literal. Hashtable gives no fixed order, so no key should match
		// text that another key's value inserts.
		Enumeration e = hHeader.keys();
		while (e.hasMoreElements()) {
		  String key = (String) e.nextElement();
		  String val = (String) hHeader.get(key);
		  logger.debug("searchValue : " + key + "with value : " + val);
		  xmlStrFirst = xmlStrFirst.replaceFirst(key, Matcher.quoteReplacement(val)); //xmlStr's ElementName Value
		}
		// Only the first part is filled in; the second is returned exactly as passed.
		strHeader[0] = xmlStrFirst;
		strHeader[1] = xmlStrEnd;
		return strHeader;		
	}
	
	/**
	 * constructRecord
	 * @param templateString String
	 * @param vInput Vector
	 * @return String
	 */
	private String constructRecords(String templateString, Vector vInput) {
		// Each record is filled from a fresh copy of the unfilled template, and the copies are
		// appended in Vector order. An empty Vector yields an empty string, which leaves the list
		// empty.
		String contentRecord = templateString;
		String returnStr = "";
		int jmlRecord = vInput.size();
		Hashtable hDetilRecord = new Hashtable();
		logger.debug("Sum of Record : " + jmlRecord);
		/**
		 *<Template> 
		 *	<List StartAt="1" Line="Repeat" TargetID="StatLine">	
		 *		<TargetString TargetID="AcctNo">AcctNo</TargetString>
		 *	</List>
		 *</Template>
		 */
		for (int j = 0; j < jmlRecord; j++) {			
			hDetilRecord = (Hashtable) vInput.get(j);
			logger.debug("hInput [" + j + "] : "+ hDetilRecord.toString());
			contentRecord = templateString;
			logger.debug("hDetilRecord.toString()=" + hDetilRecord.toString());
			/*
			* keys carry the record number (j + 1) as suffix; the part before it is the element name
			*/
			Enumeration e = hDetilRecord.keys();
			while (e.hasMoreElements()) {
			  String key = (String) e.nextElement();
			  String val = (String) hDetilRecord.get(key);
			  // Keys carry the 1-based record number. For j = 0, key "AcctNo1" gives "AcctNo". The
			  // number is located at its first occurrence, so the element name itself must not
			  // contain those digits.
			  String searchValue = key.substring(0,key.indexOf(""+(j+1)));
			  logger.debug("searchValue : " + searchValue + " with value : " + val);
			  contentRecord = contentRecord.replaceFirst(searchValue, Matcher.quoteReplacement(val));
			}
			returnStr += contentRecord;
			logger.debug("contentRecord: " + contentRecord);
		}

		return returnStr;
	}    
    /**
     * constructXMLAcctStmt
     * @param hHeader Hashtable, hashtable that handling 'Header'
     * @param vRecord Vector of Hashtable --> vRecord which represent 'Detail'
     * @param templateFile String
     * @param hFooter Hashtable
     * @return String
     */
    public String constructXMLAcctStmt(Hashtable hHeader, Vector vRecord,
			String templateFile, Hashtable hFooter) {
		String contentSOAP = null;
		try {
			contentSOAP = (new ReadTemplateXML(templateFile)).getDocument();
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}
		logger.debug(">>>>>>>>>>> HEADER <<<<<<<<<<<<<<");

		/**
		 * Get first, last and record string
		 */
		// XML up to and including the record list start tag
		String contentSOAPfirst = contentSOAP.substring(0, contentSOAP
				.indexOf(TEMPLATE_TAG_REC_DATA)
				+ TEMPLATE_TAG_REC_DATA.length());
		logger.debug(">>>>>>>>>>>> contentSOAPfirst=" + contentSOAPfirst);
		// XML from the record list end tag
		String contentSOAPend = contentSOAP.substring(contentSOAP
				.indexOf(TEMPLATE_TAG_END_REC_DATA));
		logger.debug(">>>>>>>>>>>> contentSOAPend=" + contentSOAPend);
		// GET HEADER
		String[] contentHeader = constructHeader(contentSOAPfirst,
				contentSOAPend, hHeader);
		// Record XML from template, will be replaced later
		String contentRecord = contentSOAP.substring(contentSOAP
				.indexOf(TEMPLATE_TAG_REC_DATA)
				+ TEMPLATE_TAG_REC_DATA.length(), contentSOAP
				.indexOf(TEMPLATE_TAG_END_REC_DATA));

		/**
		 * Get Footer from Hashtable hFooter
		 */
		logger.debug(">>>>>>>>>>> FOOTER <<<<<<<<<<<<<<");
		String contentSOAPLast = contentSOAP.substring(contentSOAP
				.indexOf(TEMPLATE_TAG_END_REC_DATA), contentSOAP
				.indexOf(TEMPLATE_TAG_END_MSG)
				+ TEMPLATE_TAG_END_MSG.length());
		logger.debug(">>>>>>>>>>>> contentSOAPLast=" + contentSOAPLast);

		String contentSOAPLastEnd = contentSOAP.substring(contentSOAP
				.indexOf(TEMPLATE_TAG_END_MSG));
		logger.debug(">>>>>>>>>>>> contentSOALastPend=" + contentSOAPLastEnd);

		String[] contentFooter = constructHeader(contentSOAPLast,
				contentSOAPLastEnd, hFooter);

		logger.debug("Vector (full) for replace : " + vRecord);

		// Replace the record
		contentRecord = constructRecords(contentRecord, vRecord);
		logger.debug("content Header[0] :  " + contentHeader[0]);
		logger.debug("content Record    :  " + contentRecord);
		logger.debug("content Footer[0] :  " + contentFooter[0]);
		// The footer part starts with the list end tag, so this closes the record list. Anything
		// after the first message end tag in the template is dropped.
		String xmlFinal = (contentHeader[0] + contentRecord + contentFooter[0]);
		logger.debug("XML Final : " + xmlFinal);
		return xmlFinal;
	}

}
