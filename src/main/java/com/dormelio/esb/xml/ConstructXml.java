/*
 * Fills placeholder text in XML template files to build outgoing messages, and parses incoming
 * acknowledgement XML into a Vector of key-value tables. Each construct method reads a template
 * path from a properties file. It splits "##"-separated key and value strings into a header table
 * and a Vector of per-record tables. It then cuts the template into a head, a record body and a
 * tail at a list start tag and the first `</List>`. constructHeader substitutes values into the
 * head, and in the statement method into the footer, while constructRecords repeats the body once
 * per record. convertByteXMLtoVector works the other way: it turns Record elements into header and
 * detail tables, then checks that a header, and for validation acks a detail, was found.
 */
package com.dormelio.esb.xml;

import com.dormelio.esb.util.ReadTemplateXML;
import com.dormelio.esb.util.SysProperties;
import com.dormelio.esb.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/********************************************************************************
 * Construction of XML (validation, statement and report) from templates        *
 ********************************************************************************/
public class ConstructXml {
	private static final String INPUT_TAG_BATCH_REF = "<batchReference>";
	private static final String INPUT_TAG_LIST_DATA = "<listData>";
	/**
	 * Markers that cut the data-static and validation templates. The end marker is found with
	 * indexOf, so the first `</List>` anywhere in the template ends the record body; if it came
	 * before the start tag, the body substring would throw.
	 */
	private static final String TEMPLATE_TAG_LIST_DATA =
		"<List name=\"data\">";
	private static final String TEMPLATE_TAG_END_LIST_DATA = "</List>";
	
	/**
	 * The same split for the statement template: the StatLine list must hold the first `</List>`
	 * in the template, or the body substring's end falls before its start and throws.
	 */
	private static final String TEMPLATE_TAG_REC_DATA =
		"<List name=\"StatLine\">";
	private static final String TEMPLATE_TAG_END_REC_DATA = "</List>";

	private static final String TEMPLATE_TAG_FOOTER = "<Field name=\"CloseBal\">";

	/**
	 * Statement output stops at the end of this tag, so any template text after it is not emitted.
	 */
	private static final String TEMPLATE_TAG_END_MSG = "</Message>";

	/**
	 * The only root name values convertByteXMLtoVector accepts; the matching one is also stored
	 * under "Message" in the header table.
	 */
	private static final String MSG_ACK_INVESTOR_VALIDATION = "AckDataInvestorValidation";
	private static final String MSG_ACK_INVESTOR_ACCT_REPORT = "AckDataStaticInvestor";
	private static final String MSG_ACK_ACCOUNT_STATEMENT = "AckInvestorAcctStatement";

	private static final String ROOT_TAG_NAME = "Message";
	/**
	 * Record elements are found at any depth; Field elements are read only among a Record's direct
	 * children, and their names are compared case-insensitively.
	 */
	private static final String RECORD_TAG_NAME = "Record";
	private static final String FIELD_TAG_NAME = "Field";
	private static final String ATTRIBUTE_NAME = "name";
	
	/**
	 * Substrings searched case-insensitively in each Record's name attribute: a match with
	 * RECORDDETAIL makes it a detail record, and a match with any of the other three makes it a
	 * header record; one name can match both.
	 */
	private static final String RECORDDETAIL_TAG_NAME = "detailData";
	private static final String VALIDATION_RECORDHEADER_TAG_NAME = "ValidationResult";
	private static final String REPORT_RECORDHEADER_TAG_NAME = "dataStaticInvestor";
	private static final String ACCTSTMT_RECORDHEADER_TAG_NAME = "AckDetail";

	private static Category logger =
		Category.getInstance("ConstructXMLCategory");

	/**
	 * Every value inserted into a template passes through this helper first.
	 */
	private static String escapeXml(String s) {
		return Util.forXML(s);
	}

	
	/**
	 * Replaces, in the head part, the first match of each key with its value; the tail is returned
	 * unchanged in slot 1 so callers can reassemble. replaceFirst treats keys as regular
	 * expressions, while quoteReplacement keeps $ and backslash in values literal. Hashtable
	 * enumeration order is unspecified, so substitutions run in no fixed order.
	 */
	private static String[] constructHeader(String first, String end, Hashtable hHeader) {
			//construction SOAP message based on KSEI template
			
			String[] output = new String[2];
				
			Enumeration e = hHeader.keys();
					
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String val = (String) hHeader.get(key);
				System.out.println("searchValue : " + key + "with value : " + val);
	
				// Only the first occurrence is replaced, so a placeholder appearing twice keeps
				// its second copy.
				first = first.replaceFirst(key, Matcher.quoteReplacement(escapeXml(val)));
			}
					
			output[0] = first;
			output[1] = end;
		
		return output;
	}
	
	
	/**
	 * For each table in vInput, fills a fresh copy of the body template and appends it, in Vector
	 * order. An empty Vector yields an empty string, so the final XML then has head and tail only.
	 */
	private static String constructRecords(String contentRecord, Vector vInput) {
		String templateString = contentRecord;
		String returnStr = "";
		
		int jmlRecord = vInput.size();
		Hashtable hDetilRecord = new Hashtable();
		
		logger.debug("Sum of Record : " + jmlRecord);
		System.out.println("Sum of Record : " + jmlRecord);
		
		for(int j = 0; j < jmlRecord; j++){
			hDetilRecord = (Hashtable)vInput.get(j);
			
			System.out.println("hInput [" + j + "] : " + hDetilRecord.toString());
			// Reset to the unfilled template for every record; without it the second record would
			// search text already holding the first record's values.
			contentRecord = templateString;
			System.out.println("hDetilRecord.toString()="+hDetilRecord.toString());
			Enumeration e = hDetilRecord.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String val = (String) hDetilRecord.get(key);
			
				System.out.println("Key: " + key + "-     Val: " + val);
				System.out.println("key.length() - 1="+(key.length() - 1));
				System.out.println("Substring key : " + key.substring(0, key.length() - 1));
			
				// buat ganti nama secondname_1 menjadi secondname saja
				String searchValue = key.substring(0, key.indexOf(""+(j+1)));
				logger.debug("searchValue : " + searchValue + " with value : " + val);
				System.out.println("searchValue : " + searchValue + " with value : " + val);
	
				contentRecord = contentRecord.replaceFirst(searchValue, Matcher.quoteReplacement(escapeXml(val)));
			}
			returnStr += contentRecord;
		
		}
		return returnStr;
	}
	/***************************************************************************************            
    Method Name:convertStrToHash

    Description:
    1. pecahan String key value untuk dijadikan hashtable									
    
    Parameters:
    	1. String key
    	2. String value
    	
    Return:  
    	1. Hashtable
    	2. Exception
    	
    ***************************************************************************************/
	public Hashtable convertStrToHash(String key,String value) throws Exception{
		// Values are split with limit -1 so that a trailing empty value stays: "1##" gives two.
		String[] keyArray = key.split("##");
		String[] valueArray = value.split("##", -1);
		int keySize = keyArray.length;		
		int valueSize = valueArray.length;		
				
		Hashtable hashOut = new Hashtable();
		
		// Keys drop trailing empty parts but values keep them, so keys "a##b##" with values
		// "1##2##" give 2 against 3 and throw here.
		if(keySize != valueSize){
			throw new Exception("size key and value doesn't match");
		}
		
		for(int x=0;x<keySize;x++){
			System.out.println("key : " + keyArray[x] + ", value : " + valueArray[x]);
			// A repeated key keeps the value of its last occurrence.
			hashOut.put(keyArray[x],valueArray[x]);
		}
		
		return hashOut;
	}
		
	
	/***************************************************************************************            
    Method Name:constructXMLDataStatic

    Description:
    1. construksi xml data static									
    
    Parameters:
    	1. String hashCode
    	2. String occurence
    	3. String keyHeader
    	4. String valueHeader
    	5. String keyRecord
        6. String valueRecord
    	
    Return:  
    	1. string xml
    	
    ***************************************************************************************/
	public String constructXMLDataStatic(
		String hashCode, 
		String occurence,
		String keyHeader,
		String valueHeader,
		String keyRecord, String valueRecord) {

		String contentSOAP = null;
		
		// The template path joins a directory and a file name, both looked up in the same
		// properties file.
		String parentDir =
			SysProperties
				.getInstance()
				.getPropertyFromFile(
				"KSEISystem.properties",
				"TEMPLATE_FILE_DIR",
			 "W:\\Project\\JDev\\Migrasi OSB\\EAI_Application\\EAI_Utility\\config\\template");
			
		String templateFileName = SysProperties.getInstance().getPropertyFromFile(
			"KSEISystem.properties",
			"TEMPLATE_FILE_DATA_STATIC",
			"Report2KSEI-DataStatic.xml");
		
			String templateFile = new File(parentDir,templateFileName).getAbsolutePath();
			
			logger.debug(hashCode+"Template file : " + templateFile);
			
			System.out.println("parentDir"+parentDir+"templateFileName : " + templateFileName + ", templateFile : " + templateFile);
		
			Hashtable hHeader = new Hashtable();		
			
			// Each header key needs a value at the same index, or valueHead[x] throws
			// ArrayIndexOutOfBoundsException; extra values are ignored.
			String[] keyHead = keyHeader.split("##");
			String[] valueHead = valueHeader.split("##", -1);
			
			String[] keyRec = keyRecord.split("##");
			String[] valueRec = valueRecord.split("##", -1);
			
			// A null count means zero records; a non-numeric one throws NumberFormatException.
			int occurenceInt = Integer.parseInt(occurence==null?"0":occurence);
			
			System.out.println(keyHead.length);
			
			for(int x=0;x<keyHead.length;x++){
				hHeader.put(keyHead[x],valueHead[x]);
			}
			Vector vRecord=new Vector();		
			int counter=0; //counter terus
			
			// Each record takes the next 10 key/value pairs, with counter running across records:
			// record x uses indexes 10x to 10x+9, so a count of 3 needs at least 30 keys and 30
			// values. Keys are stored unchanged.
			for(int x=0;x<occurenceInt;x++){
				Hashtable htemp = new Hashtable();
				
				for (int y = 0; y < 10; y++) {
					htemp.put(keyRec[counter],valueRec[counter]);
					System.out.println(htemp);
					counter++;
				}
				vRecord.add(htemp);
			}
			
				try {
					// On a failed read the error is only logged, contentSOAP stays null, and the
					// first substring below throws NullPointerException.
					contentSOAP = new ReadTemplateXML(templateFile).getDocument();
				} catch (Exception ex) {
					logger.error(hashCode+ex.getMessage());
				}
				// The head runs through the end of `<List name="data">` and the tail starts at the
				// first `</List>`; header values are substituted into the head only.
				String contentSOAPfirst = 
					contentSOAP.substring(
						0,
						contentSOAP.indexOf(TEMPLATE_TAG_LIST_DATA)
							+ TEMPLATE_TAG_LIST_DATA.length());
				String contentSOAPend = contentSOAP.substring(contentSOAP.indexOf(TEMPLATE_TAG_END_LIST_DATA));
				String[] contentHeader = constructHeader(contentSOAPfirst, contentSOAPend, hHeader);
		
				String contentRecord = contentSOAP.substring(contentSOAP.indexOf(TEMPLATE_TAG_LIST_DATA) + TEMPLATE_TAG_LIST_DATA.length(), contentSOAP.indexOf(TEMPLATE_TAG_END_LIST_DATA));
			 
				logger.debug(hashCode+"Vector (full) for replace : " + vRecord);
				contentRecord = constructRecords(contentRecord,vRecord);
				
				
				// contentHeader[1] is the tail unchanged, so the output is filled head, repeated
				// body, original tail.
				String xmlFinal = contentHeader[0] + contentRecord + contentHeader[1];
					
				logger.debug(hashCode+"XML Final : " + xmlFinal);
											
		return xmlFinal;
	}
	
	/***************************************************************************************            
    Method Name:constructXMLValidation

    Description:
    1. method ini tidak memisahkan header normal dan record 									
    
    Parameters:
    	1. String hashCode
    	2. String occurence
    	3. String keyRecord
    	4. String valueRecord
    	
    Return:  
    	1. String xml
    	
    ***************************************************************************************/
	public String constructXMLValidation(String hashCode, 
			String occurence,
			String keyRecord, String valueRecord) {
			
			long start = System.currentTimeMillis();
			logger.info(hashCode+" -- start construct validation --");		
			
			String contentSOAP = null;

			String[] key = keyRecord.split("##");
			String[] value = valueRecord.split("##", -1);
			
			int occurenceInt = Integer.parseInt(occurence==null?"0":occurence);			
			
			String parentDir = SysProperties.getInstance().getPropertyFromFile("KSEISystem.properties",
										"TEMPLATE_FILE_DIR",
										"W:\\Project\\JDev\\Migrasi OSB\\EAI_Application\\EAI_Utility\\config\\template");
			
			String templateFileName = SysProperties.getInstance().getPropertyFromFile("KSEISystem.properties","TEMPLATE_FILE_NAME_VALIDATION","Report2KSEI-Validation.xml");
				
			String templateFile = new File(parentDir,templateFileName).getAbsolutePath();
			
			logger.debug(hashCode+"Template file : " + templateFile);		
			
			Vector vRecord=new Vector();
			int counter=0;
			
			// Four consecutive pairs per record: record x uses indexes 4x to 4x+3, so the key and
			// value arrays need at least 4 times the count.
			for(int x=0;x<occurenceInt;x++){
				Hashtable htemp = new Hashtable();

				for (int y = 0; y < 4; y++) {
					htemp.put(key[counter],value[counter]);
					System.out.println(htemp);
					counter++;
				}		
				vRecord.add(htemp);
			}
			
			logger.debug(hashCode+" vector : "+vRecord.toString());			
			
				try {
					// As in the data-static method, a failed read leaves contentSOAP null and the
					// substrings below throw.
					contentSOAP = new ReadTemplateXML(templateFile).getDocument();
				} catch (Exception ex) {
					logger.error(hashCode+ex.getMessage());
				}
			
				String contentSOAPfirst = 
					contentSOAP.substring(
						0,
						contentSOAP.indexOf(TEMPLATE_TAG_LIST_DATA)
						+ TEMPLATE_TAG_LIST_DATA.length());					
			
				String contentSOAPend = contentSOAP.substring(contentSOAP.indexOf(TEMPLATE_TAG_END_LIST_DATA));								
				
				String contentRecord = contentSOAP.substring(contentSOAP.indexOf(TEMPLATE_TAG_LIST_DATA) + TEMPLATE_TAG_LIST_DATA.length(), contentSOAP.indexOf(TEMPLATE_TAG_END_LIST_DATA));							
				
				logger.debug(hashCode+"Vector (full) for replace : " + vRecord);
				
				contentRecord = constructRecords(contentRecord,vRecord);
						
				// Head and tail go out exactly as in the template; this method substitutes no
				// header values.
				String xmlFinal = contentSOAPfirst + contentRecord + contentSOAPend;
			
				logger.debug(hashCode+"XML Final : " + xmlFinal);
			
			logger.info(hashCode+" -- construct XML validation execute on "+(System.currentTimeMillis()-start)+" millis");
			return xmlFinal;
	}	
		
	/***************************************************************************************            
    Method Name:constructXMLAcctStmt

    Description:
    1. construksi xml data untuk acct statement									
    
    * Parameters:
    	1. String hashCode
    	2. String occurence
    	3. String keyHeader
    	4. String valueHeader
    	5. String keyRecord
        6. String valueRecord
    	7. String keyFooter
    	8. String valueFooter
    	
    * Return:  
    	1. output xml
    	
    ***************************************************************************************/
	public static String constructXMLAcctStmt(
		String hashCode,
		String occurence,
		String keyHeader,
		String valueHeader,
		String keyRecord,
		String valueRecord,
		String keyFooter,
		String valueFooter) {
			
		String contentSOAP = null;
		
		String parentDir = SysProperties.getInstance().getPropertyFromFile("KSEISystem.properties",
							"TEMPLATE_FILE_DIR",
							"W:\\Project\\JDev\\Migrasi OSB\\EAI_Application\\EAI_Utility\\config\\template");
		
		String templateFileName = SysProperties.getInstance().getPropertyFromFile("KSEISystem.properties",
			"TEMPLATE_FILE_ACCT_STMT",
			"Report2KSEI-AcctStmt.xml");
		
		String templateFile = new File(parentDir,templateFileName).getAbsolutePath();

		logger.debug(hashCode+"Template file : " + templateFile);
		
		logger.debug(hashCode + "hashCode : " + hashCode);
		logger.debug(hashCode + "occurence : " + occurence);
		logger.debug(hashCode + "keyHeader : " + keyHeader);
		logger.debug(hashCode + "valueHeader : " + valueHeader);
		logger.debug(hashCode + "keyRecord : " + keyRecord);
		logger.debug(hashCode + "valueRecord : " + valueRecord);
		logger.debug(hashCode + "keyFooter : " + keyFooter);
		logger.debug(hashCode + "valueFooter : " + valueFooter);
		
		int occurenceInt = Integer.parseInt(occurence==null?"0":occurence);
		
		try {
			// The template is read before the inputs are split; a failure is logged without the
			// hash code and leaves contentSOAP null for the substrings below.
			contentSOAP = new ReadTemplateXML(templateFile).getDocument();
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}
		
		String[] keyHead = keyHeader.split("##");
		String[] valueHead = valueHeader.split("##", -1);
		
		String[] keyRec = keyRecord.split("##");
		String[] valueRec = valueRecord.split("##", -1);

		String[] keyFt = keyFooter.split("##");
		String[] valueFt = valueFooter.split("##", -1);
		
		Hashtable hHeader = new Hashtable();		
		
		for(int x=0;x<keyHead.length;x++){
			hHeader.put(keyHead[x],valueHead[x]);
		}
		
		Vector vRecord=new Vector();
		int counter=0; //counter terus
		
		// Five pairs per record, and each key gets the 1-based record number appended, so record
		// 2's "dc" becomes "dc2"; constructRecords strips that suffix again to find the
		// placeholder.
		for(int x=0;x<occurenceInt;x++){
						
			Hashtable htemp = new Hashtable();
			
			for (int y = 0; y < 5; y++) {
				htemp.put(keyRec[counter]+ (x + 1),valueRec[counter]);										
				counter++;
			}
			vRecord.add(htemp);
		}
		Hashtable hFooter = new Hashtable();		
		
		// A trailing empty value ("+0...##") stays, so its footer field is emptied. A shorter
		// value list leaves the out-of-range key out, and its placeholder stays in the output.
		for(int x=0;x<keyFt.length;x++){
			try{
				hFooter.put(keyFt[x], valueFt[x]==null?"":valueFt[x]);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
			
			// The head ends after `<List name="StatLine">`, the body runs to the first `</List>`,
			// and the footer part runs from that `</List>` through `</Message>`; header and footer
			// values fill only their own parts.
			String contentSOAPfirst = 
				contentSOAP.substring(
					0,
					contentSOAP.indexOf(TEMPLATE_TAG_REC_DATA)
						+ TEMPLATE_TAG_REC_DATA.length());
			
			String contentSOAPend = contentSOAP.substring(contentSOAP.indexOf(TEMPLATE_TAG_END_REC_DATA));

			String[] contentHeader = constructHeader(contentSOAPfirst, contentSOAPend, hHeader);
							
			String contentRecord = contentSOAP.substring(contentSOAP.indexOf(TEMPLATE_TAG_REC_DATA) + TEMPLATE_TAG_REC_DATA.length(), contentSOAP.indexOf(TEMPLATE_TAG_END_REC_DATA));

			String contentSOAPLast = contentSOAP.substring(contentSOAP.indexOf(TEMPLATE_TAG_END_REC_DATA),contentSOAP.indexOf(TEMPLATE_TAG_END_MSG)+ TEMPLATE_TAG_END_MSG.length());
			String contentSOAPLastEnd = contentSOAP.substring(contentSOAP.indexOf(TEMPLATE_TAG_END_MSG));

			String[] contentFooter = constructHeader(contentSOAPLast, contentSOAPLastEnd, hFooter);
						 
			logger.debug("Vector (full) for replace : " + vRecord);
			
			contentRecord = constructRecords(contentRecord,vRecord);
					
 
			// contentHeader[1] is not appended, because the footer part already starts at the same
			// `</List>`; the output ends at `</Message>`.
			String xmlFinal = contentHeader[0] + contentRecord + contentFooter[0];			
			
			logger.debug("XML Final : " + xmlFinal);
			
			System.out.println("XML Final : " + xmlFinal);

							
		return xmlFinal;
	}

	
	/**
	 * Collects every "field" child (matched case-insensitively) into a name-to-text map. Each such
	 * element must have a name attribute, otherwise getNamedItem returns null and this throws. The
	 * marker is added only when no field was found.
	 */
	private Hashtable setAckHeaderValue(String hashCode, NodeList nl, String strNameField){
		Hashtable hOutput = new Hashtable();
		Node recordChildNode = null;
		String fieldName = "";
		String fieldContent = "";
		
		for(int j=0; j<nl.getLength();j++){
			recordChildNode = nl.item(j);
			
			if(recordChildNode.getNodeType()==Node.ELEMENT_NODE && strNameField.equalsIgnoreCase(recordChildNode.getNodeName())){
				fieldName = recordChildNode.getAttributes().getNamedItem(ATTRIBUTE_NAME).getNodeValue();	
				fieldContent = recordChildNode.getTextContent();
				
				// A repeated field name keeps the text of the last such element.
				hOutput.put(fieldName, fieldContent);
				
				logger.debug(hashCode+"Header key-value : " + fieldName + " - " + fieldContent);
				System.out.println(hashCode+"Header key-value : " + fieldName + " - " + fieldContent);
			}
		}
		
		//diberi no_record untuk menandakan bahwa recordHeader ini null
		if(hOutput.size()==0){
			hOutput.put("recordHeader", "no_record");
		}
		
		return hOutput;		
	}
	
	/**
	 * Works like setAckHeaderValue, but appends indexHashtable to each field name, so field "code"
	 * in the second detail record is stored as "code2". A record with no fields yields only the
	 * recordDetail marker.
	 */
	private Hashtable setAckDetailValue(String hashCode, NodeList nl, String strNameField,int indexHashtable){
		Hashtable hOutput = new Hashtable();
		Node recordChildNode = null;
		String fieldName = "";
		String fieldContent = "";
		
		for(int j=0; j<nl.getLength();j++){
			recordChildNode = nl.item(j);
			
			if(recordChildNode.getNodeType()==Node.ELEMENT_NODE && strNameField.equalsIgnoreCase(recordChildNode.getNodeName())){
				fieldName = recordChildNode.getAttributes().getNamedItem(ATTRIBUTE_NAME).getNodeValue()+(indexHashtable);
				fieldContent = recordChildNode.getTextContent();				
				hOutput.put(fieldName, fieldContent);
				
				logger.debug(hashCode+"Record Detail key-value : " + fieldName + " - " + fieldContent);
			}
		}
		
		//diberi no_record untuk menandakan bahwa recordDetail ini kosong
		if(hOutput.size()==0){
			hOutput.put("recordDetail", "no_record");
		}
		 
		return hOutput;		
	}


	/***************************************************************************************            
	    Method Name:convertByteXMLtoVector

	    Description:
	    1. 	method untuk membaca xml yang datang dari KSEI yang sudah dalam bentuk byte
	    	dan dibuat dalam bentuk vector of hashtable  									
    
	    Parameters:
	    	1. String hash_code
	    	2. byteFromKSEI
    	
	    Return:  
	    	1. Vector 
	    	2. Exception
	    
	    ***************************************************************************************/
	public Vector convertByteXMLtoVector(String hash_code, byte byteFromKSEI[]) throws Exception{
		logger.debug("call convertByteXMLtoVector");
		// vOut receives one table per header or detail Record, in document order.
		Vector vOut = new Vector();
		Hashtable hHeader = new Hashtable();	//Validation Result, Data Static, Acct Stmt
		Hashtable hDetail = new Hashtable();	//Record Data contains ACK from KSEI, 
												//separated into individual hashtable
		
		try{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();			
			// do not resolve external entities or DTDs from incoming data
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					
								
			Document doc = docBuilder.parse(new ByteArrayInputStream(byteFromKSEI));
			Element e = doc.getDocumentElement();
			
			//check message
			String attributeRoot = e.getAttribute(ATTRIBUTE_NAME).trim();			
						
			e.normalize();
			
			if(!MSG_ACK_INVESTOR_VALIDATION.equals(attributeRoot.trim()) &&
				!MSG_ACK_INVESTOR_ACCT_REPORT.equals(attributeRoot.trim()) &&
				!MSG_ACK_ACCOUNT_STATEMENT.equals(attributeRoot.trim())){
				logger.error(hash_code+"Undefined root attribute name : " + attributeRoot);
				throw new Exception("Undefined root attribute name : " + attributeRoot);
			}
			NodeList recordNL = e.getElementsByTagName(RECORD_TAG_NAME);
			NodeList recordChildNL = null;
			//Create Acknowledgement Data Header, which contains Records 
			//based on respective Acknowledgement Data
			
			Node recordNode = null;
			int indexDetailData = 1;
			//start read record
			
			for(int i=0;i<recordNL.getLength();i++){
				recordNode = recordNL.item(i);
				System.out.println("node name ["+i+"]="+recordNode.getNodeName());
				if(recordNode.getNodeType()==Node.ELEMENT_NODE){					
					// Throws NullPointerException when a Record has no name attribute; the
					// attribute node's string form is what gets searched.
					String attributeRecord = recordNode.getAttributes().getNamedItem(ATTRIBUTE_NAME).toString();			
					logger.debug(hash_code+"Attribute node name ["+i+"]="+attributeRecord);
					
					//mengambil record header
					if(attributeRecord.toLowerCase().indexOf(VALIDATION_RECORDHEADER_TAG_NAME.toLowerCase())!=-1 ||
						attributeRecord.toLowerCase().indexOf(REPORT_RECORDHEADER_TAG_NAME.toLowerCase())!=-1 ||
						attributeRecord.toLowerCase().indexOf(ACCTSTMT_RECORDHEADER_TAG_NAME.toLowerCase())!=-1){
						// A name matching both a header and the detail substring is added twice,
						// once as each kind.
						recordChildNL = recordNode.getChildNodes();
										
						// Each header record replaces hHeader, so with several header records only
						// the last one receives the Message entry and root fields below.
						hHeader = setAckHeaderValue(hash_code, recordChildNL, FIELD_TAG_NAME);					
						logger.debug(hash_code+"hHeader : " + hHeader.toString());
						System.out.println("hHeader.toString()="+hHeader.toString());
						vOut.add(hHeader);								
					}
					
					//mengambil record detail
					if(attributeRecord.toLowerCase().indexOf(RECORDDETAIL_TAG_NAME.toLowerCase())!=-1){
						recordChildNL = recordNode.getChildNodes();
						
						// indexDetailData counts detail records only, starting at 1, so the third
						// detail record gets suffix 3 whatever lies between.
						hDetail = setAckDetailValue(hash_code, recordChildNL, FIELD_TAG_NAME,indexDetailData++);					
						logger.debug(hash_code+"hDetail : " + hDetail.toString());
						vOut.add(hDetail);							
					}
					
				}
			}
			
			
			// insert attribue non record			
			
			if(MSG_ACK_INVESTOR_VALIDATION.equals(attributeRoot)){				
				// hHeader is the same object already held in vOut, so these puts appear in the
				// returned Vector.
				hHeader.put("Message",MSG_ACK_INVESTOR_VALIDATION);
			}else if(MSG_ACK_INVESTOR_ACCT_REPORT.equals(attributeRoot)){
				hHeader.put("Message",MSG_ACK_INVESTOR_ACCT_REPORT);
			}else if(MSG_ACK_ACCOUNT_STATEMENT.equals(attributeRoot)){
				hHeader.put("Message",MSG_ACK_ACCOUNT_STATEMENT);
				recordNL = e.getElementsByTagName(ROOT_TAG_NAME);
				// The last child node is skipped. Of the others, only "field" elements are read, and
				// each must have a name attribute, otherwise getNamedItem returns null and this throws.
				for(int x=0;x<e.getChildNodes().getLength()-1;x++){
					if(e.getChildNodes().item(x).getNodeType()!=Node.ELEMENT_NODE ||
						!FIELD_TAG_NAME.equalsIgnoreCase(e.getChildNodes().item(x).getNodeName())){
						continue;
					}
					String key = e.getChildNodes().item(x).getAttributes().getNamedItem(ATTRIBUTE_NAME).getTextContent();
					String value = e.getChildNodes().item(x).getTextContent();
					hHeader.put(key, value);
				}
			}
						
			
			// contains compares tables by equals. When no header record was read, hHeader is the
			// initial table, now holding only Message; it is not in vOut, so this throws.
			if(!vOut.contains(hHeader)){
				String errHeader = "Header not found";
				logger.error(hash_code+errHeader);
				throw new Exception(errHeader);
			}else if(hDetail.size()<1 && MSG_ACK_INVESTOR_VALIDATION.equalsIgnoreCase((String)hHeader.get("Message"))){
				//cek tipe message, kalau Message == MSG_ACK_INVESTOR_VALIDATION
				//maka recordDetail harus ada
				String errRecord = "Record Detail not found";
				// Reached only when no detail record was read, since setAckDetailValue always
				// returns at least its marker entry and hDetail stays empty only otherwise.
				logger.error(hash_code+errRecord);
				throw new Exception(errRecord);
			}
		}catch(Exception e){
			// Every failure, parser errors and the checks above included, is rethrown as a plain
			// Exception carrying only the message, so callers lose the original type and stack
			// trace.
			logger.error("Error : " + e.getMessage());
			throw new Exception(e.getMessage());
		}		
			
		return vOut;
	}
	
	//============================ Test Main ====================================
	public static void main(String args[]){
		//test accountStatement
		ConstructXml c = new ConstructXml();

		// Sample statement run with one record: 6 header keys and 5 record keys match their value
		// counts. The footer values split with -1 into a closing balance and an empty notes value.
		String hashCode = "[hashCode from ProxyService]";
		String occurence = "1";
		String keyHeader = "eRef##seqNum##ac##curCod##valDate##openBal";
		String valueHeader = "89E5A8B87FBC1E882144080020E336BA##89E5A8B87FBC1E##2313000001##IDR##26092007##+000000052302909914";
		String keyRecord = "extRef##trxType##dc##cashVal##desc";
		String valueRecord = "89E5A8B87FBC1E##NTRF##C##000000000011122200##testing F         -                 ";
		String keyFooter = "closeBal##notes";
		String valueFooter = "+000000052314032114##";

		try{
			// constructXMLAcctStmt declares no checked exception, so this catch sees only runtime
			// errors, such as the NullPointerException from a template that could not be read.
			String s = c.constructXMLAcctStmt(
				hashCode,
				occurence,
				keyHeader,
				valueHeader,
				keyRecord,
				valueRecord,
				keyFooter,
				valueFooter);
					
			System.out.println("return string : ");	
			System.out.println(s);
		}catch(Exception ex){
			System.out.println(ex.getMessage());
		}
	}
	//============================ End Of Main==================================
}
