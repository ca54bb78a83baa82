/*
 * Gson-mapped request body whose fields have setters only. Gson reads fields directly, so the
 * missing getters do not keep the values out of the JSON.
 */
package in.midaza.probuddy.model2;

import com.google.gson.annotations.SerializedName;

/** Body of the create-user request (Gson). */
public class Registration {
    private String nickname;
    private String email;
    /**
     * Written under the JSON key gcm rather than under the field's own name.
     */
    @SerializedName("gcm")
    private String gcmToken;
    private String password;

    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setEmail(String email) { this.email = email; }
    public void setGcmToken(String gcmToken) { this.gcmToken = gcmToken; }
    public void setPassword(String password) { this.password = password; }
}
