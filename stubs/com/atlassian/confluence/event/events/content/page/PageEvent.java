// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageEvent {
    private final Page page;
    private final long timestamp = System.currentTimeMillis();

    public PageEvent(Page page) { this.page = page; }

    public Page getPage() { return page; }

    public long getTimestamp() { return timestamp; }
}
