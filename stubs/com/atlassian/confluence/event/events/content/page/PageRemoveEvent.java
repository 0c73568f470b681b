// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageRemoveEvent extends PageEvent {
    public PageRemoveEvent(Page page) { super(page); }
}
