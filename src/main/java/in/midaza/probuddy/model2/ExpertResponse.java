/*
 * Holds a JSON reply parsed with Gson: a status string plus a list of Expert records, each
 * carrying the profile and booking fields of one expert appointment. Gson fills the private fields
 * by their @SerializedName keys, and callers read them back through getters only, as no setters
 * exist. Expert also offers a static helper that loads an expert picture into an ImageView through
 * Picasso.
 */
package in.midaza.probuddy.model2;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.midaza.probuddy.R;

import java.io.Serializable;
import java.util.List;

public class ExpertResponse {

    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Stays null when the reply has no "data" key, so getData can return null as well as an empty
     * list.
     */
    @Expose
    @SerializedName("data")
    private List<Expert> data = null;

    public String getStatus() {
        return status;
    }

    public List<Expert> getData() {
        return data;
    }

    /**
     * Being Serializable, one record can be put into an Intent or Bundle extra. Keys absent from
     * the JSON leave the long fields at 0 and the strings null.
     */
    public static class Expert implements Serializable {
        @Expose
        @SerializedName("id")
        private long id;
        @Expose
        @SerializedName("expert_pic")
        private String expertPic;
        @Expose
        @SerializedName("expert_type")
        private String expertType;
        @Expose
        @SerializedName("expert_desc")
        private String expertDesc;
        @Expose
        @SerializedName("room_token")
        private String roomToken;
        @Expose
        @SerializedName("appointment_time")
        private long appointmentTime;
        @Expose
        @SerializedName("booking_status")
        private String bookingStatus;
        @Expose
        @SerializedName("creation_time")
        private long creationTime;
        @Expose
        @SerializedName("expert_id")
        private long expertId;
        @Expose
        @SerializedName("expert_name")
        private String expertName;
        @Expose
        @SerializedName("button_name")
        private String buttonName;

        /**
         * The same placeholder drawable shows while the image loads and stays in place when the
         * load fails, so the view is never left blank by a bad url.
         */
        public static void loadImage(ImageView imageView, String url){
            Picasso.with(imageView.getContext()).load(url).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(imageView);
        }

        public long getId() {
            return id;
        }

        public String getExpertPic() {
            return expertPic;
        }

        public String getRoomToken() {
            return roomToken;
        }

        public String getExpertType() {
            return expertType;
        }

        public String getExpertDesc() {
            return expertDesc;
        }

        public long getAppointmentTime() {
            return appointmentTime;
        }

        public String getBookingStatus() {
            return bookingStatus;
        }

        public long getCreationTime() {
            return creationTime;
        }

        public long getExpertId() {
            return expertId;
        }

        public String getExpertName() {
            return expertName;
        }

        public String getButtonName() {
            return buttonName;
        }
    }
}
