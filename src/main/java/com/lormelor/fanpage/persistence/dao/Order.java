/*
 * Field name and sort direction that GenericDAO.list applies to its results.
 */
package com.lormelor.fanpage.persistence.dao;

import io.realm.Sort;

public class Order {
    public String field;
    public Sort sort;

    public Order(String field, Sort sort) {
        this.field = field;
        this.sort = sort;
    }
}
