/*
 * Holds a titled group of links that addLink fills one at a time; getLinks returns the list itself
 * rather than a copy, and a list of these is handed to LinkListAdapter.
 */
package com.privotix.asaps.link;

import java.util.ArrayList;
import java.util.List;

public class Section {

    private String title;

    private List<Link> children;

    public Section(String title) {
        this.title = title;
        children = new ArrayList<Link>();
    }

    public void addLink(Link link) {
        children.add(link);
    }

    public List<Link> getLinks() {
        return children;
    }

    public String getTitle() {
        return title;
    }
}
