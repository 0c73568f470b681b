// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.spaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpaceManager {
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    public Space addSpace(String key, String name) {
        Space space = new Space(key, name);
        spaces.put(key, space);
        return space;
    }

    public List<Space> getAllSpaces() { return new ArrayList<>(spaces.values()); }

    public Space getSpace(String key) { return spaces.get(key); }
}
