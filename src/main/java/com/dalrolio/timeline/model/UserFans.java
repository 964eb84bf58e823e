package com.dalrolio.timeline.model;

/**
 * A fan entry of freeData/userFans/&lt;uid&gt;/&lt;fanUid&gt;.
 */
public class UserFans {
}
