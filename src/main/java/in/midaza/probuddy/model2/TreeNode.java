package in.midaza.probuddy.model2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a myBOOST-UP title (name = text1, title = text2, url = bold_text1, tag = bold_text2,
 * description = image url), or one favourite (name = title, description = topic, iconUrl = id,
 * children = its rows). Serializable: the rows go to FavDescriptionActivity as an extra.
 */
public class TreeNode implements Serializable {
    private String name;
    private String title;
    private String url;
    private String tag;
    private String description;
    private String iconUrl;
    private ArrayList<TreeNode> children;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public ArrayList<TreeNode> getChildren() { return children; }
    public void setChildren(ArrayList<TreeNode> children) { this.children = children; }
}
