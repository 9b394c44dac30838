package my.util;

/**
 * Declares no members, so it holds no state and no behavior.
 */
public class TrackerHolder {

}
