/*
 * Generic in the message type; RenreTia's main loop sends DataObject messages.
 */
package renretia.message;

/**
 * Sends messages to a service.
 */
public interface MessageProducer<T> {

    void send(T msg);
}
