package events;

/** Posted on the event bus each time the main screen resumes. */
public class ResumeEvent {
}
