package org.jsoup.nodes;

import org.jsoup.select.Elements;

/** Stand-in for the page library's element as the app names it: hands on to a jsoup element. */
public class h_2 extends m_2 {
    public h_2(Element element) {
        super(element);
    }

    /** The elements that the CSS query selects. */
    public Selection D0(String css) {
        return new Selection(((Element) node).select(css));
    }

    /** The element's text. */
    public String I0() {
        return ((Element) node).text();
    }

    /** Selected elements. */
    public static class Selection {
        private final Elements elements;

        Selection(Elements elements) {
            this.elements = elements;
        }

        /** The first selected element, or null. */
        public h_2 g() {
            return elements.isEmpty() ? null : new h_2(elements.first());
        }
    }
}
