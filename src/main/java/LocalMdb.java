/*
 * Relays each message arriving on the request queue to the response queue, inside the container
 * transaction the bean requires. onMessage opens a connection from the injected factory, sends the
 * received message through a new session and producer, then closes the connection if one was
 * opened. Any exception marks the transaction for rollback, so the receipt is not committed.
 */
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.MessageDrivenContext;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jboss.beans.metadata.api.annotations.Depends;

/**
 * A MDB that listens queue and replies to a queue
 */
@MessageDriven(name = "mdb",
activationConfig = {
    @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
    @ActivationConfigProperty(propertyName = "destination", propertyValue = "/queue/cmmRequestQueue")
})
@Depends({ "org.hornetq:module=JMS,name=\"cmmResponseQueue\",type=Queue" })
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class LocalMdb implements MessageListener {

    // A connection is taken from this factory for every message and closed in the finally block.
    @Resource(mappedName = "java:/JmsXA")
    private ConnectionFactory cf;

    @Resource(mappedName = "/queue/cmmResponseQueue")
    private Queue queue;

    @Resource
    private MessageDrivenContext mdc;

    private static final long serialVersionUID = 2770941392406343837L;

    private static final Logger log = Logger.getLogger(LocalMdb.class
            .getName());


    public void onMessage(final Message message) {
        Connection con = null;
        Session session = null;
        try {
            log.log(Level.INFO," Received message:"+ message + " - messageID: "+message.getJMSMessageID());

            con = cf.createConnection();
            con.start();
            // Inside a container transaction the JMS specification lets the provider ignore these
            // arguments, so the send can join that transaction.
            session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);

            if (queue == null) {
                log.error("Response queue is null!!!!!!");
            }
            MessageProducer sender = session.createProducer(queue);
            // The received message object itself is forwarded, carrying its body and properties as
            // received.
            sender.send(message);
        } catch (final Exception t) {
            t.printStackTrace();
            log.log(Level.FATAL, t.getMessage(), t);
            // Rollback leaves the incoming message unconsumed rather than losing it after a failed
            // send.
            mdc.setRollbackOnly();
        } finally {
            if (con != null) {
                try {
                    // Closing the connection also closes the session and producer created from it.
                    con.close();
                } catch (final JMSException e) {
                    log.log(Level.FATAL, e.getMessage(), e);
                }
            }
        }
    }
}
