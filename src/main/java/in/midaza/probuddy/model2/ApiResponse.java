/*
 * Read-only tree of classes whose fields mirror the nested response: a status, then the expert's
 * profile, then a calendar of days, each with three slot lists. There are no setters or
 * constructors, so values arrive only by reflection, and absent keys leave strings and lists null.
 */
package in.midaza.probuddy.model2;

import java.util.Calendar;
import java.util.List;

/** Gson answer of get-slot-of-expert: the expert and the slots of the coming days. */
public class ApiResponse {
    private String status;
    private CounsellorProfile data;

    public String getStatus() { return status; }
    public CounsellorProfile getData() { return data; }

    /**
     * Static nested, so it can be created without an ApiResponse instance; the same holds for the
     * classes inside it.
     */
    public static class CounsellorProfile {
        private String firstName;
        private String lastName;
        private String expertise;
        private String jobDescription;
        private String profilePic;
        private CalendarView calendarView;

        public String getFirstName() { return firstName; }
        public String getLastName() { return lastName; }
        public String getExpertise() { return expertise; }
        public String getJobDescription() { return jobDescription; }
        public String getProfilePic() { return profilePic; }
        public CalendarView getCalendarView() { return calendarView; }

        public static class CalendarView {
            private List<CalendarDay> calendarDays;

            public List<CalendarDay> getCalendarDays() { return calendarDays; }

            /** One day: dateTime in ms, its slots by part of the day. */
            public static class CalendarDay {
                private long dateTime;
                private List<TimeSlot> morning;
                private List<TimeSlot> afternoon;
                private List<TimeSlot> evening;

                /**
                 * Builds a new Calendar on each call, in the default time zone, so editing it
                 * leaves dateTime unchanged. For example, 86400000 ms gives 2 January 1970, 00:00
                 * UTC.
                 */
                public Calendar getDateTime() {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateTime);
                    return calendar;
                }

                public List<TimeSlot> getMorning() { return morning; }
                public List<TimeSlot> getAfternoon() { return afternoon; }
                public List<TimeSlot> getEvening() { return evening; }
            }
        }
    }
}
