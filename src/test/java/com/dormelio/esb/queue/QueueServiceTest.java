/*
 * Sends text through QueueService to an in-memory ActiveMQ broker and reads it back. It also
 * checks that an unbound factory name yields response code "01" with a naming failure message.
 * QueueService takes its settings in a Hashtable and answers with responseCode and responseMessage
 * in the returned Hashtable.
 */
package com.dormelio.esb.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

public class QueueServiceTest {
    private static final String BROKER_URL = "vm://localhost?broker.persistent=false";

    private static Hashtable input(String queueFactory) {
        Hashtable input = new Hashtable();
        input.put("inputMessage", "hello queue");
        input.put("queueSendUrl", BROKER_URL);
        input.put("queueFactory", queueFactory);
        // The name after "dynamicQueues/" is ESB.TEST, the queue the consumer below listens on.
        input.put("queueName", "dynamicQueues/ESB.TEST");
        return input;
    }

    @Test
    public void sendsTextToTheQueue() throws Exception {
        Connection conn = new ActiveMQConnectionFactory(BROKER_URL).createConnection();
        try {
            conn.start();
            Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The consumer is opened on the same broker before the send, so receive can pick up
            // the message.
            MessageConsumer consumer = session.createConsumer(session.createQueue("ESB.TEST"));
            assertEquals("00", new QueueService().sendQueue(input("ConnectionFactory")).get("responseCode"));
            // receive waits at most 5000 ms and returns null on timeout, which makes getText throw
            // and the test fail.
            assertEquals("hello queue", ((TextMessage) consumer.receive(5000)).getText());
        } finally {
            conn.close();
        }
    }

    @Test
    public void unknownFactoryGivesNamingFailure() {
        // "NoSuchFactory" is not bound, so the failure comes back in the returned table instead of
        // being thrown.
        Hashtable out = new QueueService().sendQueue(input("NoSuchFactory"));
        assertEquals("01", out.get("responseCode"));
        assertTrue((String) out.get("responseMessage"), ((String) out.get("responseMessage")).contains("Naming Exception"));
    }
}
