package ch.nth.saq.events;

/**
 * Posted on a shake in the game: show a random question.
 */
public class RandomQuestionEvent {
}
