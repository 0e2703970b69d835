package fendato.report.composition;

/**
 * An observer hears how the service handled an event it sent: "__level__"
 * (the level of a message), "__data__" (the data of a data command),
 * "__result__" (success) and "__OVER__" (the end of the processing).
 */
public interface WSObserver {
   /**
    * Respond to a notification of a status change.
    */
   public void notify(String key, Object value);
}
