package web;

import org.jsoup.Jsoup;

/** Stand-in for the page fetcher library: hands on to jsoup. */
public class Fetcher {
    public static Request connect(String url) {
        return new Request(Jsoup.connect(url));
    }
}
