/*
 * ordinal runs from 0 for NORMAL to 3 for SEVERE, and compareTo follows that order.
 */
package in.midaza.probuddy.model;

public enum SeverityLevel {
    NORMAL, MILD, MODERATE, SEVERE
}
