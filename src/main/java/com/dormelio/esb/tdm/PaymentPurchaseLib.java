/*
 * Builds and parses fixed-width "bit 126" token data for a payee code, using field layouts read
 * from Oracle stored procedures through a JNDI DataSource. A shared singleton caches input layouts
 * by payee code and output layouts by payee code plus "#" plus token id; reload swaps in a new
 * instance whose caches start empty. constructBit126Input pads each supplied or default value to
 * its field width in layout order. constructBit126Output splits a reply into tokens, cuts each
 * token into fields by length, formats them with Util and wraps the results in an XML-style
 * string.
 */
package com.dormelio.esb.tdm;

import com.dormelio.esb.util.SysProperties;
import com.dormelio.esb.util.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;

import org.apache.log4j.Logger;

public class PaymentPurchaseLib {
    private Logger logger = Logger.getLogger("PaymentPurchaseLib_Category");    
    /**
     * Properties file that getConnection reads for the key EAIFIN.DATASOURCE, also passing the
     * value EAIDataSource.
     */
    private static final String propFile = "PaymentPurchase.properties";
    /**
     * Input layout cache: payee code to a Vector of HashMaps (fieldName, length, padChar, align,
     * dataType, defaultValue) ordered by position. An entry is loaded once and kept until reload
     * replaces the instance.
     */
    private Map mapInputBit126 = Collections.synchronizedMap(new HashMap());
    /**
     * Output layout cache keyed by "payeeCd#tokenId", for example "0100#Q1"; each value is a
     * Vector of Hashtables keyed by lowercased column name.
     */
    private Map mapOutputBit126 = Collections.synchronizedMap(new HashMap());
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance.
     */
    private static volatile PaymentPurchaseLib _instance;
    
    private PaymentPurchaseLib() {
    }
    
    public static String constructBit126InputStatic(String strPayeeCd, String[] arrInput, String hash_code) throws Exception {
        return PaymentPurchaseLib.getInstance().constructBit126Input(strPayeeCd, arrInput, hash_code);
    }
    
    public static String constructBit126OutputStatic(String strPayeeCd, String strTokenData, String hash_code) throws Exception {
        return PaymentPurchaseLib.getInstance().constructBit126Output(strPayeeCd, strTokenData, hash_code);
    }
    
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads from both creating one.
     */
    public static PaymentPurchaseLib getInstance() {
            if(_instance == null) {
                    synchronized(PaymentPurchaseLib.class) {
                            if(_instance == null) {
                                    _instance = new PaymentPurchaseLib();
                            }
                    }
            }
            return _instance;
    }

    /**
     * Replaces the shared instance, so later getInstance calls reload layouts from the database;
     * callers still holding the old instance keep its caches.
     */
    public void reload() {
            synchronized(PaymentPurchaseLib.class) {
                    _instance = new PaymentPurchaseLib();
            }
    }

    
    /**
     * Looks up the DataSource on every call and returns a new connection that the caller must
     * close.
     */
    private Connection getConnection() throws SQLException, NamingException {
        String EAIFIN_DATASOURCE = SysProperties.getInstance().getPropertyFromFile(propFile, "EAIFIN.DATASOURCE", "EAIDataSource");

        InitialContext initialcontext = new InitialContext();
        DataSource datasource = (DataSource) initialcontext.lookup(EAIFIN_DATASOURCE);
        return datasource.getConnection();
     }
    
    private Vector getBit126InputStructure(String payeeCode, String hash_code) throws Exception {
        long startDate = System.currentTimeMillis();
        if (mapInputBit126 == null) {
            mapInputBit126 = Collections.synchronizedMap(new HashMap());
        }
        logger.debug(hash_code + "start getBit126InputStructure with payeeCode : "+ payeeCode);
        Vector vecDataStructure = null;

        // On a cache miss the layout is read from the database; otherwise the cached Vector is
        // returned as is.
        if(!mapInputBit126.containsKey(payeeCode)){
                vecDataStructure = new Vector();
                Connection conn = null;
                CallableStatement stmt = null;
                ResultSet rs = null;
                try {
                    conn = getConnection();
                    // Parameter 1 is the payee code; parameter 2 returns the layout rows as a
                    // cursor.
                    stmt = conn.prepareCall("call TANDEM_BIT126_INPUT#PAYEE_CD (?,?)");
                    stmt.setString(1, payeeCode);
                    stmt.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);
                    stmt.execute();
                    // Reading the cursor this way requires the statement to be the Oracle driver's
                    // implementation.
                    rs = ((OracleCallableStatement) stmt).getCursor(2);
                    int position;
                    String fieldName;
                    int length;
                    String padChar;
                    String align;
                    String dataType;
                    String defaultValue;
                    HashMap mapData;
                     while(rs.next()) {
                        position = rs.getInt(1);
                        fieldName = rs.getString(2);
                        length = rs.getInt(3);
                        padChar = rs.getString(4);
                        align = rs.getString(5);
                        dataType = rs.getString(6);
                        defaultValue = rs.getString(7);
                        mapData = new HashMap();
                        mapData.put("fieldName", fieldName);
                        mapData.put("length", ""+length);
                        mapData.put("padChar", padChar);
                        mapData.put("align", align);
                        mapData.put("dataType", dataType);
                        mapData.put("defaultValue", defaultValue);
                        // Positions are 1-based and are inserted at index position-1, so rows must
                        // arrive so that each index is at most the current size. Positions 1, 2, 3
                        // in order fill indexes 0, 1, 2; a gap such as 1 then 3 makes Vector.add
                        // throw.
                        vecDataStructure.add(position -1, mapData);
                     }
                }
                catch (Exception ex) {
                    logger.error(hash_code + ex);
                    ex.printStackTrace();
                    // The error is rethrown before the put below runs, so nothing is cached for
                    // this payee and the next call queries again.
                    throw ex;
                }
                finally{
                        // Each resource is closed in its own try, so a null left by an earlier
                        // failure, or a failed close, does not stop the others from closing.
                        try { rs.close();} catch (Exception ex) { }
                        try { stmt.close();} catch (Exception ex) { }
                        try { conn.close();} catch (Exception ex) { }
                }

                // A payee with no rows caches an empty Vector, so constructBit126Input then
                // returns "" for it without querying again.
                mapInputBit126.put(payeeCode, vecDataStructure);
                logger.debug(hash_code + "getBit126InputStructure for payeeCode " + payeeCode + " from DB");
        }
        else{
                vecDataStructure = (Vector)mapInputBit126.get(payeeCode);
                logger.debug(hash_code + "getBit126InputStructure for payeeCode " + payeeCode + " from CACHE");
        }
        logger.debug(hash_code + "getBit126InputStructure vecDataStructure : "+ vecDataStructure);
        logger.debug(hash_code + "end getBit126InputStructure execute on " + (System.currentTimeMillis() - startDate) + " milis.");
        return vecDataStructure;
    }
    
    
    private Vector getBit126OutputStructure(String payeeCode, String hash_code) throws Exception {
        long startDate = System.currentTimeMillis();
        if (mapOutputBit126 == null) {
            mapOutputBit126 = Collections.synchronizedMap(new HashMap());
        }
        logger.info(hash_code + "start getBit126OutputStructure with payeeCode : "+ payeeCode);
        Vector vecDataStructure = null;

             
        // Same cache-or-load pattern as the input layout, but columns are copied generically
        // rather than by position.
        if(!mapOutputBit126.containsKey(payeeCode)) {
                Connection conn = null;
                CallableStatement callablestatement = null;
                ResultSet rsDataStructure = null;
                vecDataStructure = new Vector();
                try {
                    conn = getConnection();
                    callablestatement = conn.prepareCall("{call tandem_bit126_sel#payee_cd(?,?)}");
                    callablestatement.setString(1, payeeCode);
                    callablestatement.registerOutParameter(2, oracle.jdbc.OracleTypes.CURSOR);
                    callablestatement.execute();
                    // The cursor is read with plain getObject here, unlike the input layout.
                    rsDataStructure = (ResultSet)callablestatement.getObject(2);

                    Hashtable hsDataStructure;
                    ResultSetMetaData rsmdMeta = rsDataStructure.getMetaData();
                    while (rsDataStructure.next()) {
                         hsDataStructure = new Hashtable();
                         for (int x = 1; x <= rsmdMeta.getColumnCount(); x++) {
                                 // Keys are lowercased so constructBit126Output can read "altnm",
                                 // "length", "type" and "format". Nulls become "" because
                                 // Hashtable throws on a null value.
                                 hsDataStructure.put(rsmdMeta.getColumnName(x).toLowerCase(),
                                                     rsDataStructure.getString(x) == null ? "" : rsDataStructure.getString(x));
                         }
                         vecDataStructure.add(hsDataStructure);
                    }
                }
                catch(Exception ex) {
                        logger.error(hash_code + ex);
                        // Rethrown before caching, so a failed load is retried on the next call.
                        throw ex;
                }
                finally {
                        try { rsDataStructure.close();} catch (Exception ex) { }
    					try { callablestatement.close();} catch (Exception ex) { }
				        try { conn.close();} catch (Exception ex) { }
				}

				// An empty layout is cached as well; constructBit126Output then skips that token.
				mapOutputBit126.put(payeeCode, vecDataStructure);
				logger.debug(hash_code + "getBit126OutputStructure for payeeCode " + payeeCode + " from DB");
		}
		else{
		    vecDataStructure = (Vector)mapOutputBit126.get(payeeCode); 
		    logger.debug(hash_code + "getBit126OutputStructure for payeeCode " + payeeCode + " from CACHE");
		}
		logger.debug(hash_code + "getBit126OutputStructure vecDataStructure : "+ vecDataStructure);
		logger.debug(hash_code + "end getBit126OutputStructure execute on " + (System.currentTimeMillis() - startDate) + " milis.");
		System.out.println("mapOutputBit126 : " + mapOutputBit126);
		return vecDataStructure;
    }
    
    
    public String constructBit126Input(String strPayeeCd, String[] arrInput, String hash_code) throws Exception {
		long startDate = System.currentTimeMillis();
		StringBuffer sbTokenData = new StringBuffer();
		Hashtable hsInput = new Hashtable();
		
		// Put first, so a "payee_cd" pair in arrInput overrides this value.
		hsInput.put("payee_cd", strPayeeCd);
		
		// arrInput holds key/value pairs: key at even index, value right after it
		if(arrInput != null && (arrInput.length % 2) == 0){
		    String strKey = "";
		    String strValue = "";
		    for(int i=0;i<arrInput.length;i++){
		        strKey = arrInput[i];
		        strValue = arrInput[i+1];
		        // The second increment makes each pass consume one key and one value.
		        i++;
		        hsInput.put(strKey,strValue);
		    }
		}
		
		logger.debug(hash_code + "Start constructBit126Input with hsInput : " + hsInput);
			
		Vector vtStructure = getBit126InputStructure(strPayeeCd, hash_code);
		
		// Fields are emitted in layout order, and each contributes exactly its declared length.
		for (int za=0; za<vtStructure.size();za++) {
		    HashMap hsStructure = (HashMap)vtStructure.elementAt(za);
			String strFieldName = hsStructure.get("fieldName").toString();
			int length = Integer.parseInt(hsStructure.get("length").toString());
			// Only the first character is used; an empty or null padChar from the layout throws
			// here.
			char padChar	=hsStructure.get("padChar").toString().charAt(0);
			boolean isLeft = hsStructure.get("align").toString()
			.equalsIgnoreCase("left"); // JustifyLeft or Right jika true left, else right
			String strDefaultValue = hsStructure.get("defaultValue").toString();
			// A field with no supplied value takes the layout default; the default is read above
			// even when a value is supplied, so a null default throws in either case.
			String messageData = hsInput.get(strFieldName) == null ? strDefaultValue : (String)hsInput.get(strFieldName);
			// Over-long values are rejected rather than truncated; za is the 0-based field index.
			if(messageData.length() > length){
				throw new Exception("Data length Exceeded at : " + za + " strFieldName : " + strFieldName);
			}
			// Example: length 10, value "859709", padChar '0', align right gives paddingLength 4
			// and "0000859709". With align left and padChar ' ', it gives "859709" followed by
			// four spaces.
			int paddingLength = length-messageData.length();
			if(paddingLength == 0){
				sbTokenData.append(messageData);
			}
			else{
					
					char[] filler = new char[paddingLength];
					Arrays.fill(filler, padChar);		
				if (isLeft) {
					sbTokenData.append(messageData);
					sbTokenData.append(filler);
				}
				else{
					sbTokenData.append(filler);
					sbTokenData.append(messageData);
				}
				
			}
		}
		logger.debug(hash_code + "constructBit126Input sbTokenData : [" + sbTokenData + "]");
		logger.debug(hash_code + "end constructBit126Input execute on " + (System.currentTimeMillis() - startDate) + " milis.");
	return sbTokenData.toString();
    }
    
    public String constructBit126Output(String strPayeeCd, String strTokenData, String hash_code) throws Exception {
            long startDate = System.currentTimeMillis();
            logger.debug(hash_code + "constructBit126Output for strPayeeCd [" + strPayeeCd + "] with strTokenData [" + strTokenData + "]");
            Hashtable hsOutput = new Hashtable();
            //input response length is 5
            int iTokenDataLength = Integer.parseInt(strTokenData.substring(7, 12));
            // The declared length and a space are passed to Util.padLeftJustified, and its result
            // replaces the token data for all later parsing.
            strTokenData = Util.padLeftJustified(iTokenDataLength, strTokenData,' ');
            //parse multiple token
            HashMap hmListTokenData = parseTokenDataByTokenID(strTokenData);
            
            //loop untuk setiap token
            Iterator iterator = hmListTokenData.keySet().iterator();
            while(iterator.hasNext()){
	            String strTokenId = iterator.next().toString();
	            String payeeCd_tokenId = strPayeeCd + "#"  + strTokenId;
	            String strSubTokenData = hmListTokenData.get(strTokenId).toString();
				// Each token has its own layout, keyed for example "0100#Q1" for payee 0100 and
				// token Q1.
				Vector vtStructure = getBit126OutputStructure(payeeCd_tokenId, hash_code);
	            // Tokens with no layout rows or empty content add no fields.
	            if(vtStructure.size() > 0 && strSubTokenData.length() > 0){
		            int idx = 0;
		            String strFieldName = "";
		            int iFieldLength = 0;
		            int iFieldType = 0;
		            String tdmFieldFormat = "";
		            logger.debug(hash_code + "constructBit126Output strSubTokenData : [" + strSubTokenData + "]");
		            for (int i=0; i<vtStructure.size();i++) {
		                    Hashtable hsStructure = (Hashtable)vtStructure.get(i);
		                    
		                    strFieldName = (String)hsStructure.get("altnm");
		                    iFieldLength = Integer.parseInt((String)hsStructure.get(
		                    "length"));
		                    iFieldType = Integer.parseInt((String) hsStructure.get(
		                    "type")); //data type of alttable param (char/int/date/numus)
		                    tdmFieldFormat = (String) hsStructure.get("format");
		                    
		                    // Fields are cut consecutively from the start of the token content. If
		                    // the layout lengths add up to more than the content, substring throws
		                    // and the whole call fails.
		                    String strTemp = strSubTokenData.substring(idx,
		                                    idx + iFieldLength); //to arrange from index start
		                    
		                    try {
		                        // hsOutput is shared by all tokens, so an altnm that appears in
		                        // two tokens keeps the value from whichever token is processed
		                        // last.
		                        hsOutput.put(strFieldName,
		                                        Util.formatValue(strTemp, iFieldType,
		                                                        tdmFieldFormat)); //format the returning value based on parameter
		                    } catch (Exception ex) {
		                        logger.error(ex);
		                        hsOutput.put(strFieldName,
		                                        Util.formatValue(strTemp, 1,
		                                                        "")); //format the returning value based on parameter
		                    }
		                    idx += iFieldLength; //until increment index
		                    iFieldLength = 0;
		            }
				}
			}
            logger.debug(hash_code + "constructBit126Output hsOutput : " + hsOutput);
            logger.debug(hash_code + "end constructBit126Output execute on " + (System.currentTimeMillis() - startDate) + " milis.");
            //create out for file
            StringBuffer sbOutput = new StringBuffer();
            // TokenData, keys and values pass through Util.forXML, while PayeeCode is inserted as
            // given. CustomerData entries follow Hashtable enumeration order, not layout order.
            sbOutput.append("<valueOutput>");
            sbOutput.append("\n");
            sbOutput.append("<PayeeCode>"+strPayeeCd+"</PayeeCode>");
            sbOutput.append("\n");
            sbOutput.append("<TokenData>"+Util.forXML(strTokenData)+"</TokenData>");
            sbOutput.append("\n");
            sbOutput.append("<CustomerDatas>");
            sbOutput.append("\n");
            Enumeration enums = hsOutput.keys();
            while (enums.hasMoreElements()) {
                String strKey = enums.nextElement().toString();
                String strValue = hsOutput.get(strKey).toString();
                	sbOutput.append("<CustomerData>");
                	sbOutput.append("\n");
                	sbOutput.append("<key>"+Util.forXML(strKey)+"</key>");
                	sbOutput.append("\n");
                	sbOutput.append("<value>"+Util.forXML(strValue)+"</value>");
                	sbOutput.append("\n");
                	sbOutput.append("</CustomerData>");
                	sbOutput.append("\n");
            }
            sbOutput.append("</CustomerDatas>");
            sbOutput.append("\n");
            sbOutput.append("</valueOutput>");
            return sbOutput.toString();
    }
    
    /**
     * Returns token id to token content. The first 12 header characters are skipped. Each token is
     * "! ", a 2-character id, a 5-digit length, one skipped character, and then that many
     * characters of content. Example from the sample: "! Q100144 ..." gives id "Q1" and 144
     * characters of content starting at offset 10. Parsing stops at the first remainder that does
     * not start with "! ". A repeated id keeps only its last content, and a length larger than the
     * remaining text makes substring throw.
     */
    private HashMap parseTokenDataByTokenID(String strTokenData){
		//return format: TokenID - TokenData
		HashMap hmOutput = new HashMap();
		//construct string for 1 token
		//cut the length
		strTokenData = strTokenData.substring(12);
		boolean isLoop = true;
		while(isLoop){
		    if(strTokenData.startsWith("! ")){
		        String strTokenId = strTokenData.substring(2,4);
		        int iLen = Integer.parseInt(strTokenData.substring(4,9));
		        String strContent = strTokenData.substring(10,10+iLen);
		        hmOutput.put(strTokenId,strContent);
		        // Drops the parsed token so the next one begins at offset 0.
		        strTokenData = strTokenData.substring(10+iLen);
		    }
		    else{
		        isLoop = false;
		    }
		}
		return hmOutput;
    }
    
    /**
     * Sample run that needs the JNDI DataSource to be available. The output call uses a separately
     * built instance with its own caches, while the input call goes through the shared singleton.
     */
    public static void main(String[] args) {
        PaymentPurchaseLib lib = new PaymentPurchaseLib();
        String strHashCode = "123456";
        String strPayeeCd = "0100";
        String strTokenData = "& 0000300306! Q100144 01000000000000859709   B.SANTO WIJAYA      13/08/2010-00002363435000000000000                                             YY                    ! Q700130 010028000859709360000000000859709-00000236343500000000000130820100000000000000B.SANTO WIJAYA";
        String strOutput;
        try {
            strOutput = lib.constructBit126Output( strPayeeCd, strTokenData, strHashCode);
            System.out.println("strOutput : "  + strOutput);
            
            // Fourteen entries form seven key/value pairs; the payee_cd pair repeats the same
            // payee code.
            String[] arrInput = new String[14];
            arrInput[0] = "acct_type";
            arrInput[1] = "1";
            arrInput[2] = "payee_cd";
            arrInput[3] = "0100";
            arrInput[4] = "cust_no";
            arrInput[5] = "859709";
            arrInput[6] = "wsid";
            arrInput[7] = "9505";
            arrInput[8] = "acct_no";
            arrInput[9] = "0090000152";
            arrInput[10] = "pan";
            arrInput[11] = "6019001577927134";
            arrInput[12] = "period";
            arrInput[13] = "1";
            strTokenData =  constructBit126InputStatic( strPayeeCd, arrInput, strHashCode);
            System.out.println("strTokenData : " + strTokenData);
            
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
