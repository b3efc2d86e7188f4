/*
 * Generic page wrapper reused for contents and topics; the nested Pagination carries only the next
 * cursor string.
 */
package com.lormelor.fanpage.api.response;

import java.util.ArrayList;

/**
 * One page of a list: the items and the cursor of the following page (next is null on the last).
 */
public class GetResponse<T> {
    public ArrayList<T> data;
    public Pagination pagination;

    public static class Pagination {
        public String next;
    }
}
