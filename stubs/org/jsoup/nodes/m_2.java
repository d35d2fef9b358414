package org.jsoup.nodes;

/** Stand-in for the page library's node as the app names it: hands on to a jsoup node. */
public class m_2 {
    final Node node;

    m_2(Node node) {
        this.node = node;
    }

    /** The attribute of that name, or "". */
    public String c(String name) {
        return node.attr(name);
    }
}
