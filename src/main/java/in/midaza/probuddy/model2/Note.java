/*
 * Serializable bean of a long id and three Strings, stored unchanged. author is a String, so any
 * number placed there stays text and is never parsed here.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** A counselling service: body = description, author = price. */
public class Note implements Serializable {
    private long id;
    private String title;
    private String body;
    private String author;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
}
