/*
 * Opens a Logging instance for the given category, writes one message at the given level, and
 * returns false instead of throwing if either step fails; main performs one debug write.
 */
package com.dormelio.esb.logging;

public class LogMessage {
	public static boolean writeMessageToLog(String category, String message, String level) {
		Logging log = new Logging();
		boolean isSuccess = true;
		try {
			log.initiateLogging(category);
			isSuccess = log.writeLogging(level, message);
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}
	
	public static void main(String[] args) {
		System.out.println("isSuccess : " + LogMessage.writeMessageToLog("TokenAuthCategory", "trying to write logging from static method", "debug"));
	}
}
