/*
 * Builds, encrypts and checks transaction passkeys from fields that callers set through the
 * setters beforehand. generatePassKeyClear validates those fields, formats or reverses some of
 * them, appends them after the hash key and digests the result with MD5 or SHA-1, returning hex.
 * generatePassKey encrypts that digest with triple-DES in ECB mode under the send key.
 * modifyPassKeyByCopartner decrypts an incoming passkey with the send key, digests it with
 * additional data appended and encrypts the digest with the reply key. validateCustPassKey
 * decrypts a supplied passkey with the reply key and compares it with the digest of the clear
 * passkey plus the same additional data.
 */
package com.dormelio.esb.b2b.security;

import com.dormelio.esb.util.EnDeCipherDESTriple;
import com.dormelio.esb.util.Util;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;

/**
 *  Title               : PasskeyUtility
 *  Description			: passkey
 */

public class PasskeyUtility {
	/// Category Log4J for Utility Web Service
    private Category logger  = Category.getInstance("UtilityWSCategory");
    /**
     * Transaction fields read by generatePassKeyClear. Each must be non-null there, both accounts
     * must be exactly 10 characters, and hashKey must be exactly 32.
     */
    private String corpId;
    private String userId;
    private String partnerCode;
    private String amount;
    private String postingDate;
    private String hashKey;
    private String fromAccount;
    private String toAccount;
    private String refNo;
    /**
     * Fifteen integer digits with grouping and two decimals. For example, 11000 formats as
     * 000,000,000,011,000.00, using the default locale's separators.
     */
    private NumberFormat amountFormat =
            new DecimalFormat("000,000,000,000,000.00");
    private NumberFormat refNoFormat = new DecimalFormat("00000000000");
    private String hashingAlgoritm;
    private SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private SimpleDateFormat outputDateFormat =
            new SimpleDateFormat("EEEE,dd-MM-yyyy");
    private static final String HEX_DIGITS = "0123456789ABCDEF";
    /**
     * Hex strings decoded into triple-DES keys. sendKey encrypts in generatePassKey and decrypts
     * in modifyPassKeyByCopartner; replyKey decrypts in validateCustPassKey and encrypts in
     * modifyPassKeyByCopartner.
     */
    private String sendKey;
    private String replyKey;

    /**
     * formatAccountNumber
     * @param accountNumber String
     * @return formatted accountNumber
     * @throws Exception when error occur
     * @throws NullPointerException when accountNumber null
     */
    private String formatAccountNumber(String accountNumber) throws Exception {
        // 3 chars - 6 chars - rest
        accountNumber =
                accountNumber.substring(0, 3) + "-" + accountNumber.substring(3, 9) +
                "-" + accountNumber.substring(9);

        // Splits the number 3-6-rest, so 0019900209 becomes 001-990020-9. Input shorter than 9
        // characters throws StringIndexOutOfBoundsException, but generatePassKeyClear only passes
        // 10-character values.
        return accountNumber;
    }

    /**
     * getAmount
     * @return String
     */
    public String getAmount() {
        return amount;
    }

    /**
     * getHashKey
     * @return String
     */
    public String getHashKey() {
        return hashKey;
    }

    /**
     * getFromAccount
     * @return String
     */
    public String getFromAccount() {
        return fromAccount;
    }

    /**
     * getToAccount
     * @return String
     */
    public String getToAccount() {
        return toAccount;
    }

    /**
     * getRefNo
     * @return String
     */
    public String getRefNo() {
        return refNo;
    }

    /**
     * getHashingAlgoritm
     * @return String
     */
    public String getHashingAlgoritm() {
        return hashingAlgoritm;
    }

    /**
     * getSendKey
     * @return String
     */
    public String getSendKey() {
        return sendKey;
    }

    /**
     * getReplyKey
     * @return String
     */
    public String getReplyKey() {
        return replyKey;
    }

    /**
     * getCorpId
     * @return String
     */
    public String getCorpId() {
        return corpId;
    }

    /**
     * getUserId
     * @return String
     */
    public String getUserId() {
        return userId;
    }

    /**
     * getPartnerCode
     * @return String
     */
    public String getPartnerCode() {
        return partnerCode;
    }

    /**
     * getPostingDate
     * @return String
     */
    public String getPostingDate() {
        return postingDate;
    }


    /**
     * setAmount
     * @param amount String
     */
    public void setAmount(String amount) {
        // Kept as text. generatePassKeyClear parses it with Double.parseDouble, so it must be a
        // plain decimal number.
        this.amount = amount;
    }

    /**
     * setHashKey
     * @param hashKey String
     */
    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    /**
     * setFromAccount
     * @param fromAccount String
     */
    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    /**
     * setToAccount
     * @param toAccount String
     */
    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }

    /**
     * setRefNo
     * @param refNo String
     */
    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    /**
     * setHashingAlgoritm
     * @param hashingAlgoritm String
     */
    public void setHashingAlgoritm(String hashingAlgoritm) {
        // Must be MD5 or SHA-1, case-insensitively. Every hashing method also passes this value to
        // MessageDigest.getInstance.
        this.hashingAlgoritm = hashingAlgoritm;
    }

    /**
     * setSendKey
     * @param sendKey String
     */
    public void setSendKey(String sendKey) {
        this.sendKey = sendKey;
    }

    /**
     * setReplyKey
     * @param replyKey String
     */
    public void setReplyKey(String replyKey) {
        this.replyKey = replyKey;
    }

    /**
     * setCorpId
     * @param corpId String
     */
    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    /**
     * setUserId
     * @param userId String
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * setPartnerCode
     * @param partnerCode String
     */
    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    /**
     * setPostingDate
     * @param postingDate String
     */
    public void setPostingDate(String postingDate) {
        // Expected as eight digits in ddMMyyyy order, the pattern generatePassKeyClear parses it
        // with.
        this.postingDate = postingDate;
    }

    /**
     * generatePassKeyClear
     * @return String
     * @throws Exception on error
     */
    public String generatePassKeyClear() throws Exception {

        // Checks run in this order, so the first failing field is the one named in the exception,
        // and nothing is formatted or hashed until all of them pass.
        if (hashingAlgoritm == null ||
            (!hashingAlgoritm.equalsIgnoreCase("MD5") &&
             !hashingAlgoritm.equalsIgnoreCase("SHA-1"))) {
            throw new Exception("invalid hashingAlgoritm " +
                                (hashingAlgoritm != null ? hashingAlgoritm : ""));
        }

        if (amount == null) {
            throw new Exception("invalid Amount" +
                                (amount != null ? amount : ""));
        }

        // Only lengths are checked here; the characters themselves are not.
        if (hashKey == null || hashKey.length() != 32) {
            throw new Exception("invalid HashKey " +
                                (hashKey != null ? hashKey : ""));
        }

        if (fromAccount == null || fromAccount.length() != 10) {
            throw new Exception("invalid FromAccount " +
                                (fromAccount != null ? fromAccount : ""));
        }

        if (toAccount == null || toAccount.length() != 10) {
            throw new Exception("invalid ToAccount " +
                                (toAccount != null ? toAccount : ""));
        }

        if (refNo == null) {
            throw new Exception("invalid RefNo" + (refNo != null ? refNo : ""));
        }

        if (this.corpId == null) {
            throw new Exception("invalid corpId" +
                                (this.corpId != null ? this.corpId : ""));
        }

        if (this.partnerCode == null) {
            throw new Exception("invalid partnerCode" +
                                (this.partnerCode != null ? this.partnerCode : ""));
        }

        if (userId == null) {
            throw new Exception("invalid userId" +
                                (userId != null ? userId : ""));
        }

        if (postingDate == null) {
            throw new Exception("invalid postingDate" +
                                (postingDate != null ? postingDate : ""));
        }


        // postingDate is parsed as ddMMyyyy. The output pattern renders the full weekday name, a
        // comma, then dd-MM-yyyy, both in the default locale. Parsing is lenient by default, so an
        // out-of-range day or month rolls over instead of failing.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("ddMMyyyy");
        SimpleDateFormat outputDateFormat =
                new SimpleDateFormat("EEEE,dd-MM-yyyy");

        Date inputDate = inputDateFormat.parse(postingDate);

        // A non-numeric amount throws NumberFormatException here.
        String amountdata = amountFormat.format(Double.parseDouble(amount));
        String fromAccountData = formatAccountNumber(fromAccount);
        String toAccountData = formatAccountNumber(toAccount);
        // refNo is trimmed and then reversed, so TEST00001 becomes 10000TSET.
        String refNoData =
                new StringBuffer(refNo.trim()).reverse().toString();

        // corpId and partnerCode are reversed without trimming, so 00101 becomes 10100.
        StringBuffer corpIdRev = new StringBuffer(this.corpId);
        String corpId = corpIdRev.reverse().toString();

        StringBuffer partnerCodeRev = new StringBuffer(this.partnerCode);
        String partnerCode = partnerCodeRev.reverse().toString();
        System.out.println(" outputDateFormat.format(inputDate) : "+outputDateFormat.format(inputDate));
        // The field order and every format here are fixed. Changing any of them changes the
        // digest, and passkeys then no longer match those computed by the other side.
        String data = hashKey + partnerCode + corpId + userId + amountdata +
                      fromAccountData + toAccountData + refNoData +
                      outputDateFormat.format(inputDate);

        MessageDigest sha = MessageDigest.getInstance(hashingAlgoritm);
        // getBytes uses the platform default charset, so non-ASCII field values produce bytes that
        // depend on that default.
        sha.update(data.getBytes());
        byte[] byteHash = sha.digest();
        // Hex of the digest: 32 hex characters for MD5, 40 for SHA-1.
        return Util.toHexString(byteHash);
    }

    /**
     * Generates the pass key used to authenticate this request
     * @param  hashCode String hashcode for concat to logging
     * @return String
     * @throws Exception on any error
     */
    public String generatePassKey(String hashCode) throws Exception {

        // The send key is checked before hashing, so a missing send key fails even when all fields
        // are valid.
        if (sendKey == null) {
            throw new Exception("SendKey not valid :" +
                                (sendKey != null ? sendKey : ""));
        }

        logger.debug(hashCode +"SendKey : ****");
        byte[] keySend3Des = Util.fromHexString(sendKey);

        String passKeyClear = generatePassKeyClear();

        EnDeCipherDESTriple sendTripleDes = new EnDeCipherDESTriple(keySend3Des);
        // The raw digest bytes, not their hex text, are encrypted under the send key, and the
        // cipher output is returned as hex.
        byte[] bytePassKey = sendTripleDes.encryptECB(Util.fromHexString(passKeyClear));

        String passKey = Util.toHexString(bytePassKey);
        logger.debug(hashCode+"PassKey : "+passKey);

        return passKey;
    }


    /**
     * Validate Customer PassKey
     * @param  dataEncrypted
     * @param  additionalData
     * @param  hashCode      hashcode
     * @return boolean true if valid
     * @throws Exception on any error
     */
    public boolean validateCustPassKey(String dataEncrypted,
    								   String additionalData, String hashCode) 
    								    throws Exception {
        
    	// Expects dataEncrypted as hex of a passkey encrypted under the reply key. Both sides of
    	// the final comparison come from Util.toHexString, so their letter case agrees.
    	if (replyKey == null) {
            throw new Exception("ReplyKey not valid :" +
                                (replyKey != null ? replyKey : ""));
        }
        logger.debug(hashCode+"[PasskeyUtility]data encrypted : "+dataEncrypted);
		logger.debug(hashCode+"[PasskeyUtility]additional Data : "
                     +additionalData);
 		byte[] keyReply3Des = Util.fromHexString(replyKey);

        EnDeCipherDESTriple replyTripleDes =
                new EnDeCipherDESTriple(keyReply3Des);

        //get clear passkey from customer
        byte[] clearCustPassKey = replyTripleDes.decryptECB(Util.fromHexString(dataEncrypted));
        String hexClearCustPassKey = Util.toHexString(clearCustPassKey);
        logger.debug(hashCode+"[PasskeyUtility]clear hex input passkey : "
                    +hexClearCustPassKey);

        String passKeyClear = generatePassKeyClear();
        byte[] bytePassKeyClear = Util.fromHexString(passKeyClear);
		
        // additionalData must not be null, or getBytes throws NullPointerException;
        // authenticateTxn always passes a string, empty when no extra field is configured. With
        // empty additional data the expected value is a digest of the clear digest bytes, not the
        // clear passkey itself.
        byte[] byteAdditionalData = additionalData.getBytes();

        // Clear digest bytes first, then the additional data. For example, 16 MD5 bytes plus the
        // 10 bytes of 0019900021 gives 26 bytes to hash.
        int totalLength = bytePassKeyClear.length + byteAdditionalData.length;
        byte[] tmpByte = new byte[totalLength];

        System.arraycopy(bytePassKeyClear, 0, tmpByte, 0, bytePassKeyClear.length);
        System.arraycopy(byteAdditionalData, 0, tmpByte,
                         bytePassKeyClear.length, byteAdditionalData.length);

        //generate passkey from passkeyClear + additionalData
        MessageDigest sha = MessageDigest.getInstance(hashingAlgoritm);
        sha.update(tmpByte);
        // The customer's passkey is accepted only when its decrypted bytes, as hex, equal the hex
        // of this digest.
        byte[] byteHash = sha.digest();

        //convert byteHash to hexString
        String compareHexClearCustPassKey = Util.toHexString(byteHash);
        logger.debug(hashCode+"[PasskeyUtility]generate new passkey with encrypt : ****");
        System.out.println("[validateCustPassKey]generate new passkey with encrypt : ****");
        //compare it with clear txn passkey generated from customer (hashing algoritm MD5 or SHA) 
        return compareHexClearCustPassKey.equals(hexClearCustPassKey);
    }
    
    /**
     * Modify the passkey from BCA with additional data on the copartner side
     * @param  encryptedPassKeyFromBCA  passkey terenkripsi dari BCA (sendKey)
     * @param  additionalData            additional data misal rekening 
     * @return String hasil encrypt(replyKey) formula (pasckey + additionalData)  
     * @throws Exception on any error
     */
    public String modifyPassKeyByCopartner(String encryptedPassKeyFromBCA, 
        String additionalData) throws Exception {       
        // Produces the value that validateCustPassKey compares against, provided the incoming
        // passkey came from generatePassKey with the same send key and fields. Decrypting with the
        // send key recovers the clear digest, which is then hashed with the same additional data
        // and encrypted with the reply key that validateCustPassKey decrypts with.
        if (sendKey == null) {
            throw new Exception("SendKey not valid :" +
                                (sendKey != null ? sendKey : ""));
        }
        
        // decrypt passkey dari bca
        byte[] keySend3Des = Util.fromHexString(sendKey);
        EnDeCipherDESTriple sendTripleDes = new EnDeCipherDESTriple(keySend3Des);
        byte[] byteClearCopartnerPassKey = sendTripleDes.decryptECB(
            Util.fromHexString(encryptedPassKeyFromBCA));
        
        //generate passkey + additional data dari partner
        byte[] byteAdditionalData = additionalData.getBytes();
        
        int totalLength = byteClearCopartnerPassKey.length + byteAdditionalData.length;
        byte[] tmpByte = new byte[totalLength];

        System.arraycopy(byteClearCopartnerPassKey, 0, tmpByte, 0, byteClearCopartnerPassKey.length);
        System.arraycopy(byteAdditionalData, 0, tmpByte, byteClearCopartnerPassKey.length, 
                    byteAdditionalData.length);

        //generate passkey from passkeyClear + additionalData
        MessageDigest sha = MessageDigest.getInstance(hashingAlgoritm);
        sha.update(tmpByte);
        byte[] byteClearModifiedPassKey = sha.digest();

        // The reply key is checked only after decryption and hashing, so when it is missing the
        // method still throws, just after that work is done.
        if (replyKey == null) {
            throw new Exception("replyKey not valid :" +
                                (replyKey != null ? replyKey : ""));
        }        
        byte[] keyReply3Des = Util.fromHexString(replyKey);
        EnDeCipherDESTriple replyTripleDes =
                new EnDeCipherDESTriple(keyReply3Des);
    
        // return pass key yang sudah di encript oleh replykey
        return Util.toHexString(replyTripleDes.encryptECB(byteClearModifiedPassKey));
    }
    
    /**
     * for testing
     * @param args String[]
     */
    public static void main(String[] args) {
        // Runs fixed sample values through modifyPassKeyByCopartner, validateCustPassKey and
        // formatAccountNumber. Any exception is caught and its stack trace printed.
        PasskeyUtility client = new PasskeyUtility();
        client.setHashingAlgoritm("MD5");
        String hashkey = "YOUR_HASH_KEY";
        String amount = "11000";
        String frAcct = "0019900209";
        String toAcct = "0019900021";
        String refNo = "TEST00001";
        String corpId = "aaaaaaaaaa";
        String userId = "allrole";
        String postDate = "30062010";
        String partnerCode = "00101";
        String bcakey = "YOUR_SEND_KEY";
        String partnerkey= "YOUR_REPLY_KEY";

        client.setHashKey(hashkey);
        client.setAmount(amount);
        client.setFromAccount(frAcct);
        client.setToAccount(toAcct);
        client.setRefNo(refNo);
        client.setCorpId(corpId);
        client.setUserId(userId);
        client.setPostingDate(postDate);
        client.setPartnerCode(partnerCode);
        try{       	
			String passKeyFromBCA = "6EE778709520FCACBB85C9FAE519546B";
			String addFieldValue = "0019900021";
            client.setSendKey(bcakey);
            client.setReplyKey(partnerkey);
            
            
            System.out.println("Input Confirmation from Copartner - PassKey : "
                               +client.modifyPassKeyByCopartner(passKeyFromBCA,addFieldValue));
                                      
            // The boolean result is discarded; the call only runs the decryption, hashing and
            // logging path.
            client.validateCustPassKey("DC24C20362140C49D795768D1E173331",addFieldValue,"123456");
            // Prints 088-731735-0, the 3-6-rest split of 0887317350.
            System.out.println("FormatAccountNumber : "+new PasskeyUtility().formatAccountNumber("0887317350"));
        }catch(Exception ex){
            ex.printStackTrace();
      }
    }
}
