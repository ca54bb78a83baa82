/*
 * Gives the intake form's view ids short constant names, grouped under ViewIds. Each constant
 * simply copies the generated R.id value of the same name, so callers can refer to
 * IdConstants.ViewIds.x instead of R.id.x.
 */
package in.midaza.probuddy;

/** Ids of the views of the intake form (layout activity_intake_form). */
public final class IdConstants {

    /**
     * Each value here is read from R.id, so if a view id is renamed in the layout, its R.id
     * reference in this list has to be renamed as well.
     */
    public static final class ViewIds {
        public static final int intakeToolbar = R.id.intakeToolbar;
        public static final int btnConfirmSlotBook = R.id.btnConfirmSlotBook;
        public static final int etIntakeDoB = R.id.etIntakeDoB;
        public static final int etIntakeCountryCode = R.id.etIntakeCountryCode;
        public static final int etIntakeMobileNumber = R.id.etIntakeMobileNumber;
        public static final int rgCounsellingBefore = R.id.rgCounsellingBefore;
        public static final int etCounsellingBefore = R.id.etCounsellingBefore;
        public static final int rgTakingMedication = R.id.rgTakingMedication;
        public static final int etTakingMedication = R.id.etTakingMedication;
        public static final int rgCounsellingSubject = R.id.rgCounsellingSubject;
        public static final int rgGender = R.id.rgGender;
        public static final int spMatiralStatus = R.id.spMatiralStatus;
        public static final int spActivityPhysical = R.id.spActivityPhysical;
        public static final int spActivitySleep = R.id.spActivitySleep;
        public static final int spActivityEating = R.id.spActivityEating;
        public static final int spActivitySmocking = R.id.spActivitySmocking;
        public static final int spActivityAlcohol = R.id.spActivityAlcohol;
        public static final int rgIsEmployed = R.id.rgIsEmployed;
        public static final int rgIsSuicidal = R.id.rgIsSuicidal;
    }
}
