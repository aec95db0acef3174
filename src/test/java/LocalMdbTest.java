/*
 * Starts an embedded EJB container, has it fill the injected JMS connection factory, then sends a
 * text message with a string property to the request queue. It expects the same body and property
 * to come back on the response queue within ten seconds.
 */
import static org.junit.Assert.assertEquals;

import javax.annotation.Resource;
import javax.ejb.embeddable.EJBContainer;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.Test;

public class LocalMdbTest {

    @Resource
    private ConnectionFactory cf;

    @Test
    public void forwardsEachMessageUnchanged() throws Exception {
        EJBContainer container = EJBContainer.createEJBContainer();
        try {
            // cf stays unset until the container injects this test, so this binding must precede
            // its first use.
            container.getContext().bind("inject", this);
            Connection con = cf.createConnection();
            // A JMS consumer gets no messages until its connection is started.
            con.start();
            Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(session.createQueue("/queue/cmmRequestQueue"));
            MessageConsumer consumer = session.createConsumer(session.createQueue("/queue/cmmResponseQueue"));
            TextMessage request = session.createTextMessage("body");
            request.setStringProperty("tag", "value");
            producer.send(request);
            // receive returns null after 10000 ms, so the next line then throws and fails the
            // test.
            TextMessage reply = (TextMessage) consumer.receive(10000);
            assertEquals("body", reply.getText());
            assertEquals("value", reply.getStringProperty("tag"));
            con.close();
        } finally {
            // Runs even when an assertion fails.
            container.close();
        }
    }
}
