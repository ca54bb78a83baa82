/*
 * Serializable bean of three Strings with plain getters and setters. All start null, and each is
 * stored as given, with no check that either URL-named field holds a URL.
 */
package in.midaza.probuddy.model2;

import java.io.Serializable;

/** A testimonial: url = user name, iconUrl = date text, name = description. */
public class Link implements Serializable {
    private String iconUrl;
    private String name;
    private String url;

    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
