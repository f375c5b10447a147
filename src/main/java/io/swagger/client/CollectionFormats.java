/*
 * Wraps a list so that Retrofit, which writes a query argument with toString, sends the whole list
 * as one comma-joined value.
 */
package io.swagger.client;

import java.util.List;

/**
 * Formats for list-valued query parameters. Retrofit writes a @Query argument with toString().
 */
public class CollectionFormats {

    /**
     * A list sent as one comma-separated value, e.g. [1, 2] becomes "1,2".
     */
    public static class CSVParams {

        protected List<String> params;

        public CSVParams(List<String> params) {
            this.params = params;
        }

        public List<String> getParams() {
            return params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (String param : params) {
                // A comma is added only after something has been written, so an empty list gives
                // an empty string and one item gives that item alone.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(param);
            }
            return sb.toString();
        }
    }
}
