package in.midaza.probuddy.controller;

/** Addresses of the instruction documents of the image ability tests. */
public class AbilityResources {
    public static final String spatialInstructionUrl = "http://api.example:8080/myprobuddy/instructions/spatial_ability.pdf";
    public static final String mechanicalInstructionUrl = "http://api.example:8080/myprobuddy/instructions/mechanical_ability.pdf";
    public static final String closureInstructionUrl = "http://api.example:8080/myprobuddy/instructions/closure_ability.pdf";
}
