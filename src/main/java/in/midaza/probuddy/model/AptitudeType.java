/*
 * Ten constants. valueOf needs the exact spelling with underscores, and ordinal follows this
 * order.
 */
package in.midaza.probuddy.model;

public enum AptitudeType {
    Personality, Interests, Abilities, Numerical_Ability, Verbal_Ability, Clerical_Ability, Reasoning_Ability,
    Spatial_Ability, Mechanical_Ability, Closure_Ability
}
