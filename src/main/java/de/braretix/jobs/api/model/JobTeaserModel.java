/*
 * Holds one job offer's summary fields (id, title, organization, city and two dates) as a mutable
 * bean whose getters and setters do no checks.
 */
package de.braretix.jobs.api.model;

import java.util.Date;

/**
 * Properties for job offer teaser
 */
public class JobTeaserModel {
	/**
	 * Boxed Long, so the id stays null until setId is called.
	 */
	private Long _id;
	private String  _title;
	private String  _organization;
	private String  _city;
	private Date _publishedDate;
	private Date _modifyDate;


	public Long getId() {
		return _id;
	}
	public void setId(Long id) {
		this._id = id;
	}
	public String getTitle() {
		return _title;
	}
	public void setTitle(String title) {
		this._title = title;
	}
	public String getOrganization() {
		return _organization;
	}
	public void setOrganization(String organization) {
		this._organization = organization;
	}
	public String getCity() {
		return _city;
	}
	public void setCity(String city) {
		this._city = city;
	}
	public Date getPublishedDate() {
		return _publishedDate;
	}
	/**
	 * Keeps the caller's Date object itself, so later changes to it show in this model.
	 */
	public void setPublishedDate(Date publishedDate) {
		this._publishedDate = publishedDate;
	}
	public Date getModifyDate() {
		return _modifyDate;
	}
	public void setModifyDate(Date modifyDate) {
		this._modifyDate = modifyDate;
	}
	
}
