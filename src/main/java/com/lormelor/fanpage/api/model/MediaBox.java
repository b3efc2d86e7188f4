/*
 * Data holder of one home box; its metadata names the linked content.
 */
package com.lormelor.fanpage.api.model;

/**
 * A home box pointing to a video content (meta_data.id).
 */
public class MediaBox {
    public Metadata meta_data;
}
