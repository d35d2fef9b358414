package web;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.nodes.h_2;

/** Stand-in for the page fetcher's request: hands on to a jsoup connection. */
public class Request {
    private final Connection connection;

    Request(Connection connection) {
        this.connection = connection;
    }

    public Request timeout(int millis) {
        connection.timeout(millis);
        return this;
    }

    public Request data(String key, String value) {
        connection.data(key, value);
        return this;
    }

    public Request ignoreHttpErrors(boolean ignore) {
        connection.ignoreHttpErrors(ignore);
        return this;
    }

    public Request followRedirects(boolean follow) {
        connection.followRedirects(follow);
        return this;
    }

    public h_2 get() throws IOException {
        return new h_2(connection.get());
    }

    public Response execute() throws IOException {
        return new Response(connection.execute());
    }

    /** The answer of an executed request. */
    public static class Response {
        private final Connection.Response response;

        Response(Connection.Response response) {
            this.response = response;
        }

        public int statusCode() {
            return response.statusCode();
        }

        public String header(String name) {
            return response.header(name);
        }
    }
}
