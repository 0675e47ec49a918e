/*
 * Builds and checks passkeys for B2B transactions. Each method splits two "||"-delimited strings,
 * one of names and one of values, into a name-to-value table and copies the transaction fields and
 * keys from that table onto a fresh PasskeyUtility. The hashing and triple-DES work is then handed
 * to that utility. generatePasskey returns the encrypted passkey as hex, or returns an error text
 * instead of throwing when generation fails. authenticateTxn returns true only when the utility
 * accepts the supplied passkey, and false when validation throws. Both methods are static and
 * share only the logger, so each call works on its own table and utility.
 */
package com.dormelio.esb.b2b.security;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.regex.Pattern;

import org.apache.log4j.Category;

/**
 *  Title               : B2BAuthentication
 *  Description			: Util  for Authenticate B2B 
 */
public class B2BAuthentication {

	/**
	 * Shared by both static methods. Each message is prefixed with the caller's hashCode so the
	 * lines of one request can be grouped.
	 */
	private static Category logger = Category.getInstance("UtilityWSCategory");

    /**
     * Generate the Passkey for Debit transaction
     * @param valueInputKeys String Input of Key for input value
     * @param valueInputValues String Input Value for input key
     * @param hashCode String  hashcode
     * @return String
     * @throws Exception on any error
     */
	public static String generatePasskey(String valueInputKeys,
			String valueInputValues, String hashCode) throws Exception {
		logger.info(hashCode + "-- start generate passkey --");
		long start = System.currentTimeMillis();
		Hashtable input = new Hashtable();

		String delimiter = "||";
		// The delimiter is quoted because split takes a regex in which | means alternation. The
		// limit -1 keeps trailing empty fields, so "a||b||" gives three parts and names and values
		// stay aligned by position.
		String[] inputKeys = valueInputKeys.split(Pattern.quote(delimiter), -1);
		String[] inputValues = valueInputValues.split(Pattern.quote(delimiter), -1);

		// Names and values are paired by index. Extra values beyond the name count are ignored.
		// Fewer values than names makes inputValues[i] throw ArrayIndexOutOfBoundsException, which
		// propagates out of the method. A repeated name keeps the later value.
		for (int i = 0; i < inputKeys.length; i++) {
			String key = inputKeys[i];
			String value = inputValues[i];
			input.put(key, value);
		}

		// A name absent from the input gives null here. generatePassKeyClear rejects a null
		// amount, hash key, account, refNo, corpId, partnerCode, userId or postingDate, and
		// generatePassKey rejects a null send key; the catch below turns these into an error
		// string.
		String partnerCode = (String) input.get("partnerCode");
		String userId = (String) input.get("userId");
		String corpId = (String) input.get("corpId");
		String postingDate = (String) input.get("postingDate");
		String fromAccount = (String) input.get("fromAccount");
		String toAccount = (String) input.get("toAccount");
		String corpRefNo = (String) input.get("corpRefNo");
		String amount = (String) input.get("amount");
		String hashKey = (String) input.get("hash_key");
		String bcaKey = (String) input.get("bca_key");
		String copartnerKey = (String) input.get("copartner_key");

		// only the key names are logged, the input holds secret keys
		logger.debug(hashCode + "[generatePasskey]input : " + input.keySet());

		PasskeyUtility client = new PasskeyUtility();
		// Only MD5 or SHA-1 pass the algorithm check in PasskeyUtility.
		client.setHashingAlgoritm("MD5");

		client.setPartnerCode(partnerCode);
		client.setCorpId(corpId);
		client.setUserId(userId);
		client.setPostingDate(postingDate);
		client.setHashKey(hashKey);
		client.setAmount(amount);
		client.setFromAccount(fromAccount);
		client.setToAccount(toAccount);
		client.setRefNo(corpRefNo);
		client.setSendKey(bcaKey);
		client.setReplyKey(copartnerKey);

		String passkeyGenerate = "";
		logger.debug(hashCode + "prepare call generate passKey");
		// Any failure, including a missing send key or an invalid field, is caught and returned as
		// text starting with "Error Generate PassKey.", so callers must inspect the returned
		// string rather than expect an exception.
		try {
			passkeyGenerate = client.generatePassKey(hashCode);
		} catch (Exception e) {
			logger.error(e.getMessage());

			logger.error(hashCode + "-- end execution generate passkey in : "
					+ (System.currentTimeMillis() - start) + " milis --");
			return "Error Generate PassKey. Error Message : " + e.getMessage();
		}
		logger.info(hashCode + "execution generate passkey in : "
				+ (System.currentTimeMillis() - start) + " milis ");
		logger.info(hashCode + "-- end generate passkey -- ");
		return passkeyGenerate;

	}

    /**
     * Authenticate the Transaction
     * @param valueInputKeys String Input of Key for input value
     * @param valueInputValues String Input Value for input key
     * @param hashCode String  hashcode
     * @return boolean true if succeed
     * @throws RemoteException exception
     * @throws Exception on any error
     */
	public static boolean authenticateTxn(String valueInputKeys,
			String valueInputValues, String hashCode) throws RemoteException,
			Exception {
		logger.info(hashCode + "-- start authenticationTxn --");
		long start = System.currentTimeMillis();
		Hashtable input = new Hashtable();

		String delimiter = "||";
		String[] inputKeys = valueInputKeys.split(Pattern.quote(delimiter), -1);
		String[] inputValues = valueInputValues.split(Pattern.quote(delimiter), -1);

		// Same positional pairing as in generatePasskey, with the same behaviour when there are
		// fewer values than names.
		for (int i = 0; i < inputKeys.length; i++) {
			String key = inputKeys[i];
			String value = inputValues[i];
			input.put(key, value);
		}

		boolean flagAuth = false;
		String passkey = (String) input.get("passkey");
		String partnerCode = (String) input.get("partnerCode");
		String userId = (String) input.get("userId");
		String corpId = (String) input.get("corpId");
		String postingDate = (String) input.get("postingDate");
		String fromAccount = (String) input.get("fromAccount");
		String toAccount = (String) input.get("toAccount");
		String corpRefNo = (String) input.get("corpRefNo");
		String amount = (String) input.get("amount");
		String hashKey = (String) input.get("hash_key");
		String bcaKey = (String) input.get("bca_key");
		String copartnerKey = (String) input.get("copartner_key");
		// security_add_field holds the name of another entry in the same input, and that entry's
		// value becomes the additional data hashed during validation. For example, with
		// security_add_field=toAccount the toAccount value is used. When the name is absent, or
		// names a missing entry, an empty string is used instead.
		String securityAddField = (String) input.get("security_add_field");

		String valueSecurityAddField = null;
		if (securityAddField != null) {
			valueSecurityAddField = (String) input.get(securityAddField);
		    if (valueSecurityAddField == null) {
		        valueSecurityAddField = "";
		    }
		} else {
            valueSecurityAddField = "";
        }
        logger.debug(hashCode + "passkey input : " + passkey);
		// only the key names are logged, the input holds secret keys
		logger.debug(hashCode + "input generate passkey : " + input.keySet());

		PasskeyUtility client = new PasskeyUtility();
		client.setHashingAlgoritm("MD5");

		client.setPartnerCode(partnerCode);
		client.setCorpId(corpId);
		client.setUserId(userId);
		client.setPostingDate(postingDate);
		client.setHashKey(hashKey);
		client.setAmount(amount);
		client.setFromAccount(fromAccount);
		client.setToAccount(toAccount);
		client.setRefNo(corpRefNo);
		client.setSendKey(bcaKey);
		client.setReplyKey(copartnerKey);

		try {
			client.setSendKey(bcaKey);
			client.setReplyKey(copartnerKey);

			// validateCustPassKey throws on a missing reply key, an invalid field or undecodable
			// input. Those exceptions are caught below and flagAuth stays false, so any such
			// failure yields a false result rather than an exception.
			if (client.validateCustPassKey(passkey, valueSecurityAddField, hashCode)) {
				flagAuth = true;
			}

		} catch (Exception ex) {
			String error = ex.getMessage();
			logger.error(hashCode + "Error : " + error);
			logger.info(hashCode + "Excute authenticateTxn in : "
					+ (System.currentTimeMillis() - start) + " milis");
			logger.info(hashCode + "-- End authenticateTxn -- ");
		}
		logger.debug(hashCode + "output authentication : " + flagAuth);
		logger.info(hashCode + "Excute authenticateTxn in : "
				+ (System.currentTimeMillis() - start) + " milis");
		logger.info(hashCode + "-- End authenticateTxn -- ");
		return flagAuth;
	}
}
