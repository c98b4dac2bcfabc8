/*
 * Stand-in for the phone's messaging API (JSR 120/205), which no registry serves: only what
 * this game calls. See README.
 */
package javax.wireless.messaging;

/** A message made by a MessageConnection. */
public interface Message {
}
