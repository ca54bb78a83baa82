/*
 * Serializable holder of an id and six strings, with paired getters and setters. Nothing is
 * validated or copied, so each getter returns exactly the reference the last setter stored, or
 * null before any set.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** An expert: title = name, firstName = picture url, lastName = qualification, phone = expertise,
 * address = job description, email = description. */
public class Contact implements Serializable {
    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    private String title;
    private String firstName;
    private String lastName;
    private String phone;
    private String address;
    private String email;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
}
