package bean;

/** Placeholder for a review row; only created, never read. */
public class EvaluateBean {
}
