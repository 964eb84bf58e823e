package com.dalrolio.timeline.model;

/**
 * Body of user/update: the profile fields to change.
 */
public class UpdatePersonInfo extends BaseModel {
}
