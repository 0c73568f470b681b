// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.List;

public class Page {
    private final long id;
    private final String title;
    private final String spaceKey;
    private final Page[] children;

    /**
     * Children are fixed at construction; Confluence's Page is a mutable entity set through
     * setters.
     */
    public Page(long id, String title, String spaceKey, Page... children) {
        this.id = id;
        this.title = title;
        this.spaceKey = spaceKey;
        this.children = children;
    }

    public long getId() { return id; }

    public String getTitle() { return title; }

    public String getSpaceKey() { return spaceKey; }

    public List<Page> getDescendants() {
        List<Page> descendants = new ArrayList<>();
        for (Page child : children) {
            descendants.add(child);
            descendants.addAll(child.getDescendants());
        }
        return descendants;
    }
}
