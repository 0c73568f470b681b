// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.spaces.Space;

public class WebInterfaceContext {
    private final Space space;

    public WebInterfaceContext(Space space) { this.space = space; }

    public Space getSpace() { return space; }
}
