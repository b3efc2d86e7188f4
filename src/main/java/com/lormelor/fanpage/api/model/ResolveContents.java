/*
 * Data holder pairing a resolved url's entity type string with its Topic.
 */
package com.lormelor.fanpage.api.model;

/**
 * What a url resolves to: the entity type and its topic.
 */
public class ResolveContents {
    public String entityType;
    public Topic topic;
}
