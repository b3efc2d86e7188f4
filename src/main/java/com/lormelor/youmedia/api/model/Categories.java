/*
 * A list of Category items, typed as an interface extending List.
 */
package com.lormelor.youmedia.api.model;

import java.util.List;

public interface Categories extends List<Category> {

}
