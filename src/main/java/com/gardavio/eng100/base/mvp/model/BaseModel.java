package com.gardavio.eng100.base.mvp.model;

/**
 * Abstract interface to represent a generic data 'Model'. Acts as the base interface of all data models.
 *
 */
public interface BaseModel {

}
