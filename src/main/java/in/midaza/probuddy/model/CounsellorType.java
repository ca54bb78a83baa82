/*
 * Three constants. valueOf needs this exact upper-case spelling, and ordinal follows the order.
 */
package in.midaza.probuddy.model;

public enum CounsellorType {
    CAREER_COUNSELLOR, COUPLES_COUNSELLOR, COUNSELLING_PACKAGE
}
