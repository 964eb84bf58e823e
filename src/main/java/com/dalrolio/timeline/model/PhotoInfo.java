package com.dalrolio.timeline.model;

import java.io.Serializable;

/**
 * An uploaded picture of a topic; url is its path in the topic bucket.
 */
public class PhotoInfo implements Serializable {
    public String url;
}
