package ch.nth.saq.events;

/**
 * Posted when the bounce hint has done its work.
 */
public class BouncingStopEvent {
}
