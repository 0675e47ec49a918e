/*
 * Sends one text message to a JMS queue found through a WebLogic JNDI context, and reports the
 * outcome as a Hashtable holding responseCode and responseMessage. The URL, factory name, queue
 * name and text come from hashInput, with missing keys treated as empty strings. Both lookups
 * finish, and the context is closed, before any connection is made. Success yields "00"; any
 * failure yields "01" with the exception text in the message.
 */
package com.dormelio.esb.queue;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class QueueService {

	public QueueService() {

	}

	public Hashtable sendQueue(Hashtable hashInput) {
		String inputMessage = hashInput.get("inputMessage") == null ? ""
				: (String) hashInput.get("inputMessage");
		String queueUrl = hashInput.get("queueSendUrl") == null ? ""
				: (String) hashInput.get("queueSendUrl");
		String queueFactory = hashInput.get("queueFactory") == null ? ""
				: (String) hashInput.get("queueFactory");
		String queueName = hashInput.get("queueName") == null ? ""
				: (String) hashInput.get("queueName");
		QueueConnectionFactory qconFactory;
		QueueConnection con;
		QueueSession session;
		QueueSender sender;
		TextMessage text;
		Queue IRingQueue = null;
		Context jndi = null;
		Hashtable hashOut = new Hashtable();
		try {

			try {
				Hashtable env = new Hashtable();
				env.put(Context.INITIAL_CONTEXT_FACTORY,
						"weblogic.jndi.WLInitialContextFactory");
				env.put(Context.PROVIDER_URL, queueUrl);

				jndi = new InitialContext(env);
				qconFactory = (QueueConnectionFactory) jndi
						.lookup(queueFactory);
				IRingQueue = (Queue) jndi.lookup(queueName);

				// Gives con a definite value before the next block, whose finally reads it.
				con = null;
			} catch (NamingException nameEx) {

				// Naming and JMS errors are rewrapped as plain Exception so the outer catch turns
				// every failure into responseCode "01".
				throw new Exception("Naming Exception: " + nameEx.toString());
			} finally {
				if (jndi != null) {
					try {
						jndi.close();
					} catch (NamingException closeEx) {
					}
				}
			}

			try {
				con = qconFactory.createQueueConnection();
				// The session is non-transacted with auto-acknowledge, so the send needs no
				// commit.
				session = con.createQueueSession(false,
						Session.AUTO_ACKNOWLEDGE);
				sender = session.createSender(IRingQueue);
				text = session.createTextMessage();
				text.setText(inputMessage);

				sender.send(text);
				con.close();

			} catch (JMSException jmsEx) {

				throw new Exception("JMS Exception: " + jmsEx.toString());
			} finally {
				if (con != null) {
					try {
						con.close();
					} catch (JMSException jmse) {

						// A close failure here also reaches the outer catch, so the result becomes
						// "01" even when the send itself went through.
						throw new Exception("JMS Exception: " + jmse.toString());
					}
				}
			}

			hashOut.put("responseCode", "00");
			hashOut.put("responseMessage", "Transaction Success");

		} catch (Exception ex) {
			hashOut.put("responseCode", "01");
			hashOut.put("responseMessage", "Transaction Failed, reason: ["
					+ ex.getMessage() + "]");
		}
		System.out.println("hashOut.toString()=" + hashOut.toString());

		return hashOut;
	}

}
